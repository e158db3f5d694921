/*
 * A vertical list that shows practice history records as rows with fixed spacing between them.
 * Each record is bound to a row: its type picks an icon, its status sets the colours of two
 * buttons and whether they respond, and its name, time and score fill the text. Row button taps go
 * to three callbacks that the host can replace. setDate replaces the whole list.
 */
package com.minonix.app.elnolix.ui.learn.practicehistory

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.dimen.DensityConverter as DensityUtils
import app.toast.showShortToast
import app.minonix.api.model.TestHistory
import app.tree.SimpleAdapter as ItemAdapter
import com.minonix.app.R

/**
 * 练习历史列表
 */
class LearnPracticeHistoryRecycleView(
    context: Context,
    attrs: AttributeSet?
) : RecyclerView(context, attrs) {
    /**
     * Holds a copy of the last list passed to setDate, which clears it and then refills it.
     */
    private val date = ArrayList<TestHistory>()
    private val simpleAdapter: ItemAdapter<TestHistory> =
        ItemAdapter<TestHistory>()
            .addItemType(TestHistory::class.java, R.layout.learn_practice_history_item) { item ->
                findViewById<ImageView>(R.id.sing_img).apply {
                    // Only types "4", "5" and "6" get their own icon, and any other value, null
                    // included, falls back to icon_zhong.
                    val imgId = when(item.type){
                        "4" -> R.drawable.icon_yu
                        "5" -> R.drawable.icon_chi
                        "6" -> R.drawable.icon_ting
                        else -> R.drawable.icon_zhong
                    }
                    setImageResource(imgId)
                }
                // For status "2", tv_jixu gets the darker 0xff333333 and tv_baogao gets
                // 0xffaaaaaa; status "1" swaps them. Other statuses leave the colours unchanged.
                when(item.status){
                    "2" -> {
                        findViewById<TextView>(R.id.tv_jixu).setTextColor(0xff333333.toInt())
                        findViewById<TextView>(R.id.tv_baogao).setTextColor(0xffaaaaaa.toInt())
                    }

                    "1" -> {
                        findViewById<TextView>(R.id.tv_jixu).setTextColor(0xffaaaaaa.toInt())
                        findViewById<TextView>(R.id.tv_baogao).setTextColor(0xff333333.toInt())
                    }

                    else ->{

                    }
                }

                findViewById<TextView>(R.id.tv_name).apply {
                    text = item.name
                }
                findViewById<TextView>(R.id.tv_time).apply {
                    text = item.time
                }
                findViewById<TextView>(R.id.wrong).apply {
                    text = "共${item.total}题，答对${item.correct}题"
                }
                // Status "1" blocks this button with a toast, and every other status calls
                // clickJixu.
                findViewById<LinearLayout>(R.id.ll_jixu).setOnClickListener {
                    if(item.status == "1"){
                        context.showShortToast("题目已经提交了")
                    }else{
                        clickJixu.invoke(item)
                    }
                }
                // Status "2" blocks this button with a toast, and every other status calls
                // clickBaogao.
                findViewById<LinearLayout>(R.id.ll_baogao).setOnClickListener {
                    if (item.status == "2"){
                        context.showShortToast("题目暂未提交请继续做题")
                    }else{
                        clickBaogao.invoke(item)
                    }
                }
                findViewById<LinearLayout>(R.id.ll_jiexi).setOnClickListener {
                    clickJiexi.invoke(item)
                }
            }

    /**
     * The click handlers read these properties when tapped, so a value assigned after rows are
     * bound still takes effect.
     */
    var clickJixu:(testQuestions: TestHistory) -> Unit  = {}
    var clickBaogao:(testQuestions: TestHistory) -> Unit = {}
    var clickJiexi:(testQuestions: TestHistory) -> Unit = {}

    private val itemDecoration: ItemDecoration by lazy {
        object : ItemDecoration() {
            private val offset = DensityUtils.dp2px(context, 10f)

            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // A view with no adapter position returns -1, so it gets the 1dp top and not the
                // first-row offset.
                val position = parent.getChildAdapterPosition(view)
                outRect.left = 0
                outRect.right = 0
                // Only the first row gets the 10dp top offset. Each later row adds 1dp above to
                // the 10dp bottom offset of the row before it, so the gap between rows is 11dp.
                outRect.top = if (position == 0) offset else DensityUtils.dp2px(context, 1f)
                outRect.bottom = offset
            }
        }
    }

    /**
     * The layout manager, decoration and adapter are all set when the view is created.
     */
    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        isNestedScrollingEnabled = false
        overScrollMode = OVER_SCROLL_NEVER
        addItemDecoration(itemDecoration)
        adapter = simpleAdapter
    }

    fun setDate(date: List<TestHistory>) {
        this.date.clear()
        this.date.addAll(date)
        // The caller's list is the one submitted to the adapter, not the copy kept in the field.
        simpleAdapter.submitList(date)
    }
}
