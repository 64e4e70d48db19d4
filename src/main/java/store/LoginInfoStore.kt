/*
 * The kept session and the saved account names: the last login is InitDataStore's LOGIN slot,
 * the accounts (newest first) a JSON array in preferences.
 */
package store

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.so.oa.SDKImpl
import com.so.oa.bean.QGUserData
import com.so.oa.http.bean.LoginData
import org.json.JSONArray

class LoginInfoStore private constructor() {

    /** The last login and the saved accounts; null when neither exists. */
    val savedInfo: SavedLoginInfo?
        get() {
            val user = getLastUser()
            val accounts = readAccounts()
            if (user == null && accounts.isEmpty()) return null
            return SavedLoginInfo(user?.uid ?: "", user?.token ?: "", accounts)
        }

    /** The last login; null when no session is kept. */
    fun getLastLoginInfo(): SavedLoginInfo? {
        val user = getLastUser() ?: return null
        return SavedLoginInfo(user.uid ?: "", user.token ?: "", readAccounts())
    }

    fun getLastUser(): QGUserData? {
        val data = InitDataStore.get(InitDataStore.LOGIN)
        if (TextUtils.isEmpty(data)) return null
        return try {
            Gson().fromJson(data, LoginData::class.java)?.userData
        } catch (e: JsonParseException) {
            null
        }
    }

    /** Puts a non-empty name first, dropping an earlier copy of it. */
    fun addAccount(name: String?) {
        if (name.isNullOrEmpty()) return
        val accounts = readAccounts()
        accounts.remove(name)
        accounts.add(0, name)
        writeAccounts(accounts)
    }

    fun removeAccount(name: String) {
        val accounts = readAccounts()
        if (accounts.remove(name)) {
            writeAccounts(accounts)
        }
    }

    fun forget() {
        InitDataStore.save("", InitDataStore.LOGIN)
    }

    private fun readAccounts(): MutableList<String> {
        val array = JSONArray(prefs().getString(KEY_ACCOUNTS, "[]"))
        return MutableList(array.length()) { array.getString(it) }
    }

    private fun writeAccounts(accounts: List<String>) {
        prefs().edit().putString(KEY_ACCOUNTS, JSONArray(accounts).toString()).apply()
    }

    private fun prefs() = SDKImpl.getInstance().getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE)

    companion object {
        private const val FILE = "sdk_login_info"
        private const val KEY_ACCOUNTS = "accounts"
        private val instance = LoginInfoStore()

        @JvmStatic
        fun getInstance(): LoginInfoStore {
            return instance
        }
    }
}
