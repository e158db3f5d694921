/*
 * A fixed-height title bar built as a FrameLayout that stacks three children: a back button
 * aligned to the start, a centered one-line title and a one-pixel line at the bottom. Top padding
 * reserves room for the status bar. The constructor first builds the children, then reads the
 * TitleBarView styleable attributes and works out the status bar height. It then adds each child
 * and applies the attribute values through the same public setters that callers use later.
 * onMeasure forces the height to 48dp plus that status bar height. The back button finishes the
 * hosting Activity until setOnBackClickListener replaces its listener.
 */
package com.privelix.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import app.ui.util.display.DimenUtil
import app.util.dimen.DensityConverter
import com.privelix.R

class TitleBarView : FrameLayout {

    /**
     * 默认标题栏高度为48dp
     */
    private val titleBarHeight: Int = DensityConverter.dp2px(context, 48)
    /**
     * 状态栏高度
     */
    private val statusBarHeight: Int
    /**
     * 返回按钮
     */
    private val btn_back: ImageView
    /**
     * 承载标题的TextView
     */
    private val tv_title: TextView
    /**
     * 底线
     */
    private val bottomLine: View

    /**
     * The children must exist before the attribute values are applied, because setBackIcon,
     * setTitle, setTitleColor and setShowBottomLine write straight into them.
     */
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        // 系统返回按钮，点击关闭当前Activity
        btn_back = getImageButton(0, titleBarHeight, titleBarHeight, Gravity.START).apply {
            // This is the default back behaviour; setOnBackClickListener later replaces this
            // listener rather than adding to it.
            setOnClickListener(CloseActivityClickListener(context))
        }
        // 底线
        bottomLine = View(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                1,
                Gravity.BOTTOM
            )
            setBackgroundColor(0xFFEEEEEE.toInt())
        }
        // 标题
        val defaultTextColor = 0xFF333333.toInt()
        tv_title = TextView(context).apply {
            // 标题字体大小(单位：sp)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            // 设置标题默认字体为加粗
            if (!isInEditMode) {
                setTypeface(Typeface.SANS_SERIF, Typeface.BOLD)
            }
            setTextColor(defaultTextColor)
            includeFontPadding = false
            gravity = Gravity.CENTER_VERTICAL
            setLines(1)
            ellipsize = TextUtils.TruncateAt.END
            // Start and end margins of one bar height keep the title clear of the square back
            // button on both sides, for example 48dp each, so a long title ellipsizes before it
            // overlaps the button.
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER).apply {
                marginStart = titleBarHeight
                marginEnd = titleBarHeight
            }
        }
        var showBottomLine = true
        var isShowStatusBar = true
        // This icon is used unless the backIcon attribute overrides it.
        var backIconResId = R.drawable.icon_back
        var titleText: String? = ""
        var titleTextColor = defaultTextColor
        // 读取自定义属性
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBarView)
        typedArray.run {
            backIconResId = getResourceId(R.styleable.TitleBarView_backIcon, backIconResId)
            // A missing title attribute becomes an empty string, which matches how setTitle
            // handles null.
            titleText = getString(R.styleable.TitleBarView_title) ?: "" // 标题
            titleTextColor = getColor(R.styleable.TitleBarView_titleColor, defaultTextColor)
            isShowStatusBar = getBoolean(R.styleable.TitleBarView_showStatusBar, true)
            showBottomLine = getBoolean(R.styleable.TitleBarView_showBottomLine, true)
            // recycle must come after every read, because the TypedArray cannot be read once it is
            // recycled.
            recycle()
        }
        // The height is zero in layout preview or when showStatusBar is false, so the padding and
        // the measured height then cover only the 48dp bar.
        statusBarHeight = if (isInEditMode || !isShowStatusBar) 0 else DimenUtil.getStatusBarHeight(context)
        // 设置paddingTop为状态栏高度
        setPadding(0, statusBarHeight, 0, 0)
        // 添加返回按钮并设置图标
        addView(btn_back)
        setBackIcon(backIconResId)
        // 添加标题并设置文字、颜色
        addView(tv_title)
        setTitle(titleText)
        setTitleColor(titleTextColor)
        // 添加底线
        addView(bottomLine)
        setShowBottomLine(showBottomLine)
    }

    /**
     * 获取标题栏ImageButton按钮
     *  @param imgRes 按钮图标ID
     *  @param gravity 按钮位置
     */
    fun getImageButton(
        imgRes: Int, widthPx: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
        heightPx: Int = ViewGroup.LayoutParams.MATCH_PARENT, gravity: Int
    ) = ImageView(context).apply {
        setImageResource(imgRes)
        layoutParams = FrameLayout.LayoutParams(widthPx, heightPx, gravity)
        scaleType = ImageView.ScaleType.CENTER
        // A minimum size of one bar height keeps the button a square touch target even when
        // WRAP_CONTENT is passed for its size.
        minimumHeight = titleBarHeight
        minimumWidth = titleBarHeight
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's height constraint is ignored and the bar is always exactly titleBarHeight
        // plus statusBarHeight. For example, 48dp plus a 24dp status bar gives 72dp. The width
        // still follows the parent's spec.
        super.onMeasure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(titleBarHeight + statusBarHeight, MeasureSpec.EXACTLY)
        )
    }

    /**
     * 设置返回按钮图标
     * @param resId 图标ID
     */
    fun setBackIcon(resId: Int) = btn_back.setImageResource(resId)

    /**
     * 设置返回按钮图标
     * @param bitmap 图标
     */
    fun setBackIcon(bitmap: Bitmap) = btn_back.setImageBitmap(bitmap)

    /**
     * 设置返回按钮点击处理事件
     * @param onBackClick 返回按钮点击回调
     */
    fun setOnBackClickListener(onBackClick: (() -> Unit)?) = btn_back.setOnClickListener(BackCallbackClickListener(onBackClick))

    /**
     * 设置标题文字
     * @param title 标题文字
     */
    fun setTitle(title: String?) {
        // Null becomes an empty title, which clears any previous text.
        tv_title.text = title ?: ""
    }

    /**
     * 设置标题文字
     * @param resId 标题ID
     */
    fun setTitle(@StringRes resId: Int) = tv_title.setText(resId)

    /**
     * 设置标题文字颜色
     * @param color 文字颜色
     */
    fun setTitleColor(color: Int) = tv_title.setTextColor(color)

    /**
     * 是否显示底部直线
     */
    fun setShowBottomLine(isShow: Boolean) {
        // INVISIBLE rather than GONE, so the line still takes part in layout while it is hidden.
        bottomLine.visibility = if(isShow) View.VISIBLE else View.INVISIBLE
    }


}
