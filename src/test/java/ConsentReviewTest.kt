/*
 * Drives the consent screens, the review screen and CircleImageView under Robolectric. Consent
 * choices are read back through AgreementStore from the SDK_DMA_OPTION preferences. The review
 * test starts GPReviewActivity via QuickGameManager.openReview and rates it at 5, 4.5 and 0 stars.
 * The drawing test renders into a bitmap with native graphics and samples two pixels.
 */
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.CheckBox
import android.widget.RatingBar
import com.so.oa.QuickGameManager
import com.so.oa.R
import com.so.oa.activity.DMAOptionActivity
import com.so.oa.activity.DMAOptionUserCenterActivity
import com.so.oa.activity.GPReviewActivity
import com.so.oa.listener.CallBackListener
import com.so.oa.view.CircleImageView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import util.AgreementStore

/** Issue 7: the DMA consent screens, the store review screen and CircleImageView. */
@RunWith(RobolectricTestRunner::class)
class ConsentReviewTest {
    private val ctx get() = RuntimeEnvironment.getApplication()
    /**
     * Default true, so a key that was never written counts as consented.
     */
    private fun stored(key: String) = AgreementStore.getBoolean(ctx, "SDK_DMA_OPTION", key, true)
    /**
     * Checkbox states come in a fixed order: the ad box first, the user-data box second.
     */
    private fun boxes(a: Activity) = listOf(R.id.cb_option_ad, R.id.cb_option_user_data).map { a.findViewById<CheckBox>(it).isChecked }

    @Test
    fun consentChoiceIsStoredAndShownNextTime() {
        val first = Robolectric.buildActivity(DMAOptionActivity::class.java).setup().get()
        assertEquals(listOf(true, true), boxes(first))
        // Clicking the ad box clears it, so Continue should save ad_personalization false and
        // user_data true.
        first.findViewById<CheckBox>(R.id.cb_option_ad).performClick()
        first.findViewById<View>(R.id.btn_continue).performClick()
        assertTrue(first.isFinishing)
        assertEquals(listOf(false, true), listOf(stored("ad_personalization"), stored("user_data")))
        // A fresh screen must show the saved choice, not the defaults.
        assertEquals(listOf(false, true), boxes(Robolectric.buildActivity(DMAOptionActivity::class.java).setup().get()))
    }

    @Test
    fun backRefusesOnlyOnTheFirstRunScreen() {
        // Back on the user-center screen must leave had_show not true and both choices still
        // reading true.
        Robolectric.buildActivity(DMAOptionUserCenterActivity::class.java).setup().get().onBackPressed()
        assertFalse(AgreementStore.getBoolean(ctx, "SDK_DMA_OPTION", "had_show", false))
        assertEquals(listOf(true, true), listOf(stored("ad_personalization"), stored("user_data")))
        // Back on the first-run screen is expected to store both choices as false.
        Robolectric.buildActivity(DMAOptionActivity::class.java).setup().get().onBackPressed()
        assertEquals(listOf(false, false), listOf(stored("ad_personalization"), stored("user_data")))
    }

    @Test
    fun reviewByRating() {
        var finished = 0
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Counts callback calls; only the 5-star rating is expected to invoke it.
        QuickGameManager.getInstance().openReview(host, CallBackListener { finished++ })
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(GPReviewActivity::class.java.name, intent.component!!.className)
        // Each rating builds a new review activity from the same intent, so the three cases share
        // no screen state.
        fun rate(stars: Float) = Robolectric.buildActivity(GPReviewActivity::class.java, intent).setup().get().also {
            it.findViewById<RatingBar>(R.id.ratingBar).rating = stars
            it.findViewById<View>(R.id.btn_ok).performClick()
        }
        val five = rate(5f)
        // Five stars should open this package's store page.
        assertEquals("market://details?id=${ctx.packageName}", shadowOf(five).nextStartedActivity.data.toString())
        assertEquals(1, finished)
        assertTrue(five.isFinishing)
        val half = rate(4.5f)
        assertTrue(half.isFinishing)
        assertNull(shadowOf(half).nextStartedActivity)
        // Zero stars keeps the screen open and, like 4.5, leaves the count at 1.
        assertFalse(rate(0f).isFinishing)
        assertEquals(1, finished)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun circleImageViewDrawsACircle() {
        // A solid red 20x20 source is drawn into a 100x100 view. The corner pixel falls outside
        // the circle and stays transparent; the center falls inside and is red.
        val src = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val view = CircleImageView(ctx).apply { setImageDrawable(BitmapDrawable(ctx.resources, src)) }
        val spec = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY)
        view.measure(spec, spec)
        view.layout(0, 0, 100, 100)
        val out = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(out))
        assertEquals(Color.TRANSPARENT, out.getPixel(0, 0))
        assertEquals(Color.RED, out.getPixel(50, 50))
    }
}
