/*
 * Opens the kana test screen with a single writing question and no server. It checks that an
 * unanswered writing page shows the drawing area and clear button and hides the next and hint
 * buttons.
 */
package app.fifty.test.fragment

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.fifty.api.model.FiftyQuestion
import app.fifty.test.fragment.FiftyTestServer.Companion.idleUntil
import com.minonix.app.R
import com.minonix.app.elnolix.ui.fifty.test.TestActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WriteTestFragmentTest {

    @Test
    fun anUnansweredWritingQuestionOffersTheWritingArea() {
        val questions = arrayListOf(FiftyQuestion(101, 2, 2, "请写出「a」的假名", ""))
        val intent = TestActivity.createIntent(RuntimeEnvironment.getApplication(), 7, 1, 0.2f, questions, false)
        val activity = Robolectric.buildActivity(TestActivity::class.java, intent).setup().get()
        // The write view exists only once the pager has created its first page.
        idleUntil { activity.findViewById<View>(R.id.writeView) != null }
        val page = activity.findViewById<ViewPager>(R.id.viewPager).getChildAt(0)
        // The title is prefixed with the question's position counted from 1, so the first question
        // reads "1." followed by its text.
        assertEquals("1.请写出「a」的假名", page.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.writeView).visibility)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.btn_clear).visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.btn_next).visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.btn_hint).visibility)
    }
}
