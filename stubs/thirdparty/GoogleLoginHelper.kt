// Stand-in for the Google sign-in service: starts its sign-in for a result and
// turns that result into LoginCallback calls.
package thirdparty

import android.app.Activity
import android.content.Intent

class GoogleLoginHelper {

    private var callback: LoginCallback? = null

    // The real service builds its client from the activity; the stand-in only keeps the callback.
    @Suppress("UNUSED_PARAMETER")
    fun init(activity: Activity, callback: LoginCallback) {
        this.callback = callback
    }

    fun login(activity: Activity) {
        activity.startActivityForResult(Intent("google.stub.SIGN_IN"), REQUEST_CODE)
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
        private const val REQUEST_CODE = 9001
        private const val OPEN_TYPE = "8"
    }
}
