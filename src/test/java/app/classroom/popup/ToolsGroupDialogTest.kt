/*
 * Shows ToolsGroupDialog through the framework activity.fragmentManager, hence the deprecation
 * suppression, and checks that its close button removes it. The looper is paused, so the main
 * looper is drained after show and after the click to let the fragment transactions run.
 */
package app.classroom.popup

import android.app.Activity
import android.os.Looper
import com.zalnotra.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode

/** The tool box panel: it stays up on an outside tap and its close button takes it down. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class ToolsGroupDialogTest {
    @Test
    fun theCloseButtonTakesThePanelDown() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = ToolsGroupDialog()
        @Suppress("DEPRECATION")
        dialog.show(activity.fragmentManager, "tools")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dialog.dialog.isShowing)
        assertTrue(dialog.view!!.findViewById<android.view.View>(R.id.tools_group_ll) != null)

        dialog.view!!.findViewById<android.view.View>(R.id.img_close_group).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // isAdded turning false shows the fragment itself was removed, not only its dialog hidden.
        assertFalse(dialog.isAdded)
    }
}
