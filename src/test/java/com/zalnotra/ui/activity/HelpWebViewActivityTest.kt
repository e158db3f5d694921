/*
 * Builds the help screen with Robolectric and inspects its WebView settings and client through the
 * real view and its shadow, then clicks the back view; it needs no server and no shared state
 * reset.
 */
package com.zalnotra.ui.activity

import android.view.View
import android.webkit.WebView
import com.zalnotra.R
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The room's help page: a web page with JavaScript on; its back button closes it. */
@RunWith(RobolectricTestRunner::class)
class HelpWebViewActivityTest {
    @Test
    fun thePageRunsScriptsAndBackCloses() {
        val help = Robolectric.buildActivity(HelpWebViewActivity::class.java).setup().get()
        val web = help.findViewById<WebView>(R.id.help_wv)
        assertTrue(web.settings.javaScriptEnabled)
        // The shadow's webViewClient is non-null only once the activity has set a client on this
        // view.
        assertNotNull(shadowOf(web).webViewClient)
        help.findViewById<View>(R.id.help_back).performClick()
        assertTrue(help.isFinishing)
    }
}
