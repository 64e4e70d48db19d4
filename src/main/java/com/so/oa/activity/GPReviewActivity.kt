/*
 * Shows a star rating screen with cancel and OK buttons. On OK, a rating of 5 asks ReviewRequester
 * for a review, passing the listener kept in the companion. Any positive rating then closes the
 * screen, while a zero rating leaves it open. The listener must be set through setCallBackListener
 * before the review request for it to be passed.
 */
package com.so.oa.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.RatingBar
import com.so.oa.R
import com.so.oa.base.BaseActivity
import com.so.oa.impl.ReviewRequester
import com.so.oa.listener.CallBackListener

class GPReviewActivity : BaseActivity() {

    private var ratingBar: RatingBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_gp_review)

        ratingBar = findViewById(R.id.ratingBar)
        // The rating is only read when OK is pressed, so the change listener does nothing.
        ratingBar?.setOnRatingBarChangeListener { _, _, _ -> }

        findViewById<Button>(R.id.btn_cancel)?.setOnClickListener { onCancelClicked(it) }
        findViewById<Button>(R.id.btn_ok)?.setOnClickListener { onOkClicked(it) }
    }

    private fun onCancelClicked(v: View) {
        finish()
    }

    private fun onOkClicked(v: View) {
        Log.d("QGReviewActivity", " " + ratingBar?.rating)
        // If the rating bar was not found, OK does nothing.
        val rating = ratingBar?.rating ?: return
        // For example, 0 keeps the screen open, 4.5 closes it without a review because toInt()
        // truncates it to 4, and 5.0 requests a review and then closes.
        if (rating > 0.0f) {
            if (rating.toInt() == 5) {
                Log.d("QGReviewActivity", " rating == 5")
                ReviewRequester.requestReview(this, callBackListener)
            }
            finish()
        }
    }

    companion object {
        /**
         * Being in the companion, the listener persists across screen instances until it is
         * replaced or cleared with null.
         */
        private var callBackListener: CallBackListener? = null

        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, GPReviewActivity::class.java))
        }

        fun setCallBackListener(listener: CallBackListener?) {
            callBackListener = listener
        }
    }
}
