/*
 * Uses the same layout and stored keys as DMAOptionActivity to let the user revisit the two
 * consent choices. Only the continue button saves anything. This class adds no save on back and,
 * unlike DMAOptionActivity, does not call applyTo or touch ActivityRegistry on destroy.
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
import com.so.oa.base.BaseActivity
import util.AgreementStore

class DMAOptionUserCenterActivity : BaseActivity() {

    private var adBox: CheckBox? = null
    private var userDataBox: CheckBox? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_dma_option)
        initViews()
    }

    private fun initViews() {
        adBox = findViewById(R.id.cb_option_ad)
        userDataBox = findViewById(R.id.cb_option_user_data)

        // Reads the same keys that DMAOptionActivity writes, so a choice made on either screen is
        // shown on the other; unset keys show as checked.
        adBox?.isChecked = AgreementStore.getBoolean(this, "SDK_DMA_OPTION", "ad_personalization", true)
        userDataBox?.isChecked = AgreementStore.getBoolean(this, "SDK_DMA_OPTION", "user_data", true)

        val continueButton = findViewById<Button>(R.id.btn_continue)
        continueButton?.setOnClickListener { onContinueClicked(it) }
    }

    /**
     * A checkbox view that was not found counts as false; the screen closes right after saving.
     */
    private fun onContinueClicked(v: View) {
        val adPersonalization = adBox?.isChecked ?: false
        val userData = userDataBox?.isChecked ?: false
        saveConsent(adPersonalization, userData)
        finish()
    }

    /**
     * Uses the same write order and keys as DMAOptionActivity, so "had_show" is also set to true
     * when the choice is made from here.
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
            activity.startActivity(Intent(activity, DMAOptionUserCenterActivity::class.java))
        }
    }
}
