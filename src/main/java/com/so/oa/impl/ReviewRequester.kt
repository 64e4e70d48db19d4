package com.so.oa.impl

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.so.oa.listener.CallBackListener

/**
 * Opens this app's store page (the in-app review service is not available here), then tells the
 * listener the review flow is over.
 */
object ReviewRequester {

    fun requestReview(activity: Activity, listener: CallBackListener?) {
        val packageName = activity.packageName
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            // No store app: the store page in a browser.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
        listener?.onFinish()
    }
}
