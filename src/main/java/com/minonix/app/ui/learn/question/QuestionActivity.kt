/*
 * Runs one quiz screen: loadData fetches a TestPage for the intent's type and unitId, showTopic
 * renders the question at index, and each tap on next submits that question's answer before moving
 * on. After the last question it submits the whole page, shows the score in a toast, posts a
 * finish event and closes. index and testPage are the shared state, and both are reset whenever a
 * page loads.
 */
package com.minonix.app.ui.learn.question

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import app.common.api.data
import app.course.api.CourseApiService
import app.events.FinishEvents
import app.exam.model.TestPage
import app.exam.model.Topic
import app.toast.showShortToast
import app.ui.base.BaseActivity
import com.minonix.app.R
import kotlinx.android.synthetic.main.learn_question_activity.*
import kotlinx.coroutines.Job

/** 做题：按类型取本单元的试卷，逐题作答提交，最后交卷看得分 */
class QuestionActivity : BaseActivity() {

    /** 题目类型，value 为接口的 type 参数 */
    enum class QuestionType(val value: Int) {
        Type1(1), Type2(2), Type3(3), Type4(4), Type5(5), Type6(6), Type7(7)
    }

    companion object {
        private const val EXTRA_TYPE = "intent_type"
        private const val EXTRA_TITLE = "intent_title"
        private const val EXTRA_UNIT_ID = "intent_unitId"

        fun start(context: Context, type: QuestionType, title: String, unitId: Int) {
            context.startActivity(Intent(context, QuestionActivity::class.java).apply {
                putExtra(EXTRA_TYPE, type.name)
                putExtra(EXTRA_TITLE, title)
                putExtra(EXTRA_UNIT_ID, unitId)
            })
        }
    }

    /**
     * The type is stored by name; a missing extra falls back to Type1, and a name that matches no
     * constant makes valueOf throw.
     */
    private val type by lazy { QuestionType.valueOf(intent.getStringExtra(EXTRA_TYPE) ?: QuestionType.Type1.name) }
    private val unitId by lazy { intent.getIntExtra(EXTRA_UNIT_ID, 0) }

    private var testPage = TestPage()
    private var index = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.learn_question_activity)
        tv_title.text = intent.getStringExtra(EXTRA_TITLE) ?: ""
        btn_back.setOnClickListener { finish() }
        btn_next.setOnClickListener { submitAnswer() }
        loadData()
    }

    private fun loadData(): Job = networkStateView.launch(this) {
        // 阶段测试（Type7）时 unitId 为试卷 id
        testPage = if (type == QuestionType.Type7) CourseApiService.startFormativeTest(unitId).data()
        else CourseApiService.practice(type.value, unitId, 0, null).data()
        index = 0
        showTopic()
    }

    private fun showTopic() {
        // An index beyond the list, including any index into an empty list, leaves the screen as
        // it was.
        val topic = testPage.list.getOrNull(index) ?: return
        // Counts from one, so index 0 of a five-question page shows "1/5".
        tv_index.text = "${index + 1}/${testPage.list.size}"
        tv_question.text = topic.testName
        tv_prompt.text = topic.prompt
        rg_options.removeAllViews()
        rg_options.clearCheck()
        topic.list.forEach { option ->
            rg_options.addView(RadioButton(this).apply {
                // Each button needs its own id for checkedRadioButtonId to find it, and the option
                // name stored in tag is what gets submitted.
                id = View.generateViewId()
                tag = option.optionName
                text = "${option.optionName}. ${option.optionText}"
            })
        }
        // 没有选项的题目用输入框作答
        et_answer.setText("")
        et_answer.visibility = if (topic.list.isEmpty()) View.VISIBLE else View.GONE
        // On the last question the button label switches to the hand-in text.
        btn_next.text = if (index == testPage.list.size - 1) "交卷" else "下一题"
    }

    private fun currentAnswer(topic: Topic): String =
        if (topic.list.isEmpty()) et_answer.text.toString().trim()
        else findViewById<RadioButton>(rg_options.checkedRadioButtonId)?.tag as? String ?: ""

    private fun submitAnswer(): Job = loadingProgress.runWithLoading(this) {
        val topic = testPage.list.getOrNull(index) ?: return@runWithLoading
        val userAnswer = currentAnswer(topic)
        // Sends the user's answer together with topic.answer; an unanswered question is sent as an
        // empty string.
        CourseApiService.submitOneQuestion(testPage.testRecordId, topic.id, userAnswer, topic.answer, null, type.value, null).data()
        if (index < testPage.list.size - 1) {
            index++
            showTopic()
        } else {
            // Type7 pages are closed through submitFormativeTest, and all others through
            // submitTestPage.
            val result = if (type == QuestionType.Type7) CourseApiService.submitFormativeTest(testPage.testRecordId, 1).data()
            else CourseApiService.submitTestPage(testPage.testRecordId).data()
            showShortToast("得分 ${result.score}（${result.correct}/${result.total}）")
            FinishEvents.postFinish()
            finish()
        }
    }
}
