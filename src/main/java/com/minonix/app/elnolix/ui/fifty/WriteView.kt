/*
 * Captures finger strokes and paints them into an offscreen bitmap that onDraw copies to the
 * screen. On each move, the new raw point gets a width that shrinks as the finger speeds up.
 * Midpoints of consecutive raw points are joined by quadratic Bezier curves, with the raw point as
 * control. Each curve is sampled about once per pixel and each sample is stamped as a tilted oval.
 * The samples of each stroke are kept in pointLists; setPathColor replays them to recolor strokes,
 * and getPathList exports them as x,y pairs. Once maxStrokeNum strokes exist, writing stops and
 * onCallback receives the view size and those paths.
 */
package com.minonix.app.elnolix.ui.fifty

import androidx.annotation.WorkerThread
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import java.io.File
import java.io.FileOutputStream
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.pow

class WriteView : View {

    /**
     * paint, canvas and bitmap stay null until the first onSizeChanged, so every drawing step goes
     * through safe calls and does nothing before layout.
     */
    private var paint : Paint? = null
    private var canvas : Canvas? = null
    private var bitmap : Bitmap? = null
    /**
     * Raw touch points of the current stroke with their computed widths; only the last entry is
     * read, and the list is cleared on each down.
     */
    private val pointList = arrayListOf<Point2>()
    /**
     * One list per stroke of the curve samples that were drawn; its size is the stroke count
     * checked against maxStrokeNum, and its indices are the stroke indices used by setPathColor.
     */
    private val pointLists = arrayListOf<ArrayList<Point2>>()
    private var penColor: Int = 0xFF000000.toInt()
    private var penWidth: Float = 0F
    private var lastVelocity: Float = 0F
    /**
     * Event time in milliseconds of the previous down or move, used as the time step for
     * velocity().
     */
    private var lastTime: Long = 0
    private var isEnabledWrite = true
    var maxStrokeNum: Int = Int.MAX_VALUE

    /**
     * Runs on the main thread with the view width, height and getPathList() once the stroke limit
     * is reached.
     */
    var onCallback: ((Int, Int, ArrayList<ArrayList<FloatArray>>) -> Unit)? = null

    /**
     * Reused by drawPoint for every sample instead of allocating a new rect.
     */
    private val oval = RectF()
    /**
     * Start of the next curve: the down point at first, then the midpoint between the last two raw
     * points.
     */
    private var lastControl = Point2(0f, 0f)

    /**
     * Floor for the speed-based width and the width given to the up point; with a 1000 px wide
     * view penWidth is 90 and this is 18.
     */
    private fun getPenWidthMin(): Float {
        return penWidth*0.2f
    }

    /**
     * Only the two-argument constructor exists, the one used when the view is inflated from XML.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Only a real size change rebuilds the bitmap, because doing so drops every stroke.
        if (w == oldw && h == oldh) {
            return
        }
        // reset runs before the new paint and bitmap exist; on the first layout paint is still
        // null so only the lists are cleared.
        reset()
        penWidth = w*0.09f
        paint = Paint().also {
            it.color = penColor
            it.strokeWidth = penWidth
            // Ovals are filled, so each sample's oval size, not strokeWidth, sets the visible
            // thickness.
            it.style = Paint.Style.FILL
            it.strokeCap = Paint.Cap.ROUND
            it.strokeJoin = Paint.Join.ROUND
            it.alpha = 255
            it.isAntiAlias = true
            it.isFilterBitmap = true
            it.strokeMiter = 1f
        }
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        canvas = Canvas(bitmap!!).also {
            it.drawColor(Color.TRANSPARENT)
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {

        // Returns true even when disabled so the gesture is consumed and nothing beneath the view
        // reacts.
        if (!isEnabledWrite) return true
        // A new down at the limit turns writing off instead of starting a stroke, even if
        // setEnabledWrite(true) had turned it back on.
        if (event?.action == MotionEvent.ACTION_DOWN && pointLists.size >= maxStrokeNum) {
            isEnabledWrite = false
            return true
        }

        // A null event maps to (0,0) and matches no branch below, so it only causes a redraw.
        val point = Point2(event?.x ?: 0f, event?.y ?: 0f)
        val eventTime = event?.eventTime ?: 0L
        // The raw action is compared, so down and up events of extra fingers match no branch;
        // moves use the first pointer's coordinates.
        when(event?.action) {
            MotionEvent.ACTION_DOWN -> {
                // Keeps a scrolling parent from taking over the gesture while a stroke is drawn;
                // released again on up or cancel.
                parent.requestDisallowInterceptTouchEvent(true)
                onDown(point, eventTime)
            }
            MotionEvent.ACTION_MOVE -> {
                onMove(point, eventTime)
            }
            // Cancel ends the stroke like an up, so it still counts toward the limit.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                parent.requestDisallowInterceptTouchEvent(false)
                onUp(point, eventTime)
                // With maxStrokeNum 3, the third up disables writing and schedules the callback.
                if (pointLists.isNotEmpty() && pointLists.size >= maxStrokeNum) {
                    isEnabledWrite = false
                    // The thread only posts back to the UI thread, so getPathList and the callback
                    // run on the main thread after this event is handled.
                    Thread {
                        post {
                            onCallback?.invoke(width, height, getPathList())
                        }
                    }.start()
                }
            }
        }
        // All drawing already went into the bitmap; this just makes onDraw copy it again.
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // 비트맵 그리기
        bitmap?.let {
            canvas?.drawBitmap(it, 0f, 0f, paint)
        }
    }

    /**
     * 그림 초기화
     */
    fun reset() {
        pointList.clear()
        pointLists.clear()
        // CLEAR mode makes drawPaint set every pixel to transparent; the xfermode is removed right
        // after, or every later oval would erase instead of paint.
        paint?.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        paint?.let {
            canvas?.drawPaint(it)
        }
        paint?.xfermode = null
        invalidate()
        // Writing is turned back on because the stroke count is now zero.
        isEnabledWrite = true
    }

