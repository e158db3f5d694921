/*
 * Starts the web view screen with a URL padded by spaces and checks that the web view loaded the
 * trimmed URL. It feeds a page title through the chrome client and expects it in the title bar,
 * then checks that back finishes the screen. A recursive search finds the WebView inside the
 * webView container at any depth.
 */
package com.minonix.app.common.ui

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.minonix.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    @Test
    fun loadsTheGivenPageAndShowsItsTitle() {
        val url = "http://www.company.example/app/news/1.html"
        // The spaces around the URL check that the screen trims it before loading.
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java).putExtra("url", " $url ")
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        // The view with that id need not be the WebView itself, so find walks its subtree, and the
        // !! fails the test when none is found.
        val webView = find(activity.findViewById(R.id.webView))!!
        assertEquals(url, shadowOf(webView).lastLoadedUrl)

        // No page really loads here, so the test calls the chrome client the screen installed
        // directly, standing in for a page load.
        shadowOf(webView).webChromeClient.onReceivedTitle(webView, "学习方法分享")
        assertEquals("学习方法分享", activity.findViewById<TextView>(R.id.tv_title).text.toString())

        activity.findViewById<View>(R.id.btn_back).performClick()
        assertTrue(activity.isFinishing)
    }

    /**
     * Depth-first search: it returns the view itself if it is a WebView, otherwise the first match
     * among the children in order, otherwise null.
     */
    private fun find(v: View): WebView? = when (v) {
        is WebView -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
        else -> null
    }
}
