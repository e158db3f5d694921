/*
 * Draws a circular progress gauge made of a full faint ring, a rounded arc and a centered bold
 * number followed by a smaller unit string. The arc sweeps progress/max of a full turn
 * counterclockwise from the top. onMeasure fits the drawing rectangle inside the view, inset by
 * half the stroke. onDraw paints the ring, then the arc, then the text, so the text sits on top.
 * setMax and setProgress store their values and invalidate to trigger a redraw.
 */
package com.zalnotra.ui.live;

import androidx.annotation.Nullable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.zalnotra.R;

import app.util.DensityUtils;

public class TKArcProgress extends View {

    private Context mContext;
    private float progress;
    private int max;
    private int strokeWidth;

    private Paint textPaint;
    private Paint unitPaint;
    private Paint backgroundPaint;
    private Paint progressPaint;

    private String timeUnit;
    /**
     * Canvas angles start at 3 o'clock and grow clockwise, so 270 places the start of the arc at
     * 12 o'clock.
     */
    private float startAngle = 270;

    /**
     * Reused bounds for both arcs, filled in onMeasure so that onDraw allocates nothing.
     */
    private RectF rectF = new RectF();

    public TKArcProgress(Context context) {
        this(context, null);
    }

    public TKArcProgress(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TKArcProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        // Stroke width in pixels; the same value insets rectF in onMeasure so the stroke stays
        // inside the view edges.
        strokeWidth = DensityUtils.dpToPx(mContext, 4);
        timeUnit = context.getString(R.string.live_time_unit);

        // 初始化画笔
        initPaint();
    }

    private void drawBackground(Canvas canvas) {
        canvas.drawArc(rectF, 0, 360, false, backgroundPaint);
    }

    private void drawProgress(Canvas canvas) {
        // Example: progress 15 with max 60 gives 15/60*360 = 90 degrees, and the negative sweep in
        // the next call draws it counterclockwise from the top.
        float currentAngle = progress / max * 360;
        //逆时针 -
        canvas.drawArc(rectF, startAngle, -currentAngle, false, progressPaint);
    }

    private void drawText(Canvas canvas) {
        // Fractional progress is truncated and values under 10 get a leading zero, so 7.9 is shown
        // as "07".
        String text = String.valueOf((int) progress);
        if (progress < 10) {
            text = "0" + text;
        }

        // Baseline that centers the text vertically: ascent is negative, so subtracting both
        // descent and ascent and halving puts the glyph box at mid-height.
        float dy = (getHeight() - textPaint.descent() - textPaint.ascent()) / 2;
        // Starting x that centers the number and the unit together as one run; the unit is then
        // drawn just after the number on the same baseline.
        float dx = (getWidth() - textPaint.measureText(text) - unitPaint.measureText(timeUnit)) / 2;
        canvas.drawText(text, dx, dy, textPaint);

        dx += textPaint.measureText(text);
        canvas.drawText(timeUnit, dx, dy, unitPaint);
    }

    private void initPaint() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DensityUtils.dpToPx(mContext, 18));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(Color.parseColor("#232325"));

        unitPaint = new Paint();
        unitPaint.setAntiAlias(true);
        unitPaint.setTextSize(DensityUtils.dpToPx(mContext, 8));
        unitPaint.setColor(Color.parseColor("#232325"));

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(Color.parseColor("#338690AE"));

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#FF2AC27E"));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        drawProgress(canvas);
        drawText(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Inset by half the stroke on every side because strokes are centered on the path; for
        // example an 8px stroke gives an oval from 4 to width-4, using integer division of
        // strokeWidth.
        rectF.set(strokeWidth / 2, strokeWidth / 2,
                MeasureSpec.getSize(widthMeasureSpec) - strokeWidth / 2,
                MeasureSpec.getSize(heightMeasureSpec) - strokeWidth / 2);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    //进度总值
    public void setMax(int max) {
        // Zero or negative values are ignored and the previous total is kept.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }
}
