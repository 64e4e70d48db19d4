/*
 * Runs a VK login: on creation it shows a loading indicator and tries a presenter auto-login from
 * cached credentials when allowed, or else calls VKLoginHelper.login. Presenter results come back
 * through the LoginView callbacks, and a failed auto-login retries with the helper. The helper's
 * activity result carries a numeric uid and a token, which are forwarded to
 * presenter.loginByOtherSdk. Success notifies SDKImpl with state code 1, while cancel and error go
 * through finishLogin; all of these paths finish the activity.
 */
package com.so.oa.login.activity

import store.LoginInfoStore
import store.SavedLoginInfo
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.so.oa.SDKImpl
import com.so.oa.login.HWLoginActivity
import com.so.oa.model.QGUserHolder
import com.so.oa.mvp.MvpBaseActivity
import com.so.oa.thirdlogin.VKLoginHelper
import login.LoginPresenter

class VKLoginActivity : MvpBaseActivity<LoginPresenter>(), LoginPresenter.LoginView {

    override fun createPresenter() = LoginPresenter(this)

    // State codes: 1 = success, 2 = canceled, 3 = failed
    private fun finishLogin(message: String, isCancel: Boolean = false) {
        // A config without a login view receives the state code directly. Otherwise control
        // returns to HWLoginActivity, and this activity then closes in both cases.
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
     * A failed auto-login is not surfaced. The user is sent to the interactive VK login instead.
     */
    override fun onAutoLoginFailed(msg: String) {
        VKLoginHelper.login(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showLoading("")
        val cacheInfo: SavedLoginInfo? = LoginInfoStore.getInstance().getLastLoginInfo()
        // Auto-login is skipped unless both the cached token and the user id are non-empty. The
        // return below stops the interactive login from also running.
        if (!SDKImpl.getInstance().getInitConfig().noAutoLogin() && cacheInfo != null) {
            val accessToken = cacheInfo.getAccessToken()
            val userId = cacheInfo.getUserId()
            if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(userId)) {
                presenter.autoLogin(accessToken)
                return
            }
        }
        VKLoginHelper.login(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only this request code is acted on, and results for other codes are ignored.
            20231211 -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        // A result without "uid" yields the default -1, which is sent as "-1". If
                        // data is null, uid is null and toString() sends "null".
                        val uid = data?.getLongExtra("uid", -1L)
                        val token = data?.getStringExtra("token")
                        Log.d("QGVKLoginAct", "vk login success uid=$uid")
                        presenter.loginByOtherSdk("14", uid.toString(), "", token ?: "", "")
                    }
                    // Cancel maps to state code 2, and every other non-OK result maps to 3 with
                    // the "error" extra or an empty string.
                    Activity.RESULT_CANCELED -> finishLogin("cancel", true)
                    else -> finishLogin(data?.getStringExtra("error") ?: "", false)
                }
            }
        }
    }

    companion object {
        /**
         * The launch has no result callback, so outcomes reach callers only through
         * SDKImpl.notifyLoginResult.
         */
        fun launch(activity: Activity) {
            activity.startActivity(Intent(activity, VKLoginActivity::class.java))
        }
    }
}
