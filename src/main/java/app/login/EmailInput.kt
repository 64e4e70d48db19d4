/*
 * Wraps the email field of a login layout. It looks up the text box, its container and a clear
 * icon in the given parent view, and limits input to 50 characters after a shared default filter.
 * The clear icon is shown only while text is present. Each text change reports a length-based flag
 * to an optional listener. getEmail runs the stricter check: on failure it shows an error toast
 * and turns the container red, then returns an empty string.
 */
package app.login

import android.app.Activity
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.so.oa.R
import java.lang.ref.WeakReference
import util.InputValidator
import util.MessageToaster

class EmailInput(parentView: View, activity: Activity) {
    /**
     * Held weakly so this helper does not keep the activity alive; once the activity is collected,
     * get() returns null and the string lookups yield a null message.
     */
    private val activityRef: WeakReference<Activity> = WeakReference(activity)

    private var emailInput: EditText? = parentView.findViewById(R.id.et_email)
    private var emailLayout: LinearLayout? = parentView.findViewById(R.id.ll_email)
    private var clearIcon: ImageView? = parentView.findViewById(R.id.iv_email_clear)

    init {
        emailInput?.filters = arrayOf(
            InputFilters.defaultFilter(),
            InputFilter.LengthFilter(50)
        )
        clearIcon?.setOnClickListener { view -> clearEmailInput(view) }
        emailInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(editable: Editable?) {
                if ("" != editable?.toString()) {
                    clearIcon?.setVisibility(View.VISIBLE)
                } else {
                    clearIcon?.setVisibility(View.GONE)
                }
                validityListener?.onValidityChanged((editable?.length ?: 0) >= 6)
            }
        })
    }

    private fun clearEmailInput(v: View?) {
        emailInput?.setText("")
    }

    private fun validateEmail(): Boolean {
        val email = emailInput?.text.toString()
        val isEmail = InputValidator.isValidEmail(email)
        if (!isEmail) {
            val msg = if (TextUtils.isEmpty(email)) {
                activityRef.get()?.getString(R.string.hw_error_email_empty)
            } else {
                activityRef.get()?.getString(R.string.hw_error_email_invalid)
            }
            MessageToaster.show(activityRef.get(), msg)
            emailLayout?.setBackgroundResource(R.drawable.hw_inputbox_bg_error)
        } else {
            emailLayout?.setBackgroundResource(R.drawable.hw_inputbox_bg_normal)
        }
        return isEmail
    }

    /**
     * Returns an empty string rather than null on failure, so callers must treat "" as a rejected
     * email.
     */
    fun getEmail(): String {
        return if (validateEmail()) {
            emailInput?.text.toString()
        } else {
            ""
        }
    }

    fun clear() {
        emailInput?.setText("")
    }

    var validityListener: ValidityListener? = null

    interface ValidityListener {
        fun onValidityChanged(isValid: Boolean)
    }
}