    /**
     * 쓰기 활성화
     * @param isEnabled
     */
    fun setEnabledWrite(isEnabled: Boolean) {
        // Only gates onTouchEvent; while the stroke count is still at maxStrokeNum, the next down
        // turns it off again.
        isEnabledWrite = isEnabled
    }

    /**
     * 지정된 경로를 색으로 칠한다.
     * @param strokes 경로 인덱스 리스트
     * @param color 색상
     */
    fun setPathColor(strokes: ArrayList<Int>, color: Int = 0xFFFF4081.toInt()) {
        // Rebuilds the bitmap from pointLists in two passes, unselected strokes first, so selected
        // strokes lie on top where they overlap. Indices count strokes from 0, and indices with no
        // stroke are ignored. Does nothing before layout.
        paint?.run {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            canvas?.drawPaint(this)
            xfermode = null
            // 기본 선 그리기
            this.color = penColor
            pointLists.forEachIndexed { index, points ->
                if (!strokes.contains(index)) {
                    points.forEach {
                        drawPoint(it)
                    }
                }
            }

            // 지정 색 선 그리기
            this.color = color
            pointLists.forEachIndexed { index, points ->
                if (strokes.contains(index)) {
                    points.forEach {
                        drawPoint(it)
                    }
                }
            }
            // 출력
            invalidate()
            // Restores penColor so strokes drawn later are not in the highlight color.
            this.color = penColor
        }

    }

    /**
     * 그림을 File에 저장한다.
     */
    private fun saveBitmap() {
        // The template ${1} is the literal 1, so every save targets image/1.png under the app's
        // files directory and replaces the previous file.
        val outputFile = File(context.filesDir, "/image/${1}.png")
        outputFile.parentFile?.mkdirs()

        Thread {
            saveBitmap(outputFile)
        }.start()
    }

    /**
     * 속도로 두께 조절하는 알고리즘
     */
    private fun strokeWidth(v: Float): Float {
        // v = 0 gives the full penWidth; with penWidth 90, v = 1 gives 45 and v = 9 gives 9, which
        // max raises to the 18 floor.
        val result = max(
            penWidth / (v + 1),
            getPenWidthMin()
        )
        return if (result.isNaN()) {
            penWidth
        } else {
            result
        }
    }

    /**
     * 속도 계산하는 알고리즘
     */
    private fun velocity(p1: Point2, p2: Point2, time: Long): Float {
        // Distance is in pixels and time in milliseconds.
        val distance = space(p1, p2)
        // A zero time step gives infinity, or NaN when the distance is also zero. Both are turned
        // into 0 below.
        var velocity: Float = (distance / time)
        // Blends 80% of the new speed with 20% of the previous, already divided, value, then
        // divides by 5; 100 px in 10 ms with lastVelocity 0 gives 10, then 8, then 1.6.
        velocity = (velocity * 0.8f) + (lastVelocity * 0.2f)
        velocity = (velocity / 5)
        if (!velocity.isFinite()) {
            velocity = 0f
        }
        lastVelocity = velocity
        return velocity
    }

