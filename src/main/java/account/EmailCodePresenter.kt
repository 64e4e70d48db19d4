/*
 * Drives the email-code flow: sendCode asks UserApi to send a verification code, and resetPassword
 * submits that code together with a new password. Each request reports back through EmailCodeView
 * only when get() returns a view.
 */
package account

import net.RequestCallback
import net.RequestError
import base.BasePresenter
import org.json.JSONObject
import api.UserApi

class EmailCodePresenter(view: EmailCodeView) : BasePresenter<EmailCodePresenter.EmailCodeView>(view) {

    interface EmailCodeView {

        fun onCodeSent()
        fun onCodeSendFailed(message: String)
        fun onResetSucceeded(result: JSONObject)
        fun onResetFailed(error: RequestError)
    }

    /**
     * The type value is forwarded to sendVerifyCode unchanged; its meaning rests with UserApi.
     */
    fun sendCode(email: String, type: Int) {
        UserApi.sendVerifyCode(email, type, object : RequestCallback<JSONObject> {
            // The response body is dropped here, whereas resetPassword hands the whole JSONObject
            // to the view.
            override fun onSuccess(result: JSONObject) {
                get()?.onCodeSent()
            }
            override fun onFailed(error: RequestError) {
                get()?.onCodeSendFailed(error.message)
            }
        })
    }

    fun resetPassword(email: String, code: String, password: String) {
        UserApi.resetPassword(email, code, password, object : RequestCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                get()?.onResetSucceeded(result)
            }
            // Passes the whole RequestError rather than just its message, so the view can read
            // more than the text itself.
            override fun onFailed(error: RequestError) {
                get()?.onResetFailed(error)
            }
        })
    }
}
