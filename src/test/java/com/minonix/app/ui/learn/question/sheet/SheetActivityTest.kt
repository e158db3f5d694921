package com.minonix.app.ui.learn.question.sheet

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import app.exam.model.Topic
import com.minonix.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SheetActivityTest {

    /**
     * Builds a type 2 topic with the given correct answer and user answer; an empty userAnswer
     * leaves it unanswered.
     */
    private fun topic(answer: String, userAnswer: String) = Topic().apply { type = 2; this.answer = answer; this.userAnswer = userAnswer }

    @Test
    fun marksTheAnsweredQuestionsAndHandsBackTheTappedOne() {
        val topics = arrayListOf(topic("A", "A"), topic("B", ""), topic("C", ""))
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), SheetActivity::class.java)
            .putExtra("intent_questionList", topics).putExtra("intent_isShowResult", false)
        val activity = Robolectric.buildActivity(SheetActivity::class.java, intent).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btn_submit).visibility)
        val grid = activity.findViewById<SheetGridView>(R.id.sheetGridView)
        // Without a manual measure and layout, the grid creates no cells to inspect.
        grid.measure(0, 0); grid.layout(0, 0, 1080, 1920)
        val cells = (0 until grid.childCount).map { grid.getChildAt(it) as TextView }
        assertEquals(listOf("1", "2", "3"), cells.map { it.text.toString() })
        // createdFromResId reports which drawable resource the cell's background was inflated
        // from.
        assertEquals(R.drawable.learn_question_sheet_item_done, shadowOf(cells[0].background).createdFromResId)
        assertEquals(R.drawable.learn_question_sheet_item_todo, shadowOf(cells[1].background).createdFromResId)

        cells[2].performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The index is zero-based, so the third cell returns 2; the default of -1 makes a missing
        // extra fail.
        assertEquals(2, shadowOf(activity).resultIntent.getIntExtra("result_index", -1))
    }
}
