package thirdparty

import android.util.Log

/** Result of a third-party sign-in; screens override what they handle, each call is logged. */
open class LoginCallback {

    open fun onSuccess(openId: String?, accessToken: String?, nickName: String?, logo: String?, userName: String?) {
        Log.d(TAG, "sign-in success openId=$openId nickName=$nickName")
    }

    open fun onError(openType: String, message: String) {
        Log.d(TAG, "sign-in error openType=$openType message=$message")
    }

    open fun onCancel(openType: String) {
        Log.d(TAG, "sign-in canceled openType=$openType")
    }

    companion object {
        private const val TAG = "LoginCallback"
    }
}
