/*
 * Drives account actions for an AccountView. Each public method hands its arguments to UserApi
 * with a RequestCallback, then reports the outcome to the view returned by get(). Some methods
 * also record start, success and failure events in AccountStats. Most actions report through
 * onActionSuccess and onActionFailed, while logout and verification codes have their own view
 * callbacks. Email and third-party login use the named nested callback classes; the email one also
 * stores the agreement value before notifying the view. The presenter holds no fields of its own.
 */
package account

import android.text.TextUtils
import com.so.oa.SDKImpl
import net.RequestCallback
import net.RequestError
import base.BasePresenter
import stats.AccountStats
import util.AgreementStore
import org.json.JSONObject
import api.UserApi

/**
 * The view type parameter is the nested AccountView, so the inherited get() yields an
 * AccountView?; every callback uses a safe call, so when it returns null the outcome is dropped
 * without notifying anyone.
 */
class AccountPresenter(view: AccountView) : BasePresenter<AccountPresenter.AccountView>(view) {
    /**
     * Failure callbacks receive RequestError.message; the verify-code pair echoes back the email
     * and type given to sendVerifyCode so the view can tell which request answered.
     */
    interface AccountView {
        fun onActionSuccess()
        fun onActionFailed(message: String)
        fun onVerifyCodeSent(email: String, type: Int)
        fun onLogoutSuccess()
        fun onLogoutFailed(message: String)
        fun onVerifyCodeFailed(email: String, type: Int, message: String)
    }

    /**
     * Stats bracket the request: logoutStart before the call, then logoutSuccess or logoutFailed
     * in the callback, each recorded before the view is told.
     */
    fun logout() {
        AccountStats.logoutStart()
        UserApi.logout(object : RequestCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                AccountStats.logoutSuccess()
                get()?.onLogoutSuccess()
            }

            override fun onFailed(error: RequestError) {
                AccountStats.logoutFailed(error.message)
                get()?.onLogoutFailed(error.message)
            }
        })
    }

    /**
     * No stats are recorded and the response body is ignored; the arguments reach UserApi
     * unchanged, unlike LoginPresenter.resetPassword, which builds its own request.
     */
    fun resetPassword(email: String, verifyNumber: String, newPassword: String) {
        UserApi.resetPassword(
            email,
            verifyNumber,
            newPassword,
            object : RequestCallback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    get()?.onActionSuccess()
                }

                override fun onFailed(error: RequestError) {
                    get()?.onActionFailed(error.message)
                }
            })
    }

    /**
     * The JSON result is not kept here; only the success signal reaches the view.
     */
    fun loginByToken(authToken: String) {
        AccountStats.tokenLoginStart()
        UserApi.loginByToken(authToken, object : RequestCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                AccountStats.tokenLoginSuccess()
                get()?.onActionSuccess()
            }

            override fun onFailed(error: RequestError) {
                AccountStats.tokenLoginFailed(error.message)
                get()?.onActionFailed(error.message)
            }
        })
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
        AccountStats.loginByNameStart()
        UserApi.loginByName(account, password, object : RequestCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                AccountStats.loginByNameSuccess()
                get()?.onActionSuccess()
            }

            override fun onFailed(error: RequestError) {
                AccountStats.loginByNameFailed(error.message)
                get()?.onActionFailed(error.message)
            }
        })
    }

    /**
     * Binding shares onActionSuccess and onActionFailed with the login methods, so the view cannot
     * tell a bind from a login by callback alone.
     */
    fun bindEmail(email: String, code: String, password: String) {
        UserApi.bindEmail(
            email,
            code,
            password,
            object : RequestCallback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    get()?.onActionSuccess()
                }

                override fun onFailed(error: RequestError) {
                    get()?.onActionFailed(error.message)
                }
            })
    }

    /**
     * authCode and agreement may be null. The agreement is not passed to UserApi;
     * SaveAccountCallback keeps it and stores it only after success. Its completion stats are
     * saveAccount events rather than emailLogin ones.
     */
    fun loginByEmail(email: String, password: String, authCode: String?, agreement: String?) {
        AccountStats.emailLoginStart()
        UserApi.loginByEmail(
            email,
            password,
            authCode,
            SaveAccountCallback(
                agreement, this
            )
        )
    }

    fun loginByOtherSdk(
        openType: String,
        userOpenId: String,
        otherAccountName: String?,
        accessToken: String,
        appToken: String
    ) {
        AccountStats.otherSdkLoginStart(openType)
        UserApi.loginByOtherSdk(
            openType,
            userOpenId,
            otherAccountName,
            accessToken,
            appToken,
            OtherSdkLoginCallback(openType, this)
        )
    }

    /**
     * Keeps openType so the success and failure stats carry the same type that started the login,
     * and holds the presenter rather than the view so the view is looked up when the response
     * arrives.
     */
    class OtherSdkLoginCallback(private val openType: String, private val presenter: AccountPresenter) :
        RequestCallback<JSONObject> {

        override fun onSuccess(result: JSONObject) {
            AccountStats.otherSdkLoginSuccess(openType)
            presenter.get()?.onActionSuccess()
        }

        override fun onFailed(error: RequestError) {
            AccountStats.otherSdkLoginFailed(openType, error.message)
            presenter.get()?.onActionFailed(error.message)
        }

    }

    /**
     * The init block copies the constructor arguments into private fields, with the same effect as
     * declaring them private vals in the constructor.
     */
    class SaveAccountCallback(agreement: String?, presenter: AccountPresenter) :
        RequestCallback<JSONObject> {
        private val presenter: AccountPresenter
        private val agreement: String?

        init {
            this.presenter = presenter
            this.agreement = agreement
        }

        override fun onSuccess(result: JSONObject) {
            AccountStats.saveAccountSuccess()
            // TextUtils.isEmpty is true for both null and empty, so only a non-empty agreement is
            // written, through the SDK context; the view is notified either way.
            if (!TextUtils.isEmpty(agreement)) {
                AgreementStore.saveIsPreRegister(SDKImpl.getInstance().getContext(), agreement)
            }
            presenter.get()?.onActionSuccess()
        }

        override fun onFailed(error: RequestError) {
            AccountStats.saveAccountFailed(error.message)
            presenter.get()?.onActionFailed(error.message)
        }
    }
}
