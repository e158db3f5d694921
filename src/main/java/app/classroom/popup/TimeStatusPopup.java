/*
 * Shows a description window centered 10 px below a given view and builds a new window on each
 * show. dismiss only closes the window, while dismissAndClear also drops the window reference and
 * releaseInstance drops the singleton.
 */
package app.classroom.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.zalnotra.R;

import app.classroom.ui.BasePopup;

public class TimeStatusPopup {
    private static volatile TimeStatusPopup instance;
    private View contentView;
    public PopupWindow popupWindow;

    public static TimeStatusPopup getInstance() {
        if (instance == null) {
            synchronized (TimeStatusPopup.class) {
                if (instance == null) {
                    instance = new TimeStatusPopup();
                }
            }
        }
        return instance;
    }

    private TimeStatusPopup() {
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void initView(final Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.tk_time_statue_desc, null);
        popupWindow = new BasePopup(context);
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
    }

    public void dismissAndClear() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            // After this, dismiss does nothing until show builds a new window.
            popupWindow = null;
        }
    }

    public void releaseInstance(){
        instance = null;
    }

    public void show(Context context, View view) {

        // Every call inflates a new layout and window before measuring.
        initView(context);
        contentView.measure(0, 0);
        popupWindow.getContentView().measure(0, 0);
        int betViewWidth = view.getWidth();
        int contentWidth = popupWindow.getContentView().getMeasuredWidth();
        // 水平居中于 view 下方
        int offsetX = betViewWidth / 2 - contentWidth / 2;
        if (popupWindow != null) {
            popupWindow.showAsDropDown(view, offsetX, 10);
        }
    }
}
