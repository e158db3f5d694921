/*
 * A custom switch view that draws a rounded white track, a teal overlay whose alpha follows the
 * cursor, and a round shadowed cursor. onMeasure forces a fixed size, and onSizeChanged then calls
 * init to build the paints and rectangles, so the geometry only exists after layout. Touch events
 * drag the cursor through setCursorOffset. On release, a short press toggles and a longer one
 * snaps to the nearer side, then the animator eases the cursor to its end position. isCheck holds
 * the state, and the listener is told of it before each animation starts.
 */
package com.renvatec.sdk.pay.ui.address

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Checkable
import app.util.dimen.DensityConverter

/**
 * Switch-style checkbox whose cursor can be tapped or dragged between the off and on positions.
 */
class DragCheckBoxView(
  context: Context,
  attrs: AttributeSet? = null
) : View(context, attrs), Checkable {
  /**
   * Gap between the touch x and the cursor's left edge, so a drag keeps the cursor at the same
   * grip point under the finger.
   */
  private var startX: Float = 0F

  private val backgroundPaint0: Paint = Paint()
  private val backgroundPaint1: Paint = Paint()
  private val cursorPaint: Paint = Paint()

  /**
   * 背景与图标的间距
   */
  private val shadowSize: Float = DensityConverter.dp2px(context, 4).toFloat()
  private var rectRadius: Float = 0F
  private val backgroundRectF: RectF = RectF()

  /**
   * 光标
   */
  private val cursorRectF: RectF = RectF()
  private var cursorSize: Float = 0F

  /**
   * Range of the cursor's left edge, set in init; at density 1 (h=32, w=56, shadowSize=4,
   * cursorSize=24) it runs from 4 to 28.
   */
  private var cursorMinX: Float = 0F
  private var cursorMaxX: Float = 0F

  private val shadowColor: Int = 0x1F000000
  private val backgroundColor0 = 0xFFFFFFFF.toInt()
  private val backgroundColor1 = 0xFF31A8BE.toInt()
  private val cursorColor = backgroundColor0
  private var downTime: Long = 0
  private var tapTimeout = ViewConfiguration.getTapTimeout()

  private val animator = object : ValueAnimator() {
    init {
      duration = 150
      interpolator = AccelerateDecelerateInterpolator()
      addUpdateListener {
        setCursorOffset((it.animatedValue as Float))
        invalidate()
      }
    }
  }

  private var isCheck: Boolean = false

  var onCheckedChangeListener: ((DragCheckBoxView, Boolean) -> Unit)? = null

  private fun init(w: Float, h: Float) {
    // Track inset, for example 4 + 24 * 0.02 = 4.48 at density 1, so the cursor's shadow stays
    // visible around the track.
    val backgroundStrokeWidth = shadowSize + (h - shadowSize * 2) * 0.02F

    rectRadius = h / 2F
    cursorSize = h - shadowSize * 2

    backgroundPaint0.isAntiAlias = true
    backgroundPaint0.isDither = true
    backgroundPaint0.style = Paint.Style.FILL
    backgroundPaint0.strokeCap = Paint.Cap.ROUND
    backgroundPaint0.strokeWidth = h
    backgroundPaint0.color = backgroundColor0

    backgroundPaint1.isAntiAlias = true
    backgroundPaint1.isDither = true
    backgroundPaint1.style = Paint.Style.FILL
    backgroundPaint1.strokeCap = Paint.Cap.ROUND
    backgroundPaint1.strokeWidth = h
    backgroundPaint1.color = backgroundColor1
    backgroundPaint1.alpha = 0

    cursorPaint.isAntiAlias = true
    cursorPaint.isDither = true
    cursorPaint.style = Paint.Style.FILL
    cursorPaint.strokeCap = Paint.Cap.ROUND
    cursorPaint.strokeWidth = h
    cursorPaint.color = cursorColor
    cursorPaint.setShadowLayer(shadowSize, 0F, 0F, shadowColor)
    // Software rendering lets the shadow layer draw around the cursor's rounded rect.
    setLayerType(View.LAYER_TYPE_SOFTWARE, cursorPaint)

    backgroundRectF.left = backgroundStrokeWidth
    backgroundRectF.top = backgroundStrokeWidth
    backgroundRectF.right = w - backgroundStrokeWidth
    backgroundRectF.bottom = h - backgroundStrokeWidth

    cursorMinX = shadowSize
    cursorMaxX = w - shadowSize - cursorSize
    cursorRectF.left = shadowSize
    cursorRectF.top = shadowSize
    cursorRectF.right = cursorRectF.left + cursorSize
    cursorRectF.bottom = cursorRectF.top + cursorSize

  }

  /**
   * Only moves the rect and the overlay alpha; callers must invalidate to redraw.
   */
  private fun setCursorOffset(offsetX: Float) {
    cursorRectF.left = offsetX
    cursorRectF.right = cursorRectF.left + cursorSize

    // Fraction of the way from the off to the on position, used to fade in the checked background
    val fraction = (cursorRectF.left - cursorMinX) / (cursorMaxX - cursorMinX)

    // Example: left = 16 gives (16 - 4) / 24 = 0.5, so alpha is 127; 4 gives 0 and 28 gives 255.
    backgroundPaint1.alpha = (255 * fraction).toInt()

  }

  private fun startAnim() {
    // Cancelling first and starting from the current left edge lets a new target take over
    // mid-animation without a jump.
    animator.cancel()
    if (isCheck) {
      animator.setFloatValues(cursorRectF.left, cursorMaxX)
    } else {
      animator.setFloatValues(cursorRectF.left, cursorMinX)
    }
    animator.start()
  }

  override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
    when (event?.action) {
      MotionEvent.ACTION_DOWN -> {

        parent.requestDisallowInterceptTouchEvent(true)
        // Recorded on down so that move events translate the cursor by the finger's travel.
        startX = event.x - cursorRectF.left
        downTime = System.currentTimeMillis()
      }
      MotionEvent.ACTION_MOVE -> {
        val x = event.x
        val offset = x - startX
        // Clamps the cursor within [cursorMinX, cursorMaxX].
        if (offset < cursorMinX) {
          setCursorOffset(cursorMinX)
          // 及时更新 开始的值，防止回拉太慢。
          this.startX = x - this.cursorMinX
        } else if (offset > cursorMaxX) {
          setCursorOffset(cursorMaxX)
          this.startX = x - this.cursorMaxX
        } else {
          setCursorOffset(offset)
        }

        invalidate()
      }
      MotionEvent.ACTION_UP,
      MotionEvent.ACTION_CANCEL -> {
        // A short press toggles; a drag snaps to the nearer side
        isCheck = if (System.currentTimeMillis() - downTime < tapTimeout) {
          !isCheck
        } else {
          (cursorRectF.left - cursorMinX) / (cursorMaxX - cursorMinX) >= 0.5F
        }
        // Fires on every release, even when the resulting state equals the previous one.
        onCheckedChangeListener?.invoke(this, isCheck)
        startAnim()
        parent.requestDisallowInterceptTouchEvent(false)
      }
    }
    // Consuming every event keeps the whole gesture here, so onTouchEvent and click listeners are
    // never reached.
    return true
  }

  override fun isChecked(): Boolean {
    return isCheck
  }

  override fun toggle() {
    isChecked = !isCheck
  }

  /**
   * Posting the animation defers it to the message queue, which gives layout a chance to run init
   * first; before init, cursorMaxX is still 0.
   */
  override fun setChecked(checked: Boolean) {
    isCheck = checked
    onCheckedChangeListener?.invoke(this, isCheck)
    this.post {
      startAnim()
    }
  }

  /**
   * Drawing order matters: the white track, then the fading teal overlay over it, then the cursor
   * on top.
   */
  override fun onDraw(canvas: Canvas?) {
    super.onDraw(canvas)
    canvas?.drawRoundRect(
      backgroundRectF,
      rectRadius,
      rectRadius,
      backgroundPaint0
    )
    canvas?.drawRoundRect(
      backgroundRectF,
      rectRadius,
      rectRadius,
      backgroundPaint1
    )
    canvas?.drawRoundRect(
      cursorRectF,
      rectRadius,
      rectRadius,
      cursorPaint
    )
  }

  /**
   * Ignores the parent's specs and always requests 56 x 32 dp, so layout sizes cannot stretch the
   * switch.
   */
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val widthSize = DensityConverter.dp2px(context, 56)
    val heightSize = DensityConverter.dp2px(context, 32)

    val widthMode = View.MeasureSpec.EXACTLY
    val heightMode = View.MeasureSpec.EXACTLY

    val heightMeasureSpecF = View.MeasureSpec.makeMeasureSpec(heightSize, heightMode)
    val widthMeasureSpecF = View.MeasureSpec.makeMeasureSpec(widthSize, widthMode)
    super.onMeasure(widthMeasureSpecF, heightMeasureSpecF)
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    // Geometry depends on the final size, so it is rebuilt on every size change.
    init(width.toFloat(), height.toFloat())
  }

}
