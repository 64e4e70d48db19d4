package consent

import android.content.Context
import android.util.Log
import util.AgreementStore

/**
 * Keeps the two DMA consent choices and applies them to the SDK's analytics.
 */
class ConsentManager private constructor() {

    private var adPersonalization = true
    private var userData = true

    fun updateConsent(adPersonalization: Boolean, userData: Boolean) {
        this.adPersonalization = adPersonalization
        this.userData = userData
        Log.i(TAG, "analytics consent ad=${this.adPersonalization} userData=${this.userData}")
    }

    /**
     * Applies the stored choice; a choice never stored counts as granted.
     */
    fun applyTo(context: Context) {
        updateConsent(
            AgreementStore.getBoolean(context, "SDK_DMA_OPTION", "ad_personalization", true),
            AgreementStore.getBoolean(context, "SDK_DMA_OPTION", "user_data", true)
        )
    }

    companion object {
        private const val TAG = "ConsentManager"
        private val instance = ConsentManager()

        @JvmStatic
        fun getInstance(): ConsentManager {
            return instance
        }
    }
}
