/*
 * Shows a single tip popup beside a view through one lazily created shared object. showBeside
 * calls initPopup, and initPopup first dismisses and drops any tip still open before it inflates a
 * fresh layout, so this object keeps at most one tip on screen. dismiss closes the tip and clears
 * the reference.
 */
package app.classroom.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.zalnotra.R;

import app.classroom.ui.BasePopup;

public class RaiseHandTipPopup {

    private static RaiseHandTipPopup instance;
    public PopupWindow tipPopup;
    private View tipView;

    private RaiseHandTipPopup() {
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    public static RaiseHandTipPopup getInstance() {
        if (instance == null) {
            synchronized (RaiseHandTipPopup.class) {
                if (instance == null) {
                    instance = new RaiseHandTipPopup();
                }
            }
        }
        return instance;
    }

    public void dismiss() {
        if (tipPopup != null) {
            //判断PopupWindow是否显示
            if (tipPopup.isShowing()) {
                tipPopup.dismiss();
            }
            tipPopup = null;
        }
    }

    public void initPopup(Context context) {
        dismiss();
        tipView = LayoutInflater.from(context).inflate(R.layout.tk_rase_hand_tip_pop, null);
        tipPopup = new BasePopup(context);
        tipPopup.setContentView(tipView);
        tipPopup.setBackgroundDrawable(new BitmapDrawable());
        tipPopup.setFocusable(false);
        tipPopup.setOutsideTouchable(true);
    }

    public void releaseInstance() {
        instance = null;
    }

    public void showBeside(Context context, View v) {
        initPopup(context);
        // measure(0, 0) measures with an unspecified size, so the measured width and height are
        // the layout's natural size before it is shown.
        tipView.measure(0, 0);
        tipPopup.getContentView().measure(0, 0);
        int popupHeight = v.getHeight() + 20;
        tipPopup.setHeight(popupHeight);
        //获取popupwindow的宽度
        int screenWidth = tipView.getMeasuredWidth();
        int screenHeight = tipView.getMeasuredHeight();
        int offsetHeight = v.getMeasuredHeight();
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // The x offset puts the tip's right edge 10 px left of the anchor. The y offset lifts the
        // tip from the anchor's bottom by the anchor height plus half the tip height: an anchor of
        // 80 and a tip of 60 give -110, so the tip's top sits 30 px above the anchor's top.
        tipPopup.showAsDropDown(v, -screenWidth - 10, -offsetHeight - screenHeight / 2);
    }
}
