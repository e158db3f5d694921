/*
 * Draws a horizontally scrolling row of vertical bars, one per volume sample. After start(), every
 * onDraw ends by calling run(), which advances a time-based scroll offset and calls invalidate()
 * again, so frames keep coming until stop(). Each time the offset reaches one full block, run()
 * asks the OnLoadDataListener for a value and addData() pushes it to the front of the list.
 * setInversion() mirrors the scroll direction.
 */
package com.minonix.app.ui.circle.fragment.circlefragment.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class VolumeLineView extends View {

    /**
     * Milliseconds per block: run() divides elapsed time by this, so after 60 ms the offset
     * reaches 1 and a new sample is taken.
     */
    private float speed = 60;

    /**
     * Sample range mapped onto the view height: 65 gives (65-45)/(85-45), half the height.
     */
    private int max = 85;
    private int min = 45;


    private int size = 15;
    private int color = 0xFFFFA200;

    private float offsetProgress = 0;
    private List<Float> data = new ArrayList<>();
    private Paint paint = new Paint();

    private boolean isInversion = false;
    private boolean isStart;


    private long time = System.currentTimeMillis();

    /**
     * Keeps size + 1 samples, newest at index 0. On an empty list the first loop fills all 16
     * slots with the same value. On a full list it adds one, and the second loop drops the oldest
     * from the end.
     */
    private void addData(float volume) {
        while (data.size() <= (size + 1)) {
            data.add(0, volume);
        }
        while (data.size() > size + 1) {
            data.remove(data.size() - 1);
        }
    }


    private void run() {
        long tiem = System.currentTimeMillis();
        // Scroll by one block, then pull in a new volume sample
        if (offsetProgress < 1) {
            offsetProgress = (float) (tiem - time) / speed;
        } else {
            offsetProgress = 0;
            time = tiem;
            if (onLoadVolume != null) {
                addData(onLoadVolume.getVolume());
            }
        }
        invalidate();
    }

    public VolumeLineView(Context context) {
        super(context);
    }

    public VolumeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int width;
    private int height;
    private int blockW;
    private int lineW;
    private int lineMinH;

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < data.size(); i++) {
            float value = data.get(i);
            RectF rect = new RectF();
            if (isInversion) {
                rect.left = blockW * (data.size() - 2 - i) + (blockW - lineW) / 2 + blockW * (1f - offsetProgress);
                rect.right = rect.left + lineW;
            } else {
                // Index 0 starts one block left of the view and slides right as offsetProgress
                // grows. The inverted branch mirrors this, so new bars enter from the right.
                rect.left = blockW * i + (blockW - lineW) / 2 - blockW * (1 - offsetProgress);
                rect.right = rect.left + lineW;
            }
            // Starts as a centred bar of minimum height, replaced below only when the scaled value
            // is taller.
            rect.bottom = height - (rect.top = (height - lineMinH) / 2);

            int lineH = (int) ((value - min) / (max - min) * height);
            if (lineH > lineMinH) {
                rect.bottom = height - (rect.top = (height - lineH) / 2);
            }
            canvas.drawRect(rect, paint);
        }
        if (isStart) {
            run();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        // Example: width 300 gives blockW 20 and lineW 12, leaving 4 px either side of each bar.
        this.blockW = width / size;
        this.lineW = (int) (blockW * 0.6f);
        this.lineMinH = (int) (height * 0.06);
        paint.setColor(color);
    }

    public interface OnLoadDataListener {
        float getVolume();
    }

    private OnLoadDataListener onLoadVolume;

    public void setInversion(boolean inversion) {
        isInversion = inversion;
    }

    public void setOnLoadData(OnLoadDataListener onLoadVolume) {
        this.onLoadVolume = onLoadVolume;
    }

    public void start() {
        isStart = true;
        invalidate();
    }

    public void stop() {
        isStart = false;
        // After clearing, the next sample refills every slot through addData().
        data.clear();
        invalidate();
    }
}
