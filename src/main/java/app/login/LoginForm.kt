/*
 * Drives a login screen with email, password and optional verification-code fields, all looked up
 * once from the parent view; any of them may be absent. Text watchers keep the clear and eye icons
 * in step with the inputs, strip ideographs from the password and re-run the combined form check.
 * Submit and send-code taps go to listeners set by the host. After a code is requested, the host
 * calls startCountdown, which keeps the send button disabled until the timer ends or
 * resetSendCodeButton cancels it. The getters validate on demand; a rejected value shows an error
 * toast and returns an empty string.
 */
package app.login

import android.app.Activity
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.so.oa.R
import com.so.oa.SDKImpl
import java.lang.ref.WeakReference
import util.InputValidator
import util.MessageToaster

class LoginForm(activity: Activity?, parentView: View) {
    /**
     * When true, the password watcher leaves the eye icon's visibility untouched, so only the
     * clear icon follows the password text.
     */
    private var passwordEyeHidden = false
    private var activity: Activity? = null
    private var submitListener: View.OnClickListener? = null
    private var sendCodeListener: View.OnClickListener? = null
    /**
     * Holds the running code timer so that resetSendCodeButton can cancel it; each startCountdown
     * call replaces it.
     */
    private var countDownTimer: CountDownTimer? = null
    private var parentView: View?= null
    private var emailLayout: LinearLayout? = null
    private var codeLayout: LinearLayout? = null
    var emailInput: EditText? = null
        private set
    private var passwordInput: EditText? = null
    private var codeInput: EditText? = null
    private var emailClearIcon: ImageView? = null
    private var passwordClearIcon: ImageView? = null
    private var passwordEyeIcon: ImageView? = null
    private var submitButton: Button? = null
    private var sendCodeButton: Button? = null
    private var passwordLayout: LinearLayout? = null
    /**
     * Used for toasts, so a collected activity turns the toast target into null instead of being
     * kept alive by this form.
     */
    private val activityRef = WeakReference(activity)

    init {
        this.activity = activity
        this.parentView = parentView
        emailLayout = parentView.findViewById(R.id.ll_email)
        codeLayout = parentView.findViewById(R.id.ll_code)
        passwordLayout = parentView.findViewById(R.id.ll_password)
        emailInput = parentView.findViewById(R.id.et_email)
        passwordInput = parentView.findViewById(R.id.et_password)
        codeInput = parentView.findViewById(R.id.et_code)
        emailClearIcon = parentView.findViewById(R.id.iv_email_clear)
        passwordClearIcon = parentView.findViewById(R.id.iv_password_clear)
        passwordEyeIcon = parentView.findViewById(R.id.iv_password_eye)
        submitButton = parentView.findViewById(R.id.btn_submit)
        sendCodeButton = parentView.findViewById(R.id.btn_send_code)

        bindListeners()
    }

