/*
 * Shows identity labels in a picker inside a full-screen popup and reports the positions the user
 * scrolls to. The constructor inflates the layout and fills the picker, so the items must be
 * supplied up front. showAt displays the popup at the bottom and dims the activity window. On
 * dismissal, the handler that dimWindow installs restores the window and calls the dismiss
 * listener. Cancel, confirm and the divider area each only close the popup.
 */
package app.lorrinex;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.ui.view.identity.IdentityPicker;

import java.util.ArrayList;
import java.util.List;

public class IdentityPickerPopup extends PopupWindow {
    private Activity activity;
    private TextView titleView;
    private View divider;
    private TextView cancelView;
    private TextView confirmView;
    private IdentityPicker picker;
    private List<String> names;

    private String title;
    private List<IdentityItem> items;

    public DismissListener dismissListener;

    public IdentityPickerPopup(Activity activity, String title, List<IdentityItem> items) {
        this.activity = activity;
        this.title = title;
        this.items = items;
        initView();
    }

    /**
     * Labels are copied in item order, so picker positions match item indices. The first item
     * marked selected becomes the current position; if none is selected, the picker keeps its own
     * default.
     */
    private void initPicker() {
        this.names = new ArrayList<>();
        for (int i = 0; i < this.items.size(); i++) {
            this.names.add(this.items.get(i).label);
        }
        picker.setInitDate(this.names);

        for (int j = 0; j < this.names.size(); j++) {
            if (this.items.get(j).selected) {
                picker.setCurrentPosition(j);
                break;
            }
        }

        // Each selection is forwarded to selectListener, which can only be set after the
        // constructor. setSelectListener must therefore be called before the user can scroll the
        // picker.
        picker.setOnTimeSelectedListener(new IdentityPicker.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(String text, int position) {
                selectListener.onSelected(position);
            }
        });
    }

    private void initView() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.tk_identity_selected, null);
        titleView = contentView.findViewById(R.id.tv_title);
        divider = contentView.findViewById(R.id.view);
        cancelView = contentView.findViewById(R.id.tv_cancel);
        confirmView = contentView.findViewById(R.id.tv_confirm);
        picker = contentView.findViewById(R.id.identity_picker);

        if (this.title != null) {
            titleView.setText(this.title);
        }
        initPicker();

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IdentityPickerPopup.this.dismiss();
            }
        });

        // Confirm only dismisses the popup. The chosen position reaches callers solely through
        // selectListener as the picker moves.
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IdentityPickerPopup.this.dismiss();
            }
        });

        // 点击空白处取消
        divider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IdentityPickerPopup.this.dismiss();
            }
        });

        // 设置窗口大小
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(contentView);
    }

    /**
     * 设置窗口背景为半透明
     */
    private void dimWindow() {
        final Window window = activity.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        // Lowers the opacity of the whole activity window, not just a background view.
        lp.alpha = 0.5f;
        window.setAttributes(lp);

        // Installed on every showAt call, replacing any listener set through setOnDismissListener.
        // Callers learn about dismissal through dismissListener instead.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // 当popupwindow取消时将背景透明度还原
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.alpha = 1f;
                window.setAttributes(lp);
                if (IdentityPickerPopup.this.dismissListener != null) {
                    IdentityPickerPopup.this.dismissListener.onDismiss2();
                }
            }
        });
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public interface DismissListener {
        void onDismiss2();
    }

    public interface SelectListener {
        void onSelected(int position);
    }

    public SelectListener selectListener;
    public void setSelectListener(SelectListener l) {
        this.selectListener = l;
    }

    public void showAt(View root) {
        // Dimming happens only here, so the window alpha is changed, and later restored, only for
        // popups opened through showAt.
        showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        dimWindow();
    }
}
