/*
 * Runs a 60-second lock on the resend button with a CountDownTimer: the lock starts when the view
 * is built and again after each resend tap. Each tick shows the remaining seconds, and onFinish
 * restores the label and background. Back, onStop and onDestroy all cancel the timer. Because a
 * cancelled timer skips onFinish, onStop restores the button itself. Submit and resend both go
 * through the weakly held AccountActionListener.
 */
package app.ui.auth

import account.AccountActionListener
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.login.LoginForm
import com.so.oa.R
import com.so.oa.base.BaseFragment
import java.lang.ref.WeakReference

/**
 * Second step of the reset flow: collects the new password and code, and forwards them with the
 * account set beforehand through setAccount.
 */
class ResetPasswordFragment : BaseFragment() {

    private var callbackRef: WeakReference<AccountActionListener>? = null
    private var countDownTimer: CountDownTimer? = null
    private var resendView: TextView? = null
    private var form: LoginForm? = null
    /**
     * Stays empty until setAccount is called; resetPassword and sendCode use whatever it holds at
     * click time.
     */
    private var account: String = ""

    fun setAccount(account: String) {
        this.account = account
    }

    private fun initViews(view: View) {
        val submitView = view.findViewById<TextView>(R.id.tv_submit)
        resendView = view.findViewById(R.id.tv_code_resend)
        form = LoginForm(requireActivity(), view)
        view.findViewById<View>(R.id.ib_exit)?.setOnClickListener {
            onBackPressed()
        }
        submitView?.setOnClickListener {
            val password = form?.getPassword() ?: ""
            val code = form?.getCode() ?: ""
            // An invalid password or code (LoginForm has toasted why) leaves the click with no effect.
            if (password == "" || code == "") return@setOnClickListener
            callbackRef?.get()?.resetPassword(account, password, code)
        }
        resendView?.setOnClickListener {
            // Requests a new code with type 4, the same value the email step uses, then locks the
            // button again.
            callbackRef?.get()?.sendCode(account, 4)
            startCountDown()
        }
        // Locks the resend button from the moment the screen first appears, before any resend tap.
        startCountDown()
    }

    private fun getResendView(): TextView? {
        return resendView
    }

    // Locks the resend button for 60 seconds and shows the remaining seconds on it.
    private fun startCountDown() {
        resendView?.setBackgroundResource(R.drawable.hw_button_send_bg_unclickable)
        countDownTimer = object : CountDownTimer(60000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                getResendView()?.isClickable = false
                // Integer division drops the fraction, so 59,400 ms left shows "59s".
                getResendView()?.text = "${millisUntilFinished / 1000}s"
            }

            override fun onFinish() {
                // Undoes the locked state set in startCountDown: label, clickability and
                // background.
                getResendView()?.text = getString(R.string.hw_inputBox_resendCode)
                getResendView()?.isClickable = true
                getResendView()?.setBackgroundResource(R.drawable.hw_button_send_bg_selector)
            }
        }
        countDownTimer?.start()
    }

    /**
     * Notifies the host, cancels the timer so no later tick touches these views, and returns true.
     */
    override fun onBackPressed(): Boolean {
        callbackRef?.get()?.goBack()
        countDownTimer?.cancel()
        return true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is AccountActionListener) {
            callbackRef = WeakReference(context)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.hw_fragment_resetpassword_reset, container, false)
        initViews(rootView)
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
    }

    override fun onStart() {
        super.onStart()
        form?.onStart()
    }

    override fun onStop() {
        super.onStop()
        countDownTimer?.cancel()
        // A cancelled timer never calls onFinish, so these lines restore the resend state
        // themselves, and the button is usable as soon as the screen returns.
        resendView?.text = getString(R.string.hw_inputBox_resendCode)
        resendView?.isClickable = true
        resendView?.setBackgroundResource(R.drawable.hw_button_send_bg_selector)
    }
}
