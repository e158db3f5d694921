/*
 * Draws a row of rounded bars as a level meter: the first mPrecess bars in a lit color, the rest
 * in an unlit color. onMeasure derives the bar size and vertical placement from the measured size,
 * and onDraw paints every bar from those values. setIndex changes the lit count and redraws.
 */
package com.zalnotra.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DeviceTestingVolumeView extends View {
    /**
     * 上下边界
     */
    private int mTop,mBottom;
    /**
     * 柱子个数
     */
    private int mTotal = 20;
    /**
     * 进度
     */
    private int mPrecess = 1;
    /**
     * 间距
     */
    private int space = 6;
    /**
     * 柱子宽度
     */
    private int mRectWidth = 5;
    /**
     * 柱子长度
     */
    private int mRectHeight = 200;
    /**
     * 画笔
     */
    private Paint mPaint;
    /**
     * 矩形
     */
    private RectF rectF;

    private int color;

    /**
     * Bars are numbered from 1: bar i starts at (i-1) times bar width plus gap, so with 10 px bars
     * and 10 px gaps bar 1 starts at 0 and bar 2 at 20.
     */
    private int getLeft(int index) {
        return (index - 1) * (mRectWidth + space);
    }

    public DeviceTestingVolumeView(Context context) {
        super(context);
        init();
    }

    public DeviceTestingVolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DeviceTestingVolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);

        rectF = new RectF();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 1; i <= mTotal; i++) {
            drawRect(i, canvas);
        }
    }

    /**
     * 画柱子
     *
     * @param index  索引位置 第一个矩形从1开始
     * @param canvas
     */
    private void drawRect(int index, Canvas canvas) {
        // Bars numbered up to mPrecess take the lit color; with mPrecess 0 no bar is lit.
        color=  index<=mPrecess ? Color.parseColor("#2Ac27E") : Color.parseColor("#FFE0E4E8");

        mPaint.setColor(color);
        mPaint.setAntiAlias(true);

        rectF.left = getLeft(index);
        rectF.top = mTop;
        rectF.right = rectF.left + mRectWidth;
        rectF.bottom = mBottom;

        // The corner radius equals the bar width, so both ends are fully rounded.
        canvas.drawRoundRect(rectF, mRectWidth, mRectWidth, mPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width/40 makes gaps and bars the same size, e.g. for 400 px both are 10, bars are 50
        // tall and bar 20 ends at 390; in a 100 px tall view the bars run from 25 to 75.
        space = getMeasuredWidth() / 40;
        mRectWidth = space;
        mRectHeight = mRectWidth * 5;
        mTop = (getMeasuredHeight() - mRectHeight) / 2;
        mBottom = mTop + mRectHeight;
    }

    /**
     * @param precess 指定进度（点亮的柱子个数）    不能超过总个数
     */
    public void setIndex(int precess) {
        // No redraw when the count is unchanged.
        if(mPrecess==precess){
            return;
        }
        mPrecess = precess;
        invalidate();
    }
}