    /**
     * 두 제어점을 계산한다.
     * @param p1 이전 포인트 1
     * @param p2 이전 포인트 2
     * @param p3 중심 포인트
     * @param p4 다음 포인트
     */
    private fun getControlPoints(p1: Point2, p2: Point2, p3: Point2, p4: Point2): Array<Point2> {
        val p1x = p1.getX()
        val p1y = p1.getY()
        val p1w = p1.getWidth()
        val p2x = p2.getX()
        val p2y = p2.getY()
        val p2w = p2.getWidth()
        val p3x = p3.getX()
        val p3y = p3.getY()
        val p3w = p3.getWidth()
        val p4x = p4.getX()
        val p4y = p4.getY()
        val p4w = p4.getWidth()

        // For the segment p2 to p3: take the midpoints of p1p2, p2p3 and p3p4, and on each line
        // between neighboring midpoints pick the point that splits it by the ratio of segment
        // lengths. That point is then moved onto p2 or p3 and pulled 80% toward mid2. Width is
        // treated as a third coordinate.
        val mid1x = ((p1x + p2x) / 2).toDouble()
        val mid1y = ((p1y + p2y) / 2).toDouble()
        val mid1w = ((p1w + p2w) / 2).toDouble()
        val mid2x = ((p2x + p3x) / 2).toDouble()
        val mid2y = ((p2y + p3y) / 2).toDouble()
        val mid2w = ((p2w + p3w) / 2).toDouble()
        val mid3x = ((p3x + p4x) / 2).toDouble()
        val mid3y = ((p3y + p4y) / 2).toDouble()
        val mid3w = ((p4w + p3w) / 2).toDouble()

        val e1 = hypot((p2x - p1x).toDouble(), (p2y - p1y).toDouble())
        val e2 = hypot((p3x - p2x).toDouble(), (p3y - p2y).toDouble())
        val e3 = hypot((p4x - p3x).toDouble(), (p4y - p3y).toDouble())

        // k1 is e1/(e1+e2); when the points coincide this is 0/0, and the NaN is turned into 0
        // below.
        val k1 = (if (!e1.isNaN()) {e1} else 0.0) / ((if (!e1.isNaN()) {e1} else 0.0) + (if (!e2.isNaN()) {e2} else 0.0))
        val k2 = (if (!e2.isNaN()) {e2} else 0.0) / ((if (!e3.isNaN()) {e3} else 0.0) + (if (!e2.isNaN()) {e2} else 0.0))

        val control1x = mid1x + (mid2x - mid1x) * (if (!k1.isNaN()) k1 else 0.0)
        val control1y = mid1y + (mid2y - mid1y) * (if (!k1.isNaN()) k1 else 0.0)
        val control1w = mid1w + (mid2w - mid1w) * (if (!k1.isNaN()) k1 else 0.0)

        val control2x = mid2x + (mid3x - mid2x) * (if (!k2.isNaN()) k2 else 0.0)
        val control2y = mid2y + (mid3y - mid2y) * (if (!k2.isNaN()) k2 else 0.0)
        val control2w = mid2w + (mid3w - mid2w) * (if (!k2.isNaN()) k2 else 0.0)

        val tension: Float = 0.8f

        // Reduces to p2 + tension*(mid2 - control1); p1=(0,0), p2=(10,0), p3=(20,0) gives mid1=5,
        // mid2=15, k1=0.5, control1=10 and x=14.
        val controlPoint1 = Point2((
                control1x + (mid2x - control1x) * tension + p2x - control1x
        ).toFloat(), (
                control1y + (mid2y - control1y) * tension + p2y - control1y
        ).toFloat(), (
                control1w + (mid2w - control1w) * tension + p2w - control1w
        ).toFloat())
        val controlPoint2 = Point2((
                control2x + (mid2x - control2x) * tension + p3x - control2x
        ).toFloat(), (
                control2y + (mid2y - control2y) * tension + p3y - control2y
        ).toFloat(), (
                control2w + (mid2w - control2w) * tension + p3w - control2w
        ).toFloat())
        return arrayOf(controlPoint1, controlPoint2)
    }

