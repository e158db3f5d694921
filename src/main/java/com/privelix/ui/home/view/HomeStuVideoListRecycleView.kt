/*
 * Shows a titled block of student videos as a two-column grid with a link to a fuller list. The
 * constructor inflates the layout and sets up the RecyclerView with the grid manager, a spacing
 * decoration and a SimpleAdapter. After that, callers pass data through setDate, which hands it to
 * the adapter. Each bound item loads its cover from frame, shows title and subTitle, and opens
 * VideoDetailActivity with its id when clicked.
 */
package com.privelix.ui.home.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.minonix.app.ui.main.home.video.detail.VideoDetailActivity
import com.privelix.R
import com.privelix.api.home.bean.StuVideoListBean
import app.image.loadUrl
import app.tree.SimpleAdapter
import com.privelix.ui.home.college.CollegeMoreActivity
import app.util.dimen.DensityConverter
import com.makeramen.roundedimageview.RoundedImageView
import kotlinx.android.synthetic.main.home_stuvideolist_recycleview.view.*

class HomeStuVideoListRecycleView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {

    private var type = "0"
    var gridLayoutManager = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
    // Each cell's click listener captures the id of the item bound to it, so a recycled cell opens
    // whichever item was bound to it last.
    private var simpleAdapter: SimpleAdapter<StuVideoListBean> =
        SimpleAdapter<StuVideoListBean>().addItemType(StuVideoListBean::class.java, R.layout.stuvdeo_list_item) { data ->
            Log.d("xyz", "item.frame" + data.frame)
            val imageView1 = findViewById<RoundedImageView>(R.id.home_stuvideo_img)
            imageView1.loadUrl(data.frame)
            findViewById<TextView>(R.id.home_stuvideo_name).text = data.title
            findViewById<TextView>(R.id.home_stuvideo_dec).text = data.subTitle
            setOnClickListener {
                VideoDetailActivity.start(context, data.id)
            }
        }
    // Does nothing until a caller assigns a handler.
    var dianzan: (id: Int) -> Unit = {


    }

    // Stores type, then gives the list to the adapter's submitList.
    fun setDate(date: List<StuVideoListBean>, type: String = "") {
        Log.d("xyz", "date2:::" + date.size)
        this.type = type
        simpleAdapter.submitList(date)

    }

    init {
        inflate(context, R.layout.home_stuvideolist_recycleview, this)
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.layoutManager = gridLayoutManager
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            // The full gap between the two columns, converted from 15 dp to pixels.
            private val itemSpacing = DensityConverter.dp2px(context, 15f)
            private val spanCount =
                gridLayoutManager.spanCount  // 注意：这里假设使用的是 GridLayoutManager

            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)

                val adapter = parent.getAdapter()
                adapter?.getItemCount()
                val position = parent.getChildAdapterPosition(view)
                // Positions 0, 2, 4 fall in the left column and 1, 3, 5 in the right. A view with
                // no adapter position (-1) gives -1 here and takes the else branch.
                val column = position % 2
                Log.d("xyz", "column::" + column)
                outRect.left = itemSpacing / 2
                outRect.right = itemSpacing / 2
                outRect.top = 0
                outRect.bottom = 0
                // Each cell pads only the side that faces the other column, by half the spacing.
                // With 30 px, both neighbours give 15 px, which makes a 30 px gap while the outer
                // edges stay flush.
                if (column == 0) {
                    outRect.right = itemSpacing / 2
                    outRect.left = 0
                } else {
                    outRect.left = itemSpacing / 2
                    outRect.right = 0
                }
            }
        })

        recyclerView.setAdapter(simpleAdapter)
        // A zero change duration shows a rebound item at once instead of fading it.
        recyclerView.getItemAnimator()?.changeDuration = 0

        // The change area is hidden only when the host is CollegeMoreActivity.
        if (context is CollegeMoreActivity) {

            findViewById<ConstraintLayout>(R.id.stuvideo_change_change).visibility = View.GONE
        } else {
            findViewById<ConstraintLayout>(R.id.stuvideo_change_change).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_title).setText("学员风采")
        // Opens CollegeMoreActivity with 1, where the public class list passes 5.
        findViewById<LinearLayout>(R.id.home_stuvideo_more).setOnClickListener {
            CollegeMoreActivity.start(context, 1)

        }
    }

}
