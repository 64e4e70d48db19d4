/*
 * Format checks for the login and register inputs: email, password (6 to 20 characters, no
 * whitespace) and the 6-digit verification code.
 */
package util

object InputValidator {
    private val EMAIL = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$")
    private val PASSWORD = Regex("^\\S{6,20}$")
    private val CODE = Regex("^\\d{6}$")

    fun isValidEmail(email: String?): Boolean = email != null && EMAIL.matches(email)

    fun isValidPassword(password: String?): Boolean = password != null && PASSWORD.matches(password)

    fun isValidCode(code: String?): Boolean = code != null && CODE.matches(code)
}
