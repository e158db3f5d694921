/*
 * Runs the kana test screen on its first question through FiftyTestServer. It checks the word
 * shown, the hidden play button and the four reading options. After one option is clicked, the
 * test checks the option colours, the answer held by the activity and the answer stored on the
 * server. use() closes the server even when an assertion throws.
 */
package app.fifty.test.fragment

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.fifty.api.FiftyApiService
import app.fifty.test.fragment.FiftyTestServer.Companion.idleUntil
import com.minonix.app.R
import com.minonix.app.elnolix.ui.fifty.test.TestActivity
import com.minonix.app.elnolix.ui.fifty.test.type.TestOptionView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AudioTestFragmentTest {

    @Test
    fun showsTheKanaWithFourReadingsAndMarksAWrongChoice() {
        FiftyTestServer().use { server ->
            val intent = server.testIntent()
            val activity = Robolectric.buildActivity(TestActivity::class.java, intent).setup().get()
            val viewPager = activity.findViewById<ViewPager>(R.id.viewPager)
            // The option views exist only once the pager has built its first page.
            idleUntil { activity.findViewById<View>(R.id.testOptionView1) != null }
            val page = viewPager.getChildAt(0)
            assertEquals("あ", page.findViewById<TextView>(R.id.tv_word).text.toString())
            assertEquals(View.GONE, page.findViewById<View>(R.id.btn_play).visibility)
            val options = listOf(R.id.testOptionView1, R.id.testOptionView2, R.id.testOptionView3, R.id.testOptionView4)
                .map { page.findViewById<TestOptionView>(it) }
            assertEquals(listOf("a", "u", "e", "o"), options.map { it.findViewById<TextView>(R.id.tv_text).text.toString() })

            // options[1] is the second option, and its answer is recorded as "2", so answers are
            // numbered from 1.
            options[1].performClick()
            // The next button becomes visible after a choice is handled, so waiting for it ensures
            // the colouring and saving have run.
            idleUntil { page.findViewById<View>(R.id.btn_next).visibility == View.VISIBLE }
            // After the click, the first option and the clicked option each take a distinct fixed
            // text colour.
            assertEquals(0xFF23C68B.toInt(), options[0].findViewById<TextView>(R.id.tv_text).currentTextColor)
            assertEquals(0xFFFF5463.toInt(), options[1].findViewById<TextView>(R.id.tv_text).currentTextColor)
            assertEquals("2", activity.getQuestion(0).userAnswer)
            // The test id is read back from the extra that testIntent set. execute() runs the call
            // synchronously on the test thread, and [0] is the first question's stored detail.
            val stored = FiftyApiService.getUserTestDetail(intent.getIntExtra("intent_fiftyUserTestId", 0)).execute().body()!!.data!![0]
            assertEquals("2", stored.userAnswer)
        }
    }
}
