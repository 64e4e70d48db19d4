/*
 * Input filters shared by the login forms.
 */
package app.login

import android.text.InputFilter

object InputFilters {

    /**
     * Drops every whitespace character from typed or pasted text; text without any is kept as is.
     */
    fun defaultFilter(): InputFilter {
        return InputFilter { source, start, end, _, _, _ ->
            val kept = StringBuilder()
            for (i in start until end) {
                if (!Character.isWhitespace(source[i])) {
                    kept.append(source[i])
                }
            }
            if (kept.length == end - start) null else kept
        }
    }
}
