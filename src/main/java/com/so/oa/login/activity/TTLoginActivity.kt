/*
 * Runs a TikTok login: on creation it shows a loading indicator. If auto-login is allowed and a
 * cached token and user id exist, it asks the presenter to auto-login; otherwise it hands off to
 * TikTokLoginHelper.login. The presenter answers through the LoginView callbacks, and a failed
 * auto-login falls back to the helper. The helper's result arrives in onActivityResult, which
 * passes the returned token and verifier to presenter.loginByOtherSdk. Success reports state code
 * 1 to SDKImpl, while failure and cancel go through finishLogin, and each of these paths ends with
 * finish().
 */
package com.so.oa.login.activity

import store.LoginInfoStore
import store.SavedLoginInfo
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.sdk.TikTokLoginHelper
import com.so.oa.SDKImpl
import com.so.oa.login.HWLoginActivity
import com.so.oa.model.QGUserHolder
import com.so.oa.mvp.MvpBaseActivity
import login.LoginPresenter

class TTLoginActivity : MvpBaseActivity<LoginPresenter>(), LoginPresenter.LoginView {

    override fun createPresenter() = LoginPresenter(this)

    // State codes: 1 = success, 2 = canceled, 3 = failed
    private fun finishLogin(message: String, isCancel: Boolean = false) {
        // With no login view configured, the outcome is reported straight to SDKImpl. Otherwise
        // the user is returned to HWLoginActivity, and either way this activity closes.
        if (SDKImpl.getInstance().getInitConfig().isNoLoginView) {
            val state = if (isCancel) 2 else 3
            val userHolder = QGUserHolder().apply { stateCode = state }
            SDKImpl.getInstance().notifyLoginResult(userHolder)
        } else {
            HWLoginActivity.start(this, false)
        }
        finish()
    }

    override fun onLoginSuccess() {
        dismissLoading()
        val userHolder = QGUserHolder().apply { stateCode = 1 }
        SDKImpl.getInstance().notifyLoginResult(userHolder)
        finish()
    }

    override fun onLoginFailed(errorMessage: String) {
        dismissLoading()
        finishLogin(errorMessage, false)
    }

    override fun onAutoLoginSuccess() {
        dismissLoading()
        val userHolder = QGUserHolder().apply { stateCode = 1 }
        SDKImpl.getInstance().notifyLoginResult(userHolder)
        finish()
    }

    /**
     * A rejected cached token is not reported as a failure. The flow drops to the interactive
     * TikTok login and leaves the loading indicator showing.
     */
    override fun onAutoLoginFailed(msg: String) {
        TikTokLoginHelper.login(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showLoading("")
        val cacheInfo: SavedLoginInfo? = LoginInfoStore.getInstance().getLastLoginInfo()
        // All four conditions must hold: auto-login enabled, a cached record, a non-empty token
        // and a non-empty user id. A record holding a token but no user id falls through to the
        // interactive login.
        if (!SDKImpl.getInstance().getInitConfig().noAutoLogin() && cacheInfo != null) {
            val accessToken = cacheInfo.getAccessToken()
            val userId = cacheInfo.getUserId()
            if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(userId)) {
                presenter.autoLogin(accessToken)
                // Returning here keeps the auto-login and interactive login from both starting.
                return
            }
        }
        TikTokLoginHelper.login(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This runs for every request code, before the code is matched.
        dismissLoading()
        when (requestCode) {
            20240118 -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        val codeVerifier = data?.getStringExtra("Code_Verifier")
                        val accessToken = data?.getStringExtra("Access_Token")
                        Log.d("QGTTLoginAct", "tiktok login success")
                        // The indicator is shown again while the presenter exchanges the token,
                        // and a presenter callback dismisses it. A missing token or verifier is
                        // sent as an empty string, not null.
                        showLoading("")
                        presenter.loginByOtherSdk("27", "null", "", accessToken ?: "", codeVerifier ?: "")
                    }
                    // RESULT_CANCELED becomes state code 2, and any other non-OK result becomes 3.
                    Activity.RESULT_CANCELED -> finishLogin("cancel", true)
                    else -> finishLogin(data?.getStringExtra("error") ?: "", false)
                }
            }
        }
    }

    companion object {
        /**
         * This uses startActivity, so the caller gets the outcome through
         * SDKImpl.notifyLoginResult and not through an activity result.
         */
        fun launch(activity: Activity) {
            activity.startActivity(Intent(activity, TTLoginActivity::class.java))
        }
    }
}
