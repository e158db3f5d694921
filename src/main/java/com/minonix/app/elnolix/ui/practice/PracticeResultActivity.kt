/*
 * Shows the result of a finished practice: it loads the test record's details by id, fills in the
 * score and correct count, and lists the questions. Tapping the list opens ExerciseActivity in
 * result mode with all the loaded questions. The record id, ctype and title arrive as intent
 * extras written by start.
 */
package com.minonix.app.elnolix.ui.practice

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import app.api.response.data
import app.test.api.TestApi2
import app.test.model.TestQuestion2
import app.ui.base.BaseActivity
import com.minonix.app.R
import com.minonix.app.elnolix.ui.practice.exercise.ExerciseActivity
import com.minonix.app.elnolix.view.NetworkStateView
import com.privelix.view.TitleBarView

/** The score of a handed-in practice; a tapped question opens the questions with their answers and analysis. */
class PracticeResultActivity : BaseActivity() {

    companion object {
        private const val EXTRA_TEST_RECORD_ID = "intent_testRecordId"
        private const val EXTRA_CTYPE = "intent_ctype"
        private const val EXTRA_NAME = "intent_name"

        fun start(context: Context, testRecordId: Int, ctype: Int, name: String, questionList: List<TestQuestion2>?) {
            context.startActivity(Intent(context, PracticeResultActivity::class.java)
                .putExtra(EXTRA_TEST_RECORD_ID, testRecordId)
                .putExtra(EXTRA_CTYPE, ctype)
                .putExtra(EXTRA_NAME, name))
        }
    }

    /**
     * Missing extras read as 0.
     */
    private val testRecordId by lazy { intent.getIntExtra(EXTRA_TEST_RECORD_ID, 0) }
    private val ctype by lazy { intent.getIntExtra(EXTRA_CTYPE, 0) }
    /**
     * Empty until the details load, so a tap before then passes an empty list.
     */
    private var questions = ArrayList<TestQuestion2>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.practice_result_activity)
        findViewById<TitleBarView>(R.id.titleBarView).setTitle(intent.getStringExtra(EXTRA_NAME))
        // The tapped row is not used: every tap starts at position 0 with the whole question list.
        findViewById<PracticeResultRecycleView>(R.id.practiceResultRecycleView).onClickItem = {
            ExerciseActivity.startResult(this, ctype, 0, questions)
        }
        findViewById<NetworkStateView>(R.id.networkStateView).launch(this) {
            val detail = TestApi2.testDetails(testRecordId).data()
            // The same list backs both the recycler and later taps on it.
            questions = detail.testContent
            findViewById<TextView>(R.id.tv_score).text = "${detail.score}分"
            // This line shows the total number of questions and how many were answered correctly.
            findViewById<TextView>(R.id.tv_correct).text = "共${detail.total}题，答对${detail.correct}题"
            findViewById<PracticeResultRecycleView>(R.id.practiceResultRecycleView).setDate(questions)
        }
    }
}
