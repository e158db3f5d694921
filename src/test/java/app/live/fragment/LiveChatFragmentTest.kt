/*
 * Attaches LiveChatFragment to a bare activity and checks that its empty-chat text view shows the
 * live_chat_empty string resource.
 */
package app.live.fragment

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.minonix.app.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveChatFragmentTest {
    @Test
    fun showsTheChatPanel() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = LiveChatFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        assertEquals(activity.getString(R.string.live_chat_empty),
            fragment.requireView().findViewById<TextView>(R.id.tv_live_chat_empty).text.toString())
    }
}
