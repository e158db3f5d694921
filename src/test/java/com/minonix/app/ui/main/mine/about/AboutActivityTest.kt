/*
 * Checks that AboutActivity shows the version "4.3.0" through the about_item_version string, and
 * that the agreement button opens WebViewActivity with AppConfig.protocolUrl.
 */
package com.minonix.app.ui.main.mine.about

import android.widget.TextView
import app.common.AppConfig
import com.minonix.app.R
import com.minonix.app.common.ui.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {

    @Test
    fun showsTheVersionAndOpensTheAgreement() {
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals(activity.getString(R.string.about_item_version, "4.3.0"), activity.findViewById<TextView>(R.id.tv_version).text.toString())

        activity.findViewById<TextView>(R.id.btn_agreement).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, next.component?.className)
        // Any extra equal to the protocol URL passes, so the test does not depend on the extra's
        // key.
        assertTrue(next.extras!!.keySet().any { next.extras!!.get(it) == AppConfig.protocolUrl })
    }
}
