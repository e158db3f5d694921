/*
 * Shows a prompt with a checkbox and a confirm button, which stores the checkbox state as the
 * boolean preference "speedmode" and closes the window. Unless a window is already showing, show
 * builds a new one through initView, sets it to 365 dp wide and centers it below the anchor.
 * dismiss drops the window reference, and releaseInstance drops the singleton, so the next
 * getInstance makes a new object.
 */
package app.classroom.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalnotra.R;

import app.classroom.ui.BasePopup;
import app.data.ChatPrefs;
import app.util.DensityUtils;

public class SpeedModePopup {
    private static volatile SpeedModePopup instance;
    private View contentView;
    private ConstraintLayout containerLayout;
    /**
     * This field is public and nulled by dismiss, so outside code must check it for null before
     * use.
     */
    public PopupWindow popupWindow;
    private CheckBox speedModeCheckBox;
    private TextView knowTextView;
    private SpeedModeListener listener;

    public static SpeedModePopup getInstance() {
        if (instance == null) {
            synchronized (SpeedModePopup.class) {
                if (instance == null) {
                    instance = new SpeedModePopup();
                }
            }
        }
        return instance;
    }

    private SpeedModePopup() {
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    public void dismiss() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            // Nulling the field lets show's guard pass, so a fresh window is built next time.
            popupWindow = null;
        }
    }

    /**
     * Each call replaces the views and window and leaves any earlier window as it is.
     */
    public void initView(final Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.tk_speed_model_pop, null);
        containerLayout = contentView.findViewById(R.id.speed_mode_cl);
        speedModeCheckBox = contentView.findViewById(R.id.speed_mode_cb);
        knowTextView = contentView.findViewById(R.id.speed_mode_tv_know);
        popupWindow = new BasePopup(context);
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);

        knowTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the preference with the context given to initView before the window
                // closes.
                ChatPrefs.putBooleanPref(context, "speedmode", speedModeCheckBox.isChecked());
                dismiss();
            }
        });
        containerLayout.setBackgroundResource(R.drawable.tk_round_423c71);
        knowTextView.setBackgroundResource(R.drawable.tk_round_ffdc54);
        speedModeCheckBox.setBackgroundResource(R.drawable.tk_speed_model_checkbox);
    }

    /**
     * Only the static field is cleared, so a window already shown stays with the current object.
     */
    public void releaseInstance(){
        instance = null;
    }

    public void setListener(SpeedModeListener listener) {
        this.listener = listener;
    }

    public void show(final Context context, final View anchoredView) {
        // While a window is showing, repeated calls leave it in place and build nothing.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        initView(context);
        contentView.measure(0, 0);
        popupWindow.setWidth(DensityUtils.dpToPx(context, 365.0F));
        popupWindow.getContentView().measure(0, 0);
        int anchoredViewWidth = anchoredView.getWidth();
        //算出x轴的偏移量
        int offsetX = anchoredViewWidth / 2 - DensityUtils.dpToPx(context, 365.0F) / 2;
        if (popupWindow != null) {
            popupWindow.showAsDropDown(anchoredView, offsetX, 0);
        }
        if (popupWindow != null) {
            // The listener fires for any dismissal, including a tap outside the window.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (listener != null) {
                        listener.onDismiss();
                    }
                }
            });
        }
    }
    public interface SpeedModeListener {
        void onDismiss();
    }
}
