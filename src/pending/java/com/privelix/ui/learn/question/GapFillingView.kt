/*
 * Shows a vertical, non-nested-scrolling list with one text field per comma-separated entry of the
 * question's answer. It keeps the question's userAnswer in step with what is typed, as a
 * comma-joined string indexed the same way. setData supplies the question and the rows. showAnswer
 * only rebinds the rows, so the question's isShowAnswer flag must already be set for them to lock,
 * be graded and show the correct answer beneath each field.
 */
package com.privelix.ui.learn.question

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvatec.sdk.common.recyclerview.SimpleAdapter
import com.privelix.R
import com.privelix.api.learn.bean.QuestionBean

class GapFillingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    private val adapter = SimpleAdapter<String>()
        .setItemView(R.layout.learn_question_fragment_gap_filling_view_item) { item, holder ->
            val position = holder.f()
            val ed = findViewById<EditText>(R.id.et_input)
            // The hint counts blanks from one, so the row at index 0 reads "空格：1".
            ed.hint = "空格：${position + 1}"
            val correctAnswers = questionBean.answer.split(",").toMutableList()
            val userAnswers = questionBean.userAnswer.split(",").toMutableList()
            // Missing entries fall back to an empty string, so a userAnswer shorter than answer
            // leaves the later fields blank.
            val userAnswer = userAnswers.getOrNull(position) ?: ""
            val correctAnswer = correctAnswers.getOrNull(position) ?: ""
            ed.setText(userAnswer)
            if (questionBean.isShowAnswer) {
                // The comparison ignores case, so "Paris" typed against "paris" is graded correct.
                if (userAnswer.equals(correctAnswer, true)) {
                    ed.setBackgroundResource(R.drawable.learn_game_activity_option_item_background_1)
                    ed.setTextColor(0xFF333333.toInt())
                    ed.setHintTextColor(0xFF999999.toInt())
                } else {
                    ed.setBackgroundResource(R.drawable.learn_game_activity_option_item_background_2)
                    ed.setTextColor(0xFFFFFFFF.toInt())
                    ed.setHintTextColor(0xFFFFFFFF.toInt())
                }
                ed.isEnabled = false
                findViewById<TextView>(R.id.tv_answer).apply {
                    visibility = VISIBLE
                    text = "正确答案：${correctAnswer}"
                }
            } else {
                ed.setBackgroundResource(R.drawable.learn_game_activity_option_item_background_0)
                ed.setTextColor(0xFF333333.toInt())
                ed.setHintTextColor(0xFF999999.toInt())
                ed.isEnabled = true
                findViewById<TextView>(R.id.tv_answer).apply {
                    visibility = GONE
                }
            }
            // Write the edited blank back into the comma-separated user answer
            ed.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    val position = holder.f()
                    if (position != RecyclerView.NO_POSITION) {
                        val correctAnswers = questionBean.answer.split(",")
                        val userAnswers = questionBean.userAnswer.split(",").toMutableList()

                        // Padding keeps the index in range: answer "a,b,c" with userAnswer "x"
                        // becomes ["x", "", ""], and typing "y" into the second field stores
                        // "x,y,".
                        while (userAnswers.size < correctAnswers.size) {
                            userAnswers.add("")
                        }

                        val newValue = s?.toString() ?: ""
                        userAnswers[position] = newValue
                        questionBean.userAnswer = userAnswers.joinToString(",")
                    }
                }
            })
        }

    private lateinit var questionBean: QuestionBean

    init {
        isNestedScrollingEnabled = false
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        setAdapter(this.adapter)
        // A blank question is assigned here so the lateinit property is initialized even before
        // setData is called.
        questionBean = QuestionBean()
    }

    fun setData(questionBean: QuestionBean) {
        this.questionBean = questionBean
        // There is one row per comma-separated piece of the answer; an empty answer still yields
        // one row, since splitting "" gives a single empty string.
        adapter.setItems(questionBean.answer.split(","))
    }

    fun showAnswer() {
        adapter.refresh()
    }
}
