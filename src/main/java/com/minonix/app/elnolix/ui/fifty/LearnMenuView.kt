/*
 * Lists the given kana types as rows, one inflated item per type, and each row opens TableActivity
 * with that type's id and name.
 */
package com.minonix.app.elnolix.ui.fifty

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import app.fifty.api.model.TypeInfo
import com.minonix.app.R
import com.minonix.app.elnolix.ui.fifty.table.TableActivity

/**
 * 五十音学习菜单：每个类型一行，点击打开该类型的图表。
 */
class LearnMenuView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
    }

    fun setData(list: List<TypeInfo>) {
        // Old rows are cleared first, so calling setData again replaces the list instead of adding
        // to it.
        removeAllViews()
        list.forEach { type ->
            val itemView = LayoutInflater.from(context).inflate(R.layout.fifty_fragment_learn_menu_item, this, false)
            itemView.findViewById<TextView>(R.id.tv_name).text = type.name
            itemView.setOnClickListener { TableActivity.launch(context, type.typeId, type.name) }
            addView(itemView)
        }
    }
}
