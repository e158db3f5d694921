/*
 * A swipe-to-reveal row in which child 0 is the back menu and child 1 is the foreground. A
 * horizontal drag slides the foreground left, up to the back view's width, and the back view stays
 * attached to its right edge. dispatchTouchEvent spots the drag and cancels the children's
 * gesture. While the finger moves, it sets the offsets directly, and on release it snaps the row
 * open or closed with an animated translate. Opening a row inside a RecyclerView first closes
 * every other SwipeMenuView child, and isOpen plus the single valueAnimator are the state shared
 * by open, close and switch.
 */
package com.minonix.app.elnolix.ui.fifty.download

import android.annotation.SuppressLint
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

class SwipeMenuView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {
    private var startX: Float = 0.toFloat()
    private var startY: Float = 0.toFloat()
    private var isDrag: Boolean = false
    private var scaledTouchSlop: Int = 0
    private var isOpen: Boolean = false
    private var startXOffset: Float = 0.toFloat()
    /**
     * The children are fetched lazily on first use, so both must exist by then.
     */
    private val backView by lazy { getChildAt(0) }
    private val foreView by lazy { getChildAt(1) }

    init {
        val configuration = ViewConfiguration.get(context)
        scaledTouchSlop = configuration.scaledTouchSlop
        // Posted so that widths are measured, which parks the back view just past the foreground's
        // right edge.
        this.post { translate(0f) }
    }

    /**
     * 打开侧滑
     */
    private fun openMenu() {
        val parent = parent
        if (parent is RecyclerView) {
            closeOthers(parent, this)
        }
        val foreTX = foreView.translationX
        // Animates to minus the back width, so a 120px back view ends with foreTX at -120.
        translate(foreTX, -backView.width.toFloat())
        isOpen = true
    }

    /**
     * 平移前景和背景视图
     */
    private fun translate(x: Float) {
        foreView.translationX = x
        // With a foreground 400 wide and x at -120, the back view sits at 280, flush with the
        // foreground.
        backView.translationX = foreView.width + x
    }

    /**
     * 关闭侧滑
     */
    fun closeMenu() {
        translate(foreView.translationX, 0f)
        isOpen = false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {

        when (event?.action) {

            MotionEvent.ACTION_DOWN -> {
                this.startX = event.x
                this.startY = event.y
                startXOffset = foreView.translationX
                isDrag = false
            }

            MotionEvent.ACTION_MOVE -> {

                // 水平方向和垂直方向的滑动比较
                if (abs(event.y - startY) < scaledTouchSlop && abs(event.x - startX) > scaledTouchSlop) {
                    if (!isDrag && abs(event.x - startX) > abs(event.y - startY)) {
                        isDrag = true
                        // Sending ACTION_CANCEL to the children keeps a pressed child from also
                        // registering a click.
                        val cancel = MotionEvent.obtain(event)
                        cancel.action = MotionEvent.ACTION_CANCEL
                        super.dispatchTouchEvent(cancel)
                        cancel.recycle()
                    }
                }

                if (isDrag) {
                    // Keeps the RecyclerView from taking over the gesture as a scroll.
                    parent.requestDisallowInterceptTouchEvent(true)
                    var offset = event.x - startX + startXOffset

                    // 只允许向左滑动, 最多滑出背景视图的宽度
                    offset = if (offset < 0) {
                        // With a back width of 120, a start offset of 0 and a finger moved -150,
                        // the offset clamps to -120, while rightward motion gives 0.
                        if (offset < -backView.width) -backView.width.toFloat() else offset
                    } else {
                        0f
                    }
                    translate(offset)
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (isDrag) {
                    parent.requestDisallowInterceptTouchEvent(false)

                    // 已打开时需滑过80%, 未打开时滑过20%即打开
                    if (abs(foreView.translationX) > backView.width * if (isOpen) 0.8f else 0.2f) {
                        openMenu()
                    } else {
                        closeMenu()
                    }
                }
            }
        }

        // Once dragging, the children receive no more events from this gesture.
        if (isDrag) {
            return true
        }

        return super.dispatchTouchEvent(event)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return super.onInterceptTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Consuming every event keeps the MOVE events of the gesture flowing to this view.
        return true
    }

    fun switchMenu() {
        if (isOpen) {
            closeMenu()
        } else {
            openMenu()
        }
    }

    private var valueAnimator: ValueAnimator? = null

    /**
     * 从 startX 动画平移到 destX
     */
    private fun translate(startX: Float, destX: Float) {

        if (startX == destX) {
            return
        }

        // when valueAnimator is valid and running
        if (valueAnimator?.isRunning == true) {
            return
        }

        val offsetXPX = destX - startX
        valueAnimator = ValueAnimator.ofFloat(0F, 1F)
        valueAnimator?.duration = 200
        valueAnimator?.interpolator = DecelerateInterpolator()
        valueAnimator?.addUpdateListener {
            val animatedValue = it.animatedValue as Float
            // The fraction runs from 0 to 1 over 200ms, decelerating, so the offset goes linearly
            // from startX to destX in that fraction.
            val offset = startX + offsetXPX * animatedValue
            translate(offset)
        }
        valueAnimator?.start()
    }

    companion object {
        /**
         * When ignore is null, every SwipeMenuView row is closed.
         */
        fun closeOthers(recyclerView: RecyclerView, ignore: SwipeMenuView? = null) {
            for (i in 0 until recyclerView.childCount) {
                val view = recyclerView.getChildAt(i)

                if (view == ignore) {
                    continue
                }

                if (view is SwipeMenuView) {
                    view.closeMenu()
                }
            }
        }
    }
}
