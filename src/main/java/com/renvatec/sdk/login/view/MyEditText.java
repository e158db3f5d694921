/*
 * An AppCompatEditText that drops each touch-down arriving under 500 ms after the previous one;
 * every other touch action goes to the base handler.
 */
package com.renvatec.sdk.login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class MyEditText extends AppCompatEditText {
    public MyEditText(Context context) {
        super(context);

    }


    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Clock time of the last touch-down, dropped or not; starting at 0 lets the first tap through.
     */
    public long lastTime = 0;

    // Swallows a touch-down that follows the previous one within 500 ms
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            long currentTime = System.currentTimeMillis();
            if (currentTime - lastTime < 500) {
                // Stamping dropped taps too keeps a run of taps under 500 ms apart dropped after
                // the first.
                lastTime = currentTime;

                return true;
            }
            lastTime = currentTime;

        }
        return super.onTouchEvent(event);
    }
}
