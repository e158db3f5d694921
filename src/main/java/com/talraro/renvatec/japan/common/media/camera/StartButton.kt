/*
 * Record button that separates a tap from a long press. Touch down posts WaitRunnable after the
 * system long-press timeout and grows the circles. Lifting sooner reports onShortClick. A longer
 * hold starts recording and ProgressAnimator, and release or reaching maxTime stops it. The
 * animators set circleSizeScale and currentProgress, which onDraw turns into circle radii and an
 * arc.
 */
package com.talraro.renvatec.japan.common.media.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs
import kotlin.math.min

class StartButton : View {
    constructor(context: Context) : super(context) {
        circlePaint.isAntiAlias = true
        circlePaint.isDither = true
        progressPaint.isAntiAlias = true
        progressPaint.isDither = true
        progressPaint.style = Paint.Style.STROKE
        progressPaint.strokeCap = Paint.Cap.BUTT
        progressPaint.color = progressColor
        // Set before CircleAnimator, whose init reads it as its duration; maxTime is already set
        // by its initializer before this body runs.
        longPressTimeout = ViewConfiguration.getLongPressTimeout().toLong()
        waitRunnable = WaitRunnable(this)
        circleAnimator = CircleAnimator(this)
        progressAnimator = ProgressAnimator(this)
    }

    /**
     * Inflation constructor; keep its setup in step with the one above.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        circlePaint.isAntiAlias = true
        circlePaint.isDither = true
        progressPaint.isAntiAlias = true
        progressPaint.isDither = true
        progressPaint.style = Paint.Style.STROKE
        progressPaint.strokeCap = Paint.Cap.BUTT
        progressPaint.color = progressColor

        longPressTimeout = ViewConfiguration.getLongPressTimeout().toLong()
        waitRunnable = WaitRunnable(this)
        circleAnimator = CircleAnimator(this)
        progressAnimator = ProgressAnimator(this)
    }

    interface OnEventListener {
        /**
         * 开始录制
         */
        fun onRecordStart()

        /**
         * 结束录制
         */
        fun onRecordStop()

        /**
         * 短按
         */
        fun onShortClick()
    }

    /**
     * Ranges 0..1 and is set by CircleUpdateListener: the radii go from 0.7r and 0.5r at 0 to 1.0r
     * and 0.4r at 1.
     */
    internal var circleSizeScale = 0.0f
    /**
     * Ranges 0..1 and is set by ProgressUpdateListener; 0.25 draws a 90 degree arc.
     */
    internal var currentProgress = 0.0f
    var onEventListener: OnEventListener? = null
    private var startTime: Long = 0
    /**
     * Keeps start and stop to once per recording, even though progress end, cancel and release can
     * all call stopRecord.
     */
    private var isStartRecord: Boolean = false
    private val circleFrontColor = 0xFFFFFFFF.toInt()
    private val circleBackColor = 0xFFCCCCCC.toInt()
    private val progressColor = 0xFF1AAD19.toInt()
    private val circlePaint: Paint = Paint()
    private val progressPaint: Paint = Paint()
    private val progressRectF: RectF = RectF()
    /**
     * 是否支持长按录制
     * true：支持
     * false：不支持
     */
    var isLongPress = true
    /**
     * System long-press delay in ms: it is the length of the circle animation and the threshold
     * between tap and hold.
     */
    internal val longPressTimeout: Long
    /**
     * Longest recording in ms; ProgressAnimator runs this long and its end stops recording.
     */
    internal val maxTime: Long = 10000
    private val waitRunnable: Runnable
    private val circleAnimator: CircleAnimator
    internal val progressAnimator: ProgressAnimator

    /**
     * 绘制圆形
     */
    private fun drawCircle(canvas: Canvas, x: Float, y: Float, radius: Float, color: Int) {
        circlePaint.color = color
        canvas.drawCircle(x, y, radius, circlePaint)
    }

    /**
     * 触发开始录制
     */
    internal fun startRecord() {
        if (!isStartRecord) {
            isStartRecord = true
            onEventListener?.onRecordStart()
        }
    }

    /**
     * 停止动画
     */
    private fun stopAnim() {
        circleAnimator.end()
        circleAnimator.cancel()
        progressAnimator.end()
        progressAnimator.cancel()

        // Resetting both values makes the next frame draw the idle button with no arc.
        circleSizeScale = 0f
        currentProgress = 0f
        invalidate()
    }

    /**
     * 停止录制
     */
    internal fun stopRecord() {
        if (isStartRecord) {
            isStartRecord = false
            onEventListener?.onRecordStop()
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.let {
            // Uses the shorter side, so a 200x300 view gives radius 100 centred at (100, 150).
            val radius = min(width, height) / 2f
            val x = width / 2f
            val y = height / 2f
            // 绘制外圆
            drawCircle(
                it,
                x,
                y,
                0.3f * radius * circleSizeScale + 0.7f * radius,
                circleBackColor
            )
            // 绘制内圆
            drawCircle(
                it,
                x,
                y,
                -0.1f * radius * circleSizeScale + 0.5f * radius,
                circleFrontColor
            )
            // 绘制弧形
            val progressWidth = 0.06f * radius
            progressPaint.strokeWidth = progressWidth
            // The stroke is centred on the rect edge, so a half-width inset keeps it in bounds:
            // radius 100 gives width 6 and a 194-wide rect.
            progressRectF.top = y - radius + progressWidth / 2
            progressRectF.left = x - radius + progressWidth / 2
            progressRectF.right = progressRectF.left + 2 * radius - progressWidth
            progressRectF.bottom = progressRectF.top + 2 * radius - progressWidth
            // Starts at 12 o'clock and sweeps clockwise; useCenter false draws only the ring
            // segment.
            it.drawArc(
                progressRectF,
                -90f,
                360 * currentProgress,
                false,
                progressPaint
            )
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) {
            return super.onTouchEvent(event)
        }
        val action = event.action
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                startTime = System.currentTimeMillis()
                if (isLongPress) {
                    // Recording starts only if the finger stays down for the whole timeout.
                    postDelayed(waitRunnable, longPressTimeout)
                    circleAnimator.start()
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                removeCallbacks(waitRunnable)
                stopAnim()
                // A press shorter than the timeout is a tap: with a 400 ms timeout, releasing at
                // 300 ms calls onShortClick.
                if (abs(System.currentTimeMillis() - startTime) < longPressTimeout) {
                    onEventListener?.onShortClick()
                } else {
                    // Does nothing when no recording is running, for example when isLongPress is
                    // false or maxTime has already stopped it.
                    stopRecord()
                }
            }
        }
        // Consuming ACTION_DOWN keeps the later UP and CANCEL events coming to this view.
        return true
    }
}
