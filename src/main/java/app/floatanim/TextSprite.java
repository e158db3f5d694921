/*
 * Renders a string as a floating sprite. drawContent draws the current text at the sprite's
 * position at size 14, re-reading the activity's float_color resource on every frame.
 */
package app.floatanim;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.zalnotra.R;

public class TextSprite extends FloatingSprite {
    public String text;
    public Activity activity;

    public TextSprite(float x, float y, String text, Activity activity) {
        super(x, y);
        this.text = text;
        this.activity = activity;
        setMaxAlpha(0xff);
        setColor(R.color.float_color);
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void drawContent(Canvas canvas, float x, float y, Paint paint) {
        paint.setTextSize(14.0f);
        paint.setColor(activity.getColor(R.color.float_color));
        canvas.drawText(text, x, y, paint);
    }
}
