/*
 * Shows a vertical list of meal entries and a "more" row inside a FrameLayout. The constructor
 * first builds the adapter, whose bind lambda fills each row's image, name, description, price and
 * sign-up count and opens the product detail screen for that item's id on tap. It then inflates
 * the layout and wires the RecyclerView to that adapter. Callers push data through setDate.
 */
package com.privelix.ui.home.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.image.loadUrl
import app.util.dimen.DensityConverter
import com.renvatec.sdk.pay.ui.product.detail.ProductDetailActivity
import com.privelix.R
import com.privelix.api.home.bean.MealListBean
import app.tree.SimpleAdapter
import com.privelix.ui.home.college.CollegeMoreActivity
import com.makeramen.roundedimageview.RoundedImageView

class HomeMealListRecycleView : FrameLayout {
    private var simpleAdapter: SimpleAdapter<MealListBean>
    /**
     * Holds a copy of the last list given to setDate. It is assigned only at the end of the
     * constructor, after the adapter is built.
     */
    private var date: ArrayList<MealListBean>
    /**
     * Lazy, so it is built when the constructor adds it to the RecyclerView. It sets only a bottom
     * offset, derived from 0 dp, under each row; left, right and top stay at zero.
     */
    private val itemDecoration by lazy {
        object : RecyclerView.ItemDecoration() {
            private val spacing = DensityConverter.dp2px(context, 0)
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

    /**
     * Clears and refills the stored copy, then submits the caller's own list, not the copy, to the
     * adapter.
     */
    fun setDate(date: List<MealListBean>) {
        this.date.clear()
        this.date.addAll(date)
        simpleAdapter.submitList(date)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        simpleAdapter =
            SimpleAdapter<MealListBean>().addItemType(MealListBean::class.java, R.layout.meallist_recycle_item,
                { item: MealListBean ->
                    findViewById<RoundedImageView>(R.id.img_meallist).loadUrl(item.img)
                    findViewById<TextView>(R.id.tv_name).setText(item.name)
                    findViewById<TextView>(R.id.tv_describe).setText(item.describe)
                    findViewById<TextView>(R.id.tv_price).setText(item.price)
                    // The buy count is shown followed by a fixed label, so a count of 12 displays
                    // as "12" plus that label.
                    findViewById<TextView>(R.id.tv_buy_num).setText(
                        "${item.buyNum} 人报名"
                    )
                    setOnClickListener {
                        ProductDetailActivity.start(
                            context, item.id
                        )
                    }
                })
        val view = View.inflate(context, R.layout.home_meallist_recycleview, this)
        // With nested scrolling off, the list does not take part in nested scroll handling with an
        // enclosing scrolling parent.
        view.findViewById<RecyclerView>(R.id.recyclerView).setNestedScrollingEnabled(false)
        view.findViewById<RecyclerView>(R.id.recyclerView)
            .setLayoutManager(LinearLayoutManager(context, RecyclerView.VERTICAL, false))
        view.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(itemDecoration)
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = simpleAdapter
        // A zero change duration makes a rebound row update without the change animation.
        view.findViewById<RecyclerView>(R.id.recyclerView).itemAnimator?.changeDuration = 0

        // The "more" row opens CollegeMoreActivity and does not depend on the list data.
        view.findViewById<LinearLayout>(R.id.class_more).setOnClickListener {
            CollegeMoreActivity.start(context)
        }

        date = ArrayList()

    }

}
