/*
 * Checks three parts of the game shell. It checks the phone-call listener XUUnityPlayer adds at
 * SDK 30 but not at the configured level, role fields carried from CreateRole into Pay's log
 * lines, and J8Util's encoding and token login against the Env server.
 */
import android.os.Build
import com.fkcq.common.J8Util
import com.unity3d.player.XUUnityPlayer
import com.yl.game.nishen.MainActivity
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import support.Env

/** Issue 2 beyond the start: the phone-call listener by SDK level, kept role fields, J8Util against the game server. */
@RunWith(RobolectricTestRunner::class)
class GameShellTest {
    /**
     * Counts across the whole test's log, so the second constructor must add exactly one.
     */
    private fun added() = ShadowLog.getLogsForTag("Unity").count { it.msg == "phone-call listener added" }

    @Test
    fun phoneCallListenerOnlyBelowSdk31() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).get()
        XUUnityPlayer(activity) {}
        assertEquals(0, added())
        // SDK_INT is a static final field, changed by reflection; finally sets it to 35 so later
        // tests in this JVM don't run at 30.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 30)
        try {
            XUUnityPlayer(activity) {}
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
        assertEquals(1, added())
    }

    @Test
    fun roleFieldsReachPayment() {
        Env.server
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.CreateRole("""{"roleId":"r1","roleName":"Ann","roleLevel":"1","vip":"2","zoneId":"z1","zoneName":"Z"}""")
        activity.UpdatePlayerInfo("""{"roleName":"Bo"}""")
        activity.UpdateLevel(7)
        // The expected extraInfo 2|r1|A1|z1|p1|0.99 is built from Pay's sixth field, the role id,
        // the third field, the zone id, the fifth field and then the first field, the price.
        activity.Pay("0.99|100|A1|Gems|p1|2")
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("extraInfo = 2|r1|A1|z1|p1|0.99") })
        // The role id survives UpdatePlayerInfo, which sets only the name.
        assertTrue(ShadowLog.getLogs().any { it.msg.startsWith("pay Gems 0.99 USD") && it.msg.endsWith("role=r1") })
    }

    @Test
    fun gameServerLoginByToken() {
        Env.server
        val text = "{\"uid\":\"é1\"}"
        // Encode then decode must return the text unchanged, non-ASCII character included.
        assertEquals(text, J8Util.decodeString(J8Util.encodeString(text)))
        val user = JSONObject(J8Util.submitPostData("https://api.game.example/v1/user/registerVisitor", mapOf(), "utf-8"))
            .getJSONObject("data").getJSONObject("userData")
        fun login(token: String) = JSONObject(J8Util.decodeString(J8Util.submitPostData("https://api.game.example/apil/a121",
            mapOf("data" to J8Util.encodeString(JSONObject().put("uid", user.getString("uid")).put("token", token).toString())), "utf-8")))
        // The token issued at visitor registration gives code 0; a wrong one gives 1.
        assertEquals(0, login(user.getString("token")).getInt("code"))
        assertEquals(1, login("bad").getInt("code"))
    }
}
