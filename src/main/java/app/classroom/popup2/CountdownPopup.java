/*
 * Shows a bar under an anchor TextView with a countdown tip, ticking once a second until it
 * reaches zero and then closing. setup() must run first to inflate the content and set the anchor.
 * startCountdown() shows the bar and starts a Timer whose task posts message 1 to a Handler, so
 * each tick runs on the thread that built the object rather than on the timer thread. The class
 * extends PopupWindow but displays a separate inner PopupWindow.
 */
package app.classroom.popup2;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnotra.R;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownPopup extends PopupWindow {

    private Activity activity;
    private Timer timer;
    private TextView anchorView;
    private TextView tipText;
    private PopupWindow dropdownPopup;
    private View contentView;
    private int secondsLeft;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the object has to
     * be created on a looper thread such as the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 1) {
                CountdownPopup.onTickMessage(CountdownPopup.this);
            }
        }
    };

    public static Handler getHandler(CountdownPopup popup) {
        return popup.handler;
    }

    public static void onTickMessage(CountdownPopup popup) {
        popup.tick();
    }

    /**
     * Decrements first and then checks for zero. For example, with startCountdown(3), the first
     * tick fires at once and shows 2, the next shows 1, and the third reaches 0, which cancels the
     * timer and closes the bar. The starting value itself is never shown by tick.
     */
    private void tick() {
        secondsLeft--;
        if (secondsLeft == 0) {
            // 倒计时结束后停止计时器
            if (timer != null) {
                timer.cancel();
            }
            dismissPopup();
        } else {
            tipText.setText(activity.getResources().getString(R.string.class_seconds_finsh_tip) + secondsLeft + activity.getResources().getString(R.string.class_seconds_finsh_tips));
        }
    }

    /**
     * Closes only the inner bar and only if it is showing; a running timer is left alone.
     */
    public void dismissPopup() {
        if (dropdownPopup != null && dropdownPopup.isShowing()) {
            dropdownPopup.dismiss();
        }
    }

    /**
     * The content view and tip text are created once and reused by later calls; only the anchor
     * and activity are replaced.
     */
    public void setup(Activity activity, TextView anchorView, int tipResId) {
        this.anchorView = anchorView;
        this.activity = activity;
        if (contentView == null) {
            contentView = LayoutInflater.from(activity).inflate(R.layout.class_finsh_pop, null);
        }
        if (tipText == null) {
            tipText = (TextView) contentView.findViewById(R.id.class_finsh_tip);
        }
        tipText.setText(tipResId);
    }

    /**
     * Shows the bar without starting a timer, so the tip from setup() stays as is.
     */
    public void showDropdown() {
        if (dropdownPopup == null) {
            dropdownPopup = new PopupWindow(contentView, -1, -2);
        }
        dropdownPopup.setBackgroundDrawable(new BitmapDrawable());
        dropdownPopup.setOutsideTouchable(false);
        dropdownPopup.showAsDropDown(anchorView);
        dropdownPopup.setClippingEnabled(false);
    }

    public void startCountdown(int seconds) {
        if (dropdownPopup == null) {
            dropdownPopup = new PopupWindow(contentView, -1, -2);
        }
        dropdownPopup.setBackgroundDrawable(new BitmapDrawable());
        dropdownPopup.setOutsideTouchable(false);
        dropdownPopup.showAsDropDown(anchorView);
        // Cancels any earlier timer and drops tick messages already queued, so a restart never
        // runs two countdowns against the same counter.
        if (timer != null) {
            timer.cancel();
        }
        handler.removeMessages(1);
        timer = new Timer();
        secondsLeft = seconds;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 1;
                CountdownPopup.getHandler(CountdownPopup.this).sendMessage(message);
            }
        };
        timer.schedule(task, 0L, 1000L);
    }
}
