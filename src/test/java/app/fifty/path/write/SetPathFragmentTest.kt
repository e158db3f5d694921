/*
 * Opens the stroke-path setting screen with one kana question and checks two things: the fragment
 * shows the question's stored path text, and its clear button empties the drawing. A full touch
 * gesture is dispatched straight to WriteView first, so a path exists before clearing. Without it,
 * the final emptiness check would prove nothing.
 */
package app.fifty.path.write

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import app.fifty.api.model.FiftyQuestion
import com.minonix.app.R
import com.minonix.app.elnolix.ui.fifty.WriteView
import com.minonix.app.elnolix.ui.fifty.test.path.SetPathActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SetPathFragmentTest {

    @Test
    fun showsTheStoredPathAndClearsTheDrawing() {
        // The last constructor argument is the text that reappears on screen wrapped in double
        // quotes, as the assertion below expects.
        val questions = arrayListOf(FiftyQuestion(101, 2, 2, "あ", "[[0.5,0.5]]"))
        val intent = SetPathActivity.createIntent(RuntimeEnvironment.getApplication(), questions)
        val activity = Robolectric.buildActivity(SetPathActivity::class.java, intent).setup().get()
        // Running queued main-looper work attaches the fragment before the fragment manager is
        // searched.
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<SetPathFragment>().first()
        val view = fragment.requireView()
        assertEquals("\"[[0.5,0.5]]\"", view.findViewById<TextView>(R.id.tv_text).text.toString())

        val writeView = view.findViewById<WriteView>(R.id.writeView)
        // All four events share down time t and are 20 ms apart: one down, two moves and an up,
        // forming a single stroke from (10,10) to (120,90).
        val t = SystemClock.uptimeMillis()
        writeView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        writeView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 60f, 60f, 0))
        writeView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 120f, 90f, 0))
        writeView.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 120f, 90f, 0))
        assertTrue(writeView.getPathList().isNotEmpty())

        view.findViewById<TextView>(R.id.btn_clear).performClick()
        assertTrue(writeView.getPathList().isEmpty())
    }
}
