/*
 * Builds a fixed-height title bar in code: a back button at the start, a single-line centered
 * title and a bottom divider, all added to this FrameLayout in init. XML attributes choose the
 * back icon, title, title color, status-bar padding and divider visibility. The status-bar height
 * is used both as top padding and in onMeasure, so the children sit below the status bar inside a
 * bar of exactly that extra height. The back button finishes the host Activity until
 * setOnBackClickListener replaces that behavior.
 */
package com.renvatec.sdk.common.view

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StringRes

import com.renvatec.sdk.common.R

import base.ui.app.core.util.DisplayUtil

/**
 *   @desc :Title
 */
class TitleBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private val btn_back: ImageView
    private val titleBarHeight: Int
    /**
     * Zero in edit mode or when paddingStatusBar is false; otherwise it is both the top padding
     * and part of the forced height.
     */
    private val statusBarHeight: Int

    private val bottomLine: View
    private val tv_title: TextView
    /**
     * Each button is at least titleBarHeight wide and tall, so the tap area is never smaller than
     * the bar.
     */
    fun getImageButton(
        resId: Int,
        width: Int = LayoutParams.WRAP_CONTENT,
        height: Int = LayoutParams.MATCH_PARENT,
        gravity: Int
    ): ImageView {
        val button = ImageView(context)
        button.setImageResource(resId)
        val params = LayoutParams(width, height, gravity)
        button.layoutParams = params
        button.scaleType = ImageView.ScaleType.CENTER
        button.minimumHeight = titleBarHeight
        button.minimumWidth = titleBarHeight
        return button
    }

    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int
    ) {
        // The parent's height spec is ignored; for example, 48dp at density 2 (96px) plus a 48px
        // status bar always measures exactly 144px.
        super.onMeasure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(
                titleBarHeight + statusBarHeight,
                MeasureSpec.EXACTLY
            )
        )
    }

    init {
        // This must be assigned before getImageButton runs, because that method reads it for the
        // minimum size.
        titleBarHeight = DisplayUtil.dp2Px(context, 48)
        btn_back =
            getImageButton(0, titleBarHeight, titleBarHeight, Gravity.START)
        btn_back.setOnClickListener {
            // Nothing happens unless the context itself is an Activity instance.
            if (context is Activity) {
                (context as Activity).finish()
            }
        }
        bottomLine = View(context)
        bottomLine.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM)
        bottomLine.setBackgroundColor(0xFFDDDDDD.toInt())
        tv_title = TextView(context)
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        val titleColorDefault = 0xFF333333.toInt()
        tv_title.setTextColor(titleColorDefault)
        tv_title.includeFontPadding = false
        tv_title.gravity = Gravity.CENTER_VERTICAL
        tv_title.setLines(1)
        tv_title.ellipsize = TextUtils.TruncateAt.END
        // Margins equal to the bar height keep the title clear of the back button on both sides,
        // so it stays centered; long text is cut with an ellipsis.
        tv_title.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER).apply {
            marginStart = titleBarHeight
            marginEnd = titleBarHeight
        }

        //判断是否加padding状态栏
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.TitleBarView)
        var backIcon = typedArray.getResourceId(
            R.styleable.TitleBarView_backIcon,
            R.drawable.hx_sdk_common_btn_back_dark
        )
        val title = typedArray.getString(R.styleable.TitleBarView_title) ?: ""
        val titleColor = typedArray.getColor(R.styleable.TitleBarView_titleColor, titleColorDefault)
        val isPaddingStatusBar = typedArray.getBoolean(R.styleable.TitleBarView_paddingStatusBar, true)
        val showBottomLine = typedArray.getBoolean(R.styleable.TitleBarView_showBottomLine, true)
        typedArray.recycle()
        // Edit mode skips DisplayUtil so the layout preview can render.
        statusBarHeight = if (isInEditMode) 0 else if (isPaddingStatusBar) DisplayUtil.getStatusBarHeight(context) else 0
        setPadding(0, statusBarHeight, 0, 0)
        this.addView(btn_back)
        setBackIcon(backIcon)
        addView(tv_title)
        setTitle(title)
        setTitleColor(titleColor)
        addView(bottomLine)
        setShowBottomLine(showBottomLine)
    }

    @JvmOverloads
    fun setBackIcon(resId: Int) {
        btn_back.setImageResource(resId)
    }

    fun setBackIcon(bitmap: Bitmap) {
        btn_back.setImageBitmap(bitmap)
    }

    fun setOnBackClickListener(onClickListener: (()->Unit)?) {
        // This replaces the default finish behavior; passing null leaves a back button that does
        // nothing.
        btn_back.setOnClickListener { onClickListener?.invoke() }
    }

    fun setShowBottomLine(isShow: Boolean) {
        bottomLine.visibility = if (isShow) VISIBLE else INVISIBLE
    }

    fun setTitle(title: String?) {
        // A null title shows as empty text.
        tv_title.text = title ?: ""
    }

    fun setTitle(@StringRes resId: Int) {
        tv_title.setText(resId)
    }

    fun setTitleColor(color: Int) {
        tv_title.setTextColor(color)
    }

}
