/*
 * Shows a grid of questions as an answer sheet and sends the user's choice back to the screen that
 * opened it. The companion start method puts the question list and show-result flag into the
 * intent and registers a callback. onCreate reads these lazily, then wires the submit button and
 * grid clicks. Either one sets RESULT_OK with a single extra and finishes, and the callback sends
 * it to setIndex or submit.
 */
package com.minonix.app.ui.learn.question.sheet

import androidx.fragment.app.FragmentActivity
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.minonix.app.R
import app.exam.model.Topic
import app.activityresult.startActivityWithCallback
import app.ui.base.BaseActivity

class SheetActivity : BaseActivity() {

    /**
     * Lazy, so the intent is only read once onCreate uses it; a missing extra reads as false.
     */
    private val isShowResultLazy = lazy {
        intent.getBooleanExtra(KEY_IS_SHOW_RESULT, false)
    }

    /**
     * The cast expects the ArrayList put in by start; launching without this extra makes the cast
     * fail.
     */
    private val questionListLazy = lazy {
        @Suppress("UNCHECKED_CAST")
        intent.getSerializableExtra(KEY_QUESTION_LIST) as List<Topic>
    }

    private val questionList get() = questionListLazy.value

    private val isShowResult get() = isShowResultLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.learn_question_sheet_activity)

        // In show-result mode the submit button is hidden, so a grid click is the only way to send
        // a result.
        if (isShowResult) {
            findViewById<TextView>(R.id.btn_submit).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.btn_submit).run {
                visibility = View.VISIBLE
                setOnClickListener {
                    val intent = Intent().apply {
                        putExtra(KEY_RESULT_SUBMIT, true)
                    }
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }

        // A grid click returns only an index, so the callback sees isSubmit as false.
        findViewById<SheetGridView>(R.id.sheetGridView).setOnItemClick { index ->
            val intent = Intent().apply {
                putExtra(KEY_RESULT_INDEX, index)
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }


        // The grid gets the same flag that decides whether the submit button shows.
        findViewById<SheetGridView>(R.id.sheetGridView).setData(questionList, isShowResult)
    }

    companion object {
        private const val KEY_QUESTION_LIST = "intent_questionList"
        private const val KEY_IS_SHOW_RESULT = "intent_isShowResult"
        private const val KEY_RESULT_INDEX = "result_index"
        private const val KEY_RESULT_SUBMIT = "result_submit"

        fun start(
            activity: FragmentActivity,
            questionList: ArrayList<Topic>,
            isShowResult: Boolean,
            setIndex: (Int) -> Unit = {},
            submit: () -> Unit = {}
        ) {
            val intent = Intent(
                activity,
                SheetActivity::class.java
            ).apply {
                putExtra(KEY_QUESTION_LIST, questionList)
                putExtra(KEY_IS_SHOW_RESULT, isShowResult)
            }

            // The sheet reports either a chosen question index or a submit request.
            activity.startActivityWithCallback(intent) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    // -1 marks that no index was sent; a submit result carries none, so setIndex
                    // is skipped.
                    val index = result.data?.getIntExtra(KEY_RESULT_INDEX, -1) ?: -1
                    val isSubmit = result.data?.getBooleanExtra(KEY_RESULT_SUBMIT, false) ?: false
                    if (index >= 0) {
                        setIndex.invoke(index)
                    }
                    if (isSubmit) {
                        submit.invoke()
                    }
                }
            }
        }
    }
}