    private fun bindListeners() {
        // Filters run in array order: the shared default filter first, then a cap of 20 characters
        // for the password and 50 for the email.
        passwordInput?.filters = arrayOf(InputFilters.defaultFilter(), InputFilter.LengthFilter(20))
        emailInput?.filters = arrayOf(InputFilters.defaultFilter(), InputFilter.LengthFilter(50))
        emailInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
                if ("" != emailInput?.text.toString()) {
                    emailClearIcon?.visibility = View.VISIBLE
                } else {
                    emailClearIcon?.visibility = View.GONE
                }
                isFormValid()
            }
        })
        emailInput?.setOnClickListener { ignoreClick(it) }
        emailClearIcon?.setOnClickListener { clearEmailInput(it) }
        passwordInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {
                // Strip CJK ideographs from the password
                if (editable.isNotEmpty()) {
                    // The index advances only when a character is kept, because delete shifts the
                    // rest left. For "a中b", index 1 is deleted, the text becomes "ab", and index 1
                    // is checked again as 'b'.
                    var i = 0
                    while (i < editable.length) {
                        val c: Char = editable[i]
                        // Characters from 0x4E00 up to 0x9FFF are removed; anything below 0x4E00
                        // or at 0xA000 and above is kept.
                        if (c < 0x4e00.toChar() || c >= 0xa000.toChar()) {
                            i++
                        } else {
                            editable.delete(i, i + 1)
                        }
                    }
                }
                // Reads the field after stripping, so a paste made only of ideographs ends with
                // empty text and hidden icons.
                if ("" != passwordInput?.text.toString()) {
                    if (!passwordEyeHidden) {
                        passwordEyeIcon?.visibility = View.VISIBLE
                    }
                    passwordClearIcon?.visibility = View.VISIBLE
                } else {
                    if (!passwordEyeHidden) {
                        passwordEyeIcon?.visibility = View.GONE
                    }
                    passwordClearIcon?.visibility = View.GONE
                }
                isFormValid()
            }
        })
        passwordEyeIcon?.setOnClickListener { togglePasswordVisibility(it) }
        passwordClearIcon?.setOnClickListener { clearPasswordInput(it) }
        codeInput?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                isFormValid()
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        submitButton?.setOnClickListener { onSubmitClick(it) }
        sendCodeButton?.setOnClickListener { onSendCodeClick(it) }
    }

    private fun togglePasswordVisibility(view: View) {
        // The shared HideReturns instance marks the visible state. Any other method, or none at
        // all, counts as hidden and is switched to visible.
        if (passwordInput?.transformationMethod != HideReturnsTransformationMethod.getInstance()) {
            passwordInput?.transformationMethod = HideReturnsTransformationMethod.getInstance()
            val length = passwordInput?.text?.length
            if (length != null) {
                // Puts the cursor at the end of the text after the display method changes.
                passwordInput?.setSelection(length)
             }
            passwordEyeIcon?.setImageResource(R.drawable.hw_eye_open)
        } else {
            passwordInput?.transformationMethod = PasswordTransformationMethod.getInstance()
            val length = passwordInput?.text?.length
            if (length != null) {
                passwordInput?.setSelection(length)
            }
            passwordEyeIcon?.setImageResource(R.drawable.hw_eye_close)
        }
    }

    private fun getResString(resId: Int): String {
        // Resolves strings through the context held by SDKImpl, not through the activity
        // reference.
        return SDKImpl.getInstance().getContext().resources.getString(resId)
    }

    private fun ignoreClick(view: View?) {}

    private fun clearEmailInput(view: View?) {
        emailInput?.setText("")
    }

    private fun clearPasswordInput(view: View?) {
        passwordInput?.setText("")
    }

    private fun isFormValid(): Boolean {
        val isEmailValid = emailInput == null || InputValidator.isValidEmail(emailInput?.text.toString())
        val isPasswordValid = passwordInput == null || InputValidator.isValidPassword(passwordInput?.text.toString())
        // The code counts as valid when there is no code field or its container is hidden, so a
        // layout with only email and password passes on the first two checks alone.
        val isCodeValid = codeInput == null || codeLayout?.visibility == View.GONE || InputValidator.isValidCode(codeInput?.text.toString())
        // Uses the non-short-circuit and, so all three validators run before the results are
        // combined.
        return isEmailValid and isPasswordValid and isCodeValid
    }

    private fun onSendCodeClick(view: View?) {
        // getEmail shows the invalid-email toast itself when validation fails, so a rejected tap
        // gives feedback without reaching the listener.
        if (emailInput == null || InputValidator.isValidEmail(getEmail())) {
            sendCodeListener?.onClick(view)
        }
    }
    private fun onSubmitClick(view: View?) {
        submitListener?.onClick(view)
    }

    fun getPassword(): String {
        val text = passwordInput?.text.toString()
        // A rejected password yields "" after a toast, so callers should treat an empty result as
        // a failed check.
        if (!InputValidator.isValidPassword(text)) {
            MessageToaster.show(activityRef.get(), getResString(R.string.hw_error_password_invalid))
            return ""
        }
        return text
    }
    fun resetSendCodeButton() {
        // Cancelling first stops a pending onTick or onFinish from overwriting the label restored
        // below.
        countDownTimer?.cancel()
        countDownTimer = null
        sendCodeButton?.text = getResString(R.string.hw_msg_email_code)
        sendCodeButton?.isEnabled = true
    }

    fun clearInputs() {
        passwordInput?.setText("")
        emailInput?.setText("")
        codeInput?.setText("")
    }

    // Each start of the hosting screen begins with empty inputs.
    fun onStart() {
        clearInputs()
    }

    /**
     * Disables the send button and shows a seconds label that counts down once per second until
     * onFinish restores the original text and re-enables the button.
     */
    fun startCountdown(totalSeconds: Int) {
        sendCodeButton?.isEnabled = false

        // Multiplying by 1000L widens to Long before the product, so large second counts do not
        // overflow Int; 60 becomes 60000 ms.
        val millisInFuture = totalSeconds * 1000L
        countDownTimer = object : CountDownTimer(millisInFuture, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 59400 ms left shows as "59s".
                val secondsRemaining = millisUntilFinished / 1000
                sendCodeButton?.text = "${secondsRemaining}s"
            }

            override fun onFinish() {
                sendCodeButton?.text = getResString(R.string.hw_msg_email_code)
                sendCodeButton?.isEnabled = true
            }
        }.start()
    }

    fun setSubmitListener(listener: View.OnClickListener?) {
        submitListener = listener
    }

    fun setSendCodeListener(listener: View.OnClickListener?) {
        sendCodeListener = listener
    }

    fun getEmail(): String {
        val text = emailInput?.text.toString()
        if (!InputValidator.isValidEmail(text)) {
            MessageToaster.show(activityRef.get(), getResString(R.string.hw_error_email_invalid))
            return ""
        }
        return text
    }

    fun getCode(): String {
        // Copies the field into a local so the null check holds for the rest of the method.
        val editText = codeInput
        if (editText != null) {
            val inputCode = editText.text.toString()
            if (InputValidator.isValidCode(inputCode)) return inputCode
        }
        // An empty field gets the empty-code message. A missing field, or any non-empty text the
        // validator rejects, gets the invalid-code message.
        val errorRes = if (editText != null && editText.text.toString().isEmpty()) {
            R.string.hw_error_code_empty
        } else {
            R.string.hw_error_code_invalid
        }
        MessageToaster.show(activityRef.get(), getResString(errorRes))
        return ""
    }
}
