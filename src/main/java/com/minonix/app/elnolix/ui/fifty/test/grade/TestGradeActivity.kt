/*
 * Shows the result of one finished kana test. It reads the user test id from the intent that
 * createIntent builds, loads the result through FiftyApiService inside networkStateView.launch,
 * and fills the name, score and description views.
 */
package com.minonix.app.elnolix.ui.fifty.test.grade

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.api.response.data
import app.fifty.api.FiftyApiService
import app.ui.base.BaseActivity
import com.minonix.app.R
import kotlinx.android.synthetic.main.fifty_test_grade_activity.*

/** The result of a finished kana test: its score and how many answers were right. */
class TestGradeActivity : BaseActivity() {

    companion object {
        private const val INTENT_USER_TEST_ID_KEY = "intent_fiftyUserTestId"
        private const val INTENT_ROW_ID_KEY = "intent_rowId"
        private const val INTENT_IS_FINISH_KEY = "intent_isFinish"

        /**
         * Puts the test id, row id and finish flag into the intent; of these, this class only
         * reads the test id.
         */
        fun createIntent(context: Context, fiftyUserTestId: Int, rowId: Int, isFinish: Boolean) =
            Intent(context, TestGradeActivity::class.java).apply {
                putExtra(INTENT_USER_TEST_ID_KEY, fiftyUserTestId)
                putExtra(INTENT_ROW_ID_KEY, rowId)
                putExtra(INTENT_IS_FINISH_KEY, isFinish)
            }
    }

    // Falls back to 0 when the extra is missing, and is read on first use in onCreate.
    private val userTestId by lazy { intent.getIntExtra(INTENT_USER_TEST_ID_KEY, 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fifty_test_grade_activity)
        titleBarView.setTitle(getString(R.string.fifty_grade_title))
        networkStateView.launch(this) {
            val result = FiftyApiService.getResult(userTestId).data()
            tv_name.text = result.name
            tv_score.text = result.score.toString()
            // total is passed before right, so 10 questions with 7 right fill the two placeholders
            // in that order.
            tv_desc.text = getString(R.string.fifty_grade_desc, result.total, result.right)
        }
    }
}
