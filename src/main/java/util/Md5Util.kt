/*
 * Lower-case hex MD5, the form in which passwords travel to the account server.
 */
package util

import java.security.MessageDigest

object Md5Util {
    fun getMD5Str(s: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }
}
