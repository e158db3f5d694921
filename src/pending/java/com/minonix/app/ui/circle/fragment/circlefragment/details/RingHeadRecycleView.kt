/*
 * Shows circle members as a horizontal row of round avatars with names, with no overscroll effect.
 * The row is spaced by the left-gap decoration. setDate stores the theme flag before it hands the
 * list to the adapter. The item binder reads that flag to pick either the theme avatar and name or
 * the regular ones.
 */
package com.minonix.app.ui.circle.fragment.circlefragment.details

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.shared.core.common.image.loadUrlPlaceholder
import app.ring.model.CircleMember
import app.tree.SimpleAdapter
import com.minonix.app.R
import de.hdodenhof.circleimageview.CircleImageView

/**
 * 圈子头像横向列表
 */
class RingHeadRecycleView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    /**
     * The provider is a () -> ItemDecoration, so lazy can take it directly. The decoration is
     * first built when init adds it, and context is already set by then.
     */
    private val itemDecoration by lazy(SpacingDecorationProvider(context))

    private var date = ArrayList<CircleMember>()
    var isTheme = false
    private var simpleAdapter =
        SimpleAdapter<CircleMember>().setItemLayout(R.layout.ringhead_recycleview) { item, position ->
            if (isTheme) {
                findViewById<CircleImageView>(R.id.circle_img).loadUrlPlaceholder(
                    item.themeAvatarUrl(), R.drawable.user_head_default
                )
                findViewById<TextView>(R.id.text_name).text = item.themeName()
            } else {
                findViewById<CircleImageView>(R.id.circle_img).loadUrlPlaceholder(
                    item.avatarUrl(), R.drawable.user_head_default
                )
                findViewById<TextView>(R.id.text_name).text = item.name()
            }
        }

    init {
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        isNestedScrollingEnabled = true
        overScrollMode = View.OVER_SCROLL_NEVER
        addItemDecoration(itemDecoration)
        adapter = simpleAdapter
    }



    fun setDate(date: List<CircleMember>,isTheme:Boolean=false) {
        this.isTheme=isTheme
        this.date.clear()
        this.date.addAll(date)
        simpleAdapter.setData(date)
    }
}
