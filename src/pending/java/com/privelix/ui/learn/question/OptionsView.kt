/*
 * Shows a question's answer options as a vertical list with nested scrolling turned off, and
 * records taps into the shared QuestionBean's userAnswer. The owner calls setOptions to supply the
 * bean and the selection mode. Each accepted tap edits userAnswer, rebinds every row and fires
 * click, and the play button passes an option's audio to playAudio. Once the bean is marked
 * answered, taps are ignored and a rebind, such as showAnswer, marks right and wrong choices.
 */
package com.privelix.ui.learn.question

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvatec.sdk.common.recyclerview.SimpleAdapter
import com.privelix.R
import com.privelix.api.learn.bean.QuestionBean
import com.privelix.util.load

class OptionsView(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    /**
     * When true, a tap replaces the answer with one key. When false, taps toggle keys in a sorted,
     * comma-separated list.
     */
    private var singleSelection: Boolean = false

    private val adapter: SimpleAdapter<QuestionBean.Option> = SimpleAdapter()

    /**
     * Shared with the owner, so taps write userAnswer onto that same object, and every row bind
     * reads isAnswered, rightAnswer and userAnswer from it. init assigns an empty QuestionBean so
     * the property is set before any bind.
     */
    private var questionBean: QuestionBean

    /**
     * Receives an option's audio value when that row's play button is tapped, and does nothing by
     * default.
     */
    var playAudio: (String) -> Unit = {}

    /**
     * Fired after an accepted tap has updated userAnswer and rebuilt the rows, so the owner sees
     * the new selection.
     */
    var click: () -> Unit = {}

    init {
        adapter.addItemBinder(R.layout.learn_game_activity_option_item) { option ->
            val view = this
            view.setOnClickListener {
                // An answered question freezes the selection.
                if (questionBean.isAnswered) {
                    return@setOnClickListener
                }
                if (singleSelection) {
                    questionBean.userAnswer = option.key
                } else {
                    // Multiple selection: toggle this key in the comma-separated answer list
                    val options = questionBean.userAnswer.split(",").toMutableList()
                    val b = options.remove(option.key)
                    if (!b) {
                        options.add(option.key)
                    }
                    // For example, with userAnswer "A,C" a tap on B splits to [A, C], fails to
                    // remove B, appends it and sorts to "A,B,C". Tapping A again gives "B,C". The
                    // filter drops the blank entry that splitting an empty answer produces.
                    questionBean.userAnswer = options.filter { it.isNotEmpty() }.sorted().joinToString(",")
                }
                // All rows are rebound, not just this one, because in single mode the row chosen
                // before must lose its highlight.
                adapter.notifyDataSetChanged()
                click()
            }
            view.findViewById<TextView>(R.id.tv_seq).text = option.key

            // Text, audio and image each show only when non-empty. Rows are recycled, so both
            // branches set visibility explicitly.
            if (option.text.isEmpty()) {
                view.findViewById<TextView>(R.id.tv_text).visibility = View.GONE
            } else {
                view.findViewById<TextView>(R.id.tv_text).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_text).text = option.text
            }

            if (option.audio.isEmpty()) {
                view.findViewById<ImageView>(R.id.btn_play).visibility = View.GONE
            } else {
                view.findViewById<ImageView>(R.id.btn_play).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.btn_play).setOnClickListener {
                    playAudio(option.audio)
                }
            }

            if (option.image.isEmpty()) {
                view.findViewById<ImageView>(R.id.iv_image).visibility = View.GONE
            } else {
                view.findViewById<ImageView>(R.id.iv_image).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.iv_image).load(view, option.image, R.drawable.default_image)
            }
            // After answering, correct keys take style 1, chosen keys that are not correct take
            // style 2 with white text, and the rest take style 0. Before answering, only chosen
            // keys are highlighted. Matching uses String.contains on the joined answer strings.
            if (questionBean.isAnswered) {
                if (questionBean.rightAnswer.contains(option.key)) {
                    view.findViewById<TextView>(R.id.tv_seq)
                        .setBackgroundResource(R.drawable.learn_game_activity_option_item_seq_1)
                    view.findViewById<TextView>(R.id.tv_text)
                        .setTextColor(0xFF333333.toInt())
                    view.setBackgroundResource(R.drawable.learn_game_activity_option_item_background_1)
                } else if (questionBean.userAnswer.contains(option.key)) {
                    view.findViewById<TextView>(R.id.tv_seq)
                        .setBackgroundResource(R.drawable.learn_game_activity_option_item_seq_2)
                    view.findViewById<TextView>(R.id.tv_text)
                        .setTextColor(0xFFFFFFFF.toInt())
                    view.setBackgroundResource(R.drawable.learn_game_activity_option_item_background_2)
                } else {
                    view.findViewById<TextView>(R.id.tv_seq)
                        .setBackgroundResource(R.drawable.learn_game_activity_option_item_seq_0)
                    view.findViewById<TextView>(R.id.tv_text)
                        .setTextColor(0xFF333333.toInt())
                    view.setBackgroundResource(R.drawable.learn_game_activity_option_item_background_0)
                }
            } else {
                if (questionBean.userAnswer.contains(option.key)) {
                    view.findViewById<TextView>(R.id.tv_seq)
                        .setBackgroundResource(R.drawable.learn_game_activity_option_item_seq_1)
                    view.findViewById<TextView>(R.id.tv_text)
                        .setTextColor(0xFF333333.toInt())
                    view.setBackgroundResource(R.drawable.learn_game_activity_option_item_background_1)
                } else {
                    view.findViewById<TextView>(R.id.tv_seq)
                        .setBackgroundResource(R.drawable.learn_game_activity_option_item_seq_0)
                    view.findViewById<TextView>(R.id.tv_text)
                        .setTextColor(0xFF333333.toInt())
                    view.setBackgroundResource(R.drawable.learn_game_activity_option_item_background_0)
                }
            }
        }

        this.setNestedScrollingEnabled(false)
        this.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
        this.setAdapter(adapter)

        this.questionBean = QuestionBean()
    }

    /**
     * Stores the bean and the mode, then hands the options to the adapter so the rows are built
     * from this bean.
     */
    fun setOptions(questionBean: QuestionBean, singleSelection: Boolean) {
        this.questionBean = questionBean
        this.singleSelection = singleSelection
        adapter.setData(questionBean.options)
    }

    /**
     * Rebinds all rows. They show right and wrong marking only if questionBean.isAnswered is
     * already true when this runs.
     */
    fun showAnswer() {
        adapter.notifyDataSetChanged()
    }
}
