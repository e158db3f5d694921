/*
 * Shows a five-column grid of hot ring entries, plus buttons that open the full circle list and
 * circle creation. The constructor builds a SimpleAdapter that binds each HotRingBean to an item
 * layout and routes taps by type and status. It then inflates the view's layout and wires up the
 * RecyclerView. Callers push data through setDate and may replace clickItem to handle theme items
 * whose status isn't 0.
 */
package com.renvatec.sdk.circle.fragment.circlefragment.view

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvatec.sdk.circle.R
import app.ring.model.HotRing as HotRingBean
import com.minonix.app.ui.circle.fragment.circlefragment.all.CircleAllActivity
import com.renvatec.sdk.circle.fragment.circlefragment.create.CreateCircleActivity
import com.renvatec.sdk.circle.fragment.circlefragment.details.CricleDetailsActivity
import com.renvatec.sdk.circle.fragment.circlefragment.details.ThemeDetailsActivity
import com.makeramen.roundedimageview.RoundedImageView

import app.image.loadUrl
import app.tree.SimpleAdapter
import app.util.dimen.DensityConverter as DensityUtil

class HotCircleView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {

    /**
     * Built lazily on its first use in init. It zeroes left, right and top and sets only a bottom
     * gap of offset pixels, so rows can be spaced while columns touch.
     */
    private val itemDecoration by lazy {
        object : RecyclerView.ItemDecoration() {
            private val offset = DensityUtil.dp2px(context, 0)
            private val placeholder = 1

            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.left = 0
                outRect.right = 0
                outRect.top = 0
                outRect.bottom = offset
            }
        }
    }

    lateinit var simpleAdapter: SimpleAdapter<HotRingBean>

    init {
        simpleAdapter = SimpleAdapter<HotRingBean>()
            .addHolderItemType(HotRingBean::class.java, R.layout.hot_circle_item) { item, holder -> val view = holder.itemView
                view.findViewById<TextView>(R.id.hot_circle_item_title).text = item.title
                view.findViewById<TextView>(R.id.hot_circle_item_focus).text = (item.focusCount).toString()
                //圆角
                view.findViewById<RoundedImageView>(R.id.hot_circle_item_img).loadUrl(
                    item.imageUrl
                )
                view.findViewById<LinearLayout>(R.id.hot_circle_item).setOnClickListener{
                    // Type "1" marks a theme: status 0 opens its details screen, and any other
                    // status goes to clickItem. Every other type opens circle details.
                    if (item.type == "1") {
                        //主题
                        if (item.status == 0) {
                            ThemeDetailsActivity.start(context, item.id)
                        } else {
                            clickItem(item)
                        }
                    } else {
                        //圈子
                        CricleDetailsActivity.start(context, item.id)
                    }
                }
            }

        // Inflating attaches the layout to this FrameLayout, and it must run before the lookups
        // below, or they would find no views.
        View.inflate(context, R.layout.hot_circle_view, this)
        simpleAdapter.setHasStableIds(true)
        // With nested scrolling off, the grid moves with a scrolling parent instead of scrolling
        // on its own.
        findViewById<RecyclerView>(R.id.hot_circle_recyclerview).setNestedScrollingEnabled(false)
        // Five items per row, so ten entries fill two rows.
        val gridLayoutManager = GridLayoutManager(context, 5)
        findViewById<RecyclerView>(R.id.hot_circle_recyclerview).setLayoutManager(gridLayoutManager)
        findViewById<RecyclerView>(R.id.hot_circle_recyclerview).addItemDecoration(itemDecoration)
        findViewById<RecyclerView>(R.id.hot_circle_recyclerview).adapter = simpleAdapter
        // A zero change duration redraws updated items without the default change animation.
        findViewById<RecyclerView>(R.id.hot_circle_recyclerview).itemAnimator?.changeDuration = 0

        findViewById<LinearLayout>(R.id.ll_hotcircle_btn).setOnClickListener {
            // The host context is cast here, so this view must be created with an Activity
            // context.
            CircleAllActivity.startWithOpenFlag(
                context as Activity,
                true
            )
        }

        findViewById<LinearLayout>(R.id.ll_createcircle).setOnClickListener {
            CreateCircleActivity.startCreateCircle(
                context,
                ""
            )
        }
    }

    /**
     * Keeps its own copy of the list in date, then hands the caller's list to the adapter for
     * diffing and display.
     */
    fun setDate(date: List<HotRingBean>) {
        this.date.clear()
        this.date.addAll(date)
        simpleAdapter.submitList(date)

    }

    /**
     * Defaults to doing nothing until a caller assigns a handler.
     */
    var clickItem: (HotRingBean) -> Unit = {

    }

    private var date = arrayListOf<HotRingBean>()

}
