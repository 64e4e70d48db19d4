/*
 * What the register screen asks of its host activity.
 */
package account

interface RegisterListener {
    fun sendCode(email: String, type: Int)

    // code is null when no email code is required; referralCode is "" when the row is hidden.
    fun register(email: String, password: String, code: String?, referralCode: String)
}
