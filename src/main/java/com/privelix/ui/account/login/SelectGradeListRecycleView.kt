/*
 * Shows Grade items in a vertical RecyclerView inflated into this FrameLayout. setDate copies the
 * list, stores a type string and submits the list to the adapter. Each row shows the grade name; a
 * click passes the name to itemOnclick, then the id and name to itemOnclickId when it is set.
 */
package com.privelix.ui.account.login

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privelix.R
import app.profile.model.Grade
import app.tree.SimpleAdapter

class SelectGradeListRecycleView(
    context: Context,
    attrs: AttributeSet?,
) :
    FrameLayout(context, attrs) {


    /**
     * Optional; called after itemOnclick on each row click, with the grade id and name.
     */
    var itemOnclickId: ((Int, String) -> Unit)? = null

    private val itemDecoration by lazy {
        run {
            ItemDecorationFactory(context)()
        }
    }

    private var type = "0"

    /**
     * Starts as a no-op, so clicking a row before a listener is assigned does nothing.
     */
    var itemOnclick: (String) -> Unit = NoOpItemClickListener

    private var date: ArrayList<Grade> = arrayListOf()


    private val simpleAdapter =
        SimpleAdapter<Grade>().addItemType(Grade::class.java, R.layout.select_grade_item) { item ->
            val view = this
            if (type == "0") {
                view.findViewById<TextView>(R.id.tv_name)!!.text = item.name
            } else {
                view.findViewById<TextView>(R.id.tv_name)!!.text = item.name
            }
            // The callbacks are read at click time, so reassigning them also affects rows that are
            // already bound.
            view.setOnClickListener {
                itemOnclick(item.name)
                itemOnclickId?.invoke(
                    item.id,
                    if (type == "0") item.name else item.name
                )
            }
        }


    init {
        inflate(context, R.layout.grade_list_recycleview, this)
        //不可滑动
        findViewById<RecyclerView>(R.id.grade_list_recyclerView).isNestedScrollingEnabled = false

        findViewById<RecyclerView>(R.id.grade_list_recyclerView).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.grade_list_recyclerView).addItemDecoration(itemDecoration)
        // simpleAdapter already exists here, because property initializers run in declaration
        // order before this init block.
        findViewById<RecyclerView>(R.id.grade_list_recyclerView).adapter = simpleAdapter

    }

    fun setDate(date: List<Grade>, type: String = "0") {
        this.date.clear()
        this.date.addAll(date)
        this.type = type
        simpleAdapter.submitList(date)
    }


}
