/*
 * Full-screen guide popup inflated from a layout. initViews makes a tap on the chat area dismiss
 * the popup, scales the view and indents the content by the given left padding. showAt places the
 * popup at the bottom centre of a root view, then dims the activity window to half opacity.
 * Dismissing the popup restores full opacity.
 */
package app.classroom.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.classroomsdk.tools.ScreenScale;
import com.zalnotra.R;

public class GuideChatPopup extends PopupWindow {
    private Activity activity;

    private RelativeLayout rootLayout;
    private RelativeLayout chatLayout;
    private CheckBox jumpCheckBox;
    private TextView okView;

    /**
     * The field initializer below runs before this constructor body, so the value assigned here is
     * the one initViews reads. initViews must come after this assignment.
     */
    public GuideChatPopup(Activity activity, int paddingLeft) {
        this.paddingLeft = paddingLeft;
        this.activity = activity;
        initViews();
    }

    private int paddingLeft = 0;

    /**
     * Lowers the alpha of the whole activity window, not just the popup. The dismiss listener set
     * here replaces any earlier one on this popup and restores alpha 1 on the same window.
     */
    private void dimBackground() {
        Window window = activity.getWindow();

        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = 0.5f;
        window.setAttributes(params);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 1f;
                window.setAttributes(params);
            }
        });
    }

    private void initViews() {
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.layout_guid_chat, null);

        rootLayout = (RelativeLayout) view.findViewById(R.id.rlyt_content);
        chatLayout = (RelativeLayout) view.findViewById(R.id.rlyt_chat_content);
        jumpCheckBox = (CheckBox) view.findViewById(R.id.tk_cb_jump);
        okView = (TextView) view.findViewById(R.id.tk_tv_ok);

        chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // MATCH_PARENT in both directions makes the popup cover the screen, so every tap lands on
        // the popup's own layout.
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(view);

        ScreenScale.scaleView(view, "");
        // Padding is set after ScreenScale.scaleView has run, so the value passed in is applied
        // exactly as given.
        rootLayout.setPadding(paddingLeft, 0, 0, 0);
    }

    public void showAt(View rootView) {
        showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        dimBackground();
    }
}
