/*
 * Exercises HWLoginActivity against the Env server. init() brings the SDK up on a plain host
 * activity with a callback that appends each login result as (state code, user) to results, so
 * tests read results by index. open() launches the screen through HWLoginActivity.start and builds
 * it from the matching started intent. frag() settles fragment changes before reading the
 * container. Verification codes come from the server log via Env.code.
 */
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import app.ui.auth.ResetPasswordFragment
import com.so.oa.QuickGameManager
import com.so.oa.R
import com.so.oa.bean.QGUserData
import com.so.oa.login.HWLoginActivity
import com.so.oa.model.QGUserHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import store.LoginInfoStore
import support.Env

/** HWLoginActivity: email login, register, saved-account dropdown, guest, reset, auto login, back. */
@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    /**
     * JUnit builds a new instance per test, so index n is the n-th login result of the current
     * test.
     */
    private val results = mutableListOf<Pair<Int, QGUserData?>>()
    private lateinit var host: Activity

    @Before
    fun init() {
        Env.server
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Set only by a successful init, so a failed one makes the wait time out.
        var done = false
        QuickGameManager.getInstance().init(host, "P1", object : QuickGameManager.SDKCallback {
            override fun onLoginFinished(u: QGUserData?, h: QGUserHolder) { results += h.stateCode to u }
            override fun onInitFinished(success: Boolean, message: String) { done = success }
            override fun onLogout() {}
            override fun onGooglePlaySub(g: String, s: String, r: Boolean, a: Boolean) {}
        })
        Env.await { done }
    }

    private fun open(auto: Boolean = false): HWLoginActivity {
        HWLoginActivity.start(host, auto)
        var i = shadowOf(host).nextStartedActivity
        // Skips any other activities the host started before the login screen.
        while (i.component?.className != HWLoginActivity::class.java.name) i = shadowOf(host).nextStartedActivity
        return Robolectric.buildActivity(HWLoginActivity::class.java, i).setup().get()
    }

    private fun frag(a: Activity): View {
        // Fragments use the platform FragmentManager; running pending transactions and idling the
        // looper make the new fragment's view readable.
        a.fragmentManager.executePendingTransactions()
        shadowOf(Looper.getMainLooper()).idle()
        return a.fragmentManager.findFragmentById(R.id.fl_fragment_container).view
    }

    private fun View.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)

    /** Waits for the next login result, which must be state 1, and returns its user. */
    private fun loggedIn(n: Int): QGUserData {
        Env.await { results.size > n }
        assertEquals(1, results[n].first)
        return results[n].second!!
    }

    private fun login(a: Activity, email: String?, pw: String): QGUserData {
        val root = a.findViewById<View>(R.id.ll_login_form)
        // Null keeps the email the screen already shows, such as a saved account.
        if (email != null) root.type(R.id.et_email, email)
        root.type(R.id.et_password, pw)
        // This is the index the next result will take, read before the click so a quick reply is
        // not missed.
        val n = results.size
        a.findViewById<View>(R.id.btn_login).performClick()
        return loggedIn(n)
    }

    private fun register(email: String, pw: String): QGUserData {
        val a = open()
        a.findViewById<View>(R.id.btn_register).performClick()
        val v = frag(a)
        v.type(R.id.et_email, email)
        v.type(R.id.et_password, pw)
        v.findViewById<View>(R.id.btn_send_code).performClick()
        // The send button turning disabled is taken as the sign the code was issued, so Env.code
        // can find it.
        Env.await { !v.findViewById<View>(R.id.btn_send_code).isEnabled }
        v.type(R.id.et_code, Env.code(email, 1))
        v.findViewById<CheckBox>(R.id.cb_agree).isChecked = true
        val n = results.size
        v.findViewById<View>(R.id.btn_submit).performClick()
        val u = loggedIn(n)
        // Registration should also log the user in and close the screen.
        assertTrue(a.isFinishing)
        return u
    }

    private fun popupRow(email: String): View {
        // The popup's first child holds the saved-account rows; the row whose text equals the
        // email is picked.
        val list = (shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ViewGroup)
            .getChildAt(0) as ViewGroup
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.qg_txt_login_item).text.toString() == email }
    }

    @Test
    fun invalidEmailThenRegisterPickFromDropdownAndDelete() {
        val bad = open()
        val logins = { Env.server.log.count { it.contains("/v1/user/loginByName") } }
        val sent = logins()
        val form = bad.findViewById<View>(R.id.ll_login_form)
        form.type(R.id.et_email, "not-an-email")
        form.type(R.id.et_password, "secret1")
        bad.findViewById<View>(R.id.btn_login).performClick()
        Thread.sleep(300) // a request, if one were sent, would have reached the server by now
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(bad.getString(R.string.hw_error_email_invalid), bad.findViewById<TextView>(R.id.tv_tips_email).text.toString())
        // An invalid email must be rejected on the screen, with no login request and no result.
        assertEquals(sent, logins())
        assertTrue(results.isEmpty())

        // nanoTime keeps the addresses new, since one server serves every test in this JVM.
        val e1 = "a${System.nanoTime()}@t.io"
        val e2 = "b${System.nanoTime()}@t.io"
        val u1 = register(e1, "secret1")
        assertEquals(e1, u1.userName)
        assertFalse(u1.isGuest)
        val u2 = register(e2, "secret2")
        assertTrue(u2.uid.isNotEmpty() && u2.uid != u1.uid)

        val a = open()
        assertEquals(e2, a.findViewById<EditText>(R.id.et_email).text.toString())
        a.findViewById<View>(R.id.fl_email_more).performClick()
        popupRow(e1).findViewById<View>(R.id.qg_txt_login_item).performClick()
        assertEquals(e1, a.findViewById<EditText>(R.id.et_email).text.toString())
        assertEquals(u1.uid, login(a, null, "secret1").uid)

        val b = open()
        b.findViewById<View>(R.id.fl_email_more).performClick()
        // Deleting e2's row should leave only e1 among saved accounts.
        popupRow(e2).findViewById<View>(R.id.qg_img_login_info_delete).performClick()
        assertEquals(listOf(e1), LoginInfoStore.getInstance().savedInfo!!.getAccounts())
    }

    @Test
    fun guestThenAutoLoginThenBackCancels() {
        val g = open()
        g.findViewById<View>(R.id.btn_guest).performClick()
        // Index 0: the guest login is this test's first result.
        val guest = loggedIn(0)
        assertTrue(guest.isGuest)

        val auto = open(true)
        // Auto login should reuse the saved guest session with the form hidden, before and after
        // the result.
        assertEquals(View.GONE, auto.findViewById<View>(R.id.ll_login_form).visibility)
        assertEquals(guest.uid, loggedIn(1).uid)
        assertTrue(auto.isFinishing)
        assertEquals(View.GONE, auto.findViewById<View>(R.id.ll_login_form).visibility)

        val plain = open()
        assertEquals(View.VISIBLE, plain.findViewById<View>(R.id.ll_login_form).visibility)
        plain.onBackPressed()
        // Back on a plain screen should report state 2 with no user.
        assertEquals(2 to null, results[2])
        assertTrue(plain.isFinishing)
    }

    @Test
    fun resetPasswordByCodeThenLoginWithNewPassword() {
        val email = "r${System.nanoTime()}@t.io"
        val uid = register(email, "oldpass1").uid
        val a = open()
        a.findViewById<View>(R.id.tv_forgot_password).performClick()
        val send = frag(a)
        send.type(R.id.et_email, email)
        send.findViewById<View>(R.id.tv_submit).performClick()
        // The send step is asynchronous; the wait ends once ResetPasswordFragment is in the
        // container.
        Env.await { a.fragmentManager.findFragmentById(R.id.fl_fragment_container) is ResetPasswordFragment }
        val reset = frag(a)
        reset.type(R.id.et_password, "newpass1")
        reset.type(R.id.et_code, Env.code(email, 4))
        reset.findViewById<View>(R.id.tv_submit).performClick()
        // Index 1, because register() produced result 0 in this test; a successful reset is
        // expected to log in too.
        assertEquals(uid, loggedIn(1).uid)

        val b = open()
        assertEquals(email, b.findViewById<EditText>(R.id.et_email).text.toString())
        b.findViewById<View>(R.id.ll_login_form).type(R.id.et_password, "oldpass1")
        b.findViewById<View>(R.id.btn_login).performClick()
        // The old password must fail with a toast and add no result, leaving only the two from
        // registration and reset.
        Env.await { ShadowToast.getTextOfLatestToast() == "wrong password" }
        assertEquals(2, results.size)
        assertEquals(uid, login(b, null, "newpass1").uid)
    }
}
