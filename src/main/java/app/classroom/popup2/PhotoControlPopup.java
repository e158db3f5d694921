/*
 * Shows a small drop-down menu under a checkbox with two choices, the camera or picking a photo,
 * and passes the choice to an ActionListener. A single lazily created instance keeps the
 * PopupWindow and the listener between calls. Each show inflates a fresh content view but reuses
 * the window once it exists. Closing the window by any route unchecks the anchor checkbox, so the
 * box follows whether the menu is open. releaseInstance clears the shared instance, so the next
 * getInstance builds a new one.
 */
package app.classroom.popup2;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.classroomsdk.tools.ScreenScale;
import com.zalnotra.R;

import app.callback.ActionListener;

public class PhotoControlPopup {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a half-built
     * object to another thread.
     */
    private static volatile PhotoControlPopup instance;

    /**
     * Throws if an instance is already set, so construction succeeds only through the first
     * getInstance call.
     */
    private PhotoControlPopup() {
        if (instance!= null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    public static PhotoControlPopup getInstance() {
        if (instance==null) {
            synchronized (PhotoControlPopup.class) {
                if (instance==null) {
                    instance= new PhotoControlPopup();
                }
            }
        }
        return instance;
    }

    /**
     * Kept across show calls so that dismiss can close the same window later; null until the first
     * show.
     */
    public PopupWindow popupWindow;
    private ActionListener    listener;

    /** The screen that takes the popup's choices when it is shown without its own listener. */
    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void releaseInstance() {
        instance = null;
    }

    /**
     * 推出 popupWindow
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 显示 popupWindow
     */
    public void show(Activity activity, CheckBox box, final ActionListener actionListener) {
        // A null listener keeps the one set earlier by setListener or by a previous show.
        if (actionListener != null) {
            this.listener = actionListener;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.tk_popup_photo_control, null);
        LinearLayout llPopupCamera = (LinearLayout) view.findViewById(R.id.ll_popu_camera);

        LinearLayout llRoot = (LinearLayout) view.findViewById(R.id.ll_root);
        LinearLayout.LayoutParams llPameams = (LinearLayout.LayoutParams) llRoot.getLayoutParams();
        // Pulls the root up by 10 density units; at density 2 the top margin becomes -20 px.
        llPameams.setMargins(0, (int) -(ScreenScale.getAndroiodDensity()*10), 0, 0);

        LinearLayout llPopupSelectPhoto = (LinearLayout) view.findViewById(R.id.ll_popu_selectphoto);
        // The window is created once at wrap-content size; later calls only swap in the new
        // content view.
        if (popupWindow == null)
            popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(view);
        llPopupCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera choice reports onDone and the photo choice reports onState(102); both
                // then dismiss, which also unchecks the box.
                if (listener != null) {
                    listener.onDone();
                }
                popupWindow.dismiss();
            }
        });

        llPopupSelectPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onState(102);
                }
                popupWindow.dismiss();
            }
        });
        // 必须要 保证点击外部关闭popupWindow
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 不获取焦点
        popupWindow.setFocusable(false);
        // 设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);
        //获取控件在窗口的位置
        int[] location = new int[2];
        box.getLocationInWindow(location);
        // Each show replaces this listener, so the checkbox from the latest call is the one that
        // gets unchecked.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (box != null) {
                    box.setChecked(false);
                }
            }
        });

        // Measuring with unspecified specs gives the content's natural width before the window is
        // shown.
        view.measure(0, 0);
        // Centers the menu under the box: for a box 200 px wide and content 120 px wide, the
        // offset is 100 - 60 = 40.
        int popuWindowWidth = box.getWidth() / 2 - view.getMeasuredWidth() / 2;
        int popuWindowHigh = ScreenScale.getScaleValueByHeight(10);
        // The vertical gap below the box is 10 units, scaled to the screen height.
        popupWindow.showAsDropDown(box, popuWindowWidth, popuWindowHigh, Gravity.BOTTOM);
    }
}
