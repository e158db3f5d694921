/*
 * Image span for a bitmap that draws it vertically centred in the line box. When sizing, it
 * rewrites the line's font metrics around the image height.
 */
package app.classroom.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class BitmapImageSpan extends ImageSpan {
    public BitmapImageSpan(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        // Centres the drawable in the line box and takes bounds.bottom as its height. For top 0,
        // bottom 60 and a 40px drawable: (60 - 0 - 40) / 2 + 0 = 10, leaving 10px above and below.
        int transY = ((bottom - top - drawable.getBounds().bottom) / 2 + top);
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();
        if (fontMetricsInt != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;

            // Example with a 40px drawable and 20px font: top = 20 - 5 = 15, bottom = 20 + 5 = 25,
            // offset = 7. That gives ascent and top = -32, descent and bottom = 22.
            int top = drHeight / 2 - fontHeight / 4;
            int bottom = drHeight / 2 + fontHeight / 4;
            // 整体下移半个 top
            int offset = top / 2;

            fontMetricsInt.ascent = -bottom - offset;
            fontMetricsInt.top = -bottom - offset;
            fontMetricsInt.bottom = top + offset;
            fontMetricsInt.descent = top + offset;
        }
        // The span's width is the drawable's right bound, which assumes the bounds start at x 0.
        return rect.right;
    }
}
