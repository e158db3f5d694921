/*
 * Shows a prompt asking whether to try a second test set, with part of the message tinted red.
 * Callers open it through the companion start, which puts the level under intentKey, and testLevel
 * reads it back from the intent. Yes opens QuestionActivity as Type4 with that level inside
 * launchWithLoading and then closes this screen. No just closes it.
 */
package com.privelix.ui.home.test

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import com.privelix.R
import app.ui.base.BaseActivity
import com.minonix.app.ui.learn.question.QuestionActivity
import kotlinx.coroutines.Job

class TestTransitActivity : BaseActivity() {

    /**
     * Read from the launch intent on first access; when the extra is absent it is 0.
     */
    val testLevel: Int by lazy {
        intent.getIntExtra(intentKey, 0)
    }


    companion object {
        /**
         * start writes and testLevel reads under this same key, so both must use this value for
         * the level to arrive.
         */
        var intentKey = "intent_testLevel"

        fun start(context: Context, testLevel: Int) {
            val intent = Intent(context, TestTransitActivity::class.java).apply {
                putExtra(this@Companion.intentKey, testLevel)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.test_transit_activity)
        // Must run after setContentView, because initView finds its views by id in that layout.
        initView()
    }

    fun initView() {
        findViewById<TextView>(R.id.tv_yes).setOnClickListener {
            startEnglishTestDate()
        }
        findViewById<TextView>(R.id.tv_no).setOnClickListener {
            finish()
        }
        val spannableString = SpannableString("你的当前正确率达到了90％， 是否尝试第二套试题？")
        // The span covers indices 10 to 12 (end 13 is exclusive), which is the percentage in the
        // text; changing the text means moving these offsets.
        spannableString.setSpan(
            ForegroundColorSpan(Color.RED),
            10,
            13,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.tv_text).text = spannableString
    }

    // Loads the test set for the current level, opens it and closes this screen
    private fun startEnglishTestDate(): Job {
        return loadingDialog.launchWithLoading(this) {

            QuestionActivity.start(
                this@TestTransitActivity,
                QuestionActivity.QuestionType.Type4,
                "",
                testLevel
            )

            // Called inside the loading block after QuestionActivity is started, so this screen
            // leaves the back stack once the question screen opens.
            finish()
        }
    }
}
