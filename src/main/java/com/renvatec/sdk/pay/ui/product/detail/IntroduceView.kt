/*
 * Every setData call clears the view and adds one full-width ImageView per entry. adjustViewBounds
 * lets each height follow the image's aspect ratio.
 */
package com.renvatec.sdk.pay.ui.product.detail

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide

/**
 * 介绍图片：按顺序纵向铺满宽度显示（地址或本地文件）
 */
class IntroduceView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    init {
        orientation = VERTICAL
    }

    fun setData(list: List<Any>) {
        removeAllViews()
        list.forEach {
            val image = ImageView(context).apply { adjustViewBounds = true }
            addView(image, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            // Glide requests are tied to this view, and each entry is passed to load unchanged.
            Glide.with(this).load(it).into(image)
        }
    }
}
