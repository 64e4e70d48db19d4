/*
 * A snapshot of the kept login: the last user id and token ("" when none) and the saved accounts.
 */
package store

class SavedLoginInfo(private val userId: String, private val accessToken: String, private val accounts: List<String>) {
    fun getUserId(): String {
        return userId
    }

    fun getAccessToken(): String {
        return accessToken
    }

    fun getAccounts(): List<String> {
        return accounts
    }
}
