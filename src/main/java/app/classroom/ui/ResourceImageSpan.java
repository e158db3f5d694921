/*
 * Image span for a drawable resource that draws it centred on the glyph band between ascent and
 * descent, rather than on the line box.
 */
package app.classroom.ui;

import androidx.annotation.NonNull;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class ResourceImageSpan extends ImageSpan {
    public ResourceImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // Midpoint of ascent and descent around baseline y, minus half the drawable height. For y
        // 50, ascent -20, descent 5 and a height of 30: (55 + 30) / 2 - 15 = 42 - 15 = 27, so the
        // drawable spans 27 to 57 around 42.
        int transY = ((y + fontMetricsInt.descent + y + fontMetricsInt.ascent) / 2 - drawable.getBounds().bottom / 2);
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
