/*
 * Drops clicks that arrive within 500 ms of the last forwarded click; the clicks that get through
 * go to onThrottledClick.
 */
package app.callback;

import android.view.View;

public abstract class ThrottledClickListener implements View.OnClickListener {

    private static final int CLICK_INTERVAL_MS = 500; // 设置点击间隔为500毫秒
    /**
     * Static, so every instance shares one window. For clicks at 1000, 1300 and 1500 ms, the first
     * and last are forwarded.
     */
    private static long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime >= CLICK_INTERVAL_MS) {
            lastClickTime = currentTime;
            onThrottledClick(v);
        }
    }

    public abstract void onThrottledClick(View v);
}
