// Stand-in for the TikTok sign-in service: starts its sign-in for a result; the result
// carries "Code_Verifier", "Access_Token" or "error", read by TTLoginActivity.
package com.sdk

import android.app.Activity
import android.content.Intent

object TikTokLoginHelper {

    fun login(activity: Activity) {
        activity.startActivityForResult(Intent("tiktok.stub.SIGN_IN"), 20240118)
    }
}
