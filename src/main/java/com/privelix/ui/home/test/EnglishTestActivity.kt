/*
 * Shows a level-test intro screen with how many people have finished the test, and a button that
 * opens the question screen for the level passed in. The companion start helper packs the count
 * and level into intent extras, which the activity reads lazily on first use. initView styles the
 * text with clickable spans and wires the button, whose tap runs the launch under the loading
 * dialog and then closes this screen.
 */
package com.privelix.ui.home.test

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import com.privelix.R
import app.ui.base.BaseActivity
import com.minonix.app.ui.learn.question.QuestionActivity
import kotlinx.android.synthetic.main.english_test_activity.*

class EnglishTestActivity : BaseActivity() {

    // Read from the launching intent on first access; falls back to 0 when the extra is absent.
    val testPeoNum by lazy { intent.getIntExtra(EXTRA_TEST_PEO_NUM, 0) }
    val testLevel by lazy { intent.getIntExtra(EXTRA_TEST_LEVEL, 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.english_test_activity)
        initView()
    }

    fun initView() {
        test_btn.setOnClickListener {
            startEnglishTestDate()
        }
        val text1 = SpannableString("")
        val text2 = SpannableString("")
        // The count becomes text, so 42 shows as "42" followed by the suffix, coloured by
        // CountLinkSpan.
        val finnum = SpannableString("$testPeoNum")
        val text4 = SpannableString("人已完成测试")

        text1.setSpan(PlainLinkSpan(), 0, text1.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the styling from spreading onto text appended after it,
        // such as the suffix.
        finnum.setSpan(CountLinkSpan(), 0, finnum.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        tv_text.append(text1)
        tv_text.append(text2)
        // ClickableSpan only receives taps in a TextView when LinkMovementMethod is set.
        tv_text.movementMethod = LinkMovementMethod.getInstance()

        test_finish_num.append(finnum)
        test_finish_num.append(text4)
        test_finish_num.movementMethod = LinkMovementMethod.getInstance()
    }

    // Opens the level test for the chosen level (the question screen loads its questions) and
    // closes this screen.
    private fun startEnglishTestDate() = loadingDialog.launchWithLoading(this) {
        // Type4 together with the level from the intent selects which questions the next screen
        // loads.
        QuestionActivity.start(this@EnglishTestActivity, QuestionActivity.QuestionType.Type4, "", testLevel)
        // Finishing here means pressing back on the question screen returns to the caller instead
        // of this intro.
        finish()
    }

    companion object {

        const val EXTRA_TEST_PEO_NUM = "initen_testPeoNum"
        const val EXTRA_TEST_LEVEL = "initen_testLevel"

        /**
         * The default of 0 for each argument matches the fallback used by the lazy reads.
         */
        fun start(context: Context, testPeoNum: Int = 0, testLevel: Int = 0) {
            context.startActivity(Intent(context, EnglishTestActivity::class.java).apply {
                putExtra(EXTRA_TEST_PEO_NUM, testPeoNum)
                putExtra(EXTRA_TEST_LEVEL, testLevel)
            })
        }
    }

    class PlainLinkSpan : ClickableSpan() {
        override fun onClick(widget: View) {

        }

        /**
         * Runs after the default link styling, so the fixed opaque colour, no underline and
         * transparent background replace it.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = 0xFF1AA6B7.toInt()
            ds.isUnderlineText = false
            ds.bgColor = Color.TRANSPARENT
        }
    }

    class CountLinkSpan : ClickableSpan() {
        override fun onClick(widget: View) {

        }

        /**
         * Uses the same styling as PlainLinkSpan and overrides the default link look in the same
         * way.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = 0xFF1AA6B7.toInt()
            ds.isUnderlineText = false
            ds.bgColor = Color.TRANSPARENT
        }
    }
}
