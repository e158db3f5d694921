/*
 * A vertical list of MyRingBean rows showing name, image, member count and a delete button that is
 * visible only in editor mode. setData refills an internal list and hands it to SimpleAdapter.
 * update switches editor mode and rebinds all rows. Taps are passed out through the deleteItem and
 * clickItem callbacks.
 */
package com.renvatec.sdk.circle.fragment.circlefragment.minecircle.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvatec.sdk.circle.R
import com.renvatec.sdk.circle.fragment.api.circle.bean.MyRingBean
import com.renvatec.sdk.common.image.loadImage
import com.renvatec.sdk.common.recyclerview.SimpleAdapter
import com.makeramen.roundedimageview.RoundedImageView

/**
 * 关注的列表的recycleview
 */
class MyFoucsCircleRecycleView(
    context: Context,
    attrs: AttributeSet?
) : RecyclerView(context, attrs) {

    /**
     * setData clears and refills this same instance, so the adapter is always given one list
     * object.
     */
    private val list = ArrayList<MyRingBean>()
    private val adapter = SimpleAdapter<MyRingBean>()
        .bindLayout(R.layout.my_foucs_circle_item) { item, _ ->
            this.findViewById<TextView>(R.id.tv_my_foucs_name).text = item.name
            this.findViewById<RoundedImageView>(R.id.my_foucs_img)
                .loadImage(this.findViewById<RoundedImageView>(R.id.my_foucs_img), item.imageUrl)
            this.findViewById<TextView>(R.id.tv_my_foucs_num).text = "${item.memberNumber}"
            // Visibility is set in both branches because row views are reused, and a reused row
            // must not keep the state from its last binding.
            if (isEditor) {
                this.findViewById<TextView>(R.id.delete_btn).setVisibility(View.VISIBLE)
            } else {
                this.findViewById<TextView>(R.id.delete_btn).setVisibility(View.GONE)
            }

            // Both listeners are reset on every bind, so each one captures the item that is bound
            // now.
            this.findViewById<TextView>(R.id.delete_btn).setOnClickListener {
                deleteItem(item.id)
            }
            this.setOnClickListener {
                clickItem(item)
            }
        }

    init {
        // Nested scrolling is turned off so the list does not take part in a scrolling parent's
        // nested scroll.
        this.isNestedScrollingEnabled = false
        this.overScrollMode = OVER_SCROLL_NEVER
        this.layoutManager = LinearLayoutManager(context, VERTICAL, false)
        setAdapter(adapter)
    }

    /**
     * For example, passing three beans clears any old rows, copies the three in and rebinds.
     */
    fun setData(list: ArrayList<MyRingBean>) {
        this.list.clear()
        this.list.addAll(list)
        this.adapter.setData(this.list)
    }

    private var isEditor = false

    /**
     * The bind lambda reads isEditor only at bind time, so the full refresh is what makes the
     * delete buttons appear or hide.
     */
    fun update(editor: Boolean) {
        this.isEditor = editor
        this.adapter.notifyDataSetChanged()
    }

    /**
     * Both callbacks do nothing until the owner assigns them.
     */
    var deleteItem: (Int) -> Unit = {}
    var clickItem: (MyRingBean) -> Unit = {}
}
