/*
 * Checks that answering the first question correctly in TestActivity unlocks a second page.
 * FiftyTestServer supplies the intent and is closed by use when the block ends; its idleUntil
 * waits for the first page's option views to appear. The correct option is found by comparing each
 * TestOptionView's answer with the question the activity holds at index 0. The pager must then
 * grow from one page to two, and the page's next button must become visible.
 */
package com.minonix.app.elnolix.ui.fifty.test

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.fifty.test.fragment.FiftyTestServer
import app.fifty.test.fragment.FiftyTestServer.Companion.idleUntil
import com.minonix.app.R
import com.minonix.app.elnolix.ui.fifty.test.type.TestOptionView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TestActivityTest {

    @Test
    fun anAnsweredQuestionUnlocksTheNextOne() {
        FiftyTestServer().use { server ->
            val activity = Robolectric.buildActivity(TestActivity::class.java, server.testIntent()).setup().get()
            val viewPager = activity.findViewById<ViewPager>(R.id.viewPager)
            idleUntil { activity.findViewById<View>(R.id.testOptionView1) != null }
            assertEquals(1, viewPager.adapter!!.count)
            // "1/5" counts the current question against the total, while the pager holds only one
            // page at the start.
            assertEquals("1/5", activity.findViewById<TextView>(R.id.btn_right).text.toString())

            val question = activity.getQuestion(0)
            val page = viewPager.getChildAt(0)
            val options = listOf(R.id.testOptionView1, R.id.testOptionView2, R.id.testOptionView3, R.id.testOptionView4)
                .map { page.findViewById<TestOptionView>(it) }
            // first throws NoSuchElementException if no option carries the correct answer.
            options.first { it.getAnswer() == question.correctAnswer }.performClick()
            idleUntil { viewPager.adapter!!.count == 2 }
            assertEquals(2, viewPager.adapter!!.count)
            assertEquals(View.VISIBLE, page.findViewById<View>(R.id.btn_next).visibility)
        }
    }
}
