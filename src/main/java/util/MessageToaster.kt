/*
 * Shows short messages to the user as toasts.
 */
package util

import android.app.Activity
import android.widget.Toast

object MessageToaster {
    // Nothing is shown without both an activity and a message.
    fun show(activity: Activity?, msg: String?) {
        if (activity == null || msg == null) return
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
    }
}
