/*
 * Draws a four-axis radar chart: diagonal spokes with end dots, four rings, a title by each spoke,
 * and a filled score polygon with a stroked outline drawn over it. Scores in mData are fractions
 * of maxValue (100) of the outer radius. They start at zero, so the polygon collapses to the
 * centre until setmData() is called. setmData() clamps each score and redraws only after the last
 * index, so callers fill indexes 0 to Size-1 in order. onSizeChanged() supplies the size used for
 * the radius.
 */
package com.minonix.app.ui.main.home.test.view;

import androidx.annotation.Nullable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class RadarView extends View{
    private int maxRadius;
    private int width;
    private int height;
    private Paint circlepaint;
    private Paint circlepaint_dot;  //填充原点
    private Path path;
    private Paint textpaint; //文字画笔
    private Path path2;
    private Paint fillpaint;  //填充区域画笔
    private Path path3;

    private int FILL_COLOR=0xffd9ecf2;
    private int POINT_COLOR=0xff1aa6b7;

    private int FILL_COLOR2=0xff1aa6b7;
    private int POINT_COLOR2=0xff384776;

    private int margin=20;
    private int borderCount=4;
    private int circleCount=4;
    private int titleTxSize= 36;
    private int titleTxColor= 0xff666666;
    /**
     * Half the spoke spacing, π/4 (45 degrees). Titles and vertices sit at odd multiples of it:
     * 45, 135, 225 and 315 degrees clockwise from the top.
     */
    private double angle ;//角度
    private int pointSize=12;  //原点的大小
    //显示的文字信息
    private String[] mTitles=new String[]{"语法", "词汇", "口语","听力"};
    //各个维度分值
    private int[] mData=new int[]{0, 0, 0, 0};
    private int[] mData2=new int[]{10, 8, 8, 10};
    private int maxValue=100;
    public int getTitleTxColor() {
        return titleTxColor;
    }
    public int getTitleTxSize() {
        return titleTxSize;
    }
    public int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
    public void setTitleTxColor(int titleTxColor) {
        this.titleTxColor = titleTxColor;
    }
    public void setTitleTxSize(int titleTxSize) {
        this.titleTxSize = titleTxSize;
    }
    /**
     * Values of 100 or more become 100. i must be 0 to 3 for these four-element arrays.
     */
    public void setmData(int i,int Data,String tilit,int Size){
        if(Data>=100){
            mData[i]=100;
        }else{
            mData[i]=Data;
        }
        mTitles[i]=tilit;
        if(i==Size-1){
            invalidate();
        }
    }
    public RadarView(Context context) {
        this(context, null);
    }
    public RadarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public RadarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        circlepaint=new Paint();
        circlepaint.setStyle(Paint.Style.STROKE);
        circlepaint.setColor(0xffd9ecf2);
        circlepaint.setAntiAlias(true);
        circlepaint.setStrokeWidth(3);

        circlepaint_dot=new Paint();
        circlepaint_dot.setStyle(Paint.Style.FILL);
        circlepaint_dot.setColor(0xffd9ecf2);
        circlepaint_dot.setAntiAlias(true);
        circlepaint_dot.setStrokeWidth(3);


        path=new Path();

        textpaint=new Paint();
        textpaint.setStyle(Paint.Style.FILL);
        textpaint.setAntiAlias(true);

        path2=new Path();

        fillpaint=new Paint();
        fillpaint.setStyle(Paint.Style.FILL);
        fillpaint.setAntiAlias(true);
        path3=new Path();

        //计算旋转角度
        angle=Math.PI/borderCount;
    }
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width=w;
        height=h;
    }
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both paths are fields reused each frame, so they are emptied first. Otherwise every
        // redraw would add to the old polygon.
        path.reset();
        path2.reset();
        // Example: a 400 x 400 view with margin 20 gives 190 px.
        maxRadius=(Math.min(width,height)-margin)/2;

        //平移到中心点-正中位置
        canvas.translate( width / 2,  height / 2);
        //绘制外围多边形，确定中心
        circlepaint.setStyle(Paint.Style.STROKE);

        for (int i=0;i<borderCount;i++){
            circlepaint.setStrokeWidth(3);
            circlepaint.setColor(0xffd9ecf2);
            // Four cumulative 90-degree turns make a full circle, so the canvas is unrotated again
            // for the title and score code.
            canvas.rotate(360/borderCount);

            //绘制线
            canvas.drawLine(  0, 0,(float)(maxRadius*Math.cos(angle)),(float)(-maxRadius*Math.cos(angle)),circlepaint);
            //绘制点
            canvas.drawCircle((float)(maxRadius*Math.cos(angle)),(float)(-maxRadius*Math.cos(angle)),pointSize,circlepaint_dot);

            //绘制圆环
            for (int j=1;j<=circleCount;j++){
                //计算半经
                int circle_R=(int)(j*1.0f/circleCount*maxRadius);
                // Rings sit at j/4 of the radius, and the outermost one gets a 15 px stroke.
                if(j ==4){
                    circlepaint.setStrokeWidth(15);
                    //绘制圆
                    canvas.drawCircle(0, 0,circle_R,circlepaint);
                }else{
                    circlepaint.setStrokeWidth(3);
                    //绘制圆
                    canvas.drawCircle(0, 0,circle_R,circlepaint);
                }
            }
        }
        //绘制文字
        textpaint.setTextSize(titleTxSize);
        textpaint.setColor(0xffff414d);
        for (int i2=0;i2<borderCount;i2++) {
            double r = maxRadius;
            //计算文字对应的坐标
            int pointX = (int) (r * Math.sin(angle * (i2+1)+angle*i2));
            int pointY = -(int) (r * Math.cos(angle * (i2+1)+angle*i2));
            if (i2 == 0) {
                canvas.drawText(mTitles[i2], pointX+20, pointY, textpaint);
            }
            if (i2 == 1) {
                canvas.drawText(mTitles[i2], pointX+20, pointY+40, textpaint);
            }
            if (i2 == 2) {
                canvas.drawText(mTitles[i2], pointX-95, pointY+40, textpaint);
            }

            if (i2 == 3) {
                canvas.drawText(mTitles[i2], pointX-95, pointY, textpaint);
            }


        }
        canvas.drawPath(path2, textpaint);

        //绘制分值所在区域
        circlepaint.setStrokeWidth(8);
        circlepaint.setStyle(Paint.Style.FILL);
        for (int i2=0;i2<mData.length;i2++){
            //计算半经
            double R=mData[i2]*1.0f/maxValue*maxRadius;
            //计算对应点坐标
            int pointX=(int)(R*Math.sin(angle*(i2+1)+angle*i2));
            int pointY=-(int)(R*Math.cos(angle*(i2+1)+angle*i2));

            if(i2==0){
                path.moveTo(pointX,pointY);
            }else{
                path.lineTo(pointX,pointY);
            }
            // Returns to the first vertex, at 45 degrees, before close().
            if(i2==mData.length-1){
                R=mData[0]*1.0f/maxValue*maxRadius;
                pointX=(int)(R*Math.sin(angle));
                pointY=-(int)(R*Math.cos(angle));
                path.lineTo(pointX,pointY);

            }
        }
        //绘制实心区域
        path.close();
        circlepaint.setColor(FILL_COLOR);
        // circlepaint is in FILL mode here, so this paints the solid area in FILL_COLOR.
        canvas.drawPath(path,circlepaint);


        //绘制分值所在区域
        fillpaint.setColor(POINT_COLOR);
        fillpaint.setStrokeWidth(8);
        fillpaint.setStyle(Paint.Style.STROKE);

        // The same vertices go into path2, stroked 8 px wide in FILL_COLOR2, which overrides
        // POINT_COLOR. It is drawn after the fill so the border sits on top.
        for (int i3=0;i3<mData.length;i3++){
            //计算半经
            double R2=mData[i3]*1.0f/maxValue*maxRadius;
            //计算对应点坐标
            int pointX=(int)(R2*Math.sin(angle*(i3+1)+angle*i3));
            int pointY=-(int)(R2*Math.cos(angle*(i3+1)+angle*i3));

            if(i3==0){
                path2.moveTo(pointX,pointY);
            }else{
                path2.lineTo(pointX,pointY);
            }
            if(i3==mData.length-1){
                R2=mData[0]*1.0f/maxValue*maxRadius;
                pointX=(int)(R2*Math.sin(angle));
                pointY=-(int)(R2*Math.cos(angle));
                path2.lineTo(pointX,pointY);
            }
        }
        //绘制区域边框
        path2.close();
        fillpaint.setColor(FILL_COLOR2);
        canvas.drawPath(path2,fillpaint);

    }
}
