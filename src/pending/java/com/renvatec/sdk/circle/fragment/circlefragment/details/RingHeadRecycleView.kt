/*
 * Shows a horizontal row of user avatars with names, each item bound from a UserListBean through a
 * SimpleAdapter. The init block sets up the horizontal layout, spacing and adapter. setDate then
 * pushes beans in and chooses whether the bind lambda reads the theme head and name or the plain
 * ones.
 */
package com.renvatec.sdk.circle.fragment.circlefragment.details

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvatec.sdk.circle.R
import com.renvatec.sdk.circle.fragment.api.circle.bean.UserListBean
import com.renvatec.sdk.common.image.ImageLoader
import com.renvatec.sdk.common.recyclerview.SimpleAdapter
import com.renvatec.sdk.common.utils.display.DensityUtils
import de.hdodenhof.circleimageview.CircleImageView

class RingHeadRecycleView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
  /**
   * Read inside the bind lambda each time an item is bound, so a change only shows on items bound
   * afterwards.
   */
  var isTheme = false
  private var date = ArrayList<UserListBean>()
  private var simpleAdapter: SimpleAdapter<UserListBean> =
      SimpleAdapter<UserListBean>().bindItem(
          R.layout.ringhead_recycleview
      ) { item, position ->
        // the theme variant shows the bean's theme head and name instead of the plain ones
        if (isTheme) {
          val circleImg: CircleImageView = this.findViewById(R.id.circle_img)
          ImageLoader.loadImage(circleImg, circleImg, item.themeHead, R.drawable.user_head_default)
          val textName: TextView = this.findViewById(R.id.text_name)
          textName.text = item.themeName
        } else {
          val circleImg: CircleImageView = this.findViewById(R.id.circle_img)
          ImageLoader.loadImage(circleImg, circleImg, item.head, R.drawable.user_head_default)
          val textName: TextView = this.findViewById(R.id.text_name)
          textName.text = item.name
        }
      }

  /**
   * Created lazily, on first use in init; spacing is 10 dp converted to pixels for this context.
   */
  private val itemDecoration: ItemDecoration by lazy {
    object : ItemDecoration() {
      private val spacing = DensityUtils.dip2px(context, 10)
      override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: State) {
        super.getItemOffsets(outRect, view, parent, state)
        val itemPosition = parent.getChildAdapterPosition(view)
        outRect.left = 0
        // Only the right edge gets a gap, and only for positions other than 0: positions 0, 1 and
        // 2 get right offsets of 0, 10 dp and 10 dp.
        outRect.right = if (itemPosition == 0) {
          0
        } else {
          spacing
        }
        outRect.top = 0
        outRect.bottom = 0
      }
    }
  }

  init {
    this.layoutManager = LinearLayoutManager(
        context,
        RecyclerView.HORIZONTAL,
        false
    )
    this.isNestedScrollingEnabled = true
    this.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
    addItemDecoration(itemDecoration)
    this.adapter = simpleAdapter
  }

  fun setDate(date: List<UserListBean>, isTheme: Boolean = false) {
    // Set before the adapter gets the new list, so the rebind reads the new mode.
    this.isTheme = isTheme
    this.date.clear()
    this.date.addAll(date)
    simpleAdapter.apply {
      setData(date)
    }
  }
}
