/*
 * Treats a horizontal swipe of more than 100 pixels between press and release as a slide and
 * reports it to the listener. Shorter moves pass through as normal touches.
 */
package com.zalnotra.ui.view;

import androidx.annotation.Nullable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

public class ChatInputTextView extends AppCompatTextView {
    /**
     * In pixels, because MotionEvent.getX() is in pixels.
     */
    private static int MOVE_MINX = 100;//如果滑动距离小于这个则认为是单击事件

    public ChatInputTextView(Context context) {
        super(context);
    }

    public ChatInputTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatInputTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private float downX;
    private float mDiffX;

    private boolean iSlideLeft() {
        return mDiffX < -MOVE_MINX;
    }

    private  boolean iSlideRight() {
        // Left slides are checked first, so this is reached only for a positive distance above the
        // threshold.
        return Math.abs(mDiffX) > MOVE_MINX;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The cast drops the fractional part of the press position.
                downX = (int) ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                // For example, press at 300 and release at 150 gives -150, a left slide; release
                // at 450 gives +150, a right slide; release at 350 gives 50 and the event is
                // passed on.
                mDiffX = ev.getX() - downX;
                if(iSlideLeft()){
                    if(onSlideListener != null){
                        onSlideListener.onSlideLeft();
                    }

                    // Returning without calling super means the normal release handling, such as a
                    // click, does not run for a slide.
                    return false;
                }else if(iSlideRight()){
                    if(onSlideListener != null){
                        onSlideListener.onSlideRight();
                    }
                    return false;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * May be null; both callbacks check for it before calling.
     */
    public SlideListener  onSlideListener;

    public void setOnSlideListener(SlideListener  onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    public interface SlideListener{
        void onSlideLeft();
        void onSlideRight();
    }


}
