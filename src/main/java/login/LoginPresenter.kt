/*
 * Runs login flows for a LoginView and keeps the last successful login response. Name, third-party
 * and visitor requests build a parameter map and post it through ApiClient, adding prereg=1 when
 * AgreementStore reports pre-registration; token auto-login goes through UserApi instead. Every
 * login, reset or visitor success calls setLoginJson before notifying the view. That call caches
 * the response in loginJson and writes its data field to InitDataStore, so getUid reads the most
 * recent success. Failures leave the cache untouched.
 */
package login

import com.google.gson.Gson
import com.so.oa.SDKImpl
import com.so.oa.http.bean.LoginData
import net.ApiClient
import net.RequestCallback
import net.RequestError
import base.BasePresenter
import stats.LoginStats
import util.AgreementStore
import util.Md5Util
import org.json.JSONObject
import api.UserApi
import store.InitDataStore

class LoginPresenter(view: LoginView) : BasePresenter<LoginPresenter.LoginView>(view) {
    /**
     * Holds the last response passed to setLoginJson; it is null until one arrives and is not
     * cleared on failure.
     */
    private var loginJson: JSONObject? = null
    /**
     * Parses the cached response's data string into LoginData with Gson and returns userData.uid.
     * It returns an empty string when nothing is cached, when parsing yields null or userData is
     * null, or when parsing throws, since the exception is swallowed.
     */
    fun getUid(): String {
        var uid = ""
        if (loginJson != null) {
            var loginData: LoginData? = null
            try {
                loginData = Gson().fromJson(loginJson!!.optString("data"), LoginData::class.java)
                if (loginData != null && loginData.userData != null) {
                    uid = loginData.userData.uid
                }
            } catch (ignore: Exception) {
            }
        }
        return uid
    }

    /**
     * The verify-code callbacks have empty default bodies, so views that never send codes need not
     * implement them; auto-login has its own pair, separate from interactive login.
     */
    interface LoginView {
        fun onLoginSuccess()
        fun onLoginFailed(message: String)
        fun onVerifyCodeSent(email: String, type: Int) {}
        fun onVerifyCodeFailed(email: String, type: Int, message: String) {}
        fun onAutoLoginSuccess()
        fun onAutoLoginFailed(msg: String)
    }

    fun sendVerifyCode(email: String, type: Int) {
        UserApi.sendVerifyCode(email, type, object : RequestCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                get()?.onVerifyCodeSent(email, type)
            }

            override fun onFailed(error: RequestError) {
                get()?.onVerifyCodeFailed(email, type, error.message)
            }
        })
    }

    fun loginByName(account: String, password: String) {
        LoginStats.loginByNameStart()
        // Keys are the request's field names; the password is passed through Md5Util.getMD5Str and
        // never placed in the map as entered.
        val params: MutableMap<String, Any> = HashMap()
        params["username"] = account
        params["password"] = Md5Util.getMD5Str(password)
        // The flag only adds prereg=1; when it is false the key is omitted entirely.
        if (AgreementStore.isPreRegister(SDKImpl.getInstance().getContext())) {
            params["prereg"] = "1"
        }
        ApiClient.post("/v1/user/loginByName", params, object : RequestCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                setLoginJson(result)
                LoginStats.loginByNameSuccess()
                get()?.onLoginSuccess()
            }

            override fun onFailed(error: RequestError) {
                LoginStats.loginByNameFailed(error.message)
                get()?.onLoginFailed(error.message)
            }
        })
    }

    /**
     * A successful reset is handled like a login: the response is cached and onLoginSuccess fires.
     * Unlike the other posts, no prereg flag is sent.
     */
    fun resetPassword(email: String, verifyNumber: String, newPassword: String) {
        LoginStats.resetPasswordStart()
        val params: MutableMap<String, Any> = HashMap()
        params["email"] = email
        params["code"] = verifyNumber
        params["newPassword"] = Md5Util.getMD5Str(newPassword)
        ApiClient.post("/v1/user/findPassByEmail", params, object : RequestCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                LoginStats.resetPasswordSuccess()
                setLoginJson(result)
                get()?.onLoginSuccess()
            }

            override fun onFailed(error: RequestError) {
                LoginStats.resetPasswordFailed(error.message)
                get()?.onLoginFailed(error.message)
            }
        })
    }

    fun loginByOtherSdk(
        openType: String,
        userOpenId: String,
        otherAccountName: String?,
        accessToken: String,
        appToken: String
    ) {
        LoginStats.otherSdkLoginStart(openType)
        val params: MutableMap<String, Any> = HashMap()
        params["openType"] = openType
        params["userOpenId"] = userOpenId
        // A null account name is sent as an empty string so the key is always present.
        params["otherAccountName"] = otherAccountName ?: ""
        params["access_token"] = accessToken
        params["appToken"] = appToken
        // For these open types the appToken value is sent under its own key instead
        if ("21" == openType) {
            params["mac_key"] = appToken
            params["appToken"] = ""
        } else if ("27" == openType) {
            params["code_verifier"] = appToken
            params["appToken"] = ""
        }
        if (AgreementStore.isPreRegister(SDKImpl.getInstance().getContext())) {
            params["prereg"] = "1"
        }
        ApiClient.post("/v1/user/userLoginByOtherSdk", params, object : RequestCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                setLoginJson(result)
                LoginStats.otherSdkLoginSuccess(openType)
                get()?.onLoginSuccess()
            }

            override fun onFailed(error: RequestError) {
                LoginStats.otherSdkLoginFailed(openType, error.message)
                get()?.onLoginFailed(error.message)
            }
        })
    }

    /**
     * Passing null clears the cache, but saveLoginJson then skips the write, so InitDataStore
     * keeps its previous login data.
     */
    fun setLoginJson(json: JSONObject?) {
        loginJson = json
        saveLoginJson()
    }

    fun saveLoginJson() {
        if (loginJson != null) {
            // optString returns an empty string when data is absent, and that value is what gets
            // saved in that case.
            val data = loginJson!!.optString("data")
            InitDataStore.save(data, InitDataStore.LOGIN)
        }
    }

    /**
     * The request body holds only the optional prereg flag, so an empty map is posted when
     * pre-registration is off.
     */
    fun registerVisitor() {
        LoginStats.visitorRegisterStart()
        val params: MutableMap<String, Any> = HashMap()
        if (AgreementStore.isPreRegister(SDKImpl.getInstance().getContext())) {
            params["prereg"] = "1"
        }
        ApiClient.post("/v1/user/registerVisitor", params, object : RequestCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                setLoginJson(result)
                LoginStats.visitorRegisterSuccess()
                get()?.onLoginSuccess()
            }

            override fun onFailed(error: RequestError) {
                LoginStats.visitorRegisterFailed(error.message)
                get()?.onLoginFailed(error.message)
            }
        })
    }

    /**
     * Makes the same UserApi token call as AccountPresenter.loginByToken, but caches the response
     * and reports through the auto-login callbacks; no stats are recorded.
     */
    fun autoLogin(token: String) {
        UserApi.loginByToken(token, object : RequestCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                setLoginJson(result)
                get()?.onAutoLoginSuccess()
            }

            override fun onFailed(error: RequestError) {
                get()?.onAutoLoginFailed(error.message)
            }
        })
    }

}
