/*
 * Feeds every event to a GestureDetector for taps, double taps and scrolls, while onTouchEvent
 * records the down point and ends gestures. The first scroll of a gesture fixes its axis and, for
 * vertical gestures, the half of the view where it began. Later callbacks therefore stay on one
 * axis. Scroll callbacks get totals from the down point with isActionUp false, and an up or cancel
 * sends one final total with isActionUp true.
 */
package common.lib.core.module.player.gesture

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * 播放器手势：单击、双击、上下滑动（左半边/右半边）、左右滑动。
 * Totals are measured from the ACTION_DOWN point.
 */
class GestureControl(
    context: Context,
    private val view: View,
    private val onClick: () -> Unit,
    private val onDoubleClick: () -> Unit,
    private val onVerticalScroll: (isLeft: Boolean, totalY: Float, isActionUp: Boolean) -> Unit,
    private val onHorizontalScroll: (totalX: Float, isActionUp: Boolean) -> Unit
) {
    private enum class Scroll { none, vertical, horizontal }

    private var scroll = Scroll.none
    private var isLeft = false
    private var downX = 0f
    private var downY = 0f

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // The detector reports later taps and scrolls only when onDown returns true.
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            onClick()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            onDoubleClick()
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            val totalX = e2.x - downX
            val totalY = e2.y - downY
            if (scroll == Scroll.none) {
                // Example: a down at (100,100) and a first scroll at (130,110) give 30 > 10, so
                // the gesture is horizontal. A tie counts as vertical.
                scroll = if (abs(totalX) > abs(totalY)) Scroll.horizontal else Scroll.vertical
                // Example: in a view 1080 px wide, a down at x 400 is left of 540, so isLeft is
                // true.
                isLeft = downX < view.width / 2f
            }
            if (scroll == Scroll.horizontal) {
                onHorizontalScroll(totalX, false)
            } else {
                onVerticalScroll(isLeft, totalY, false)
            }
            return true
        }
    })

    fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                // Resetting here lets the next onScroll choose the axis anew.
                scroll = Scroll.none
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                when (scroll) {
                    Scroll.horizontal -> onHorizontalScroll(event.x - downX, true)
                    Scroll.vertical -> onVerticalScroll(isLeft, event.y - downY, true)
                    // A tap or double tap never scrolled, so no end callback is sent.
                    Scroll.none -> {}
                }
                scroll = Scroll.none
            }
        }
        // The detector runs after the bookkeeping, so downX and downY are already set before
        // onScroll reads them.
        return detector.onTouchEvent(event)
    }
}
