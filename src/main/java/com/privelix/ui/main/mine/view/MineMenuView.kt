/*
 * Shows a four-column grid of menu entries, each with an icon, a label and a tap action, and fills
 * it from one of two fixed entry lists chosen by a numeric flag. Both lists are built when the
 * view is constructed, and each entry carries a listener bound to the view's context. The init
 * block inflates the layout and attaches the adapter, but the grid stays empty until setdata
 * submits a list.
 */
package com.privelix.ui.main.mine.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privelix.R
import app.tree.SimpleAdapter
import kotlinx.android.synthetic.main.layout_mine_mune_view.view.*

// 我的页面 菜单
class MineMenuView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    // One grid cell: drawable and string resource ids, plus the listener that the adapter binder
    // attaches for that cell.
    data class Item(@DrawableRes val icon: Int,
                    @StringRes val name: Int,
                    internal val onClickListener: View.OnClickListener
    )

    // 学生菜单 (isTeacher == 0)
    private val studentItems = arrayListOf(Item(R.drawable.mine_icon_order,
                                    R.string.mine_order,
                                    StudentOrderClickListener(context)),

                            Item(R.drawable.icon_weixin,
                                    R.string.mine_course_collection,
                                    StudentCourseClickListener(context)
                            ),

                            Item(R.drawable.mine_icon_harvest_address,
                                    R.string.mine_harvest_address,
                                    StudentAddressClickListener(context)
                            )
    )
    // 老师
    var isTeacher = 0;
    // Used for any nonzero flag; its four entries exactly fill one row of the four-column grid.
    private val teacherItems = arrayListOf(Item(R.drawable.mine_icon_order,
            R.string.mine_order,
            TeacherOrderClickListener(context)),

            Item(R.drawable.icon_weixin,
                    R.string.mine_course_collection,
                    TeacherCourseClickListener(context)
            ),
            Item(R.drawable.icon_mine_circle,
                    R.string.mine_download_manager,
                    TeacherCircleClickListener(context)
            ),
            Item(R.drawable.mine_icon_harvest_address,
                    R.string.mine_harvest_address,
                    TeacherAddressClickListener(context)
            )

    )


    // Declared before init, so Kotlin's top-down initialisation order has already built the
    // adapter when init assigns it to the RecyclerView.
    private val simpleAdapter =
        SimpleAdapter<Item>()
                .addItemType(Item::class.java, R.layout.mine_menu_mune_item) { item: Item ->
                    (findViewById<ImageView>(R.id.imageView)).apply { setImageResource(item.icon) }
                    (findViewById<TextView>(R.id.textView)).apply { setText(item.name) }

                    // The listener comes from the Item, so which list was submitted decides what a
                    // tap opens.
                    setOnClickListener(item.onClickListener)

                }

    // Both callbacks default to empty lambdas, so calling one before a caller assigns it does
    // nothing.
    var shareApp :()->Unit = {}
    var onDeleteCache:()->Unit = {}

    init {
        // Must run before the MineRecyclerView lookup below, since that view only exists among
        // this view's children after inflation.
        View.inflate(context, R.layout.layout_mine_mune_view, this)

        // Keeps the grid out of nested scrolling with a scrolling parent.
        MineRecyclerView.isNestedScrollingEnabled = false

        MineRecyclerView.apply {
            // With four columns, the three student entries leave one cell empty in a single row.
            layoutManager = GridLayoutManager(context, 4, RecyclerView.VERTICAL, false)
            adapter = simpleAdapter
        }
    }

    var num: Int = 0
    // Stores the flag and submits a list: setdata() uses the default 0 and shows the student list,
    // while setdata(1) or setdata(-1) shows the teacher list.
    fun setdata(isTeacher: Int = 0) {
        this.isTeacher = isTeacher;
        if (isTeacher == 0) {
            simpleAdapter.submitList(studentItems)
        } else {
            simpleAdapter.submitList(teacherItems)
        }
    }
}
