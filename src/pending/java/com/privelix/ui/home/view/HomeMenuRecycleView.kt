/*
 * Shows a four-column grid of menu entries inside a FrameLayout. The constructor registers a bind
 * lambda that fills each entry's name and icon and routes taps by login state and entry type. It
 * then inflates the layout and attaches the grid manager, decoration and adapter to its
 * RecyclerView. Data arrives through setDate, which passes the list straight to the adapter.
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
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.core.login.LoginUtil
import com.base.core.web.PageRouter
import com.privelix.R
import com.privelix.api.home.bean.RingsBean
import com.privelix.common.recyclerview.SimpleAdapter
import com.privelix.common.utils.display.SizeUtil
import com.privelix.image.ImageUtil

class HomeMenuRecycleView : FrameLayout {
    private var simpleAdapter: SimpleAdapter<RingsBean>
    /**
     * Runs for taps on entries whose type is not 0 while logged in. The default does nothing, so
     * the host must set it for those entries to react.
     */
    var clickItem:(RingsBean)->Unit = {}
     /**
      * Adds only a bottom offset, derived from 0 dp, under each cell.
      */
     private val itemDecoration by lazy {
         object : RecyclerView.ItemDecoration() {
            private val spacing = SizeUtil.dp2px(context,0)
            private val column = 1
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)

                outRect.left = 0
                outRect.right = 0
                outRect.top = 0
                outRect.bottom = spacing

            }
        }
     }

    fun setDate(date:List<RingsBean>){
        simpleAdapter.setData(date)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        simpleAdapter = SimpleAdapter<RingsBean>().register(R.layout.home_menu_item, { item: RingsBean ->
            findViewById<TextView>(R.id.tv_menu).setText(item.name)
            ImageUtil.load(
                findViewById<ImageView>(R.id.img_menu),findViewById<ImageView>(R.id.img_menu),item.icon,R.drawable.home_icon_follow
            )
            findViewById<LinearLayout>(R.id.ll_item).setOnClickListener {
                // A logged-out tap only starts login, and the entry's own action does not run.
                if (!LoginUtil.isLogin()) {
                    LoginUtil.toLogin(context)
                } else {
                    // Type 0 opens the entry's link through PageRouter. Any other type is passed
                    // to clickItem.
                    if (item.type == 0) {
                        PageRouter.open(context, item.link)
                    }else{
                        clickItem.invoke(item)
                    }
                }
            }
        })
        val view = View.inflate(context, R.layout.home_menu_recycleview, this)
        view.findViewById<RecyclerView>(R.id.home_menu_recycler).setNestedScrollingEnabled(false)
        // With four columns, eight entries fill two full rows, while six give one full row and a
        // second row of two.
        var layoutManager = GridLayoutManager(context, 4)
        view.findViewById<RecyclerView>(R.id.home_menu_recycler).layoutManager = layoutManager
        view.findViewById<RecyclerView>(R.id.home_menu_recycler).addItemDecoration(itemDecoration)
        view.findViewById<RecyclerView>(R.id.home_menu_recycler).adapter = simpleAdapter

    }

}
