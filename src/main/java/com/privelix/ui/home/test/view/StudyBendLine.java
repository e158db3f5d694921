/*
 * Custom view that draws the values as a polyline scaled to the largest value, one equal-width
 * column per value, with each label centred under its point. updateTime replaces the data and
 * SetDate the highlighted index, and both redraw.
 */
package com.privelix.ui.home.test.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/** A line through the given values, each with its label below, the chosen one marked with a dot. */
public class StudyBendLine extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Kept by reference as passed to updateTime, so the caller's later changes to the list show on
     * the next redraw.
     */
    private ArrayList<Integer> values = new ArrayList<>();
    private ArrayList<String> labels = new ArrayList<>();
    /**
     * -1 means nothing is marked; any index outside 0..n-1 marks nothing either.
     */
    private int selected = -1;

    public StudyBendLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateTime(ArrayList<Integer> values, ArrayList<String> labels) {
        this.values = values;
        this.labels = labels;
        invalidate();
    }

    public void SetDate(int index) {
        selected = index;
        invalidate();
    }

    public int getSelected() {
        return selected;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = values.size();
        if (n == 0) return;
        // Starts at 1, so the division below never divides by zero when all values are 0.
        int max = 1;
        for (int v : values) max = Math.max(max, v);
        float textSize = getResources().getDisplayMetrics().density * 12;
        // Width 300 with 3 values gives step 100, so points sit at x 50, 150, 250; two text
        // heights at the bottom are kept for labels.
        float step = getWidth() / (float) n, bottom = getHeight() - textSize * 2;
        paint.setTextSize(textSize);
        paint.setStrokeWidth(textSize / 4);
        for (int i = 0; i < n; i++) {
            // Value 0 lands on bottom and max at the top: with bottom 200, value 5 of max 10 sits
            // at y 100.
            float x = step * (i + 0.5f), y = bottom - bottom * values.get(i) / max;
            paint.setColor(Color.parseColor("#02ACC3"));
            // Each segment joins the previous point to this one, so n values give n-1 segments.
            if (i > 0) canvas.drawLine(step * (i - 0.5f), bottom - bottom * values.get(i - 1) / max, x, y, paint);
            if (i == selected) canvas.drawCircle(x, y, textSize / 2, paint);
            paint.setColor(i == selected ? Color.parseColor("#02ACC3") : Color.GRAY);
            // Labels past the last value are never drawn, and a value without a label gets none.
            if (i < labels.size()) canvas.drawText(labels.get(i), x - paint.measureText(labels.get(i)) / 2, getHeight() - textSize / 2, paint);
        }
    }
}
