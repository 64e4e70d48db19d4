/*
 * Drives the SDK as the game does, through MainActivity's methods, against the Env server.
 * launch() waits for one more init-result line under the MainActivity tag. Checks then read
 * UnityPlayer.received for messages to the game, the server log for requests made, and ShadowLog
 * for billing, app-event and activity lines.
 */
import android.content.Context
import android.view.View
import android.widget.RatingBar
import com.android.billingclient.BillingStandIn
import com.so.oa.R
import com.so.oa.activity.DMAOptionActivity
import com.so.oa.activity.GPReviewActivity
import com.so.oa.login.HWLoginActivity
import com.unity3d.player.UnityPlayer
import com.yl.game.nishen.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import store.InitDataStore
import store.LoginInfoStore
import support.Env

/** The SDK core as the game drives it through MainActivity: init, login, role, logout, pay, review. */
@RunWith(RobolectricTestRunner::class)
class SdkCoreTest {
    /**
     * The log is copied under its monitor, the same one Env.code locks, so filtering works on a
     * snapshot.
     */
    private val log get() = synchronized(Env.server.log) { Env.server.log.toList() }
    private fun logged(tag: String, msg: String) = ShadowLog.getLogsForTag(tag).any { it.msg.startsWith(msg) }
    private val tag = "MainActivity: "
    /**
     * The failure line checked later shares this prefix, so a failed init also ends launch()'s
     * wait.
     */
    private fun inits() = ShadowLog.getLogsForTag(tag).count { it.msg.startsWith("初始化") }

    /** Starts the game activity and waits for its init result, so no reply outlives the test. */
    private fun launch(): MainActivity {
        Env.server
        // The count is taken before building, so a line from an earlier launch in this test cannot
        // end the wait.
        val n = inits()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { Env.await { inits() > n } }
    }

    @Test
    fun loginRoleReportAndLogoutReachGameAndServer() {
        val main = launch()
        assertTrue(UnityPlayer.received.contains("Login_Init.OnInitSuccess()"))
        assertTrue(InitDataStore.getInitData()!!.getProductConfig()!!.getRegMailVerify())
        shadowOf(main).nextStartedActivity // the consent screen
        main.Login()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(HWLoginActivity::class.java.name, intent.component!!.className)
        // Login() should open the login screen with auto_login set.
        assertTrue(intent.getBooleanExtra("auto_login", false))
        val login = Robolectric.buildActivity(HWLoginActivity::class.java, intent).setup().get()
        // Only requests after this point count toward the role submits and the logout.
        val start = log.size
        login.findViewById<View>(R.id.btn_guest).performClick()
        Env.await { UnityPlayer.received.any { it.startsWith("SDKCallback.OnLogin(") && it.contains("\"code\":0") } }
        val uid = LoginInfoStore.getInstance().getLastUser()!!.uid
        assertTrue(UnityPlayer.received.last { it.startsWith("SDKCallback.OnLogin(") }.contains("\"uid\":\"$uid\""))
        assertTrue(login.isFinishing)
        main.CreateRole("{\"roleId\":\"r1\",\"roleName\":\"Hero\",\"zoneId\":\"z1\",\"zoneName\":\"Z\"}")
        main.UpdateLevel(7)
        // CreateRole and UpdateLevel should each produce one successful role submit.
        Env.await { log.drop(start).count { it == "POST /v1/role/submit -> ok" } == 2 }
        val before = UnityPlayer.received.size
        main.LoginOut()
        Env.await { UnityPlayer.received.drop(before).contains("SDKCallback.OnLogout()") }
        assertTrue(log.drop(start).contains("POST /v1/user/logout -> ok"))
        assertNull(LoginInfoStore.getInstance().getLastLoginInfo())
    }

    @Test
    fun initWithServerDownSendsNothingToGame() {
        Env.server
        // Port 1 on loopback is expected to refuse the connection, so init fails; finally restores
        // the server URL for later tests.
        val url = System.getProperty("oa.api.url")
        System.setProperty("oa.api.url", "http://127.0.0.1:1")
        try {
            val before = UnityPlayer.received.size
            launch()
            assertTrue(logged(tag, "初始化失败"))
            // A failed init must send nothing to the game.
            assertEquals(before, UnityPlayer.received.size)
        } finally {
            System.setProperty("oa.api.url", url)
        }
    }

    @Test
    fun payCancelsWhenUnpaidAndLogsPaidPurchase() {
        val main = launch()
        main.CreateRole("{\"roleId\":\"r1\",\"zoneId\":\"z1\"}")
        main.Pay("0.99|100|A1|Gems|p1|2")
        // With paid false, the purchase answers user canceled, so no purchase app event may be
        // logged.
        Env.await { logged(tag, "支付取消") }
        assertTrue(logged("Billing", "purchase p1 -> user canceled"))
        assertFalse(logged("AppEvents", "purchase"))
        // paid is a private static set by reflection, reset in finally so later tests get canceled
        // purchases again.
        ReflectionHelpers.setStaticField(BillingStandIn::class.java, "paid", true)
        try {
            main.Pay("0.99|100|A1|Gems|p1|2")
            Env.await { logged("AppEvents", "purchase 0.99 USD") }
            // The success line carries the extraInfo layout: sixth Pay field, role id, third
            // field, zone id, fifth field, price.
            assertTrue(logged(tag, "支付成功:2|r1|A1|z1|p1|0.99"))
        } finally {
            ReflectionHelpers.setStaticField(BillingStandIn::class.java, "paid", false)
        }
    }

    @Test
    fun consentOnlyUntilShownAndCommentOpensReview() {
        val first = launch()
        assertEquals(DMAOptionActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)
        // had_show true is what the next launch checks to skip the consent screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("SDK_DMA_OPTION", Context.MODE_PRIVATE)
            .edit().putBoolean("had_show", true).commit()
        val main = launch()
        assertNull(shadowOf(main).nextStartedActivity)
        // Comment through callbackMethod opens the review screen; five stars should complete it.
        main.callbackMethod("Comment", "")
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(GPReviewActivity::class.java.name, intent.component!!.className)
        val review = Robolectric.buildActivity(GPReviewActivity::class.java, intent).setup().get()
        review.findViewById<RatingBar>(R.id.ratingBar).rating = 5f
        review.findViewById<View>(R.id.btn_ok).performClick()
        assertTrue(logged(tag, "调用评论接口完毕"))
    }
}
