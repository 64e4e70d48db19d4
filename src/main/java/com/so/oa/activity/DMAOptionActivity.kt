/*
 * Shows two consent checkboxes, one for ad personalization and one for user data, prefilled from
 * the "SDK_DMA_OPTION" store group. Continue saves the boxes as they stand, and a back press saves
 * both as false. Each save updates ConsentManager, reports through ConsentReporter and persists
 * the choices with a "had_show" flag. On destroy, the manager's consent is applied to the SDK
 * context and the activity is removed from ActivityRegistry.
 */
package com.so.oa.activity

import consent.ConsentManager
import consent.ConsentReporter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import com.so.oa.R
import com.so.oa.SDKImpl
import com.so.oa.base.BaseActivity
import com.so.oa.impl.ActivityRegistry
import util.AgreementStore

class DMAOptionActivity : BaseActivity() {

    private var adBox: CheckBox? = null
    private var userDataBox: CheckBox? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_dma_option)
        initViews()
    }

    /**
     * Both the continue and back paths save before the activity finishes, so applyTo sees the new
     * values; if the screen is destroyed any other way, it applies whatever the manager already
     * held.
     */
    override fun onDestroy() {
        super.onDestroy()
        ConsentManager.getInstance().applyTo(SDKImpl.getInstance().getContext())
        ActivityRegistry.remove(this)
    }

    private fun initViews() {
        adBox = findViewById(R.id.cb_option_ad)
        userDataBox = findViewById(R.id.cb_option_user_data)

        // Missing keys default to true, so on first display both boxes start checked.
        adBox?.isChecked = AgreementStore.getBoolean(this, "SDK_DMA_OPTION", "ad_personalization", true)
        userDataBox?.isChecked = AgreementStore.getBoolean(this, "SDK_DMA_OPTION", "user_data", true)

        val continueButton = findViewById<Button>(R.id.btn_continue)
        continueButton?.setOnClickListener { onContinueClicked(it) }
    }

    /**
     * Backing out counts as declining both options rather than keeping the stored choice, and the
     * save happens before the activity finishes.
     */
    override fun onBackPressed() {
        saveConsent(false, false)
        super.onBackPressed()
    }

    private fun onContinueClicked(v: View) {
        // If a checkbox view was not found, that option is saved as false.
        val adPersonalization = adBox?.isChecked ?: false
        val userData = userDataBox?.isChecked ?: false
        saveConsent(adPersonalization, userData)
        finish()
    }

    /**
     * The in-memory update comes first, then the report, then persistence; "had_show" becomes true
     * on every save, whatever values were chosen.
     */
    private fun saveConsent(adPersonalization: Boolean, userData: Boolean) {
        ConsentManager.getInstance().updateConsent(adPersonalization, userData)
        ConsentReporter.getInstance().report(this, adPersonalization, userData)

        AgreementStore.put(this, "SDK_DMA_OPTION", "ad_personalization", adPersonalization)
        AgreementStore.put(this, "SDK_DMA_OPTION", "user_data", userData)
        AgreementStore.put(this, "SDK_DMA_OPTION", "had_show", true)
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, DMAOptionActivity::class.java))
        }
    }
}
