/*
 * The account server's calls, each posted through ApiClient. Passwords go as md5; a successful
 * login of any kind keeps the reply's data as the session (InitDataStore LOGIN slot), and calls on
 * behalf of the user send the kept session's uid and token.
 */
package api

import android.text.TextUtils
import android.util.Log
import com.so.oa.SDKImpl
import com.so.oa.bean.QGRoleInfo
import net.ApiClient
import net.RequestCallback
import net.RequestError
import org.json.JSONObject
import store.InitDataStore
import store.LoginInfoStore
import util.AgreementStore
import util.Md5Util

object UserApi {
    private const val TAG = "UserApi"

    /** Logs out the kept session, which is forgotten at once whatever the server answers. */
    fun logout(callback: RequestCallback<JSONObject>) {
        val params = sessionParams()
        LoginInfoStore.getInstance().forget()
        ApiClient.post("/v1/user/logout", params, callback)
    }

    fun loginByToken(token: String, callback: RequestCallback<JSONObject>) {
        val params: MutableMap<String, Any> = HashMap()
        params["token"] = token
        ApiClient.post("/v1/user/loginByToken", params, keepSession(callback))
    }

    /** type: 1 register, 2 bind email, 4 reset password. */
    fun sendVerifyCode(email: String, type: Int, callback: RequestCallback<JSONObject>) {
        val params: MutableMap<String, Any> = HashMap()
        params["email"] = email
        params["type"] = type
        ApiClient.post("/v1/user/sendVerifyCode", params, callback)
    }

    fun loginByName(account: String, password: String, callback: RequestCallback<JSONObject>) {
        val params: MutableMap<String, Any> = HashMap()
        params["username"] = account
        params["password"] = Md5Util.getMD5Str(password)
        addPreRegister(params)
        ApiClient.post("/v1/user/loginByName", params, keepSession(callback))
    }

    /** Turns the kept visitor session into an email account. */
    fun bindEmail(email: String, code: String, password: String, callback: RequestCallback<JSONObject>) {
        val params = sessionParams()
        params["email"] = email
        params["code"] = code
        params["password"] = Md5Util.getMD5Str(password)
        ApiClient.post("/v1/user/bindEmail", params, keepSession(callback))
    }

    /** Logs in an existing email account, or creates one when code is the register code. */
    fun loginByEmail(email: String, password: String, code: String?, callback: RequestCallback<JSONObject>) {
        val params: MutableMap<String, Any> = HashMap()
        params["email"] = email
        params["password"] = Md5Util.getMD5Str(password)
        if (code != null) {
            params["code"] = code
        }
        addPreRegister(params)
        ApiClient.post("/v1/user/loginByEmail", params, keepSession(callback))
    }

    fun loginByOtherSdk(
        openType: String,
        userOpenId: String,
        otherAccountName: String?,
        accessToken: String,
        appToken: String,
        callback: RequestCallback<JSONObject>
    ) {
        val params: MutableMap<String, Any> = HashMap()
        params["openType"] = openType
        params["userOpenId"] = userOpenId
        params["otherAccountName"] = otherAccountName ?: ""
        params["access_token"] = accessToken
        params["appToken"] = appToken
        // As in LoginPresenter: these open types send the appToken value under their own key
        if ("21" == openType) {
            params["mac_key"] = appToken
            params["appToken"] = ""
        } else if ("27" == openType) {
            params["code_verifier"] = appToken
            params["appToken"] = ""
        }
        addPreRegister(params)
        ApiClient.post("/v1/user/userLoginByOtherSdk", params, keepSession(callback))
    }

    fun resetPassword(email: String, code: String, newPassword: String, callback: RequestCallback<JSONObject>) {
        val params: MutableMap<String, Any> = HashMap()
        params["email"] = email
        params["code"] = code
        params["newPassword"] = Md5Util.getMD5Str(newPassword)
        ApiClient.post("/v1/user/findPassByEmail", params, keepSession(callback))
    }

    fun changePassword(oldPwd: String, newPwd: String, callback: RequestCallback<JSONObject>) {
        val params = sessionParams()
        params["oldPassword"] = Md5Util.getMD5Str(oldPwd)
        params["newPassword"] = Md5Util.getMD5Str(newPwd)
        ApiClient.post("/v1/user/changePassword", params, callback)
    }

    fun loadProfile(callback: RequestCallback<JSONObject>) {
        ApiClient.post("/v1/user/profile", sessionParams(), callback)
    }

    fun verifyToken(token: String, callback: RequestCallback<JSONObject>) {
        val params: MutableMap<String, Any> = HashMap()
        params["token"] = token
        ApiClient.post("/v1/user/verifyToken", params, callback)
    }

    fun submitRole(uid: String?, role: QGRoleInfo, callback: RequestCallback<JSONObject>) {
        val params: MutableMap<String, Any> = HashMap()
        params["uid"] = uid ?: ""
        params["roleId"] = role.roleId ?: ""
        params["roleName"] = role.roleName ?: ""
        params["roleLevel"] = role.roleLevel ?: ""
        params["serverId"] = role.serverId ?: ""
        params["serverName"] = role.serverName ?: ""
        params["vipLevel"] = role.vipLevel ?: ""
        ApiClient.post("/v1/role/submit", params, callback)
    }

    /** Loads the product's init data and keeps it (InitDataStore INIT slot) before the callback. */
    fun loadInitData(productCode: String?, callback: RequestCallback<JSONObject>) {
        val params: MutableMap<String, Any> = HashMap()
        params["productCode"] = productCode ?: ""
        ApiClient.post("/v1/system/init", params, object : RequestCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                InitDataStore.save(result.optString("data"), InitDataStore.INIT)
                callback.onSuccess(result)
            }

            override fun onFailed(error: RequestError) {
                callback.onFailed(error)
            }
        })
    }

    /** Loads the init data again when none is kept yet (e.g. init failed), for registration. */
    fun prepare() {
        val productCode = SDKImpl.getInstance().getProductCode()
        if (InitDataStore.getInitData() != null || TextUtils.isEmpty(productCode)) return
        loadInitData(productCode, object : RequestCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                Log.d(TAG, "init data loaded")
            }

            override fun onFailed(error: RequestError) {
                Log.w(TAG, "init data not loaded: " + error.message)
            }
        })
    }

    /** Keeps a login reply's data as the session before the caller hears of the success. */
    private fun keepSession(callback: RequestCallback<JSONObject>): RequestCallback<JSONObject> {
        return object : RequestCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                InitDataStore.save(result.optString("data"), InitDataStore.LOGIN)
                callback.onSuccess(result)
            }

            override fun onFailed(error: RequestError) {
                callback.onFailed(error)
            }
        }
    }

    /** uid and token of the kept session ("" when none). */
    private fun sessionParams(): MutableMap<String, Any> {
        val user = LoginInfoStore.getInstance().getLastUser()
        val params: MutableMap<String, Any> = HashMap()
        params["uid"] = user?.uid ?: ""
        params["token"] = user?.token ?: ""
        return params
    }

    private fun addPreRegister(params: MutableMap<String, Any>) {
        if (AgreementStore.isPreRegister(SDKImpl.getInstance().getContext())) {
            params["prereg"] = "1"
        }
    }
}
