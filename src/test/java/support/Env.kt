/*
 * Test support: one stand-in server per test JVM with the SDK's settings pointed at it, waiting
 * on the main looper for replies that arrive from ApiClient's threads, and reading the server's log.
 */
package support

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

object Env {
    val server: StandInServer by lazy {
        StandInServer.start(0).also {
            val url = "http://127.0.0.1:" + it.port()
            System.setProperty("oa.api.url", url)
            System.setProperty("game.server.url", url)
        }
    }

    /** Runs the main looper until [done] holds; fails after [timeoutMs]. */
    fun await(timeoutMs: Long = 8000, done: () -> Boolean) {
        server
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(10)
        }
    }

    /** The latest verification code the server logged for this email and type. */
    fun code(email: String, type: Int): String =
        synchronized(server.log) { server.log.last { it.startsWith("code $email $type ") } }.substringAfterLast(' ')
}
