/*
 * Server data kept in preferences by slot: INIT holds the init reply's data (product config),
 * LOGIN the last login reply's data (the kept session).
 */
package store

import android.content.Context
import android.text.TextUtils
import com.so.oa.SDKImpl
import org.json.JSONException
import org.json.JSONObject

object InitDataStore {
    const val INIT = 1
    const val LOGIN = 13
    private const val FILE = "sdk_init_data"

    fun save(data: String, slot: Int) {
        prefs().edit().putString("slot_$slot", data).apply()
    }

    fun get(slot: Int): String? {
        return prefs().getString("slot_$slot", null)
    }

    /** The stored init data, or null when none was loaded or it is not JSON. */
    fun getInitData(): InitData? {
        val data = get(INIT)
        if (TextUtils.isEmpty(data)) return null
        return try {
            InitData(JSONObject(data!!))
        } catch (e: JSONException) {
            null
        }
    }

    private fun prefs() = SDKImpl.getInstance().getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE)
}

class InitData(private val json: JSONObject) {
    fun getProductConfig(): ProductConfig? {
        return json.optJSONObject("productConfig")?.let { ProductConfig(it) }
    }
}

class ProductConfig(private val json: JSONObject) {
    fun getRegMailVerify(): Boolean {
        return json.optBoolean("regMailVerify")
    }

    fun getRegInvite(): RegInvite? {
        return json.optJSONObject("regInvite")?.let { RegInvite(it) }
    }
}

class RegInvite(private val json: JSONObject) {
    fun isOpen(): Boolean {
        return json.optBoolean("open")
    }
}
