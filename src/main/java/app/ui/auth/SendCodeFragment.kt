/*
 * Collects an email for a password reset and asks the host AccountActionListener to send a code of
 * type 4 to it. EmailInput reports validity to EnableListener, which enables or disables the
 * submit button, and the submit click ignores an empty email. The exit icon and the back press
 * both just call goBack on the host, and each onStart clears the email field.
 */
package app.ui.auth

import account.AccountActionListener
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.login.EmailInput
import com.so.oa.R
import com.so.oa.base.BaseFragment
import java.lang.ref.WeakReference

class SendCodeFragment : BaseFragment() {

    private var emailInput: EmailInput? = null
    private var callbackRef: WeakReference<AccountActionListener>? = null

    private fun initViews(view: View) {
        val submitView = view.findViewById<TextView>(R.id.tv_submit)
        emailInput = EmailInput(view, requireActivity()).apply {
            validityListener = EnableListener(submitView)
        }
        view.findViewById<View>(R.id.ib_exit)?.setOnClickListener {
            callbackRef?.get()?.goBack()
        }
        submitView?.setOnClickListener {
            // The !! holds because emailInput is assigned above, before this listener can fire; an
            // empty string sends nothing.
            val email = emailInput!!.getEmail()
            if (email == "") {
                return@setOnClickListener
            }

            callbackRef?.get()?.sendCode(email, 4)
        }
    }

    override fun onBackPressed(): Boolean {
        callbackRef?.get()?.goBack()
        // Returns true after handing the back press to the host.
        return true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is AccountActionListener) {
            // Without a host implementing AccountActionListener, callbackRef stays null and both
            // goBack and sendCode do nothing.
            callbackRef = WeakReference(context)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.hw_fragment_resetpassword_sendcode, container, false)
        initViews(rootView)
        return rootView
    }

    override fun onStart() {
        super.onStart()
        emailInput?.clear()
    }

    // Enables the submit button only while the entered email is valid.
    class EnableListener(private val submitButton: TextView?) : EmailInput.ValidityListener {

        override fun onValidityChanged(valid: Boolean) {
            submitButton?.isEnabled = valid
        }
    }
}
