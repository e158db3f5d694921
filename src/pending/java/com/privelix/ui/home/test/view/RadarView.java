/*
 * Draws a four-axis radar chart: spokes with end dots, concentric rings, a title per axis, then
 * the scores as a filled polygon with a thick outline. onSizeChanged stores the view size that
 * onDraw turns into the chart radius, and setmData fills the score and title arrays that onDraw
 * reads, requesting a redraw once the entry at index size - 1 is set. The axes lie on the
 * diagonals, at 45°, 135°, 225° and 315° clockwise from straight up.
 */
package com.privelix.ui.home.test.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

public class RadarView extends View {

    /**
     * FILL_COLOR fills the score polygon and FILL_COLOR2 colours its outline.
     */
    public int FILL_COLOR = 0xffd9ecf2;
    public int POINT_COLOR = 0xff1aa6b7;

    public int FILL_COLOR2= 0xff1aa6b7;
    public int POINT_COLOR2 = 0xff384776;





    public Paint fillpaint;
    public Paint circlepaint;
    public Paint circlepaint_dot;

    public Paint textpaint;
    public int margin = 20; // 距离

    public int borderCount = 4; //边数
    public int circleCount = 4;//分数下标
    public int titleTxSize = 36;//标题字体大小

    public int titleTxColor = 0xff666666;//标题字体默认颜色

    public double angle; //弧度
    public int maxRadius; // 最大半径

    public int pointSize = 12;//原点大小

    /**
     * Entry i of mTitles and mData belongs to axis i, so both need borderCount entries.
     */
    public String[] mTitles = {"语法", "词汇","口语","听力"};
    public int[] mData  = {0,0,0,0};
    public int[] mData2 = {10,8,8,10};
    /**
     * Score that reaches the outer ring; setmData caps stored scores at 100, matching this
     * default.
     */
    public int maxValue = 100;

    public int width; // 视图的宽
    public int height; // 视图的高
    public Path path; // 数据区域路径


    public Path path2; // r内部得路径


    public Path path3;


    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        circlepaint = new Paint();
        circlepaint.setStyle(Paint.Style.STROKE);
        circlepaint.setColor(0xffd9ecf2);
        circlepaint.setAntiAlias(true);
        circlepaint.setStrokeWidth(3);

        circlepaint_dot = new Paint();
        circlepaint_dot.setStyle(Paint.Style.FILL);
        circlepaint_dot.setColor(0xffd9ecf2);
        circlepaint_dot.setAntiAlias(true);
        circlepaint_dot.setStrokeWidth(3);

        path = new Path();

        textpaint = new Paint();
        textpaint.setStyle(Paint.Style.FILL);
        textpaint.setAntiAlias(true);


        path2 = new Path();

        fillpaint = new Paint();
        fillpaint.setStyle(Paint.Style.FILL);
        fillpaint.setAntiAlias(true);

        path3 = new Path();

