/*
 * Shows a view through FloatViewManager and hides it again after 3000 ms unless show or
 * scheduleHide restarts the countdown. The delay is a Runnable posted on an internal Handler,
 * which turns it into a MSG_HIDE message. The handler then hides the current anchor and calls the
 * listener only if the visible flag is still set. show, hide and hideAndNotify share the
 * anchorView and visible fields with that handler.
 */
package app.classroom.popup2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.util.FloatViewManager;

/**
 * 弹窗自动隐藏控制器。
 * 核心功能：
 *  - 维护一个「显示」状态标志，显示时启动 3 秒倒计时
 *  - 若 3 秒内没有再次调用 show 或 scheduleHide 重新计时，自动隐藏
 */
public class AutoHideController {

    /** Handler 消息标识：隐藏操作 */
    public static final int MSG_HIDE = 1;

    private Context context;                  // Application 级别 Context，用于 FloatViewManager
    private View anchorView;                  // 锚点视图，控制隐藏用
    public boolean visible = false;           // 当前是否可见
    private HideListener listener;            // 隐藏回调
    private HideHandler handler;              // Handler，处理隐藏消息

    // 隐藏任务：达到 3 秒超时后发送 MSG_HIDE 消息
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            handler.obtainMessage(MSG_HIDE).sendToTarget();
        }
    };

    public AutoHideController(Context context, HideListener listener) {
        // Only the application context is kept, so the controller holds no reference to the
        // Activity that created it.
        this.context = context.getApplicationContext();
        this.listener = listener;
        // The no-argument Handler binds to the looper of the constructing thread, so the timeout
        // is handled on that thread.
        this.handler = new HideHandler();
    }

    /**
     * 立即显示，并开始 3 秒倒计时。
     * 若已可见，只重置倒计时。
     *
     * @param view 要显示的视图（同时也作为 FloatViewManager 的 target）
     */
    public void show(View view) {
        // Switching to a different view while one is shown hides the old view first, so this
        // controller keeps at most one view on screen.
        if (visible && anchorView != view) {
            FloatViewManager.getInstance(context).hideView(anchorView);
            visible = false;
        }
        this.anchorView = view;
        // 先取消之前的倒计时，避免重叠
        handler.removeCallbacks(hideRunnable);
        if (!visible) {
            FloatViewManager.getInstance(context).showView(view);
            visible = true;
        }
        // 重置 3 秒倒计时
        handler.postDelayed(hideRunnable, 3000);
    }

    /** 重新开始 3 秒倒计时，到时自动隐藏 */
    public void scheduleHide() {
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 3000);
    }

    /** 立即隐藏，不触发回调 */
    public void hide() {
        FloatViewManager.getInstance(context).hideView(anchorView);
        // The countdown is not cancelled here; if it fires later, the handler ignores it because
        // visible is now false.
        visible = false;
    }

    /** 取消隐藏计时器 */
    public void cancelHide() {
        handler.removeCallbacks(hideRunnable);
    }

    /** 立即隐藏，并触发 listener 回调（同时清除可见标志） */
    public void hideAndNotify() {
        FloatViewManager.getInstance(context).hideView(anchorView);
        visible = false;
        if (listener != null) {
            listener.onHidden();
        }
    }

    /** 组件隐藏时的回调接口 */
    public interface HideListener {
        void onHidden();
    }

    /**
     * 内部 Handler 类，处理隐藏消息。
     * 若收到 MSG_HIDE 且当前可见，则执行隐藏并触发 listener。
     */
    public class HideHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == AutoHideController.MSG_HIDE && visible) {
                FloatViewManager.getInstance(context).hideView(anchorView);
                visible = false;
                if (listener != null) {
                    listener.onHidden();
                }
            }
        }
    }
}
