/*
 * Forwards a password change to UserApi and reports the outcome to the attached
 * ChangePasswordView, with one callback for success and one for failure.
 */
package account

import net.RequestCallback
import net.RequestError
import base.BasePresenter
import org.json.JSONObject
import api.UserApi

class ChangePasswordPresenter(view: ChangePasswordView) : BasePresenter<ChangePasswordPresenter.ChangePasswordView>(view) {

    interface ChangePasswordView {

        fun onPasswordChanged()
        fun onPasswordChangeFailed(message: String)
    }

    fun changePassword(oldPwd: String, newPwd: String) {
        UserApi.changePassword(oldPwd, newPwd, object : RequestCallback<JSONObject> {
            // The response body is ignored, so success alone triggers onPasswordChanged, and
            // nothing reaches the view when get() returns null.
            override fun onSuccess(result: JSONObject) {
                get()?.onPasswordChanged()
            }
            override fun onFailed(error: RequestError) {
                get()?.onPasswordChangeFailed(error.message)
            }
        })
    }
}
