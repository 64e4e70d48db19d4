// Stand-in for the VK sign-in service: starts its sign-in for a result; the result
// carries "uid" (Long), "token" or "error", read by VKLoginActivity.
package com.so.oa.thirdlogin

import android.app.Activity
import android.content.Intent

object VKLoginHelper {

    fun login(activity: Activity) {
        activity.startActivityForResult(Intent("vk.stub.SIGN_IN"), 20231211)
    }
}