    /**
     * 점을 그린다
     * @param p Point
     */
    private fun drawPoint(p: Point2) {
        val x = p.getPointX()
        val y = p.getPointY()
        val width = p.getStrokeWidth()

        // The oval is half as wide as tall, so width 40 gives 20 by 40; tilted by 45 degrees it
        // acts like a slanted nib, and line thickness depends on direction.
        oval.set(
            x - (width / 4f),
            y - (width / 2f),
            x + (width / 4f),
            y + (width / 2f)
        )

        // Rotates the canvas about the point and rotates back right after, so the canvas matrix is
        // unchanged for the next sample.
        canvas?.rotate(-45f, x, y)
        paint?.let {
            canvas?.drawOval(oval, it)
        }
        canvas?.rotate(45f, x, y)
    }

    /**
     * 마우스 다운
     * @param point Point
     * @param time Long milli second
     */
    private fun onDown(point: Point2, time: Long) {
        // The down point gets the full pen width, an empty sample list is added so the stroke
        // counts at once, and velocity smoothing restarts.
        pointList.clear()
        point.setWidth( penWidth )
        pointList.add(point)
        pointLists.add(arrayListOf())

        lastControl = point
        lastTime = time
        lastVelocity = 0f
    }

    /**
     * 마우스 이동
     * @param point Point
     * @param time Long milli second
     */
    private fun onMove(point: Point2, time: Long) {
        // Ignores a move with no preceding down, such as one after reset during a gesture.
        if (pointList.isEmpty()) return

        val curr = pointList.last()
        val velocity = velocity(curr, point, time - lastTime)
        point.setWidth(strokeWidth(velocity))
        val startPoint = lastControl
        // Each curve runs from the previous midpoint, bends through the previous raw point and
        // ends at the new midpoint, so consecutive curves meet smoothly. With A(0,0), B(10,0),
        // C(20,10), the move to C draws (5,0) to (15,5) with control B.
        lastControl = getMidPoint(curr, point)
        val beziers = fillPoint(startPoint, curr, lastControl)
        pointLists.lastOrNull()?.addAll(beziers)
        pointList.add(point)
        lastTime = time
    }

    private fun onUp(point: Point2, time: Long) {
        if (pointList.isEmpty()) return
        // The up point gets the minimum width so the stroke tapers at its end.
        point.setWidth( getPenWidthMin() )

        // The control lies on the line from lastControl to the up point, so this last piece is
        // straight and ends at the finger position.
        val lastMidPoint = getMidPoint(lastControl, point)
        val beziers = fillPoint(lastControl, lastMidPoint, point)
        pointLists.lastOrNull()?.addAll(beziers)

        pointList.add(point)
    }

    private fun getMidPoint(p1: Point2, p2: Point2): Point2 {
        return Point2(
            getMid(p1.getPointX(), p2.getPointX()),
            getMid(p1.getPointY(), p2.getPointY()),
            getMid(p1.getStrokeWidth(), p2.getStrokeWidth())
        )
    }

    private fun fillPoint(startPoint: Point2, controlPoint: Point2, endPoint: Point2): ArrayList<Point2> {
        val beziers = arrayListOf<Point2>()
        val s = space(startPoint, endPoint)
        // The step 1/s gives about one sample per pixel of straight distance: s = 10 gives steps
        // of 0.1 and about 11 samples. If s is below 1, including 0, the first step already passes
        // 1, so only the start is drawn.
        val t: Double = 1.0 / s
        var splitSize: Double = 0.0
        while (splitSize <= 1.0) {
            beziers.add(getBezierPoint(splitSize, startPoint, controlPoint, endPoint))
            splitSize += t
        }

        // Samples are drawn at once and also returned for storing, so setPathColor can redraw them
        // later.
        beziers.forEach {
            drawPoint(it)
        }

        return beziers
    }

    /**
     * Position only; width plays no part in the distance.
     */
    private fun space(p1: Point2, p2: Point2): Float {
        // PY2-PY1^2+PX2-PX1^2の平方根
        return hypot(
            (p2.getPointX() - p1.getPointX()).toDouble(),
            (p2.getPointY() - p1.getPointY()).toDouble()
        ).toFloat()
    }

    private fun getMid(f: Float, f1: Float): Float {
        return (f + f1) / 2F
    }

