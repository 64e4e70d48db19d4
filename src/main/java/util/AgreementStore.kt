/*
 * Agreement and consent flags kept in the app's preferences: the user-agreement tick, the
 * pre-register (referral) value and the boolean options other screens store by file and key.
 */
package util

import android.content.Context
import android.text.TextUtils

object AgreementStore {
    private const val FILE = "sdk_agreement"
    private const val KEY_AGREED = "agreed"
    private const val KEY_PRE_REGISTER = "pre_register"

    /** True once a non-empty pre-register value has been saved. */
    fun isPreRegister(ctx: Context): Boolean {
        return !TextUtils.isEmpty(prefs(ctx, FILE).getString(KEY_PRE_REGISTER, null))
    }

    fun saveIsPreRegister(ctx: Context, value: String?) {
        prefs(ctx, FILE).edit().putString(KEY_PRE_REGISTER, value).apply()
    }

    fun isAgreed(ctx: Context): Boolean {
        return getBoolean(ctx, FILE, KEY_AGREED, false)
    }

    fun setAgreed(ctx: Context, agreed: Boolean) {
        put(ctx, FILE, KEY_AGREED, agreed)
    }

    fun getBoolean(ctx: Context, file: String, key: String, default: Boolean): Boolean {
        return prefs(ctx, file).getBoolean(key, default)
    }

    fun put(ctx: Context, file: String, key: String, value: Boolean) {
        prefs(ctx, file).edit().putBoolean(key, value).apply()
    }

    private fun prefs(ctx: Context, file: String) = ctx.getSharedPreferences(file, Context.MODE_PRIVATE)
}
