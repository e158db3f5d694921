/*
 * A vertical list of the collected meals, each row loading the banner and showing the name.
 * setDate hands the list to the adapter.
 */
package com.minonix.app.elnolix.ui.mine

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.course.model3.MealCollect
import app.image.loadUrl
import app.tree.SimpleAdapter
import com.minonix.app.R

/** The collected meals, one row each. */
class CollectionRecycleView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    private val simpleAdapter = SimpleAdapter<MealCollect>()
        .addItemType(MealCollect::class.java, R.layout.collection_item) { item: MealCollect ->
            findViewById<ImageView>(R.id.img_banner).loadUrl(item.bannerPic)
            findViewById<TextView>(R.id.tv_name).text = item.name
        }

    init {
        // Passing false for reverseLayout keeps the first collected meal at the top.
        layoutManager = LinearLayoutManager(context, VERTICAL, false)
        adapter = simpleAdapter
    }

    fun setDate(date: List<MealCollect>) {
        // Each call gives the adapter the complete list.
        simpleAdapter.submitList(date)
    }
}
