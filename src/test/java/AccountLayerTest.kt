/*
 * Drives the presenters through one reflective proxy view that records each callback as text, then
 * checks those strings and the kept session in LoginInfoStore after every step. Before each test
 * the Env server is touched and MainActivity is set up. Each test instance uses a fresh email
 * built from the clock. Replies arrive asynchronously, so every step goes through call, which
 * clears the record, waits for a callback and demands exactly one.
 */
import account.AccountPresenter
import account.ChangePasswordPresenter
import account.EmailCodePresenter
import account.TokenPresenter
import com.yl.game.nishen.MainActivity
import login.LoginPresenter
import net.RequestError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import store.LoginInfoStore
import support.Env
import java.lang.reflect.Proxy

/** The account layer through the presenters, as the screens call them, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AccountLayerTest {
    private val calls = mutableListOf<String>()

    // One recording view for every presenter: each callback is noted as name(args), errors by their message.
    private val view: Any = Proxy.newProxyInstance(
        javaClass.classLoader,
        arrayOf(AccountPresenter.AccountView::class.java, ChangePasswordPresenter.ChangePasswordView::class.java,
            EmailCodePresenter.EmailCodeView::class.java, TokenPresenter.TokenView::class.java, LoginPresenter.LoginView::class.java)
    ) { _, m, a ->
        calls += m.name + (a ?: arrayOf()).joinToString(",", "(", ")") { (it as? RequestError)?.message ?: "$it" }
        // Every callback is answered with null, which fits view methods that return nothing.
        null
    }
    /**
     * Both presenters, and those built in the tests, share the one recording view through casts to
     * their own view types.
     */
    private val account = AccountPresenter(view as AccountPresenter.AccountView)
    private val login = LoginPresenter(view as LoginPresenter.LoginView)
    /**
     * System.nanoTime gives a new address each time, so an account from another test or run does
     * not make registration fail as already registered.
     */
    private val email = "u${System.nanoTime()}@t.io"

    /** Runs [action] and returns the one view callback it leads to. */
    private fun call(action: () -> Unit): String {
        calls.clear()
        action()
        Env.await { calls.isNotEmpty() }
        // single throws if a second callback was already recorded when the wait ended.
        return calls.single()
    }

    /**
     * Null once logout has forgotten the session.
     */
    private fun uid() = LoginInfoStore.getInstance().getLastLoginInfo()?.getUserId()
    /**
     * The !! makes a step fail at once when no session is kept.
     */
    private fun token() = LoginInfoStore.getInstance().getLastLoginInfo()!!.getAccessToken()
    private fun register(password: String) {
        // This send's callback is not checked; only the account creation that uses its code is.
        call { account.sendVerifyCode(email, 1) }
        assertEquals("onActionSuccess()", call { account.loginByEmail(email, password, Env.code(email, 1), null) })
    }

    @Before
    fun initSdk() {
        Env.server
        // The stores reach preferences through the SDK's context, so the activity is built before
        // any presenter call.
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @Test
    fun codeCreatesAccountThenNameLoginKeepsSession() {
        assertEquals("onVerifyCodeSent($email,1)", call { account.sendVerifyCode(email, 1) })
        // A wrong code is refused before any account exists, so the next call with the real code
        // still creates it.
        assertEquals("onActionFailed(invalid verification code)", call { account.loginByEmail(email, "pw1", "x", null) })
        assertEquals("onActionSuccess()", call { account.loginByEmail(email, "pw1", Env.code(email, 1), null) })
        val created = uid()!!
        assertTrue(created.isNotEmpty())
        // Type 1 refuses an address that already has an account.
        assertEquals("onVerifyCodeFailed($email,1,email already registered)", call { account.sendVerifyCode(email, 1) })
        assertEquals("onLoginSuccess()", call { login.loginByName(email, "pw1") })
        // The name login replaces the kept session, yet it keeps the uid that registration
        // created.
        assertEquals(login.getUid(), uid())
        assertEquals(created, uid())
        assertEquals("onLoginFailed(wrong password)", call { login.loginByName(email, "bad") })
    }

    @Test
    fun resetPasswordWithCodeThenLoginWithNewPassword() {
        val codes = EmailCodePresenter(view as EmailCodePresenter.EmailCodeView)
        // Type 4 refuses an address with no account, so the reset code is only sent after
        // register.
        assertEquals("onCodeSendFailed(account not found)", call { codes.sendCode(email, 4) })
        register("old")
        assertEquals("onCodeSent()", call { codes.sendCode(email, 4) })
        assertEquals("onResetFailed(invalid verification code)", call { codes.resetPassword(email, "x", "new") })
        // Only the callback name is checked here, since its arguments are not fixed.
        assertTrue(call { codes.resetPassword(email, Env.code(email, 4), "new") }.startsWith("onResetSucceeded("))
        assertEquals("onLoginFailed(wrong password)", call { login.loginByName(email, "old") })
        assertEquals("onLoginSuccess()", call { login.loginByName(email, "new") })
    }

    @Test
    fun sessionCallsReachTheirViewsAndLogoutForgets() {
        val pw = ChangePasswordPresenter(view as ChangePasswordPresenter.ChangePasswordView)
        val tokens = TokenPresenter(view as TokenPresenter.TokenView)
        register("pw1")
        assertEquals("onPasswordChangeFailed(wrong password)", call { pw.changePassword("bad", "pw2") })
        assertEquals("onPasswordChanged()", call { pw.changePassword("pw1", "pw2") })
        assertEquals("onProfileLoaded()", call { tokens.loadProfile() })
        assertEquals("onTokenVerified()", call { tokens.verifyToken(token()) })
        assertEquals("onTokenFailed(invalid token)", call { tokens.verifyToken("bad") })
        assertEquals("onActionSuccess()", call { account.loginByToken(token()) })
        assertEquals("onActionFailed(invalid token)", call { account.loginByToken("bad") })
        // An empty access token is refused before a session is made.
        assertEquals("onActionFailed(access token missing)", call { account.loginByOtherSdk("6", "o$email", "N", "", "") })
        assertEquals("onActionSuccess()", call { account.loginByOtherSdk("6", "o$email", "N", "at", "") })
        val other = uid()
        assertEquals("onActionSuccess()", call { account.loginByOtherSdk("6", "o$email", "N", "at2", "") })
        // A second sign-in with the same openId and a new token keeps the same user.
        assertEquals(other, uid())
        assertEquals("onLogoutSuccess()", call { account.logout() })
        // Logout clears the kept session, so the next logout and profile load are refused as
        // invalid token.
        assertNull(uid())
        assertEquals("onLogoutFailed(invalid token)", call { account.logout() })
        assertEquals("onProfileFailed(invalid token)", call { tokens.loadProfile() })
        // The password changed to pw2 earlier in this test is still the one that logs in.
        assertEquals("onLoginSuccess()", call { login.loginByName(email, "pw2") })
    }

    @Test
    fun visitorBindsEmail() {
        assertEquals("onLoginSuccess()", call { login.registerVisitor() })
        val visitor = login.getUid()
        assertEquals(visitor, uid())
        call { account.sendVerifyCode(email, 2) }
        assertEquals("onActionSuccess()", call { account.bindEmail(email, Env.code(email, 2), "pw") })
        // Binding an email keeps the visitor's uid, and the later name login with that email
        // returns the same user.
        assertEquals(visitor, uid())
        assertEquals("onActionFailed(account already bound)", call { account.bindEmail("b$email", "x", "pw") })
        assertEquals("onLoginSuccess()", call { login.loginByName(email, "pw") })
        assertEquals(visitor, login.getUid())
    }

    @Test
    fun unreachableServerFailsWithMessage() {
        val url = System.getProperty("oa.api.url")
        // Nothing answers at this address, so ApiClient's catch reports a message starting with
        // "network error: ".
        System.setProperty("oa.api.url", "http://127.0.0.1:1")
        try {
            assertTrue(call { account.sendVerifyCode(email, 1) }.startsWith("onVerifyCodeFailed($email,1,network error: "))
        } finally {
            // Restored in finally so a failed assertion does not leave later tests pointing at the
            // dead address.
            System.setProperty("oa.api.url", url)
        }
    }
}
