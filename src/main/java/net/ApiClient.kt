/*
 * Posts form-encoded params to the account server (base URL from the "oa.api.url" setting) on a
 * background thread and hands the JSON reply to the callback on the main looper: code 0 is a
 * success, any other code a refusal carrying the server's message.
 */
package net

import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Executors

object ApiClient {
    private const val TIMEOUT_MS = 10_000
    private val executor = Executors.newCachedThreadPool { r -> Thread(r, "ApiClient").apply { isDaemon = true } }

    fun post(path: String, params: MutableMap<String, Any>, callback: RequestCallback<JSONObject>) {
        val body = params.entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value.toString(), "UTF-8")
        }
        executor.execute {
            var reply: JSONObject? = null
            var failure: RequestError? = null
            try {
                reply = JSONObject(send(path, body))
                if (reply.optInt("code", -1) != 0) {
                    failure = RequestError(reply.optString("message"))
                }
            } catch (e: Exception) {
                failure = RequestError("network error: " + e.message)
            }
            val result = reply
            val error = failure
            Handler(Looper.getMainLooper()).post {
                if (error != null) callback.onFailed(error) else callback.onSuccess(result!!)
            }
        }
    }

    private fun send(path: String, body: String): String {
        val url = URL(System.getProperty("oa.api.url", "http://127.0.0.1:8765") + path)
        val conn = url.openConnection() as HttpURLConnection
        try {
            conn.requestMethod = "POST"
            conn.connectTimeout = TIMEOUT_MS
            conn.readTimeout = TIMEOUT_MS
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
            conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            return conn.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        } finally {
            conn.disconnect()
        }
    }
}
