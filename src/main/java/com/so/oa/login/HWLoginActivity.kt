/*
 * The SDK's login screen: email login with the saved accounts, guest login, register and reset
 * password (as fragments over the form), the third-party buttons, and auto login with the kept
 * session. Every success hands state 1 to the game; leaving with back hands state 2.
 */
package com.so.oa.login

import account.AccountActionListener
import account.AccountPresenter
import account.RegisterListener
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.login.AccountLoginForm
import app.ui.auth.RegisterFragment
import app.ui.auth.ResetPasswordFragment
import app.ui.auth.SendCodeFragment
import com.so.oa.R
import com.so.oa.SDKImpl
import com.so.oa.activity.FacebookLoginActivity
import com.so.oa.activity.GoogleLoginActivity
import com.so.oa.base.BaseFragment
import com.so.oa.login.activity.TTLoginActivity
import com.so.oa.login.activity.VKLoginActivity
import com.so.oa.model.QGUserHolder
import com.so.oa.mvp.MvpBaseActivity
import event.SendCodeEvent
import login.LoginPresenter
import org.greenrobot.eventbus.EventBus
import store.LoginInfoStore
import util.MessageToaster

class HWLoginActivity : MvpBaseActivity<LoginPresenter>(), LoginPresenter.LoginView,
    AccountPresenter.AccountView, RegisterListener, AccountActionListener {

    private var formView: View? = null
    // Register goes through the account layer; one presenter serves every attempt.
    private val accountPresenter by lazy { AccountPresenter(this) }

    override fun createPresenter() = LoginPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_login)
        formView = findViewById(R.id.ll_login_form)
        val form = AccountLoginForm(this, formView!!)
        // An invalid email or password shows its error in the form and sends nothing.
        onClick(R.id.btn_login) {
            val email = form.getEmail()
            val password = form.getPassword()
            if (email.isNotEmpty() && password.isNotEmpty()) {
                showLoading("")
                presenter.loginByName(email, password)
            }
        }
        onClick(R.id.btn_guest) {
            showLoading("")
            presenter.registerVisitor()
        }
        onClick(R.id.btn_register) { showFragment(RegisterFragment.create()) }
        onClick(R.id.tv_forgot_password) { showFragment(SendCodeFragment()) }
        onClick(R.id.btn_facebook) { FacebookLoginActivity.start(this); finish() }
        onClick(R.id.btn_google) { GoogleLoginActivity.start(this); finish() }
        onClick(R.id.btn_vk) { VKLoginActivity.launch(this); finish() }
        onClick(R.id.btn_tiktok) { TTLoginActivity.launch(this); finish() }
        // The form stays hidden while the kept session's token is tried; a failure shows it.
        val token = LoginInfoStore.getInstance().getLastLoginInfo()?.getAccessToken()
        if (intent.getBooleanExtra(EXTRA_AUTO_LOGIN, false) && !token.isNullOrEmpty()) {
            formView?.visibility = View.GONE
            showLoading("")
            presenter.autoLogin(token)
        }
    }

    private fun onClick(id: Int, action: () -> Unit) {
        findViewById<View>(id)?.setOnClickListener { action() }
    }

    private fun showFragment(fragment: BaseFragment) {
        fragmentManager.beginTransaction()
            .replace(R.id.fl_fragment_container, fragment)
            .addToBackStack(null)
            .commit()
    }

    private fun currentFragment() = fragmentManager.findFragmentById(R.id.fl_fragment_container)

    private fun loginSucceeded() {
        dismissLoading()
        SDKImpl.getInstance().notifyLoginResult(QGUserHolder().apply { stateCode = 1 })
        finish()
    }

    private fun loginFailed(message: String) {
        dismissLoading()
        MessageToaster.show(this, message)
    }

    override fun sendCode(email: String, type: Int) {
        presenter.sendVerifyCode(email, type)
    }

    override fun register(email: String, password: String, code: String?, referralCode: String) {
        showLoading("")
        accountPresenter.loginByEmail(email, password, code, referralCode)
    }

    override fun resetPassword(account: String, newPassword: String, code: String) {
        showLoading("")
        presenter.resetPassword(account, code, newPassword)
    }

    override fun goBack() {
        fragmentManager.popBackStack()
    }

    // The reset screen opens only from the send-code screen; a resend from the reset screen
    // keeps it.
    override fun onVerifyCodeSent(email: String, type: Int) {
        EventBus.getDefault().post(SendCodeEvent("send_code.success"))
        if (type == 4 && currentFragment() is SendCodeFragment) {
            showFragment(ResetPasswordFragment().apply { setAccount(email) })
        }
    }

    override fun onVerifyCodeFailed(email: String, type: Int, message: String) {
        MessageToaster.show(this, message)
        EventBus.getDefault().post(SendCodeEvent("send_code.failed"))
    }

    override fun onLoginSuccess() = loginSucceeded()

    override fun onAutoLoginSuccess() = loginSucceeded()

    override fun onActionSuccess() = loginSucceeded()

    override fun onLogoutSuccess() = dismissLoading()

    override fun onLoginFailed(message: String) = loginFailed(message)

    override fun onActionFailed(message: String) = loginFailed(message)

    override fun onLogoutFailed(message: String) = loginFailed(message)

    override fun onAutoLoginFailed(msg: String) {
        dismissLoading()
        formView?.visibility = View.VISIBLE
    }

    // A fragment that does not handle back itself is popped; back on the bare form cancels login.
    override fun onBackPressed() {
        val fragment = currentFragment() as? BaseFragment
        if (fragment == null) {
            SDKImpl.getInstance().notifyLoginResult(QGUserHolder().apply { stateCode = 2 })
            finish()
        } else if (!fragment.onBackPressed() && fragmentManager.backStackEntryCount > 0) {
            fragmentManager.popBackStack()
        }
    }

    companion object {
        private const val EXTRA_AUTO_LOGIN = "auto_login"

        @JvmStatic
        fun start(activity: Activity, autoLogin: Boolean) {
            val intent = Intent(activity, HWLoginActivity::class.java)
            intent.putExtra(EXTRA_AUTO_LOGIN, autoLogin)
            activity.startActivity(intent)
        }
    }
}
