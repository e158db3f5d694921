/*
 * Shows MoreMenuPopup anchored to a view and checks that picking an item reports its type through
 * OnMenuClickListener and closes the popup. While the popup is shown the activity window's alpha
 * is 0.7, and it is back at 1 after a pick. The same popup can be shown again and keeps its
 * listener.
 */
package app.circle.popup

import android.app.Activity
import android.view.View
import com.minonix.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MoreMenuPopupTest {
    @Test
    fun aPickedItemReportsItsTypeAndCloses() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val anchor = View(activity).also { activity.setContentView(it) }
        val picked = ArrayList<Int>()
        val popup = MoreMenuPopup(activity, object : MoreMenuPopup.OnMenuClickListener {
            override fun onMenuClick(type: Int) { picked.add(type) }
        })

        popup.showAnchored(anchor)
        // The window is dimmed as soon as showAnchored returns, with no looper idling needed.
        assertEquals(0.7f, activity.window.attributes.alpha)
        popup.contentView.findViewById<View>(R.id.mine_focus).performClick()

        assertEquals(listOf(2), picked)
        assertFalse(popup.isShowing)
        assertEquals(1f, activity.window.attributes.alpha)

        // the third item, 我的创建, reports its own type too
        popup.showAnchored(anchor)
        popup.contentView.findViewById<View>(R.id.mine_create).performClick()
        assertEquals(listOf(2, 3), picked)
        assertFalse(popup.isShowing)
    }
}
