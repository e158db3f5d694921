/*
 * Drops a settings panel below a tapped view, with an arrow whose placement depends on how much
 * room lies to the view's right. show rebuilds the views and window when none exist or the context
 * changes, places the arrow, then opens the window. Its dismiss listener clears the window, views,
 * context and anchor. A click on the wifi item passes the stored anchor and context to
 * NetworkStatusPopup and then closes this panel.
 */
package app.classroom.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.classroomsdk.tools.ScreenScale;
import com.zalnotra.R;

import app.classroom.ui.BasePopup;

/**
 * Process-wide singleton that shows three setting items under a tapped view. Its views and window
 * are built on show and released when the popup is dismissed.
 */
public class SettingPopup implements View.OnClickListener {
    /**
     * Double-checked locking in getInstance relies on this being volatile, so another thread never
     * sees a partly built object.
     */
    private static volatile SettingPopup instance;
    private BasePopup popupWindow;
    private View contentView;
    private ImageView upArrow;
    /**
     * Kept only so onClick can anchor the network status popup, and cleared on dismiss.
     */
    private View anchorView;
    private Context context;
    /**
     * These are the arrow's layout params, reused by each show to switch between centered and
     * right-aligned placement.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private TextView beautyTextView;
    private TextView animTextView;
    private TextView wifiTextView;

    /**
     * Runs after the dismiss handler has already cleared the window, views, context and anchor.
     */
    public DismissListener listener;

    public static SettingPopup getInstance() {
        if (instance == null) {
            synchronized (SettingPopup.class) {
                if (instance == null) {
                    instance = new SettingPopup();
                }
            }
        }
        return instance;
    }

    /**
     * Once instance is set, any further construction throws, so the one object is the one
     * getInstance creates.
     */
    private SettingPopup() {
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    private void initView() {
        // Without a context nothing is inflated and contentView stays null.
        if (context == null) {
            return;
        }
        contentView = LayoutInflater.from(context).inflate(R.layout.tk_layout_setting_pop, null);
        ScreenScale.scaleView(contentView, "SettingPopupWindow");

        upArrow = contentView.findViewById(R.id.up_arr);

        ConstraintLayout content = contentView.findViewById(R.id.tools_lin_root);

        RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) content.getLayoutParams();
        // A negative top margin moves the content box up by 10 dp, converted with the device
        // density.
        contentLayoutParams.topMargin = (int) -(ScreenScale.getAndroiodDensity() * 10.0F);
        content.setLayoutParams(contentLayoutParams);
        content.setPadding(ScreenScale.getScaleValueByWidth(30), 0, ScreenScale.getScaleValueByWidth(30), 0);

        layoutParams = (RelativeLayout.LayoutParams) upArrow.getLayoutParams();

        beautyTextView = contentView.findViewById(R.id.tv_setting_beauty);
        animTextView = contentView.findViewById(R.id.tv_setting_anim);
        wifiTextView = contentView.findViewById(R.id.tv_setting_wifi);

        wifiTextView.setOnClickListener(this);
        animTextView.setOnClickListener(this);
        beautyTextView.setOnClickListener(this);

        popupWindow = new BasePopup(context);
        // Width and height are design units scaled by screen width, so 266 by 75 keeps its
        // proportions across screens.
        popupWindow.setWidth(ScreenScale.getScaleValueByWidth(266));
        popupWindow.setHeight(ScreenScale.getScaleValueByWidth(75));
        popupWindow.setContentView(contentView);
        // A background drawable plus outside touch lets a tap outside close the window, and being
        // non-focusable leaves focus with the activity.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    /**
     * The window is built for the context passed here and released on dismiss. A call with
     * another context rebuilds it for that context.
     */
    public void show(Context context, View anchorView, View view, View parentView, boolean markView) {
        // When a window is showing, dismiss fires the listener that sets context to null, so it
        // must run before the new context is stored, or initView would get null.
        if (contentView == null || this.context != context) {
            dismiss();
            this.context = context;
            initView();
        }
        this.anchorView = anchorView;
        int betViewWidth = view.getMeasuredWidth();
        // Zero is an unspecified measure spec, so the content takes its natural size.
        contentView.measure(0, 0);
        // A RelativeLayout rule stays until removed, so both rules are removed first; otherwise an
        // earlier show's rule could combine with the new one.
        layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // If the space right of the view exceeds half the popup width, the arrow is centered. For
        // example, a 266 px popup and 100 px of space gives 100 < 133, so the arrow is pinned
        // right instead.
        int rightSpace = ((View) view.getParent()).getWidth() - view.getRight();
        if (rightSpace > popupWindow.getWidth() / 2) {
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);//水平居中，居于父控件的中间位置
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);//控件贴其容器的右边界
            // With parent width 1000, view right 900, view width 60 and arrow width 20, the margin
            // is 100 + 30 - 10 + 20 = 140.
            int margin = parentView.getMeasuredWidth() - view.getRight() + betViewWidth / 2 - layoutParams.width / 2 + 20;
            layoutParams.setMargins(0, 0, margin, 0);
        }
        if (popupWindow != null) {
            // Centers the popup on the view, so width 266 and view width 60 give -133 + 30 = -103.
            popupWindow.showAsDropDown(view, -popupWindow.getWidth() / 2 + betViewWidth / 2,
                    ScreenScale.getScaleValueByHeight(10));
        }
        // Set after showing, this covers outside taps as well, and clearing contentView makes the
        // next show rebuild.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                contentView = null;
                popupWindow = null;
                SettingPopup.this.context = null;
                SettingPopup.this.anchorView = null;
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the wifi item acts, and the context must be an Activity or the cast throws.
        if (v.getId() != R.id.tv_setting_anim && v.getId() != R.id.tv_setting_beauty
                && v.getId() == R.id.tv_setting_wifi) {
            NetworkStatusPopup.getInstance().attach(anchorView, (Activity) context);
            NetworkStatusPopup.getInstance().show();
            dismiss();
        }
    }

    public interface DismissListener {
        void onDismiss();
    }
}
