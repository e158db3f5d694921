/*
 * Lays out a question's options as wrapping word chips and builds userAnswer from the texts of
 * tapped words, in the order they were tapped. setData supplies the shared QuestionBean. Each tap
 * edits its userAnswer and rebinds all chips, and an answered bean ignores taps.
 */
package com.privelix.ui.learn.question

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.renvatec.sdk.common.recyclerview.SimpleAdapter
import com.privelix.R
import com.privelix.api.learn.bean.QuestionBean

class SelectWordView(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    private val adapter = SimpleAdapter<QuestionBean.Option>()

    private var questionBean: QuestionBean

    init {
        adapter.addItemBinder(R.layout.learn_exercise_activity_select_word_item) { option ->
            val view = this
            view.findViewById<TextView>(R.id.tv_text).text = option.text
            // A chip is highlighted when its text is one of the comma-separated words in
            // userAnswer, so options are matched by text, not by key.
            val userAnswers = questionBean.userAnswer.split(",").toMutableList()
            view.setBackgroundResource(
                if (userAnswers.contains(option.text))
                    R.drawable.learn_exercise_activity_select_word_item_background_1
                else R.drawable.learn_exercise_activity_select_word_item_background_0
            )
            view.setOnClickListener {
                if (questionBean.isAnswered) {
                    return@setOnClickListener
                }
                // No more words can be picked than the right answer contains
                val questionSize = questionBean.rightAnswer.split(",").size
                // Splitting an empty answer yields one blank entry, and the filter removes it so
                // it does not count against the limit.
                val answers = questionBean.userAnswer.split(",").filter { it.isNotEmpty() }.toMutableList()
                val b = answers.remove(option.text)
                if (!b) {
                    // For example, rightAnswer "I,am,here" gives a limit of 3. With three words
                    // picked, a fourth tap does nothing, while tapping a picked word removes it
                    // and frees a slot.
                    if (answers.size < questionSize) {
                        answers.add(option.text)
                    } else {
                        return@setOnClickListener
                    }
                }
                // Unlike the options list, this answer is not sorted, so word order is kept.
                questionBean.userAnswer = answers.joinToString(",")
                adapter.notifyDataSetChanged()
            }
        }

        this.setNestedScrollingEnabled(false)
        val layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        this.setLayoutManager(layoutManager)
        this.setAdapter(adapter)

        // Gives binds a bean to read until setData supplies the real one.
        questionBean = QuestionBean()
    }

    /**
     * Keeps the caller's bean itself, so picks are written straight into it.
     */
    fun setData(questionBean: QuestionBean) {
        this.questionBean = questionBean
        adapter.setData(questionBean.options)
    }
}
