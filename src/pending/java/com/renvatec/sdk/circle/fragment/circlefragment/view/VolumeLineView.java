/*
 * Draws a row of vertical bars from a list of volume samples and, while started, slides them
 * sideways by one block every speed milliseconds, pulling a new sample from the listener at each
 * step. onDraw lays out the bars from data and offsetProgress, then calls run. run advances the
 * progress, adds a sample when a step completes and invalidates, so drawing repeats as long as
 * isStart is set. Block sizes come from onSizeChanged.
 */
package com.renvatec.sdk.circle.fragment.circlefragment.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class VolumeLineView extends View {

    //渲染速度
    public float speed = 60F;

    //条线阀值
    public int max = 85;
    public int min = 45;
    //条线数量
    public int size = 15;

    //画笔颜色
    public int color = 0xFFFFA200;
    //要被渲染的条线数据,使用集合可以动态添加数据
    public float offsetProgress = 0f;
    public List<Float> data = new ArrayList<>();
    public Paint paint = new Paint();
    //每一块宽度，条线宽度，最小条线高度
    public int width, height;
    public int blockW;
    public int lineW;
    public int lineMinH;
    public boolean isInversion = false;
    public boolean isStart;

    public VolumeLineView(Context context) {
        super(context);
    }

    public VolumeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public long time = System.currentTimeMillis();

    private void addData(float volume) {
        // Keeps data at size + 1 entries, newest first. The first call fills all 16 slots (for
        // size 15) with the same volume; later calls push one sample at the front and drop the
        // oldest from the end.
        while (data.size() <= size + 1)
            data.add(0, volume);
        while (data.size() > size + 1)
            data.remove(data.size() - 1);
    }

    private void run() {
        long nowTime = System.currentTimeMillis();
        // Progress runs from 0 to 1 over speed ms, so 30 ms elapsed gives 0.5. On the frame after
        // it reaches 1, it resets and a new sample is added.
        if (offsetProgress < 1) {
            offsetProgress = (nowTime - time) / speed;
        } else {
            offsetProgress = 0;
            time = nowTime;
            if (onLoadVolume != null) {
                addData(onLoadVolume.getVolume());
            }
        }
        invalidate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // For a 300 px wide view and size 15, blockW is 20 and lineW is 12, centred with 4 px on
        // each side. The paint colour is applied only here, so a later change to color shows after
        // the next size change.
        blockW = width / size;
        lineW = (int) (blockW * 0.6F);
        lineMinH = (int) (height * 0.06);
        paint.setColor(color);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < data.size(); i++) {
            float value = data.get(i);
            RectF rF = new RectF();
            if (isInversion) {
                // Inverted bars enter past the right edge and slide left: with blockW 20 and 16
                // entries, bar 0 starts at 304 and reaches 284 at progress 1. The normal branch
                // mirrors this, with bar 0 moving from -16 to 4.
                rF.left = (blockW * (data.size() - 2 - i)) + (blockW - lineW) / 2 + (blockW * (1 - offsetProgress));
                rF.right = rF.left + lineW;
            } else {
                rF.left = (blockW * (i)) + (blockW - lineW) / 2 - (blockW * (1 - offsetProgress));
                rF.right = rF.left + lineW;
            }
            rF.top = (height - lineMinH) / 2;
            rF.bottom = height - rF.top;
            // With min 45 and max 85, a value of 65 gives 0.5, a bar half the view height centred
            // vertically. Any bar that would be no taller than lineMinH keeps the minimum bar set
            // above.
            float percentage = (value - min) / (max - min);
            int h = (int) (height * percentage);
            if (h > lineMinH) {
                rF.top = (height - h) / 2;
                rF.bottom = height - rF.top;
            }
            canvas.drawRect(rF, paint);
        }
        if (isStart)
            run();
    }

    public void setInversion(boolean inversion) {
        isInversion = inversion;
    }


    public void start() {
        isStart = true;
        invalidate();
    }

    public void stop() {
        isStart = false;
        // Clearing data means the next start draws nothing until the listener's first sample
        // refills all slots.
        data.clear();
        invalidate();
    }

    public OnLoadVolumeListener onLoadVolume;

    public void setOnLoadData(OnLoadVolumeListener onLoadVolume) {
        this.onLoadVolume = onLoadVolume;
    }

    public interface OnLoadVolumeListener {
        float getVolume();
    }
}
