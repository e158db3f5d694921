/*
 * A FrameLayout that inflates a layout with a vertical list of ring entries and a header label
 * that opens a popup menu. Callers push entries through setDate, which copies them into a private
 * list and submits them to the adapter. Each row shows name, description and image, and a tap
 * opens one of two detail screens chosen by the entry's type. A menu choice updates the header
 * label and passes the chosen position to the type callback, which the caller assigns.
 */
package com.renvatec.sdk.circle.fragment.circlefragment.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvatec.sdk.circle.R
import app.ring.model.MyRingBean
import app.circle.popup.MoreMenuPopup as HotCirclePopupWindow
import com.renvatec.sdk.circle.fragment.circlefragment.details.CricleDetailsActivity
import com.renvatec.sdk.circle.fragment.circlefragment.details.ThemeDetailsActivity
import app.image.loadUrl
import app.tree.SimpleAdapter
import app.util.dimen.DensityConverter as DensityUtil
import com.makeramen.roundedimageview.RoundedImageView

class MineCircleView constructor(context: Context, attrs: AttributeSet?) :
    FrameLayout(
        context, attrs
    ) {
    /**
     * Built lazily, so the popup is first constructed on the first header click.
     */
    private val hotCirclePopupWindow: HotCirclePopupWindow by lazy {
        HotCirclePopupWindow(context, object : HotCirclePopupWindow.OnMenuClickListener {
            override fun onMenuClick(position: Int) {
                // Positions 1 and 2 set a fixed label; any other position leaves the label
                // unchanged but is still forwarded to type.
                when (position) {
                    1 -> {
                        findViewById<TextView>(R.id.tv_create) .text = "我的打卡"
                    }
                    2 -> findViewById<TextView>(R.id.tv_create) .text = "我的关注"
                }
                type(position)
            }

        })
    }
    private val itemDecoration: RecyclerView.ItemDecoration by lazy {
        object : RecyclerView.ItemDecoration() {
            private val bottomSpacing = DensityUtil.dp2px(context, 16)
            private val orientation = RecyclerView.VERTICAL
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Every side is then overwritten, so the only gap each item gets is below it.
                super.getItemOffsets(outRect, view, parent, state)
                outRect.left = 0
                outRect.right = 0
                outRect.top = 0
                outRect.bottom = bottomSpacing
            }
        }
    }

    //全局适配器
    private val simpleAdapter = SimpleAdapter<MyRingBean>()
        .addItemType(MyRingBean::class.java, R.layout.mine_circle_item) { item ->
            this.findViewById<TextView>(R.id.mine_circle_item_title).text = item.name
            this.findViewById<TextView>(R.id.mine_circle_item_describe).text = item.describe
            val imgView = this.findViewById<RoundedImageView>(R.id.mine_circle_item_img)

            imgView.loadUrl(
                item.imageUrl
            )
            // The listener is replaced on each bind, so it always acts on the item currently bound
            // to this row.
            this.findViewById<LinearLayout>(R.id.mine_ciecle_item).setOnClickListener {
                // Only the exact string "1" opens theme details; any other type value, null
                // included, opens circle details.
                if (item.type == "1") {
                    ThemeDetailsActivity.start(context, item.id)
                } else {
                    CricleDetailsActivity.start(context, item.id)
                }
            }

        }

    /**
     * Defaults to a no-op, so menu clicks before a caller assigns it only change the label.
     */
    var type: (Int) -> Unit = {}
    private val date = ArrayList<MyRingBean>()


    init {
        View.inflate(context, R.layout.mine_circle_view, this)
        findViewById<RecyclerView>(R.id.mine_circle_recyclerview).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.mine_circle_recyclerview).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // A zero change duration makes updated rows redraw without the change animation.
        findViewById<RecyclerView>(R.id.mine_circle_recyclerview).itemAnimator?.changeDuration = 0
        findViewById<RecyclerView>(R.id.mine_circle_recyclerview).addItemDecoration(itemDecoration)
        findViewById<RecyclerView>(R.id.mine_circle_recyclerview).adapter = simpleAdapter
        findViewById<LinearLayout>(R.id.ll_tv_create) .setOnClickListener {
            hotCirclePopupWindow.showAnchored(findViewById<TextView>(R.id.tv_create) )
        }

    }


    /**
     * The private list receives a copy, while the adapter is handed the caller's list itself.
     */
    fun setDate(date: List<MyRingBean>) {
        this.date.clear()
        this.date.addAll(date)
        simpleAdapter.submitList(date)

    }


}
