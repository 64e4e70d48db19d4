/*
 * Starts MainActivity against the Env server. It expects an XUUnityPlayer as the first content
 * child and the init-success call in UnityPlayer.received, then expects Exit() and, on a second
 * activity, a back-key press each to leave the activity finishing.
 */
import android.view.KeyEvent
import com.unity3d.player.UnityPlayer
import com.unity3d.player.XUUnityPlayer
import com.yl.game.nishen.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import support.Env

/** The start: MainActivity hosts Unity, init reaches the game, Exit and the back key close it. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun startsInitsAndExits() {
        // Reading Env.server starts the server and sets the URL properties before the activity's
        // init runs.
        Env.server
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(activity.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) is XUUnityPlayer)
        Env.await { UnityPlayer.received.contains("Login_Init.OnInitSuccess()") }
        activity.Exit()
        assertTrue(activity.isFinishing)
        val second = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        second.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(second.isFinishing)
    }
}
