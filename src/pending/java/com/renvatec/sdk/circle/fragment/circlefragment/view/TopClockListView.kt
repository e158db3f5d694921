/*
 * Lists ring entries as cards in a four-column grid with nested scrolling turned off, using a
 * SimpleAdapter bound to the top_clock_list_item layout. setDate hands the list to the adapter,
 * and the bind lambda fills each card's cover, icon, name and focus count and sets its click
 * handler. A tap either opens ThemeDetailsActivity directly or calls the onClick callback, which
 * callers replace to handle the other join types.
 */
package com.renvatec.sdk.circle.fragment.circlefragment.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvatec.sdk.circle.R
import com.renvatec.sdk.circle.fragment.api.circle.bean.QueryfourRingBean
import com.renvatec.sdk.circle.fragment.circlefragment.details.ThemeDetailsActivity
import com.renvatec.sdk.common.image.loadImage
import com.renvatec.sdk.common.recyclerview.SimpleAdapter
import com.renvatec.sdk.common.util.display.DensityUtil
import com.makeramen.roundedimageview.RoundedImageView

class TopClockListView(context: Context, attrs: AttributeSet?) :
        RecyclerView(context, attrs) {

    /**
     * Built on first access through ItemDecorationFactory, and that access happens in init when
     * the decoration is added.
     */
    private val itemDecoration: RecyclerView.ItemDecoration by lazy(ItemDecorationFactory(context))
    private var simpleAdapter: SimpleAdapter<QueryfourRingBean> = SimpleAdapter<QueryfourRingBean>(
    ).bindLayout(R.layout.top_clock_list_item) { item ->
        findViewById<RoundedImageView>(R.id.follow_img).let { imgImage ->
            imgImage.loadImage(imgImage, item.coverUrl)
        }
        findViewById<ImageView>(R.id.icon_img).let { imgImage ->
            imgImage.loadImage(imgImage, item.iconUrl)
        }
        findViewById<TextView>(R.id.follow_circle_name).apply {
            text = item.circleName
        }
        findViewById<TextView>(R.id.follow_focus_num).apply {
            text = "关注 " + item.focusNum.toString()
        }

        setOnClickListener {
            // join type "0" opens the circle's details directly, anything else goes to onClick
            if (item.joinType == "0") {
                ThemeDetailsActivity.lunch(context, item.id)
            } else {
                onClick(item)
            }
        }
    }

    /**
     * Defaults to a no-op, so tapping an entry whose joinType isn't "0" does nothing until a
     * caller assigns this.
     */
    var onClick: (QueryfourRingBean) -> Unit = {}

    /**
     * Replaces the grid's content. All display and click wiring happens in the adapter's bind
     * lambda above.
     */
    fun setDate(date: java.util.ArrayList<QueryfourRingBean>) {
        simpleAdapter.setData(date)
    }

    init {
        simpleAdapter.setSelectable(true)
        this.isNestedScrollingEnabled = false
        // Four columns, so ten entries lay out as rows of 4, 4 and 2.
        this.layoutManager = GridLayoutManager(context, 4)
        this.itemAnimator?.b(0L)
        this.addItemDecoration(itemDecoration)
        // The adapter is attached last, after the layout manager and decoration are in place.
        this.adapter = simpleAdapter


    }

    /**
     * A function object, so it can be passed to lazy as the initializer. Each invoke builds a new
     * decoration.
     */
    private class ItemDecorationFactory(private val context: Context) :
            () -> RecyclerView.ItemDecoration {
        override fun invoke(): RecyclerView.ItemDecoration {
            return object : RecyclerView.ItemDecoration() {
                private val spacing = DensityUtil.dip2px(context, 0)
                private val offsetFlag = 1
                override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // The default offsets from super are overwritten: left, right and top become
                    // zero, and only the bottom gets spacing pixels.
                    outRect.left = 0
                    outRect.right = 0
                    outRect.top = 0
                    outRect.bottom = spacing

                }
            }
        }
    }

}
