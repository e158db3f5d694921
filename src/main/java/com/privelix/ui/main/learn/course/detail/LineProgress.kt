/*
 * Draws a horizontal progress bar and animates its fill toward each new value: setProgress clamps
 * and stores the target, then the animator moves currentProgress toward it and redraws on every
 * frame.
 */
package com.privelix.ui.main.learn.course.detail

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import app.util.dimen.dp2px as dp

class LineProgress(context: Context?, attrs: AttributeSet? = null): View(context, attrs) {

    private val paint = Paint().apply {
        isAntiAlias = true
    }
    private val animator = ValueAnimator().apply {
        duration = 400
        interpolator = AccelerateDecelerateInterpolator()
        addUpdateListener {
            currentProgress = it.animatedValue as Float
            invalidate()
        }
    }

    private fun anim() {
        // Cancelling first lets the new run start from the value now drawn, so the fill never
        // jumps back.
        if (animator.isRunning) {
            animator.cancel()
        }
        animator.setFloatValues(currentProgress, progress)
        animator.start()
    }

    //实际进度
    private var progress = 0f
    //当前进度
    private var currentProgress = 0f

    override fun onDraw(canvas: Canvas) {
        val stroke = context.dp(3) / 2f
        val w = width
        val h = height.toFloat()

        paint.color = Color.WHITE
        canvas.drawRoundRect(0f, 0f, w.toFloat(), h, h / 2f, h / 2f, paint)
        paint.color = 0xFFFF9B51.toInt()
        // The fill is inset by half of 3dp inside the white track. With width 200, inset 4 and
        // progress 0.5, its right edge is at 98.
        canvas.drawRoundRect(stroke, stroke, (w.toFloat() - stroke) * currentProgress, h - stroke, h / 2f - stroke, h / 2f - stroke, paint)
    }

    fun setProgress(progress: Float) {
        if (this.progress != progress) {
            this.progress = progress.coerceIn(0f, 1f)
            anim()
        }
    }

}
