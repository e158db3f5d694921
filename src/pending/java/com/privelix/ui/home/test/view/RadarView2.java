/*
 * Draws a five-axis radar chart: spokes with end dots, three concentric rings with a thick outer
 * border, a title per axis, and the scores as a filled polygon with an outline. onSizeChanged
 * records the view size that onDraw turns into the radius, and setmData stores capped scores and
 * titles, requesting one redraw once the entry at index size - 1 is written. Axis 0 points
 * straight up, and the others follow clockwise every 72°.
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

public class RadarView2 extends View {

    public int FILL_COLOR = 0xffd9ecf2;
    public int POINT_COLOR = 0xff1aa6b7;

    public int FILL_COLOR2= 0xff1aa6b7;
    public int POINT_COLOR2 = 0xff384776;





    public Paint fillpaint;
    public Paint circlepaint;
    public Paint circlepaint_dot;

    public Paint textpaint;
    public int margin = 150; // 距离

    public int borderCount = 5; //边数
    public int circleCount = 3;//分数下标
    public int titleTxSize = 36;//标题字体大小

    public int titleTxColor = 0xff666666;//标题字体默认颜色

    public double angle; //弧度
    public int maxRadius; // 最大半径

    public int pointSize = 12;//原点大小

    /**
     * Entry i of mTitles and mData belongs to axis i, so both need borderCount entries.
     */
    public String[] mTitles = {"口语", "语法","综合","听力","词汇"};
    public int[] mData  = {4,5,2,4,6};
    public int[] mData2 = {10,8,8,10};
    public int maxValue = 100;

    public int width; // 视图的宽
    public int height; // 视图的高
    public Path path; // 数据区域路径


    public Path path2; // r内部得路径


    public Path path3;


    public RadarView2(Context context) {
        this(context, null);
    }

    public RadarView2(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarView2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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

        // A full turn split five ways gives 2π/5, that is 72° between neighbouring axes.
        angle = Math.PI * 2 / borderCount;//角度大小
    }

    @Override
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // Resetting first keeps each draw from appending to the polygons built by the last one.
        path.reset();
        path2.reset();


         // Example: a 600×800 view with margin 150 gives (600 - 150) / 2 = 225, putting the rings
         // at 75, 150 and 225.
         maxRadius = (Math.min(width, height) - margin) / 2;
        //将画布移动中心


        int center_x = width/2;
        int center_y = height/2;
        // With the origin at the centre, every point is an offset from the chart's middle, and
        // negative y points up.
        canvas.translate(center_x,center_y);
        circlepaint.setStyle(Paint.Style.STROKE);

        //画边线
        for (int i = 0; i < borderCount; i++) {
            circlepaint.setStrokeWidth(3);
            circlepaint.setColor(0xffd9ecf2);
            // 360 / 5 is exactly 72, so after each turn the upward spoke to (0, -maxRadius) lies
            // on the next axis; the five turns add up to 360° and leave the labels and data
            // unrotated.
            canvas.rotate(360 / borderCount);
            canvas.drawLine(0, 0, 0, -maxRadius, circlepaint);
            canvas.drawCircle(0, -maxRadius, pointSize, circlepaint_dot);
            //画环
            for (int j = 1; j <= circleCount; j++) {
                // With circleCount 3, the ring with j equal to 3 is the outermost, drawn 15 px
                // thick as a border; centred rings are not moved by the rotation.
                if (j == 3) {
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
            int x = (int) (maxRadius * Math.sin(angle * i));
            // Axis i sits at angle·i clockwise from up: sin gives x, and cos, negated, gives y.
            int y = -(int) (maxRadius * Math.cos(angle * i));

            Log.d("radar","x="+ x +": y="+y);
            // 绘制5条边上的文字描述
            if (i == 0){
                // Per-axis pixel nudges keep titles off the spokes: the top title is shifted left
                // and up above its dot, the right-hand ones go right, the left-hand ones are
                // pulled 75–85 px left, and the lower ones drop below their vertex.
                canvas.drawText(mTitles[i], x - 30, y - 20, textpaint);
            }
            if (i == 1){
                canvas.drawText(mTitles[i], x + 20, y + 10, textpaint);
            }
            if (i == 2){
                canvas.drawText(mTitles[i], x + 20, y + 30, textpaint);
            }
            if (i == 3){
                canvas.drawText(mTitles[i], x - 75, y + 40, textpaint);
            }
            if (i == 4){
                canvas.drawText(mTitles[i], x - 85, y + 10, textpaint);
            }
        }

        canvas.drawPath(path2, textpaint);

        //画内容
        circlepaint.setStrokeWidth(8);
        circlepaint.setStyle(Paint.Style.FILL);

        for (int i = 0; i < mData.length; i++) {
            // Scales a score to pixels; with maxRadius 225, a score of 5 on axis 1 gives 11.25, so
            // x = (int)(11.25·sin 72°) = 10 and y = -(int)(11.25·cos 72°) = -3.
            double radius = 1.0f * mData[i] / maxValue * maxRadius;

            int x = (int) (radius * Math.sin(angle * i));
            int y = -(int) (radius * Math.cos(angle * i));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            // After the last vertex the path goes back to vertex 0, at angle 0, before closing.
            if (i == mData.length - 1) {
                radius = 1.0f * mData[0] / maxValue * maxRadius;
                x = (int) (radius * Math.sin(angle * 0));
                y = -(int) (radius * Math.cos(angle * 0));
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
        // The same vertices again, built into path2 to be stroked 8 px wide over the fill.
        for (int i = 0; i < mData.length; i++) {
            double radius = 1.0f * mData[i] / maxValue * maxRadius;

            int x= (int) (radius * Math.sin(angle * i));
            int y = -(int) (radius * Math.cos(angle * i));
            if (i == 0) {
                path2.moveTo(x, y);
            } else {
                path2.lineTo(x, y);
            }
            if (i == mData.length - 1) {
                radius = 1.0f * mData[0] / maxValue * maxRadius;
                x = (int) (radius * Math.sin(angle * 0));
                y = -(int) (radius * Math.cos(angle * 0));
                path2.lineTo(x, y);
            }
        }
        path2.close();
        // FILL_COLOR2 replaces the POINT_COLOR set above, so the outline is drawn in it.
        fillpaint.setColor(FILL_COLOR2);
        canvas.drawPath(path2, fillpaint);




    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
    }

    //px转dip

    public int px2dip(Context context, float px) {

        float scale = context.getResources().getDisplayMetrics().density;

        // Adding 0.5 before truncating rounds to nearest: 90 px at density 3 gives 30.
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
        // Scores of 100 or more are capped at 100; number must index both arrays, or the store
        // throws.
        if (data>=100){
            mData[number] = 100;
        }else {
            mData[number] = data;
        }
        mTitles[number] = title;
        // Only the write to index size - 1 redraws, so entries set from 0 upward cost one redraw.
        if (number == size-1) invalidate();
        Log.d("radar","setmData"+data);
    }


}
