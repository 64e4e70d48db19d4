/*
 * Signs the user in through Facebook for the SDK, showing a loading indicator first. If auto-login
 * is allowed and the last stored login has both a user id and a token, the presenter tries
 * auto-login with the token. Otherwise, or when auto-login fails, FacebookLoginHelper starts an
 * interactive login, whose result comes back through onActivityResult. A helper success goes to
 * presenter.loginByOtherSdk with type "6". The presenter callbacks report to SDKImpl through
 * QGUserHolder state codes, or open HWLoginActivity when isNoLoginView is off.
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
import thirdparty.FacebookLoginHelper
import thirdparty.LoginCallback

class FacebookLoginActivity : MvpBaseActivity<LoginPresenter>(), LoginPresenter.LoginView {

    /**
     * The helper only completes a login when onActivityResult forwards the result to it.
     */
    private val loginHelper: FacebookLoginHelper = FacebookLoginHelper()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showLoading("")
        val info = LoginInfoStore.getInstance().getLastLoginInfo()
        // When auto-login is disabled or nothing is stored, the interactive login starts directly;
        // the return keeps the token checks from running on null info.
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
        // The callback is set before login() so the helper has a listener when the result arrives.
        loginHelper.setCallback(object : LoginCallback() {
            override fun onSuccess(openId: String?, accessToken: String?, nickName: String?, logo: String?, userName: String?) {
                super.onSuccess(openId, accessToken, nickName, logo, userName)
                showLoading("")
                // Loading is shown again because onActivityResult dismissed it; a null id or token
                // is sent as an empty string.
                presenter.loginByOtherSdk("6", openId ?: "", nickName, accessToken ?: "", "")
            }

            override fun onError(openType: String, message: String) {
                super.onError(openType, message)
                // The helper's error message is forwarded and stored on the holder with state code
                // 3.
                finishLogin(message, false)
                finish()
            }

            override fun onCancel(openType: String) {
                super.onCancel(openType)
                finishLogin("cancel", true)
                finish()
            }
        })
        loginHelper.login(this)
    }

    /**
     * With isNoLoginView set, the SDK is notified with state code 2 for a cancel, or 3 plus the
     * message otherwise; if it is not set, HWLoginActivity opens with false. The activity finishes
     * in both cases.
     */
    private fun finishLogin(message: String, isCancel: Boolean) {
        if (SDKImpl.getInstance().getInitConfig().isNoLoginView()) {
            val user = QGUserHolder()
            if (isCancel) {
                user.setStateCode(2)
            } else {
                user.setStateCode(3)
                user.setMsg(message)
            }
            SDKImpl.getInstance().notifyLoginResult(user)
        } else {
            HWLoginActivity.start(this, false)
        }
        finish()
    }

    /**
     * A failed auto-login falls back to interactive login, and the loading indicator stays up.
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
     * A presenter login failure takes the non-cancel path, so the code is 3 or the login view
     * opens.
     */
    override fun onLoginFailed(msg: String) {
        dismissLoading()
        finishLogin(msg, false)
    }

    /**
     * Success is reported with state code 1, the same code auto-login success uses.
     */
    override fun onLoginSuccess() {
        dismissLoading()
        val user = QGUserHolder()
        user.setStateCode(1)
        SDKImpl.getInstance().notifyLoginResult(user)
        finish()
    }

    /**
     * Loading is dismissed before the result goes to the helper, which may show it again through
     * onSuccess.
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
            activity.startActivity(Intent(activity, FacebookLoginActivity::class.java))
        }
    }
}
