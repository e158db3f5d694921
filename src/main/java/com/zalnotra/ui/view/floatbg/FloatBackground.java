package com.zalnotra.ui.view.floatbg;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import app.floatanim.FloatingSprite;

/**
 * Draws floating sprites over its children: startFloat fades them in and lets them drift, endFloat
 * fades them out. A sprite's origin is a fraction of this view's size.
 */
public class FloatBackground extends FrameLayout {
    private final List<FloatingSprite> sprites = new ArrayList<>();
    private boolean floating;

    public FloatBackground(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public FloatBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void addFloatView(FloatingSprite sprite) {
        sprites.add(sprite);
        if (floating) {
            startSprite(sprite);
        }
    }

    public void startFloat() {
        floating = true;
        for (FloatingSprite sprite : sprites) {
            startSprite(sprite);
        }
        postInvalidateOnAnimation();
    }

    public void endFloat() {
        for (FloatingSprite sprite : sprites) {
            sprite.setState(FloatingSprite.STATE_FADE_OUT);
        }
        postInvalidateOnAnimation();
    }

    private void startSprite(FloatingSprite sprite) {
        // The move step needs a bound width of at least 2.
        int width = Math.max(getWidth(), 2);
        int height = Math.max(getHeight(), 2);
        sprite.start((int) (sprite.originX * width), (int) (sprite.originY * height), width, height);
        sprite.setState(FloatingSprite.STATE_FADE_IN);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!floating) {
            return;
        }
        for (FloatingSprite sprite : sprites) {
            sprite.draw(canvas);
        }
        postInvalidateOnAnimation();
    }
}
