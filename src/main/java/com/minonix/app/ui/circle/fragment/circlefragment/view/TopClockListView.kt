/*
 * Shows RingInfo items in a four-column grid, binding each item's picture, small icon, name and
 * member count into its cell. Nested scrolling is off and add animations take no time. Callers
 * pass data through setDate and handle taps through onClick, except items whose isCare is "0",
 * which open ThemeDetailsActivity directly.
 */
package com.minonix.app.ui.circle.fragment.circlefragment.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.dimen.DensityConverter as DensityUtils
import app.image.loadUrl
import app.ring.model.RingInfo
import app.tree.SimpleAdapter
import com.makeramen.roundedimageview.RoundedImageView
import com.minonix.app.R
import com.renvatec.sdk.circle.fragment.circlefragment.details.ThemeDetailsActivity

class TopClockListView(
    context: Context,
    attrs: AttributeSet?
) : RecyclerView(context, attrs) {

    private val itemDecoration: RecyclerView.ItemDecoration by lazy {
        object : RecyclerView.ItemDecoration() {
            private val spacing = DensityUtils.dp2px(context, 0f)
            private val one = 1
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // The default offsets are overwritten right after, so each cell ends up with only
                // a bottom gap of spacing.
                super.getItemOffsets(outRect, view, parent, state)
                outRect.left = 0
                outRect.right = 0
                outRect.top = 0
                outRect.bottom = spacing
            }
        }
    }

    /**
     * The binding lambda runs with the item view as receiver, so findViewById and
     * setOnClickListener act on that cell; each !! throws if the layout lacks the id.
     */
    private val simpleAdapter = SimpleAdapter<RingInfo>()
        .addItemType(RingInfo::class.java, R.layout.top_clock_list_item) { item: RingInfo ->
            val follow_img: RoundedImageView =
                this.findViewById<RoundedImageView>(R.id.follow_img)!!.also {
                    it.loadUrl(item.picture)
                }
            val icon_img: ImageView = this.findViewById<ImageView>(R.id.icon_img)!!.also {
                it.loadUrl(item.littlePic)
            }
            val follow_circle_name: TextView =
                this.findViewById<TextView>(R.id.follow_circle_name)!!.also {
                    it.setText(item.ringName)
                }
            val follow_focus_num: TextView =
                this.findViewById<TextView>(R.id.follow_focus_num)!!.also {
                    it.setText("关注 " + item.memberNumber)
                }
            this.setOnClickListener(object : OnClickListener {
                override fun onClick(v: View?) {
                    // Compares against the string "0"; any other value, null included, falls
                    // through to the onClick callback.
                    if (item.isCare == "0") {
                        ThemeDetailsActivity.start(
                            context,
                            item.id
                        )
                        return
                    }
                    this@TopClockListView.onClick(item)
                }
            })
        }

    /**
     * Starts as a no-op, so taps reaching this callback do nothing until a caller assigns one.
     */
    var onClick: ((RingInfo) -> Unit) = {}

    init {
        isNestedScrollingEnabled = false
        layoutManager = GridLayoutManager(context, 4)

        (itemAnimator)?.setAddDuration(0)
        addItemDecoration(itemDecoration)

        adapter = simpleAdapter
    }

    fun setDate(date: java.util.ArrayList<RingInfo>) {
        // Replaces the displayed items with the given list through the adapter.
        simpleAdapter.submitList(date)
    }
}
