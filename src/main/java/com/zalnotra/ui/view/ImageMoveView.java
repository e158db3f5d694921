/*
 * Image view the user can drag with one finger; each move event shifts the view by the finger's
 * offset from where it first touched the view.
 */
package com.zalnotra.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class ImageMoveView extends AppCompatImageView {
    private float newX, newY;
    private float dX, dY;
    private float downX,downY;

    public ImageMoveView(Context context) {
        super(context);
    }

    public ImageMoveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageMoveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Returning true claims the gesture, so the following move events reach this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                newX = event.getX();
                newY = event.getY();
                // Event coordinates are relative to the view, which moves along with the finger,
                // so the offset from the down point is the step since the last move, not a running
                // total.
                dX = newX - downX;
                dY = newY - downY;
                this.setX(this.getX() + dX);
                this.setY(this.getY() + dY);
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
