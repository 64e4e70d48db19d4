package consent

import android.content.Context
import android.util.Log

/**
 * Reports a consent choice to the analytics stand-in, which logs it like the stats events.
 */
class ConsentReporter private constructor() {

    fun report(context: Context, adPersonalization: Boolean, userData: Boolean) {
        Log.i("Stats", "dma_consent package=${context.packageName} ad=$adPersonalization userData=$userData")
    }

    companion object {
        private val instance = ConsentReporter()

        @JvmStatic
        fun getInstance(): ConsentReporter {
            return instance
        }
    }
}
