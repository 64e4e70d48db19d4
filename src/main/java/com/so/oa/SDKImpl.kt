package com.so.oa

import android.app.Activity
import android.content.Context
import api.UserApi
import com.so.oa.activity.DMAOptionActivity
import com.so.oa.bean.QGUserData
import com.so.oa.model.QGUserHolder
import consent.ConsentManager
import net.RequestCallback
import net.RequestError
import org.json.JSONObject
import store.LoginInfoStore
import util.AgreementStore

/**
 * SDK state shared by the screens: the application context, the product code, the game's callback
 * and its init options; every login result reaches the game through notifyLoginResult.
 */
class SDKImpl private constructor() {

    private lateinit var appContext: Context
    private var productCode: String? = null
    private var callback: QuickGameManager.SDKCallback? = null
    private val options = SDKOptions()

    /**
     * Applies the stored consent, opens the consent screen while it has never been answered, and
     * fetches the product's init data; the result goes to onInitFinished.
     */
    fun init(activity: Activity, productCode: String, callback: QuickGameManager.SDKCallback) {
        appContext = activity.applicationContext
        this.productCode = productCode
        this.callback = callback
        ConsentManager.getInstance().applyTo(appContext)
        if (!AgreementStore.getBoolean(appContext, "SDK_DMA_OPTION", "had_show", false)) {
            DMAOptionActivity.start(activity)
        }
        UserApi.loadInitData(productCode, object : RequestCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                callback.onInitFinished(true, "init success")
            }

            override fun onFailed(error: RequestError) {
                callback.onInitFinished(false, error.message)
            }
        })
    }

    fun getContext(): Context {
        return appContext
    }

    fun getProductCode(): String? {
        return productCode
    }

    fun getInitConfig(): SDKOptions {
        return options
    }

    fun getCallback(): QuickGameManager.SDKCallback? {
        return callback
    }

    /**
     * State 1 hands over the user the account layer kept from the login reply and remembers its
     * name; states 2 (cancel) and 3 (failure) hand over no user.
     */
    fun notifyLoginResult(holder: QGUserHolder) {
        var user: QGUserData? = null
        if (holder.getStateCode() == 1) {
            user = LoginInfoStore.getInstance().getLastUser()
            LoginInfoStore.getInstance().addAccount(user?.userName)
        }
        callback?.onLoginFinished(user, holder)
    }

    companion object {
        private val instance = SDKImpl()

        @JvmStatic
        fun getInstance(): SDKImpl {
            return instance
        }
    }
}
