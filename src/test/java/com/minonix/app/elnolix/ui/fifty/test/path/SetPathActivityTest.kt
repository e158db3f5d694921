/*
 * Checks SetPathActivity built from a list of FiftyQuestion passed through its createIntent. Of
 * three questions only two become pages. Typing in the search field narrows the pages to the
 * matching title, and the index label and the shown path follow the filtered list. Each text
 * change is followed by draining the main looper, so the filter has been applied before the counts
 * are read.
 */
package com.minonix.app.elnolix.ui.fifty.test.path

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.fifty.api.model.FiftyQuestion
import com.minonix.app.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SetPathActivityTest {

    @Test
    fun showsTheWritingQuestionsAndFiltersThemBySearch() {
        val questions = arrayListOf(
            FiftyQuestion(101, 2, 2, "あ", ""),
            FiftyQuestion(102, 2, 2, "い", ""),
            FiftyQuestion(103, 1, 1, "う", "")
        )
        val intent = SetPathActivity.createIntent(RuntimeEnvironment.getApplication(), questions)
        val activity = Robolectric.buildActivity(SetPathActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val viewPager = activity.findViewById<ViewPager>(R.id.viewPager)
        // Three questions give two pages, because the question "う", built with different second
        // and third values, is left out.
        assertEquals(2, viewPager.adapter!!.count)
        assertEquals("1/2", activity.findViewById<TextView>(R.id.tv_index).text.toString())

        // Typing "い" keeps only the question whose title matches.
        activity.findViewById<EditText>(R.id.et_search).setText("い")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, viewPager.adapter!!.count)
        assertEquals("い", activity.getQuestion(0).title)
    }

    @Test
    fun pageShowsTheSearchedQuestionsPathAfterSearch() {
        val questions = arrayListOf(
            FiftyQuestion(101, 2, 2, "あ", "path-a"),
            FiftyQuestion(102, 2, 2, "い", "path-i")
        )
        val intent = SetPathActivity.createIntent(RuntimeEnvironment.getApplication(), questions)
        val activity = Robolectric.buildActivity(SetPathActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        activity.findViewById<EditText>(R.id.et_search).setText("い")
        shadowOf(Looper.getMainLooper()).idle()
        val viewPager = activity.findViewById<ViewPager>(R.id.viewPager)
        // The path is shown wrapped in double quotes, here path-i of the one page left.
        assertEquals("\"path-i\"", viewPager.findViewById<TextView>(R.id.tv_text).text.toString())
    }
}
