/*
 * Login-screen events of LoginPresenter; the analytics stand-in is the log (tag "Stats").
 */
package stats

/**
 * Names start with login_ where AccountStats uses account_, so a flow run from the login screen
 * and from the account layer stays apart in the log.
 */
object LoginStats {
    fun loginByNameStart() = logEvent("login_name_start")
    fun loginByNameSuccess() = logEvent("login_name_success")
    fun loginByNameFailed(message: String) = logEvent("login_name_failed", message)

    fun resetPasswordStart() = logEvent("login_reset_password_start")
    fun resetPasswordSuccess() = logEvent("login_reset_password_success")
    fun resetPasswordFailed(message: String) = logEvent("login_reset_password_failed", message)

    fun otherSdkLoginStart(openType: String) = logEvent("login_other_sdk_start", openType)
    fun otherSdkLoginSuccess(openType: String) = logEvent("login_other_sdk_success", openType)
    /**
     * With both details the line reads, for example, "login_other_sdk_failed 6 | no token".
     */
    fun otherSdkLoginFailed(openType: String, message: String) =
        logEvent("login_other_sdk_failed", openType, message)

    /**
     * Guest login is logged as visitor register.
     */
    fun visitorRegisterStart() = logEvent("login_visitor_start")
    fun visitorRegisterSuccess() = logEvent("login_visitor_success")
    fun visitorRegisterFailed(message: String) = logEvent("login_visitor_failed", message)
}
