/*
 * Shows a titled horizontal strip of video cards that scrolls sideways, using a SimpleAdapter
 * inside a RecyclerView. setDate copies the given list into tediVideoList and passes the same list
 * to the adapter. The item binder reads tediVideoList.size to choose each card's width and whether
 * the play icon shows. Tapping a card opens the video detail screen for that item's id, and the
 * "more" area opens CollegeMoreActivity. ItemSpacingDecoration adds a gap to the right of every
 * card except the last.
 */
package com.privelix.ui.home.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvatec.sdk.video.ui.video.detail.VideoDetailActivity
import com.privelix.R
import com.privelix.api.home.bean.StuVideoListBean
import com.privelix.common.recyclerview.SimpleAdapter
import com.privelix.image.ImageLoader
import com.privelix.ui.home.college.CollegeMoreActivity
import com.privelix.util.DensityUtils
import com.makeramen.roundedimageview.RoundedImageView

class MinoNixListRecycleView(
    context: Context, attrs: AttributeSet?
) : FrameLayout(context, attrs) {
    private var type = "0"
    private var simpleAdapter: SimpleAdapter<StuVideoListBean>
    var dianzan: (id: Int) -> Unit
    var tediVideoList: ArrayList<StuVideoListBean>
    init {
        View.inflate(context, R.layout.home_stuvideolist_recycleview, this)
        findViewById<TextView>(R.id.tv_title).text = "关于Tedi Kids"
        simpleAdapter = SimpleAdapter<StuVideoListBean>()
            .bindItemLayout(R.layout.tedi_kids_list_item) { item ->
                this.findViewById<ImageView>(R.id.img_play).visibility =
                    if (tediVideoList.size == 1) GONE else VISIBLE

                // 只有一条时铺满，否则一屏显示两条
                val left = DensityUtils.dp2px(context, 20f)
                val right = DensityUtils.dp2px(context, 16f)
                val itemWidth = DensityUtils.dp2px(context, 51f)
                // Leaves room for about two cards per screen. Example with a 1080px wide screen at
                // density 3: (1080 - 60 - 48 - 153) / 2 = 409px, using integer division.
                var itemWidth1 = (context.resources.displayMetrics.widthPixels - left - right-itemWidth)/2

                val params = this.findViewById<ConstraintLayout>(R.id.constraintLayout_item).layoutParams
                if (tediVideoList.size == 1) {
                    // A single item takes the full width instead of the computed half width.
                    itemWidth1=ConstraintLayout.LayoutParams.MATCH_PARENT
                }
                params.width = itemWidth1
                this.findViewById<ConstraintLayout>(R.id.constraintLayout_item).layoutParams = params

                ImageLoader.load(
                    this.findViewById<RoundedImageView>(R.id.tedi_img),
                    this.findViewById<RoundedImageView>(R.id.tedi_img),
                    item.coverUrl(),
                    R.drawable.user_head_default

                )
                this.findViewById<TextView>(R.id.tedi_name).text = item.title()
                this.findViewById<TextView>(R.id.tedi_dec).text = item.description()
                // The listener is set on the card's root view, so a tap anywhere on the card opens
                // the detail screen.
                this.setOnClickListener {
                    VideoDetailActivity.start(context, item.id())
                }

            }
        simpleAdapter.setAnimated(true)
        findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = true
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(ItemSpacingDecoration(context))

        findViewById<RecyclerView>(R.id.recyclerView).adapter = simpleAdapter
        // A change duration of zero means rebinding an item does not cross-fade.
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator?.changeDuration = 0
        findViewById<ConstraintLayout>(R.id.stuvideo_change_change).visibility = GONE
        findViewById<LinearLayout>(R.id.home_stuvideo_more).setOnClickListener(MoreClickListener(context))

        dianzan={}
        // This is assigned after the adapter is built. That is allowed because the binder lambda
        // reads the list only when items bind, after init has finished.
        tediVideoList= ArrayList()

    }

    //点击更多
    class MoreClickListener(private val context: Context) : View.OnClickListener {
        override fun onClick(v: View?) {
            CollegeMoreActivity.start(context, 3)
        }
    }

    fun setDate(data: ArrayList<StuVideoListBean>,  type:String="") {
        this.type = type
        tediVideoList.clear()
        // The binder reads this copy. It must be refilled before the adapter rebinds, otherwise
        // card widths follow a stale size.
        tediVideoList.addAll(data)
        // The adapter gets the caller's list, not tediVideoList.
        simpleAdapter.setData(data)

    }

    private class ItemSpacingDecoration(private val context: Context) : RecyclerView.ItemDecoration() {
        private val spacing: Int = DensityUtils.dp2px(context, 8f)

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)

            // Returns 0 when no adapter is attached.
            val itemCount = parent.adapter?.itemCount?:0

            // 只在每个item右侧留间距
            outRect.left = 0
            outRect.right = spacing
            outRect.top = 0
            outRect.bottom = 0

            // 最后一个item的右侧间距为0
            if(parent.getChildAdapterPosition(view) >= itemCount - 1){
                outRect.right = 0
            }
        }
    }
}
