/*
 * Covers the Facebook, Google, TikTok and VK login screens. Each Row pairs a screen with its
 * sign-in request code, the open type reported for the user and the intent a provider would return
 * on success. init() brings the SDK up with a callback that collects (state code, user) into got.
 * answer() clears the kept session, opens the screen, feeds it a provider result and returns the
 * reported state, or 0 when HWLoginActivity was restarted instead.
 */
import android.app.Activity
import android.content.Intent
import api.UserApi
import com.so.oa.QuickGameManager
import com.so.oa.SDKImpl
import com.so.oa.activity.FacebookLoginActivity
import com.so.oa.activity.GoogleLoginActivity
import com.so.oa.bean.QGUserData
import com.so.oa.login.HWLoginActivity
import com.so.oa.login.activity.TTLoginActivity
import com.so.oa.login.activity.VKLoginActivity
import com.so.oa.model.QGUserHolder
import net.RequestCallback
import net.RequestError
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import store.LoginInfoStore
import support.Env

/** The four provider screens: kept session, provider sign-in result OK / cancel / error. */
@RunWith(RobolectricTestRunner::class)
class ThirdPartyLoginTest {
    /** A screen, its sign-in request code, open type, the open id it sends, the token, the OK result. */
    class Row(val cls: Class<out Activity>, val req: Int, val type: String, val openId: String, val token: String, val data: Intent)

    private val got = mutableListOf<Pair<Int, QGUserData?>>()
    private val hw = HWLoginActivity::class.java.name

    /**
     * n makes every open id and token new for the run, so they don't meet accounts from other
     * tests on the shared server.
     */
    private fun rows(n: Long): List<Row> {
        fun fg(id: String) = Intent().putExtra("open_id", id).putExtra("access_token", "a$n").putExtra("name", "N")
        return listOf(
            Row(FacebookLoginActivity::class.java, 64206, "6", "f$n", "a$n", fg("f$n")),
            Row(GoogleLoginActivity::class.java, 9001, "8", "g$n", "a$n", fg("g$n")),
            Row(TTLoginActivity::class.java, 20240118, "27", "null", "t$n",
                Intent().putExtra("Access_Token", "t$n").putExtra("Code_Verifier", "cv")),
            Row(VKLoginActivity::class.java, 20231211, "14", "$n", "v$n", Intent().putExtra("uid", n).putExtra("token", "v$n")))
    }

    @Before
    fun init() {
        Env.server
        var ok = false
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        QuickGameManager.getInstance().init(host, "P1", object : QuickGameManager.SDKCallback {
            override fun onLoginFinished(u: QGUserData?, h: QGUserHolder) { got.add(h.stateCode to u) }
            override fun onInitFinished(success: Boolean, message: String) { ok = success }
            override fun onLogout() {}
            override fun onGooglePlaySub(a: String, b: String, c: Boolean, d: Boolean) {}
        })
        Env.await { ok }
    }

    private fun requests(a: Activity) = generateSequence { shadowOf(a).nextStartedActivityForResult }.toList()
    private fun started(a: Activity) = generateSequence { shadowOf(a).nextStartedActivity }.map { it.component?.className }.toList()

    /** Opens the screen without a session, answers the provider's sign-in; returns the game's state, 0 when the login screen reopened. */
    private fun answer(r: Row, code: Int, data: Intent?): Pair<Int, QGUserData?> {
        // Clearing the kept session forces the screen to ask the provider.
        LoginInfoStore.getInstance().forget()
        got.clear()
        val a = Robolectric.buildActivity(r.cls).setup().get()
        // Exactly one start must carry a non-negative code: the provider sign-in.
        val req = requests(a).single { it.requestCode >= 0 }
        assertEquals(r.req, req.requestCode)
        started(a)
        shadowOf(a).receiveResult(req.intent, code, data)
        // Ends on a login result or on the screen finishing without one.
        Env.await { got.isNotEmpty() || a.isFinishing }
        assertTrue(a.isFinishing)
        // With noLoginView set, a failed sign-in must not bring the login screen back.
        if (SDKImpl.getInstance().getInitConfig().isNoLoginView) assertTrue(hw !in started(a))
        // No result means the screen must have started HWLoginActivity and nothing else.
        return got.singleOrNull() ?: (0 to null).also { assertEquals(listOf(hw), started(a)) }
    }

    @Test
    fun keptSessionOrProviderResultLogsIn() {
        for (r in rows(System.nanoTime())) {
            var uid: String? = null
            // Logs in through the API first; the screen opened next should reuse that session
            // without asking the provider. On failure, uid holds the error message, so the wait
            // still ends.
            UserApi.loginByOtherSdk(r.type, r.openId, "", r.token, "cv", object : RequestCallback<JSONObject> {
                override fun onSuccess(result: JSONObject) { uid = result.getJSONObject("data").getJSONObject("userData").getString("uid") }
                override fun onFailed(error: RequestError) { uid = error.message }
            })
            Env.await { uid != null }
            got.clear()
            val a = Robolectric.buildActivity(r.cls).setup().get()
            Env.await { got.isNotEmpty() }
            // Only plain starts, which carry negative codes, are allowed: no sign-in was
            // requested.
            assertTrue(requests(a).all { it.requestCode < 0 })
            assertEquals(1 to uid, got.single().let { it.first to it.second?.uid })
            // Runs twice, so a repeated provider sign-in must map to the same uid each time.
            repeat(2) {
                val (state, user) = answer(r, Activity.RESULT_OK, r.data)
                // The message names the screen; state 1, the same uid and the row's open type are
                // expected.
                assertEquals(r.cls.simpleName, listOf(1, uid, r.type), listOf(state, user?.uid, user?.openType))
            }
        }
    }

    @Test
    fun cancelOrErrorEndsOrReopensLogin() {
        val err = Intent().putExtra("error", "denied")
        val options = SDKImpl.getInstance().getInitConfig()
        try {
            for (r in rows(System.nanoTime())) {
                // With noLoginView, cancel should report 2 and a provider error 3; without it,
                // both should reopen the login screen.
                options.setNoLoginView(true)
                assertEquals(2, answer(r, Activity.RESULT_CANCELED, null).first)
                assertEquals(3, answer(r, Activity.RESULT_FIRST_USER, err).first)
                options.setNoLoginView(false)
                assertEquals(0, answer(r, Activity.RESULT_CANCELED, null).first)
                assertEquals(0, answer(r, Activity.RESULT_FIRST_USER, err).first)
            }
        } finally {
            // The init config is held by the SDK singleton, so it is reset for later tests.
            options.setNoLoginView(false)
        }
    }
}
