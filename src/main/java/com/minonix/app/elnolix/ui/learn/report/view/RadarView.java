/*
 * Draws a four-axis radar chart centred in the view: square rings, four axis titles, and a filled
 * polygon of the data values with a dot on each vertex. onSizeChanged caches the size that onDraw
 * needs to derive the outer radius. setmData replaces the values, which are scaled against
 * maxValue. The origin is moved to the centre and y grows downward, so index 0 points right, 1
 * down, 2 left and 3 up.
 */
package com.minonix.app.elnolix.ui.learn.report.view;

import androidx.annotation.Nullable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class RadarView extends View {

    private int FILL_COLOR = 0x4FFF5C62;
    private int POINT_COLOR = 0xFFFF5C62;
    private int FILL_COLOR2 = 0x4F384776;
    private int POINT_COLOR2 = 0xFF384776;

    private int width, height;

    private int margin = 150;

    //边数
    private int borderCount = 4;
    //分段个数
    private int circleCount = 4;

    private int titleTxSize = 28;
    private int titleTxColor = 0xFF666666;

    //线笔
    private Paint paint2;
    private Path path2;
    //点笔
    private Paint paint;
    private Path path;

    //点的大小
    private int pointSize = 8;

    private int maxRadius;
    //角度
    private double angle;
    //标题
    private String[] mTitles = {"语法", "综合", "听力", "词汇"};
    //数据
    private int[] mData = {1, 1, 1, 1};
    private int[] mData2 = {10, 8, 8, 10};
    /**
     * A value of maxValue reaches the outer ring and 5 sits halfway; values are not clamped, so
     * anything above 10 lands outside the web.
     */
    private int maxValue = 10;

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        paint.setAntiAlias(true);
        path = new Path();
        paint2 = new Paint();
        paint2.setStyle(Paint.Style.FILL);
        paint2.setColor(Color.GRAY);
        paint2.setAntiAlias(true);
        path2 = new Path();
        angle = Math.PI * 2 / borderCount;
    }

    public int getTitleTxColor() {
        return titleTxColor;
    }

    public int getTitleTxSize() {
        return titleTxSize;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The margin leaves room for the titles; a 600 by 800 view gives (600 - 150) / 2 = 225.
        maxRadius = (int) ((Math.min(width, height) - margin) / 2);

        canvas.translate(width / 2, height / 2);
        //划线
        for (int i = 0; i < borderCount; i++) {
            // Integer division gives 90 degrees per pass, and four passes total 360, so titles and
            // data afterwards use an unrotated canvas with absolute angles.
            canvas.rotate(360 / borderCount);
            canvas.drawLine(0, 0, maxRadius, 0, paint2);
            for(int j = 1; j <= circleCount; j++){
                // With maxRadius 225 the rings sit at 56, 112, 168 and 225 after the int cast.
                // Each segment joins a ring's point on this axis to the same ring one angle
                // further on, so four passes close each ring into a square.
                int radius = (int) (j * 1.0f/circleCount * maxRadius);
                float x = (float) (radius * Math.cos(angle));
                float y = (float) (radius * Math.sin(angle));
                canvas.drawLine(radius,0,x,y,paint2);
            }
        }

        paint2.setTextSize(titleTxSize);
        paint2.setColor(titleTxColor);
        //划标题
        for (int i = 0; i < borderCount; i++) {
            int x = (int) (maxRadius * Math.cos(angle * i));
            int y = (int) (maxRadius * Math.sin(angle * i));
            // Fixed offsets put each title outside its axis end: right of index 0, below 1, left
            // of 2 and above 3.
            if(i==0) canvas.drawText(mTitles[i],x + 20,y + 10, paint2);
            if(i==1) canvas.drawText(mTitles[i],x - 28,y + 35, paint2);
            if(i==2) canvas.drawText(mTitles[i],x - 65,y + 10, paint2);
            if(i==3) canvas.drawText(mTitles[i],x - 28,y - 15, paint2);

        }

        canvas.drawPath(path2,paint2);

        //画数值
        for (int i = 0; i <  mData.length; i++) {
            float radius2 = (mData[i]) * 1.0f / maxValue * maxRadius;
            int x2 = (int) (radius2 * Math.cos(angle * i));
            int y2 = (int) (radius2 * Math.sin(angle * i));
            paint.setColor(POINT_COLOR);
            if(i == 0){
                // The path is rebuilt on every draw; the fill style closes the last edge back to
                // the first vertex.
                path.reset();
                path.moveTo(x2,y2);
            }else{
                path.lineTo(x2,y2);
            }
            canvas.drawCircle(x2, y2, pointSize, paint);
        }
        paint.setColor(FILL_COLOR);
        canvas.drawPath(path, paint);

    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        // Both stay zero until the first layout, which would make maxRadius negative.
        height = h;
    }

    public int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest; at density 2.0, 301 px gives 150.5 +
        // 0.5, which is 151.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 设置刻度与标题的颜色
     */
    public void setTitleTxColor(int titleTxColor) {
        this.titleTxColor = titleTxColor;
    }

    /**
     * 设置标题的大小
     */
    public void setTitleTxSize(int titleTxSize) {
        this.titleTxSize = titleTxSize;
    }

    /**
     * Stored in place by index; the view is not invalidated here, so the values appear on the next
     * draw.
     */
    public void setmData(int yufaAccuracy,int readAccuracy,int listenerAccuracy,int wordAccuracy) {
        this.mData[0] = yufaAccuracy;
        this.mData[1] = readAccuracy;
        this.mData[2] = listenerAccuracy;
        this.mData[3] = wordAccuracy;
    }
}