        // Half a turn per side gives π/4, so the odd multiples angle·(2i+1) used below land on the
        // four diagonals.
        angle = Math.PI / borderCount;//角度大小
    }

    @Override
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);


         // Example: a 600×800 view with margin 20 gives (600 - 20) / 2 = 290, putting the rings at
         // 72, 145, 217 and 290.
         maxRadius = (Math.min(width, height) - margin) / 2;
        //将画布移动中心


        int center_x = width/2;
        int center_y = height/2;
        // With the origin at the centre, every point below is an offset from the chart's middle,
        // and negative y points up.
        canvas.translate(center_x,center_y);
        circlepaint.setStyle(Paint.Style.STROKE);

        //画边线
        for (int i = 0; i < borderCount; i++) {
            circlepaint.setStrokeWidth(3);
            circlepaint.setColor(0xffd9ecf2);
            // Each pass turns the canvas 90° further, so the fixed diagonal point (r·cos45°,
            // -r·cos45°) sweeps through all four axes; the four turns add up to 360°, leaving the
            // labels and data in the unrotated frame.
            canvas.rotate(360 / borderCount);
            canvas.drawLine(0, 0, (float) (maxRadius * Math.cos(angle)), (float) (-maxRadius * Math.cos(angle)), circlepaint);
            canvas.drawCircle((float) (maxRadius * Math.cos(angle)), (float) (-maxRadius * Math.cos(angle)), pointSize, circlepaint_dot);
            //画环
            for (int j = 1; j <= circleCount; j++) {
                // While circleCount is 4, the ring with j equal to 4 is the outermost, drawn 15 px
                // thick as a border; the rings are centred on the origin, so the rotation does not
                // move them.
                if (j == 4) {
                    circlepaint.setStrokeWidth(15);
                    canvas.drawCircle(0, 0, (int) (j * 1.0f / circleCount * maxRadius), circlepaint);
                } else {
                    circlepaint.setStrokeWidth(3);
                    canvas.drawCircle(0, 0, (int) (j * 1.0f / circleCount * maxRadius), circlepaint);
                }

            }
        }
        //画字
        textpaint.setTextSize(titleTxSize);
        textpaint.setColor(titleTxColor);


        for (int i = 0; i < borderCount; i++) {
            //计算每条边相对园心的X,Y坐标
            int x = (int) (maxRadius * Math.sin(angle * i + angle * (i + 1)));
            // angle·i + angle·(i+1) equals (2i+1)·π/4, the same diagonal each data vertex uses,
            // measured clockwise from up.
            int y = -(int) (maxRadius * Math.cos(angle * i + angle * (i + 1)));

            Log.d("radar","x="+ x +": y="+y);
            // 绘制每条边上的文字描述
            if (i == 0){
                // Fixed pixel nudges move each title off its vertex: right for axes 0 and 1, 95 px
                // left for axes 2 and 3, and 40 px down for the lower pair.
                canvas.drawText(mTitles[i], x + 20, y, textpaint);
            }
            if (i == 1){
                canvas.drawText(mTitles[i], x + 20, y + 40, textpaint);
            }
            if (i == 2){
                canvas.drawText(mTitles[i], x - 95, y + 40, textpaint);
            }
            if (i == 3){
                canvas.drawText(mTitles[i], x - 95, y, textpaint);
            }
        }

        // Both paths are rebuilt on every draw; without the reset each frame would append another
        // polygon.
        path.reset();
        path2.reset();
        canvas.drawPath(path2, textpaint);

        //画内容
        circlepaint.setStrokeWidth(8);
        circlepaint.setStyle(Paint.Style.FILL);

        for (int i = 0; i < mData.length; i++) {
            // Float division scales the score to pixels; with maxRadius 290, a score of 50 gives
            // 145.
            double radius = 1.0f * mData[i] / maxValue * maxRadius;

            int x = (int) (radius * Math.sin(angle * i + angle * (i + 1)));
            int y = -(int) (radius * Math.cos(angle * i + angle * (i + 1)));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            // After the last vertex the path returns to vertex 0, which sits at angle·1 just as it
            // does for i = 0.
            if (i == mData.length - 1) {
                radius = 1.0f * mData[0] / maxValue * maxRadius;
                x = (int) (radius * Math.sin(angle));
                y = -(int) (radius * Math.cos(angle));
                path.lineTo(x, y);
            }
        }
        path.close();
        circlepaint.setColor(FILL_COLOR);
        canvas.drawPath(path, circlepaint);
        //画数据边线
        fillpaint.setColor(POINT_COLOR);
        fillpaint.setStrokeWidth(8);
        fillpaint.setStyle(Paint.Style.STROKE);
        // Builds the same polygon again into path2, to be stroked 8 px wide over the fill.
        for (int i = 0; i < mData.length; i++) {
            double radius = 1.0f * mData[i] / maxValue * maxRadius;

            int x= (int) (radius * Math.sin(angle * i + angle * (i + 1)));
            int y = -(int) (radius * Math.cos(angle * i + angle * (i + 1)));
            if (i == 0) {
                path2.moveTo(x, y);
            } else {
                path2.lineTo(x, y);
            }
            if (i == mData.length - 1) {
                radius = 1.0f * mData[0] / maxValue * maxRadius;
                x = (int) (radius * Math.sin(angle));
                y = -(int) (radius * Math.cos(angle));
                path2.lineTo(x, y);
            }
        }
        path2.close();
        // The outline is drawn in FILL_COLOR2, which takes the place of POINT_COLOR set above.
        fillpaint.setColor(FILL_COLOR2);
        canvas.drawPath(path2, fillpaint);




    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // onDraw reads the view size only from these two fields.
        this.width = w;
        this.height = h;
    }

    //px转dip

    public int px2dip(Context context, float px) {

        float scale = context.getResources().getDisplayMetrics().density;

        // Adding 0.5 before the int cast rounds to nearest: 90 px at density 3 gives 30.
        return (int) (px / scale + 0.5f);

    }

    public int getTitleTxColor() {
        return titleTxColor;
    }

    public void setTitleTxColor(int titleTxColor) {
        this.titleTxColor = titleTxColor;
    }
    public int getTitleTxSize() {
        return titleTxSize;
    }

    public void setTitleTxSize(int titleTxSize) {
        this.titleTxSize = titleTxSize;
    }

    public void setmData(int number,int data,String title,int size) {
        // Scores of 100 or more are stored as 100; number must index both arrays, or the store
        // throws.
        if (data>=100){
            mData[number] = 100;
        }else {
            mData[number] = data;
        }
        mTitles[number] = title;
        // A redraw happens only when the entry at index size - 1 is written, so filling entries
        // from 0 upward costs one redraw.
        if (number == size-1) invalidate();
        Log.d("radar","setmData"+data);
    }


}
