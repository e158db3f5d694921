/*
 * Stacks a list of image URLs vertically and loads each into its own row; setData replaces the
 * rows.
 */
package com.minonix.app.elnolix.ui.mine.learningc.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.image.loadUrl
import app.tree.SimpleAdapter
import com.minonix.app.R

/** The gift's detail images, one under another. */
class GiftDetailImgView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    private val simpleAdapter = SimpleAdapter<String>()
        .addItemType(String::class.java, R.layout.gift_detail_img_item) { item: String ->
            (this as ImageView).loadUrl(item)
        }

    init {
        layoutManager = LinearLayoutManager(context, VERTICAL, false)
        // With nested scrolling off, an enclosing scrolling parent gets no nested scroll events
        // from this list.
        isNestedScrollingEnabled = false
        adapter = simpleAdapter
    }

    fun setData(list: List<String>) {
        simpleAdapter.submitList(list)
    }
}
