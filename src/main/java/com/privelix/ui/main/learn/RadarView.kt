/*
 * Draws a radar chart as a custom view, with one axis per item starting at the top and going
 * clockwise. setData stores the items and requests a redraw. onDraw then works out the center, the
 * angle between axes and a radius that leaves room for labels, and passes them to drawText,
 * drawLine and drawOverlay in that order. The paints are shared fields: drawLine and drawOverlay
 * change pathEffect, color and style while drawing, so each sets what it needs before use.
 */
package com.privelix.ui.main.learn

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

import app.util.dimen.dp2px
import app.util.dimen.sp2px
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

class RadarView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val textPaint = Paint().apply {
        color = 0xFF797979.toInt()
        isAntiAlias = true
        textSize = context.sp2px(12).toFloat()
    }

    private val linePaint = Paint().apply {
        color = 0xFFE5E7EC.toInt()
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeWidth = context.dp2px(1).toFloat()
    }

    private val overlayLinePaint = Paint().apply {
        color = 0xFF1AA6B7.toInt()
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeWidth = context.dp2px(2).toFloat()
    }

    private val dotPaint = Paint().apply {
        color = 0xFFF56A79.toInt()
        isAntiAlias = true
        setShadowLayer(context.dp2px(4).toFloat(), 0f, 0f, 0xFFF56A79.toInt())
    }

    /**
     * Diameter of a value dot; drawCircle uses half of it as the radius.
     */
    private val dotSize = context.dp2px(6)
    private val textSpace = context.sp2px(8)

    /**
     * List order decides the axes: item i sits at angle i * angle, clockwise from the top.
     */
    private val data = arrayListOf<RadarItem>()

    private val layerCount = 5

    private fun drawLine(
        canvas: Canvas,
        centerX: Float,
        centerY: Float,
        maxRadius: Float,
        angle: Double
    ) {
        // Concentric polygons, one per layer
        linePaint.pathEffect = null
        for (i in 1..layerCount) {
            // Rings are spaced evenly: with maxRadius 100 they are drawn at radius 20, 40, 60, 80
            // and 100.
            val radius = i * 1f / layerCount * maxRadius
            Path().apply {
                for (j in data.indices) {
                    // Taking x from sin and subtracting cos from y puts angle 0 straight up and
                    // turns clockwise, since screen y grows downward; with 4 items, j = 1 gives
                    // (centerX + radius, centerY), the right-hand vertex.
                    val x = (centerX + radius * sin(j * angle)).toFloat()
                    val y = (centerY - radius * cos(j * angle)).toFloat()
                    if (j == 0) {
                        moveTo(x, y)
                    } else {
                        lineTo(x, y)
                    }
                }
                close()
            }.also {
                canvas.drawPath(it, linePaint)
            }
        }

        // Dashed axes from the center to each vertex
        linePaint.pathEffect = DashPathEffect(
            floatArrayOf(
                context.dp2px(4).toFloat(),
                context.dp2px(4).toFloat()
            ), 0f
        )
        for (i in data.indices) {
            canvas.drawLine(
                centerX,
                centerY,
                (centerX + maxRadius * sin(i * angle)).toFloat(),
                (centerY - maxRadius * cos(i * angle)).toFloat(),
                linePaint
            )
        }
    }

    private fun drawOverlay(
        canvas: Canvas,
        centerX: Float,
        centerY: Float,
        maxRadius: Float,
        angle: Double
    ) {
        Path().apply {
            for ((index, item) in data.withIndex()) {
                // value is already clamped to 0..1 by RadarItem, so 0.5 with maxRadius 100 puts
                // the vertex 50 px from the center.
                val radius = item.value * maxRadius
                val x = (centerX + radius * sin(index * angle)).toFloat()
                val y = (centerY - radius * cos(index * angle)).toFloat()

                if (index == 0) {
                    moveTo(x, y)
                } else {
                    lineTo(x, y)
                }
            }
            close()
        }.also {
            // The shape is filled first and then stroked, so the outline lies over the fill; the
            // stroke color and style are set last, and the next fill sets its own again.
            overlayLinePaint.color = 0xFFF1FBFE.toInt()
            overlayLinePaint.style = Paint.Style.FILL
            canvas.drawPath(it, overlayLinePaint)

            overlayLinePaint.color = 0xFF1AA6B7.toInt()
            overlayLinePaint.style = Paint.Style.STROKE
            canvas.drawPath(it, overlayLinePaint)
        }

        // Dots come after the path so they sit on top of the outline.
        for ((index, item) in data.withIndex()) {
            val radius = item.value * maxRadius
            canvas.drawCircle(
                (centerX + radius * sin(index * angle)).toFloat(),
                (centerY - radius * cos(index * angle)).toFloat(),
                dotSize / 2f,
                dotPaint
            )
        }
    }

    private fun drawText(
        canvas: Canvas,
        centerX: Float,
        centerY: Float,
        maxRadius: Float,
        angle: Double
    ) {
        for ((index, item) in data.withIndex()) {
            var x = (centerX + maxRadius * sin(index * angle)).toFloat()
            var y = (centerY - maxRadius * cos(index * angle)).toFloat()

            // measureText returns only the label's width, which is used for horizontal placement.
            val bounds = textPaint.measureText(item.name)
            val h = textPaint.fontMetrics.descent - textPaint.fontMetrics.ascent

            // Place the label outside its vertex, by the vertex's direction (clockwise from the top)
            when (Math.toDegrees(index * angle).toInt()) {
                // The angle is truncated to whole degrees, and the exact 0/90/180/270 branches
                // come before the ranges, so they win at the shared ends; with 3 items the angles
                // are 0, 120 and 240, and 120 falls into 90..180.
                0 -> {
                    x -= bounds / 2
                    // y is the text baseline, so subtracting descent lifts the whole label to
                    // textSpace above the vertex.
                    y -= textSpace + textPaint.fontMetrics.descent
                }
                90 -> {
                    x += textSpace
                    // The baseline is set to y + h/2 - descent, which centers the label vertically
                    // on the vertex.
                    y += -textPaint.fontMetrics.descent + h / 2
                }
                180 -> {
                    x -= bounds / 2
                    // ascent is negative, so subtracting it moves the top of the label to
                    // textSpace below the vertex.
                    y += textSpace - textPaint.fontMetrics.ascent
                }
                270 -> {
                    x -= bounds + textSpace
                    y += -textPaint.fontMetrics.descent + h / 2
                }
                in 0..90 -> {
                    x += textSpace
                    y += -textPaint.fontMetrics.descent + h / 2
                }
                in 90..180 -> {
                    x += textSpace
                    y += textSpace - textPaint.fontMetrics.ascent
                }
                in 180..270 -> {
                    x -= bounds + textSpace
                    y += textSpace - textPaint.fontMetrics.ascent
                }
                in 270..360 -> {
                    x -= bounds + textSpace
                    y += -textPaint.fontMetrics.descent + h / 2
                }
            }

            canvas.drawText(item.name, x, y, textPaint)
        }
    }

    override fun onDraw(canvas: Canvas) {
        // With no items nothing is drawn, which also keeps data.size from being zero in the angle
        // division.
        if (data.isEmpty()) return

        val width = width
        val height = height

        if (width <= 0 || height <= 0) {
            return
        }

        val centerX = (width / 2).toFloat()
        val centerY = (height / 2).toFloat()

        val textMaxWidth = arrayListOf<Float>().also { list ->
            for (item in data) {
                list += textPaint.measureText(item.name)
            }
        }.max() ?: 0f

        val textHeight = textPaint.fontMetrics.descent - textPaint.fontMetrics.ascent

        // The widest label and the gap are kept free on each side: width 400, widest label 60 and
        // textSpace 16 give 200 - 60 - 16 = 124; the smaller of this and the height result becomes
        // maxRadius.
        val maxWidth = centerX - textMaxWidth - textSpace
        val maxHeight = centerY - textHeight - textSpace
        val maxRadius = min(maxWidth, maxHeight)
        // Angle between neighbouring axes, for example PI / 3 (60 degrees) for 6 items.
        val angle = Math.PI * 2 / data.size

        drawText(canvas, centerX, centerY, maxRadius, angle)
        drawLine(canvas, centerX, centerY, maxRadius, angle)
        // When every value is 0 the overlay is skipped, so no shape or dots collapse onto the
        // center.
        if (data.any { it.value != 0f }){
            drawOverlay(canvas, centerX, centerY, maxRadius, angle)
        }
    }

    /**
     * The items are copied into the view's own list and replace any earlier ones.
     */
    fun setData(list: List<RadarItem>) {
        data.clear()
        data += list
        invalidate()
    }

    class RadarItem(
        val name: String,
        value: Float
    ) {
        /**
         * Values outside 0..1 are clamped: 1.4 becomes 1 and -0.2 becomes 0.
         */
        val value = value.coerceIn(0f, 1f)
    }
}
