/*
 * Shows the outcome of one answered test record: a header with its name, score and correct count,
 * and one row per question. start puts the record id and the QuestionType name into the Intent,
 * and the lazy properties read them back once the Activity has its Intent. onCreate wires the list
 * first and then calls loadData, which picks the endpoint by type and fills both the header and
 * the adapter from the single result.
 */
package com.minonix.app.ui.learn.question.result

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.common.api.data
import app.course.api.CourseApiService
import app.exam.model.Topic
import app.tree.SimpleAdapter
import app.ui.base.BaseActivity
import com.minonix.app.R
import com.minonix.app.ui.learn.question.QuestionActivity.QuestionType
import kotlinx.android.synthetic.main.learn_question_result_activity.*

/** 答题结果：一条答题记录的得分和每道题的作答 */
class ResultActivity : BaseActivity() {

    companion object {
        private const val EXTRA_ID = "intent_testRecordId"
        private const val EXTRA_TYPE = "intent_type"

        fun start(context: Context, testRecordId: Int, type: QuestionType) {
            context.startActivity(Intent(context, ResultActivity::class.java).apply {
                putExtra(EXTRA_ID, testRecordId)
                putExtra(EXTRA_TYPE, type.name)
            })
        }
    }

    // A missing id reads as 0.
    private val testRecordId by lazy { intent.getIntExtra(EXTRA_ID, 0) }
    // A missing type extra falls back to Type1; a name that is not a QuestionType constant makes
    // valueOf throw.
    private val type by lazy { QuestionType.valueOf(intent.getStringExtra(EXTRA_TYPE) ?: QuestionType.Type1.name) }

    // Each row shows the question, the user's answer next to the correct one, and a right/wrong
    // label taken from isRight.
    private val adapter = SimpleAdapter<Topic>().addItemType(Topic::class.java, R.layout.learn_question_result_list_item) { topic ->
        findViewById<TextView>(R.id.tv_question).text = topic.testName
        findViewById<TextView>(R.id.tv_answer).text = "你的答案：${topic.userAnswer}  正确答案：${topic.answer}"
        findViewById<TextView>(R.id.tv_state).text = if (topic.isRight) "正确" else "错误"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.learn_question_result_activity)
        btn_back.setOnClickListener { finish() }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        loadData()
    }

    // Only Type7 uses the formative-test call, which takes no type; every other type passes
    // type.value to the generic record call. Both results are read the same way: name, score,
    // correct, total and list.
    private fun loadData() = networkStateView.launch(this) {
        // 阶段测试的记录走自测接口
        val result = if (type == QuestionType.Type7) CourseApiService.getMyFormativeTestRecord(testRecordId).data()
        else CourseApiService.getTestRecordDetails(testRecordId, type.value).data()
        tv_title.text = result.name
        tv_score.text = "${result.score}分"
        // For example, 7 right out of 10 questions shows 答对 7/10.
        tv_correct.text = "答对 ${result.correct}/${result.total}"
        adapter.submitList(result.list)
    }
}
