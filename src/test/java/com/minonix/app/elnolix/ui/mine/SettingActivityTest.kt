/*
 * Opens the settings screen with no backend and checks that one of the title bar's direct TextView
 * children shows the expected title.
 */
package com.minonix.app.elnolix.ui.mine

import android.widget.TextView
import com.minonix.app.R
import com.privelix.view.TitleBarView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {

    @Test
    fun opensWithItsTitle() {
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val titleBar = activity.findViewById<TitleBarView>(R.id.titleBarView)
        // Only direct children of the title bar are scanned, so a title nested deeper would not be
        // found.
        val texts = (0 until titleBar.childCount).map { titleBar.getChildAt(it) }
            .filterIsInstance<TextView>().map { it.text.toString() }
        // The collected texts are the failure message, which shows what the title bar held.
        assertTrue(texts.toString(), "设置" in texts)
    }
}
