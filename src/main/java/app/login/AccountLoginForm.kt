/*
 * Runs an email and password login form over views already inflated in a parent layout, and keeps
 * their hint, error, clear and show-password controls in step with what the user types. The
 * constructor wires every listener and then fills the email field from the stored accounts that
 * pass email validation. The shared accounts list drives both that prefill and a dropdown popup,
 * whose delete buttons remove entries from the list and the store. Callers read input through
 * getEmail and getPassword, which validate first and show error styling as a side effect.
 */
package app.login

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView
import store.LoginInfoStore
import com.so.oa.R
import java.lang.ref.WeakReference
import kotlin.math.min
import util.InputValidator

/**
 * Reads views by id from parentView, so that layout must contain every id looked up here; any
 * missing one is left null and its behaviour is skipped through the safe calls.
 */
class AccountLoginForm(activity: Activity, parentView: View) {
    /**
     * Shared with the popup's delete handlers, which remove entries from this same list, so it
     * always matches the rows currently offered.
     */
    private val accounts = mutableListOf<String>()
    private var accountDropdownButton: FrameLayout? = null
    private var accountPopup: PopupWindow? = null
    /**
     * Held weakly so the form does not keep the activity alive; validation falls back to fixed
     * colors once it has been collected.
     */
    private var activityRef: WeakReference<out Activity>? = null
    private var emailAlertIcon: ImageView? = null
    private var emailClearButton: ImageView? = null
    private var emailInput: EditText? = null
    private var emailLayout: LinearLayout? = null
    private var emailMoreIcon: ImageView? = null
    private var emailTips: TextView? = null
    private var passwordAlertIcon: ImageView? = null
    private var passwordClearButton: ImageView? = null
    private var passwordEyeButton: ImageView? = null
    private var passwordInput: EditText? = null
    private var passwordLayout: LinearLayout? = null
    private var passwordTips: TextView? = null

    /**
     * Told whether the password is long enough each time the password text changes.
     */
    private var validityListener: OnValidityChangedListener? = null

    interface OnValidityChangedListener {
        fun onValidityChanged(isValid: Boolean)
    }

