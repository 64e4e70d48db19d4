/*
 * Fills the user agreement line of the register screen with its clickable policy links.
 */
package util

import android.app.Activity
import android.text.Html
import android.text.method.LinkMovementMethod
import android.widget.TextView
import com.so.oa.R

object PolicyUtils {

    fun bindAgreementText(activity: Activity, textView: TextView?) {
        if (textView == null) return
        textView.text = Html.fromHtml(activity.getString(R.string.sdk_agreement_text), Html.FROM_HTML_MODE_LEGACY)
        // Without a link movement method the links are drawn but do not react to taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}
