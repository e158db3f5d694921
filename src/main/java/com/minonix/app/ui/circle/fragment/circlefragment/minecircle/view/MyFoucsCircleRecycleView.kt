/*
 * Shows a vertical, non-scrolling-nested list of MyRingBean rows with name, image, member count
 * and a delete button. The host fills it through setData, reacts through the deleteItem and
 * clickItem callbacks, and toggles edit mode with update, which rebinds every row so the delete
 * button shows or hides.
 */
package com.minonix.app.ui.circle.fragment.circlefragment.minecircle.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.image.loadUrl
import app.ring.model.MyRingBean
import app.tree.SimpleAdapter
import com.makeramen.roundedimageview.RoundedImageView
import com.minonix.app.R

/**
 * 圈子列表
 */
class MyFoucsCircleRecycleView(context: Context,attributeSet: AttributeSet?): RecyclerView(context,attributeSet)  {

    /**
     * Holds a copy of the items from the latest setData call; this same list object is what the
     * adapter receives.
     */
    private val list  = ArrayList<MyRingBean>()
    private var isEditor = false

    private val adapter = SimpleAdapter<MyRingBean>()
        .addItemType(MyRingBean::class.java, R.layout.my_foucs_circle_item){ item ->
            findViewById<TextView>(R.id.tv_my_foucs_name).text = item.name

            findViewById<RoundedImageView>(R.id.my_foucs_img).loadUrl(item.imageUrl)

            findViewById<TextView>(R.id.tv_my_foucs_num).text = "${item.memberNumber}"

            // 编辑状态下才显示删除按钮
            if (isEditor){
                findViewById<TextView>(R.id.delete_btn).isVisible = true
            }else{
                findViewById<TextView>(R.id.delete_btn).isVisible = false
            }

            // Only the item's id goes to deleteItem, not the whole bean.
            findViewById<TextView>(R.id.delete_btn).setOnClickListener {
                deleteItem(item.id)
            }

            setOnClickListener {
                clickItem(item)
            }
        }


    init {
        isNestedScrollingEnabled = false
        overScrollMode = OVER_SCROLL_NEVER
        layoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false)
        setAdapter(this@MyFoucsCircleRecycleView.adapter)
    }

    fun setData(list: ArrayList<MyRingBean>) {
        this.list.clear()
        this.list.addAll(list)
        this.adapter.submitList(this.list)
    }

    /**
     * Both callbacks are read when a click happens, so they can be reassigned after rows are
     * bound; by default they do nothing.
     */
    var deleteItem: (Int) -> Unit = {}

    var clickItem: (MyRingBean) -> Unit = {}

    fun update(isEditor: Boolean) {
        this.isEditor = isEditor
        // A full refresh is needed because isEditor is not part of the item data, so only
        // rebinding re-runs the visibility check on every row.
        adapter.notifyDataSetChanged()
    }
}
