package app.util;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public class PopupUtils {

    /**
     * Places the popup inside the anchor at fractions of the free room on each axis (0.5, 0.5
     * centres it); keepInBounds clamps fractions outside 0..1 so the popup stays on the anchor.
     */
    public static void moveToPercent(PopupWindow popup, View anchor, double percentX, double percentY, boolean keepInBounds) {
        if (popup == null || anchor == null || anchor.getWindowToken() == null) return;
        int width = popup.getWidth();
        int height = popup.getHeight();
        if (width <= 0 || height <= 0) {
            popup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            width = popup.getContentView().getMeasuredWidth();
            height = popup.getContentView().getMeasuredHeight();
        }
        if (keepInBounds) {
            percentX = Math.max(0, Math.min(1, percentX));
            percentY = Math.max(0, Math.min(1, percentY));
        }
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x = location[0] + (int) ((anchor.getWidth() - width) * percentX);
        int y = location[1] + (int) ((anchor.getHeight() - height) * percentY);
        if (popup.isShowing()) {
            popup.update(x, y, -1, -1, true);
        } else {
            popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        }
    }

    /** Puts a showing popup back at the screen position a drag left it at (DragTouchHelper offsets). */
    public static void offsetBy(PopupWindow popup, int x, int y) {
        if (popup != null && popup.isShowing()) {
            popup.update(x, y, -1, -1, true);
        }
    }
}
