/*
 * Drops dismiss events that arrive within 800 ms of the last forwarded one; the events that get
 * through go to onThrottledDismiss.
 */
package app.callback;

import android.widget.PopupWindow;

public abstract class ThrottledDismissListener implements PopupWindow.OnDismissListener {

    private static final int DISMISS_INTERVAL_MS = 800; // 设置关闭监听间隔为800毫秒
    /**
     * Static, so all instances share one window, and a dropped dismiss does not restart the
     * window.
     */
    private static long lastDismissTime = 0;

    @Override
    public void onDismiss() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastDismissTime >= DISMISS_INTERVAL_MS) {
            lastDismissTime = currentTime;
            onThrottledDismiss();
        }
    }

    public abstract void onThrottledDismiss();
}
