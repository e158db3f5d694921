package ui.home

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.minonix.app.R
import com.minonix.app.common.ui.WebViewActivity
import com.minonix.app.ui.main.MainActivity
import com.renvatec.sdk.pay.ui.product.detail.ProductDetailActivity
import com.zalrano.ui.main.home.banner.BannerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.LooperMode
import stubs.server.BackendServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class HomeFragmentTest {

    private lateinit var server: BackendServer
    // Screens that observe the app-wide login event, closed after each test so that a later
    // test's login does not make them reload.
    private val screens = mutableListOf<ActivityController<*>>()

    /**
     * Port 0 lets the server pick a free port, so the address must be read back through url().
     */
    @Before
    fun start() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
    }

    @After
    fun stop() {
        // Screens close before the server stops, so nothing still running talks to a server that
        // is gone.
        screens.forEach { it.close() }
        server.stop()
    }

    @Test
    fun bannersOpenTheirProductOrWebPage() {
        // also() adds the controller to screens before setup() runs, so it is closed even when
        // setup throws.
        val main = Robolectric.buildActivity(MainActivity::class.java).also { screens += it }.setup().get()
        settle()
        // generateSequence calls nextStartedActivity until it gives null, which consumes every
        // intent queued during startup.
        generateSequence { shadowOf(main).nextStartedActivity }.toList()

        main.findViewById<ImageView>(R.id.smallBanner_img).performClick()
        val small = shadowOf(main).nextStartedActivity
        assertEquals(ProductDetailActivity::class.java.name, small.component!!.className)
        // A missing extra reads as the default 0, so a banner that opens with no id fails here
        // rather than passing.
        assertEquals(4, small.getIntExtra(ProductDetailActivity.MEAL_ID_EXTRA, 0))

        // The pages live in the first ViewPager under BannerView; the !! fails the test if none is
        // found.
        val pager = find(main.findViewById<BannerView>(R.id.bannerView))!!
        (0 until pager.childCount).forEach { pager.getChildAt(it).performClick() }
        val opened = generateSequence { shadowOf(main).nextStartedActivity }.toList()
        // Uses any() rather than page positions, because the order of the pager's children is not
        // relied on; opened.toString() shows every intent on failure.
        assertTrue(opened.toString(), opened.any { it.component!!.className == ProductDetailActivity::class.java.name && it.getIntExtra(ProductDetailActivity.MEAL_ID_EXTRA, 0) == 1 })
        assertTrue(opened.toString(), opened.any { it.component!!.className == WebViewActivity::class.java.name && it.getStringExtra("url") == "http://www.company.example/app/news/1.html" })
    }

    /**
     * Thirty rounds move the paused looper's clock on by 300 ms each, 9 s in all, with a 50 ms
     * real sleep between rounds so that results from other threads can be posted.
     */
    private fun settle() = repeat(30) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        Thread.sleep(50)
    }

    /**
     * The ViewPager branch must come before the ViewGroup branch, since a ViewPager is also a
     * ViewGroup. The search is depth-first and returns the first pager in child order.
     */
    private fun find(v: View): ViewPager? = when (v) {
        is ViewPager -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
        else -> null
    }
}
