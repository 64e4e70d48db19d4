/*
 * Account-flow events of AccountPresenter; the analytics stand-in is the log (tag "Stats").
 */
package stats

import android.util.Log

/** Writes one event line; shared by AccountStats and LoginStats. */
internal fun logEvent(event: String, vararg details: String) {
    // With no details the line is the bare event name; otherwise the details follow one space,
    // joined by " | ", so logEvent("a", "b", "c") writes "a b | c".
    Log.i("Stats", if (details.isEmpty()) event else event + " " + details.joinToString(" | "))
}

/**
 * Each account flow logs a start, success and failure event; failures carry the message as the
 * last detail, and the other-SDK events put openType first.
 */
object AccountStats {
    fun logoutStart() = logEvent("account_logout_start")
    fun logoutSuccess() = logEvent("account_logout_success")
    fun logoutFailed(message: String) = logEvent("account_logout_failed", message)

    fun tokenLoginStart() = logEvent("account_token_login_start")
    fun tokenLoginSuccess() = logEvent("account_token_login_success")
    fun tokenLoginFailed(message: String) = logEvent("account_token_login_failed", message)

    fun loginByNameStart() = logEvent("account_name_login_start")
    fun loginByNameSuccess() = logEvent("account_name_login_success")
    fun loginByNameFailed(message: String) = logEvent("account_name_login_failed", message)

    fun emailLoginStart() = logEvent("account_email_login_start")
    /**
     * These two log under the email-login names, so they close the flow that emailLoginStart
     * opens.
     */
    fun saveAccountSuccess() = logEvent("account_email_login_success")
    fun saveAccountFailed(message: String) = logEvent("account_email_login_failed", message)

    fun otherSdkLoginStart(openType: String) = logEvent("account_other_sdk_login_start", openType)
    fun otherSdkLoginSuccess(openType: String) = logEvent("account_other_sdk_login_success", openType)
    fun otherSdkLoginFailed(openType: String, message: String) =
        logEvent("account_other_sdk_login_failed", openType, message)
}