    /**
     * Bernstein form: each value is weighted by t^i(1-t)^(n-1-i) times n-1 for inner indices and 1
     * for the ends, giving weights 1,1 and 1,2,1; t = 0.5 with 0, 10, 20 gives 0 + 5 + 5 = 10.
     */
    private fun bezier(t: Double, vararg points: Double): Double {
        var result: Double = 0.0
        for (index in points.indices) {
            result += points[index].toDouble() * (1..(points.size - 1)).let {
                if (it.first <= index && index < it.last) {
                    it.last
                } else {
                    1
                }
            } * t.pow(index) * (1 -t).pow(points.size - 1 - index)
        }
        return result
    }

    companion object {

    }

    /**
     * t 위치의 1차 베지어 점을 구한다.
     */
    private fun getBezierPoint(t: Double, p1: Point2, p2: Point2): Point2 {
        val x = bezier(t,
            p1.getPointX().toDouble(),
            p2.getPointX().toDouble()
        )
        val y = bezier(t,
            p1.getPointY().toDouble(),
            p2.getPointY().toDouble()
        )
        val width = bezier(t,
            p1.getStrokeWidth().toDouble(),
            p2.getStrokeWidth().toDouble()
        )
        return Point2(x.toFloat(), y.toFloat(), width.toFloat())
    }

    /**
     * t 위치의 2차 베지어 점을 구한다.
     */
    private fun getBezierPoint(t: Double, p1: Point2, control: Point2, p2: Point2): Point2 {
        // Each channel uses the same t, so the width blends from start through control to end just
        // as the position does.
        val x = bezier(t,
            p1.getPointX().toDouble(),
            control.getPointX().toDouble(),
            p2.getPointX().toDouble()
        )
        val y = bezier(t,
            p1.getPointY().toDouble(),
            control.getPointY().toDouble(),
            p2.getPointY().toDouble()
        )
        val width = bezier(t,
            p1.getStrokeWidth().toDouble(),
            control.getStrokeWidth().toDouble(),
            p2.getStrokeWidth().toDouble()
        )
        return Point2(x.toFloat(), y.toFloat(), width.toFloat())
    }


    @WorkerThread
    private fun saveBitmap(file: File) {
        // Does nothing before the first layout creates the bitmap.
        bitmap?.let {
            saveBitmap(it, file)
        }
    }

    /**
     * Bitmap 저장
     * @param bitmap 저장할 Bitmap
     * @param outputFile 생성된 File 객체
     */
    @WorkerThread
    private fun saveBitmap(bitmap: Bitmap, outputFile: File) {
        val fileOut = FileOutputStream(outputFile)
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOut)
        fileOut.flush()
        fileOut.close()
    }

    /**
     * Makes new lists of new [x, y] arrays from the drawn samples, dropping widths, so callers can
     * change the result without touching the view; outer indices match setPathColor's.
     */
    fun getPathList() : ArrayList<ArrayList<FloatArray>> {
        val result = arrayListOf<ArrayList<FloatArray>>()
        pointLists.forEachIndexed { index, list ->
            val pointList = list.map {
                floatArrayOf(it.getPointX(), it.getPointY())
            }
            result.add(arrayListOf<FloatArray>().also {
                it.addAll(pointList)
            })
        }

        return result
    }



    /**
     * Point Class
     * @param x
     * @param y
     * @param width
     */
    class Point2 (private var x: Float, private var y: Float, private var width: Float = 0f) {

        /**
         * getX and getPointX both return x, and getWidth and getStrokeWidth both return width;
         * getControlPoints uses the short forms, the drawing code the longer ones.
         */
        fun getX() : Float {
            return x
        }

        fun getY() : Float {
            return y
        }

        fun getWidth() : Float{
            return width
        }

        fun getStrokeWidth(): Float {
            return width
        }

        fun getPointX(): Float {
            return x
        }

        fun getPointY(): Float {
            return y
        }

        /**
         * Width is mutable because a touch point is created before its speed-based width is known;
         * onDown, onMove and onUp set it afterwards.
         */
        fun setWidth(w: Float) {
            width = w
        }

        fun setX(x: Float) {
            this.x = x
        }

        fun setY(y: Float) {
            this.y = y
        }

        override fun toString() : String {
            return "Point(x=$x, y=$y, width=$width)"
        }
    }

}
