/*
 * Sets up a PopupWindow that uses the dialog animation, wraps its content, pans for the soft
 * keyboard, takes focus and can be dismissed by an outside touch. setBackgroundDrawable only
 * stores the drawable. The overridden setOutsideTouchable is what passes it on to the platform: it
 * installs the stored drawable (or a transparent ColorDrawable if none is stored) while outside
 * touch is on, and clears it when outside touch is off. setContentView measures the view and makes
 * the back key dismiss the popup.
 */
package app.classroom.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class BasePopup extends PopupWindow {
    private Context context;
    private Drawable background;

    /**
     * Makes the root focusable so it receives key events while the popup has focus. The back key
     * dismisses the popup and is consumed; every other key returns false and passes through.
     */
    private void bindDismissOnBack(View root) {
        if (root != null) {
            root.setFocusable(true);
            root.setFocusableInTouchMode(true);
            root.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Runs from the constructor. Its setOutsideTouchable(true) call goes through the override
     * below, so a new popup already has the transparent background installed.
     */
    private void applyDefaults() {
        setAnimationStyle(android.R.style.Animation_Dialog);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public BasePopup(Context context) {
        this.context = context;
        applyDefaults();
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // Passing null falls back to a transparent drawable while outside touch is on, because the
        // override then finds no stored background.
        this.background = background;
        // 再次调用，使新的背景生效
        setOutsideTouchable(isOutsideTouchable());
    }


    @Override
    public void setContentView(View contentView) {
        if (contentView != null) {
            // measure(0, 0) is UNSPECIFIED on both axes, so measured sizes are available before
            // the popup is shown. A null view is ignored and the previous content stays.
            contentView.measure(0, 0);
            super.setContentView(contentView);

            bindDismissOnBack(contentView);
        }
    }

    @Override
    public void setOutsideTouchable(boolean touchable) {
        super.setOutsideTouchable(touchable);
        // 外部可点击时设置背景（默认透明），否则清除背景
        if (touchable) {
            if (background == null) {
                super.setBackgroundDrawable(background = new ColorDrawable(Color.TRANSPARENT));
            } else {
                super.setBackgroundDrawable(background);
            }
        } else {
            super.setBackgroundDrawable(null);
        }
    }
}
