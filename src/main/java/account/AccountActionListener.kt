/*
 * What the reset-password screens ask of their host activity.
 */
package account

interface AccountActionListener {
    fun sendCode(email: String, type: Int)

    fun resetPassword(account: String, newPassword: String, code: String)

    fun goBack()
}
