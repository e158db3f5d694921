/*
 * Draws a ring counter: a full track circle, a progress arc on top of it, and the text done/total
 * centred inside. setData stores both numbers and calls invalidate, and onDraw reads them on the
 * next draw pass.
 */
package com.minonix.app.ui.main.learn

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Ring showing done out of total, with "done/total" in the middle.
 */
class CircleProgress @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var done = 0
    private var total = 0
    private val density = resources.displayMetrics.density
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 4 * density
        color = 0xFFEEEEEE.toInt()
    }
    private val progressPaint = Paint(trackPaint).apply { color = 0xFF1AA6B7.toInt() }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFF333333.toInt()
        textAlign = Paint.Align.CENTER
        textSize = 12 * density
    }
    private val rect = RectF()

    fun setData(done: Int, total: Int) {
        this.done = done
        this.total = total
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Insetting by half the stroke width keeps the stroked ring inside the view bounds.
        val inset = trackPaint.strokeWidth / 2
        rect.set(inset, inset, width - inset, height - inset)
        canvas.drawArc(rect, 0f, 360f, false, trackPaint)
        if (total > 0) {
            // The arc starts at -90 degrees (the top) and sweeps clockwise. done is clamped to
            // 0..total, so 3 of 12 sweeps 90 degrees and 15 of 12 sweeps a full circle; total 0
            // skips the arc and the division.
            canvas.drawArc(rect, -90f, 360f * done.coerceIn(0, total) / total, false, progressPaint)
        }
        // Moving the baseline by half of descent plus ascent centres the text vertically.
        canvas.drawText("$done/$total", width / 2f, height / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
    }
}
