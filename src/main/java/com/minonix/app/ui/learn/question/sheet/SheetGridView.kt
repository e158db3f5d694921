/*
 * Renders the answer sheet as a five-column grid of numbered cells, one per Topic. setData stores
 * the result flag before it submits the list, and each cell reads that flag when it binds.
 * setOnItemClick replaces the single callback that every cell reports its zero-based index to.
 */
package com.minonix.app.ui.learn.question.sheet

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.exam.model.Topic
import app.tree.SimpleAdapter
import com.minonix.app.R

/** 答题卡：每道题一个格子，标出已答/未答，交卷后标出对错；点格子跳到那道题 */
class SheetGridView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    private var onItemClick: (Int) -> Unit = {}
    private var isShowResult = false

    private val sheetAdapter = SimpleAdapter<Topic>().addHolderItemType(Topic::class.java, R.layout.learn_question_sheet_item) { topic, holder ->
        val index = holder.adapterPosition
        (this as TextView).text = "${index + 1}"
        setBackgroundResource(
            when {
                isShowResult -> if (topic.isRight) R.drawable.learn_question_sheet_item_right else R.drawable.learn_question_sheet_item_wrong
                topic.userAnswer.isNotEmpty() -> R.drawable.learn_question_sheet_item_done
                else -> R.drawable.learn_question_sheet_item_todo
            }
        )
        setOnClickListener { onItemClick(index) }
    }

    init {
        layoutManager = GridLayoutManager(context, 5)
        adapter = sheetAdapter
    }

    fun setOnItemClick(onItemClick: (Int) -> Unit) {
        this.onItemClick = onItemClick
    }

    fun setData(list: List<Topic>, isShowResult: Boolean) {
        this.isShowResult = isShowResult
        sheetAdapter.submitList(list)
    }
}
