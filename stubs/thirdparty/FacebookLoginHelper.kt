// Stand-in for the Facebook sign-in service: starts its sign-in for a result and
// turns that result into LoginCallback calls.
package thirdparty

import android.app.Activity
import android.content.Intent

class FacebookLoginHelper {

    private var callback: LoginCallback? = null

    fun setCallback(callback: LoginCallback) {
        this.callback = callback
    }

    fun login(activity: Activity) {
        // This Intent only reaches an activity registered for the stub action, whereas the real
        // service shows its own sign-in screen.
        activity.startActivityForResult(Intent("facebook.stub.SIGN_IN"), REQUEST_CODE)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE) return
        when (resultCode) {
            Activity.RESULT_OK -> callback?.onSuccess(
                data?.getStringExtra("open_id"), data?.getStringExtra("access_token"),
                data?.getStringExtra("name"), null, null
            )
            Activity.RESULT_CANCELED -> callback?.onCancel(OPEN_TYPE)
            else -> callback?.onError(OPEN_TYPE, data?.getStringExtra("error") ?: "sign-in failed")
        }
    }

    companion object {
        private const val REQUEST_CODE = 64206
        private const val OPEN_TYPE = "6"
    }
}
