/*
 * Looks at every touch in dispatchTouchEvent before the list does. ACTION_DOWN records x, and
 * ACTION_UP compares its own x with that value. A difference beyond MOVE_MINX in either direction
 * calls the slide listener and returns false without passing the up to the list. Smaller moves
 * reach the list as usual.
 */
package com.zalnotra.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * The chat list; a horizontal slide is reported to the listener instead of scrolling or clicking.
 */
public class ChlistView extends ListView {
    /**
     * Horizontal distance in pixels between down and up that makes a gesture a slide.
     */
    private static final int MOVE_MINX = 100;

    private float downX;
    private SlideListener onSlideListener;

    public ChlistView(Context context) {
        super(context);
    }

    public ChlistView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChlistView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                float diffX = ev.getX() - downX;
                // Example: a down at 300 and an up at 150 give -150, which is below -100, so this
                // is a left slide.
                if (diffX < -MOVE_MINX) {
                    if (onSlideListener != null) {
                        onSlideListener.onSlideLeft();
                    }
                    // The up is kept from the list, so the tap on the row under the finger is not
                    // completed as a click. This happens even when no listener is set.
                    return false;
                } else if (diffX > MOVE_MINX) {
                    if (onSlideListener != null) {
                        onSlideListener.onSlideRight();
                    }
                    return false;
                }
                break;
        }
        // Downs, moves and short ups go to the list, so it still scrolls during the gesture.
        return super.dispatchTouchEvent(ev);
    }

    public void setOnSlideListener(SlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    public interface SlideListener {
        void onSlideLeft();

        void onSlideRight();
    }
}
