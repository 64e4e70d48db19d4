/*
 * Signs the user in through Google for the SDK, showing a loading indicator first. If auto-login
 * is allowed and the last stored login has both a user id and a token, the presenter tries
 * auto-login with the token. Otherwise, or on auto-login failure, GoogleLoginHelper runs an
 * interactive login, completed through onActivityResult. A helper success goes to
 * presenter.loginByOtherSdk with type "8". The outcomes reach SDKImpl as QGUserHolder state codes,
 * or HWLoginActivity opens when isNoLoginView is off.
 */
package com.so.oa.activity

import store.LoginInfoStore
import login.LoginPresenter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.so.oa.SDKImpl
import com.so.oa.login.HWLoginActivity
import com.so.oa.model.QGUserHolder
import com.so.oa.mvp.MvpBaseActivity
import thirdparty.GoogleLoginHelper
import thirdparty.LoginCallback

class GoogleLoginActivity : MvpBaseActivity<LoginPresenter>(), LoginPresenter.LoginView {

    /**
     * The helper needs init() with this activity and a callback before login(), and it needs
     * onActivityResult to finish.
     */
    private val loginHelper: GoogleLoginHelper = GoogleLoginHelper()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showLoading("")
        val info = LoginInfoStore.getInstance().getLastLoginInfo()
        // When auto-login is disabled or nothing is stored, the interactive login starts directly;
        // the return keeps the token checks off null info.
        if (SDKImpl.getInstance().getInitConfig().noAutoLogin() || info == null) {
            startLogin()
            return
        }
        val openId = info.getUserId()
        val token = info.getAccessToken()
        // Both the user id and the token must be present; the presenter receives only the token.
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(token)) {
            startLogin()
        } else {
            presenter.autoLogin(token)
        }
    }

    private fun startLogin() {
        // The callback is passed at init, so each fallback to interactive login registers a fresh
        // callback before login().
        loginHelper.init(this, object : LoginCallback() {
            override fun onSuccess(openId: String?, accessToken: String?, nickName: String?, logo: String?, userName: String?) {
                super.onSuccess(openId, accessToken, nickName, logo, userName)
                showLoading("")
                // Loading is shown again because onActivityResult dismissed it; a null id or token
                // becomes an empty string.
                presenter.loginByOtherSdk("8", openId ?: "", nickName, accessToken ?: "", "")
            }

            override fun onError(openType: String, message: String) {
                super.onError(openType, message)
                finishLogin(message, false)
            }

            override fun onCancel(openType: String) {
                super.onCancel(openType)
                finishLogin("cancel", true)
            }
        })
        loginHelper.login(this)
    }

    private fun finishLogin(message: String, isCancel: Boolean) {
        if (SDKImpl.getInstance().getInitConfig().isNoLoginView()) {
            val user = QGUserHolder()
            // A cancel gives 2 and anything else gives 3; unlike the Facebook flow, no message is
            // attached to the holder.
            user.setStateCode(if (isCancel) 2 else 3)
            SDKImpl.getInstance().notifyLoginResult(user)
        } else {
            HWLoginActivity.start(this, false)
        }
        finish()
    }

    /**
     * A failed auto-login falls back to interactive login with loading still shown.
     */
    override fun onAutoLoginFailed(msg: String) {
        startLogin()
    }

    override fun onAutoLoginSuccess() {
        dismissLoading()
        val user = QGUserHolder()
        user.setStateCode(1)
        SDKImpl.getInstance().notifyLoginResult(user)
        finish()
    }

    /**
     * A presenter failure takes the non-cancel path, so the code is 3 or the login view opens.
     */
    override fun onLoginFailed(msg: String) {
        dismissLoading()
        finishLogin(msg, false)
    }

    /**
     * Success uses state code 1, the same code as auto-login success.
     */
    override fun onLoginSuccess() {
        dismissLoading()
        val user = QGUserHolder()
        user.setStateCode(1)
        SDKImpl.getInstance().notifyLoginResult(user)
        finish()
    }

    /**
     * Loading is dismissed before the result goes to the helper, whose onSuccess may show it
     * again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        dismissLoading()
        loginHelper.onActivityResult(requestCode, resultCode, data)
    }

    override fun createPresenter(): LoginPresenter {
        return LoginPresenter(this)
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, GoogleLoginActivity::class.java))
        }
    }
}