    init {
        this.activityRef = WeakReference(activity)
        this.emailLayout = parentView.findViewById(R.id.ll_email)
        this.emailInput = parentView.findViewById(R.id.et_email)
        this.emailClearButton = parentView.findViewById(R.id.iv_email_clear)
        this.emailAlertIcon = parentView.findViewById(R.id.iv_email_alert)
        this.emailTips = parentView.findViewById(R.id.tv_tips_email)
        this.passwordLayout = parentView.findViewById(R.id.ll_password)
        this.passwordInput = parentView.findViewById(R.id.et_password)
        this.passwordTips = parentView.findViewById(R.id.tv_tips_password)
        this.passwordAlertIcon = parentView.findViewById(R.id.iv_password_alert)
        this.passwordClearButton = parentView.findViewById(R.id.iv_password_clear)
        this.passwordEyeButton = parentView.findViewById(R.id.iv_password_eye)
        this.accountDropdownButton = parentView.findViewById(R.id.fl_email_more)
        this.emailMoreIcon = parentView.findViewById(R.id.iv_email_more)
        // One listener serves both fields, so moving focus to either input closes an open account
        // popup.
        val focusListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus && this.accountPopup?.isShowing == true) {
                this.accountPopup?.dismiss()
            }
        }
        this.emailInput?.onFocusChangeListener = focusListener
        this.passwordInput?.onFocusChangeListener = focusListener
        // Caps the email at 50 characters, on top of the shared filter from InputFilters.
        this.emailInput?.filters = arrayOf<InputFilter>(
            InputFilters.defaultFilter(),
            InputFilter.LengthFilter(50)
        )
        this.emailInput?.setOnClickListener {
            if (this.accountPopup?.isShowing == true) {
                this.accountPopup?.dismiss()
            }
        }
        this.emailClearButton?.setOnClickListener { emailInput?.setText("") }
        this.emailInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Every edit resets the tip to the neutral hint and hides the alert icon, clearing any
            // error shown by validateEmail; the error background is not reset here. An empty field
            // hides both the tip and the clear button.
            override fun afterTextChanged(editable: Editable?) {
                emailAlertIcon?.visibility = View.GONE
                emailTips?.visibility = View.VISIBLE
                emailTips?.setTextColor(activity.resources.getColor(R.color.hw_inputBox_hint_textColor))
                emailTips?.text = activity.resources.getString(R.string.hw_inputBox_email_hint)
                if ("" != editable?.toString()) {
                    emailClearButton?.visibility = View.VISIBLE
                } else {
                    emailClearButton?.visibility = View.GONE
                    emailTips?.visibility = View.GONE
                }
            }
        })
        // The password is capped at 20 characters with the same shared filter.
        this.passwordInput?.filters =
            arrayOf<InputFilter>(InputFilters.defaultFilter(), InputFilter.LengthFilter(20))
        this.passwordInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                this@AccountLoginForm.passwordAlertIcon?.visibility = View.GONE
                this@AccountLoginForm.passwordTips?.visibility = View.VISIBLE
                this@AccountLoginForm.passwordTips?.setTextColor(
                    activity.resources.getColor(
                        R.color.hw_inputBox_hint_textColor
                    )
                )
                this@AccountLoginForm.passwordTips?.text =
                    activity.resources.getString(R.string.hw_inputBox_password_hint)
                if ("" != editable?.toString()) {
                    this@AccountLoginForm.passwordClearButton?.visibility = View.VISIBLE
                    this@AccountLoginForm.passwordEyeButton?.visibility = View.VISIBLE
                } else {
                    this@AccountLoginForm.passwordClearButton?.visibility = View.GONE
                    this@AccountLoginForm.passwordEyeButton?.visibility = View.GONE
                    this@AccountLoginForm.passwordTips?.visibility = View.GONE
                }
                // Reports validity by length alone, not by isValidPassword: 5 characters gives
                // false and 6 gives true, and a null editable counts as length 0.
                this@AccountLoginForm.getValidityListener()?.onValidityChanged((editable?.length ?: 0) >= 6)
            }
        })
        this.passwordClearButton?.setOnClickListener { passwordInput?.setText("") }
        this.passwordEyeButton?.setOnClickListener {
            // Compares by identity with the shared instance, so any other method, including the
            // default masking, counts as hidden and a tap reveals the text.
            if (this.passwordInput?.transformationMethod !== HideReturnsTransformationMethod.getInstance()) {
                showPassword()
            } else {
                hidePassword()
            }
        }
        // The same button toggles the popup, and each opening builds it again from the current
        // accounts.
        this.accountDropdownButton?.setOnClickListener {
            if (this@AccountLoginForm.accountPopup?.isShowing == true) {
                this@AccountLoginForm.accountPopup?.dismiss()
            } else {
                this@AccountLoginForm.showAccountPopup()
            }
        }
        val loginInfoStore = LoginInfoStore.getInstance()
        val savedInfo = loginInfoStore.savedInfo
        val info = savedInfo?.getAccounts()
        // With no stored info or no accounts the dropdown is hidden and accounts stays empty.
        if (savedInfo == null || info == null || info.isEmpty()) {
            this.accountDropdownButton?.visibility = View.GONE
        }
        // Only saved entries that pass email validation are kept, so an invalid stored value never
        // reaches the field or the popup.
        for (s in info.orEmpty()) {
            if (InputValidator.isValidEmail(s)) {
                this.accounts.add(s)
            }
        }
        // No valid account hides the dropdown, one is prefilled with nothing to choose, and two or
        // more prefill the first and show the dropdown. For example, three valid accounts put the
        // first in the field and offer all three in the popup.
        if (this.accounts.size == 0) {
            this.accountDropdownButton?.visibility = View.GONE
        } else if (this.accounts.size == 1) {
            this.emailInput?.setText(this.accounts[0])
            this.accountDropdownButton?.visibility = View.GONE
        } else {
            this.accountDropdownButton?.visibility = View.VISIBLE
            this.accountDropdownButton?.isClickable = true
            this.accountDropdownButton?.isFocusable = true
            this.emailClearButton?.visibility = View.GONE
            // Setting the text fires the email watcher, which makes the clear button visible again
            // because the text is not empty.
            this.emailInput?.setText(this.accounts[0])
        }
    }

    /**
     * Returns an empty string instead of invalid input, so callers cannot tell an empty field from
     * a rejected one; the call also updates the error display.
     */
    fun getEmail(): String {
        return if (!validateEmail()) "" else this.emailInput?.text.toString()
    }

    fun getValidityListener(): OnValidityChangedListener? {
        return this.validityListener
    }

    fun setValidityListener(listener: OnValidityChangedListener?) {
        this.validityListener = listener
    }

    /**
     * Validates with isValidPassword, which may be stricter than the length check sent to the
     * validity listener.
     */
    fun getPassword(): String {
        return if (!validatePassword()) "" else this.passwordInput?.text.toString()
    }

    /**
     * Hides the soft keyboard through the decor view's window token, so the popup is not covered
     * when it opens.
     */
    private fun hideKeyboard(activity: Activity) {
        (activity.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
            activity.window.decorView.windowToken,
            0
        )
    }

    fun dismissPopup() {
        this.accountPopup?.dismiss()
    }

    /**
     * Moving the cursor to the end after changing the transformation keeps it after the last
     * character instead of at the start.
     */
    fun hidePassword() {
        this.passwordInput?.transformationMethod =
            PasswordTransformationMethod.getInstance()
        this.passwordInput?.setSelection(this.passwordInput?.text?.length ?: 0)
        this.passwordEyeButton?.setImageResource(R.drawable.hw_eye_close)
    }

    fun showPassword() {
        this.passwordInput?.transformationMethod =
            HideReturnsTransformationMethod.getInstance()
        this.passwordInput?.setSelection(this.passwordInput?.text?.length ?: 0)
        this.passwordEyeButton?.setImageResource(R.drawable.hw_eye_open)
    }

    /**
     * Builds one row per account inside a scroll view, each row as wide as the email layout, or
     * the field if there is no layout, and as tall as the field.
     */
    private fun buildAccountList(
        activity: Activity,
        list: MutableList<String>,
        editText: EditText
    ): View {
        val linearLayout = LinearLayout(activity)
        linearLayout.setBackgroundColor(Color.TRANSPARENT)
        val layoutParams = LinearLayout.LayoutParams(
            emailLayout?.width ?: editText.width,
            editText.height
        )
        for (s in list) {
            val itemView = activity.layoutInflater.inflate(R.layout.qg_view_login_item, null)
            val textView = itemView.findViewById<TextView>(R.id.qg_txt_login_item)
            textView.text = s
            // Picking a row closes the popup, restores the neutral email tip and copies the
            // account into the field, which fires the email watcher.
            textView.setOnClickListener {
                this@AccountLoginForm.accountPopup?.dismiss()
                if (this@AccountLoginForm.emailAlertIcon != null && this@AccountLoginForm.emailTips != null) {
                    this@AccountLoginForm.emailAlertIcon?.visibility = View.GONE
                    this@AccountLoginForm.emailTips?.setTextColor(activity.resources.getColor(R.color.hw_inputBox_hint_textColor))
                    this@AccountLoginForm.emailTips?.text =
                        activity.resources.getString(R.string.hw_inputBox_email_hint)
                }
                editText.setText(textView.text.toString())
            }
            // Deleting a row clears the field if it holds that account, then removes the row, the
            // stored account and the first matching list entry.
            itemView.findViewById<ImageView>(R.id.qg_img_login_info_delete).setOnClickListener {
                val loginInfoStore = LoginInfoStore.getInstance()
                val account = textView.text.toString()
                if (editText.text.toString() == account) {
                    editText.setText("")
                }
                itemView.visibility = View.GONE
                linearLayout.removeView(itemView)
                loginInfoStore.removeAccount(account)
                list.remove(account)
                // When the last row is gone the dropdown icon is hidden and the popup closed, so
                // it is not shown again with no rows.
                if (linearLayout.childCount == 0) {
                    this@AccountLoginForm.emailMoreIcon?.visibility = View.GONE
                    this@AccountLoginForm.accountPopup?.dismiss()
                    list.clear()
                    return@setOnClickListener
                }
                linearLayout.invalidate()
                // Resizes to the remaining rows, capped at five: with a field height of 48, going
                // from 3 accounts to 2 shrinks the popup from 144 to 96, while going from 7 to 6
                // keeps it at 240.
                this@AccountLoginForm.accountPopup?.update(
                    emailLayout?.width ?: editText.width,
                    editText.height * min(5, list.size)
                )
            }
            linearLayout.addView(itemView, layoutParams)
        }
        linearLayout.orientation = LinearLayout.VERTICAL
        linearLayout.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        linearLayout.setPadding(1, 1, 1, 1)
        linearLayout.setBackgroundResource(R.drawable.qg_account_pop_bg)
        linearLayout.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        linearLayout.dividerDrawable = activity.resources.getDrawable(R.drawable.qg_input_divider_s)
        linearLayout.invalidate()
        // Wrapping the list in a scroll view lets rows past the popup's five-row height be reached
        // by scrolling.
        val scrollView = ScrollView(activity)
        scrollView.addView(linearLayout)
        return scrollView
    }

    /**
     * Sets the email's error or normal styling and returns whether the text passes validation.
     * Empty text shows the empty message and any other failing text the invalid message, both with
     * the error background.
     */
    private fun validateEmail(): Boolean {
        val email = emailInput?.text.toString()
        return if (!InputValidator.isValidEmail(email)) {
            emailAlertIcon?.visibility = View.VISIBLE
            emailTips?.visibility = View.VISIBLE
            emailTips?.setTextColor(
                (activityRef?.get()?.resources?.getColor(R.color.hw_alert_content_textColor)
                    ?: Color.YELLOW)
            )
            if (TextUtils.isEmpty(email)) {
                emailTips?.setText(R.string.hw_error_email_empty)
            } else {
                emailTips?.setText(R.string.hw_error_email_invalid)
            }
            emailLayout?.setBackgroundResource(R.drawable.hw_inputbox_bg_error)
            false
        } else {
            emailAlertIcon?.visibility = View.GONE
            emailTips?.setTextColor(
                (activityRef?.get()?.resources?.getColor(R.color.hw_inputBox_hint_textColor)
                    ?: Color.WHITE)
            )
            emailTips?.text =
                activityRef?.get()?.resources?.getString(R.string.hw_inputBox_email_hint)
            emailLayout?.setBackgroundResource(R.drawable.hw_inputbox_bg_normal)
            true
        }
    }

    /**
     * Returns without doing anything if the activity has been collected or the email field is
     * missing.
     */
    private fun showAccountPopup() {
        val activity = activityRef?.get() ?: return
        val editText = emailInput ?: return
        hideKeyboard(activity)

        // The popup grows with the list up to five rows; beyond that it scrolls.
        this.accountPopup = PopupWindow(
            buildAccountList(
                activity,
                this.accounts,
                editText
            ),
            emailLayout?.width ?: editText.width,
            editText.height * min(5, this.accounts.size)
        )
        // The popup is marked as not needing the input method, so it does not take keyboard input
        // and the just-hidden keyboard stays down.
        this.accountPopup?.inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
        // Anchored below the email field, so it lines up with the field it fills.
        this.accountPopup?.showAsDropDown(editText)
    }

    /**
     * Mirrors validateEmail for the password: an empty field shows the empty message, other
     * failing text the invalid message, and a pass restores the hint and normal background.
     */
    private fun validatePassword(): Boolean {
        val password = passwordInput?.text.toString()
        return if (!InputValidator.isValidPassword(password)) {
            this@AccountLoginForm.passwordAlertIcon?.setVisibility(View.VISIBLE)
            this@AccountLoginForm.passwordTips?.setVisibility(View.VISIBLE)
            val currentActivity = this@AccountLoginForm.activityRef?.get()
            val color = (currentActivity?.resources?.getColor(R.color.hw_alert_content_textColor)
                ?: Color.YELLOW)
            this@AccountLoginForm.passwordTips?.setTextColor(color)
            if (TextUtils.isEmpty(password)) {
                this@AccountLoginForm.passwordTips?.setText(R.string.hw_error_password_empty)
            } else {
                this@AccountLoginForm.passwordTips?.setText(R.string.hw_error_password_invalid)
            }
            this@AccountLoginForm.passwordLayout?.setBackgroundResource(R.drawable.hw_inputbox_bg_error)
            false
        } else {
            this@AccountLoginForm.passwordAlertIcon?.setVisibility(View.GONE)
            this@AccountLoginForm.passwordTips?.setTextColor(
                this@AccountLoginForm.activityRef?.get()?.resources?.getColor(
                    R.color.hw_inputBox_hint_textColor
                ) ?: Color.WHITE
            )
            this@AccountLoginForm.passwordTips?.setText(R.string.hw_inputBox_password_hint)
            this@AccountLoginForm.passwordLayout?.setBackgroundResource(R.drawable.hw_inputbox_bg_normal)
            true
        }
    }

}
