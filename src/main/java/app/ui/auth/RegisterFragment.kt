/*
 * Builds the registration screen and passes the user's email, password, optional code and referral
 * code to the host's RegisterListener. onCreateView inflates the layout. initViews then shows or
 * hides the code, referral and agreement views from product and runtime config and wires a
 * LoginForm. bindListeners hooks up the exit button and stores checkbox changes. Send-code
 * requests go out through the listener, and their results come back as SendCodeEvent on the main
 * thread, which starts the form's countdown or resets its button. The listener is held weakly, and
 * EventBus registration lasts from onStart to onStop.
 */
package app.ui.auth

import account.RegisterListener
import api.UserApi
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.login.LoginForm
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.so.oa.R
import com.so.oa.SDKImpl
import com.so.oa.base.BaseFragment
import store.InitDataStore
import config.RuntimeConfig
import event.SendCodeEvent
import util.AgreementStore
import util.MessageToaster
import util.PolicyUtils
import java.lang.ref.WeakReference

class RegisterFragment : BaseFragment() {

    companion object Factory {

        fun create(): RegisterFragment {
            return RegisterFragment()
        }
    }

    /**
     * Assigned in onCreateView before initViews and bindListeners read it; reading it earlier
     * throws because it is lateinit.
     */
    private lateinit var parentView: View
    private var agreeBox: CheckBox? = null
    /**
     * Mirrors the stored agreement flag so the checkbox listener can skip writes when the reported
     * value is unchanged.
     */
    private var agreed = false
    private var referralInput: EditText? = null
    private var referralLayout: LinearLayout? = null
    private var form: LoginForm? = null
    /**
     * Starts true, so the first onStart clears the inputs and then resets this to false; each
     * later setAutoStart(true) allows one more clear.
     */
    private var autoStart = true
    private var callbackRef: WeakReference<RegisterListener>? = null

    fun setAutoStart(autoStart: Boolean) {
        this.autoStart = autoStart
    }

    private fun initViews() {
        agreeBox = parentView.findViewById(R.id.cb_agree)
        referralInput = parentView.findViewById(R.id.et_referral_code)
        referralLayout = parentView.findViewById(R.id.ll_referral_code)
        val userAgreementView = parentView.findViewById<TextView>(R.id.tv_user_agreement)
        val codeLayout = parentView.findViewById<LinearLayout>(R.id.ll_code)

        val productConfig = InitDataStore.getInitData()?.getProductConfig()
        // 校验是否需要邮箱验证码
        val emailVerify = productConfig?.getRegMailVerify() ?: false
        // The code row is hidden only when both flags are off. For example, regMailVerify true
        // with requireEmailCode false still shows it, and missing init data or product config
        // counts as false.
        if (!emailVerify && !RuntimeConfig.getInstance().requireEmailCode) {
            codeLayout?.visibility = View.GONE
        } else {
            codeLayout?.visibility = View.VISIBLE
        }

        // This runs before bindListeners attaches the change listener, so restoring the stored
        // value here does not write it back.
        agreed = AgreementStore.isAgreed(requireContext())
        agreeBox?.isChecked = agreed

        if (SDKImpl.getInstance().getInitConfig().showServicesAndPrivacyPolicy()
            || SDKImpl.getInstance().getInitConfig().showLoginServicesAndPrivacyPolicy()
        ) {
            // 隐藏原协议
            agreeBox?.visibility = View.GONE
            userAgreementView?.visibility = View.GONE
            // Forcing the hidden box to checked lets the submit check below pass without a tick,
            // and because no listener is attached yet, this forced value is not stored.
            agreeBox?.isChecked = true
        } else {
            PolicyUtils.bindAgreementText(requireActivity(), userAgreementView)
        }

        form = LoginForm(requireActivity(), parentView).apply {
            setSendCodeListener {
                val email = form?.getEmail()
                if (!email.isNullOrBlank()) {
                    // Passes 1 as the second argument, where the reset screens pass 4; a blank or
                    // missing email sends nothing.
                    callbackRef?.get()?.sendCode(email, 1)
                }
            }
            setSubmitListener {
                // 如果不显示自定义OA那么就使用SDK原有的协议，用户将按照原有规则进行勾选
                if (agreeBox?.isChecked == true) {
                    val email = form?.getEmail()
                    // An empty email, password or required code ends the submit silently, with no
                    // callback and no toast from this code.
                    if (email.isNullOrEmpty()) return@setSubmitListener
                    val password = form?.getPassword()
                    if (password.isNullOrEmpty()) return@setSubmitListener
                    var code: String? = null
                    // This is the same condition as the code row's visibility, re-read at submit
                    // time. When neither flag is set, code stays null, so register receives null
                    // rather than an empty string.
                    if (RuntimeConfig.getInstance().requireEmailCode
                        || InitDataStore.getInitData()?.getProductConfig()?.getRegMailVerify() == true
                    ) {
                        code = form?.getCode()
                        if (code.isNullOrEmpty()) return@setSubmitListener
                    }
                    // When the invite feature is off, the referral code is sent as an empty
                    // string, whatever the field holds.
                    val referralOpen = InitDataStore.getInitData()?.getProductConfig()?.getRegInvite()?.isOpen() ?: false
                    var referralCode = ""
                    if (referralOpen) {
                        referralCode = referralInput?.getText().toString()
                    }

                    callbackRef?.get()?.register(email, password, code, referralCode)
                } else {
                    MessageToaster.show(this@RegisterFragment.activity, getString(R.string.sdk_agreement_content3))
                }
            }
        }

        val referralOpen = InitDataStore.getInitData()?.getProductConfig()?.getRegInvite()?.isOpen() ?: false

        if (referralOpen) {
            referralLayout?.visibility = View.VISIBLE
        } else {
            referralLayout?.visibility = View.GONE
        }
    }

    private fun bindListeners() {
        parentView.findViewById<View>(R.id.ib_exit)?.setOnClickListener {
            requireActivity().onBackPressed()
        }
        agreeBox?.setOnCheckedChangeListener { _, isChecked ->
            if (agreed != isChecked) {
                agreed = isChecked
                AgreementStore.setAgreed(requireContext(), isChecked)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement RegisterListener leaves callbackRef null, and every
        // send-code and register request is then dropped. The weak reference also yields null once
        // the host is collected.
        if (context is RegisterListener) {
            callbackRef = WeakReference(context)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        parentView = inflater.inflate(R.layout.hw_fragment_register, container, false)
        UserApi.prepare()
        // initViews must come before bindListeners because it assigns agreeBox, which
        // bindListeners attaches to.
        initViews()
        bindListeners()
        return parentView
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendEmailCodeResult(event: SendCodeEvent) {
        Log.d("QGRegisterFragment", "onSendEmailCodeResult: ${event.result}")
        // Any other result string is ignored. On success, the send button counts down from 60
        // seconds.
        when (event.result) {
            "send_code.success" -> form?.startCountdown(60)
            "send_code.failed" -> form?.resetSendCodeButton()
        }
    }

    override fun onStart() {
        super.onStart()
        // Send-code results reach onSendEmailCodeResult only while the fragment is started.
        EventBus.getDefault().register(this)
        if (autoStart) {
            form?.clearInputs()
            autoStart = false
        }
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the registration in onStart, so events posted while the fragment is stopped
        // are not delivered here.
        EventBus.getDefault().unregister(this)
    }
}
