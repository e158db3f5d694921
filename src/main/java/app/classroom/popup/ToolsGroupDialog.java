/*
 * Dialog fragment that shows the classroom tools layout in a transparent window with no dimming
 * behind it. onCreateView inflates the layout, turns off cancelling on outside touches and calls
 * initViews, which makes the fragment the close button's click listener. onStart runs each time
 * the dialog starts and resizes the window to a fraction of the display.
 */
package app.classroom.popup;

import androidx.annotation.Nullable;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalnotra.R;

/**
 * 工具箱弹层组件，负责承载课堂工具布局。
 * 运行流程：
 *  - initViews 绑定关闭按钮与工具列表容器。
 *  - onClick 监听用户关闭动作，关闭对话框。
 *  - onStart 按屏幕尺寸调整窗口大小，并取消背景变暗。
 */
public class ToolsGroupDialog extends DialogFragment implements View.OnClickListener {

    private View rootView;
    private ImageView closeButton;
    private LinearLayout toolsGroup;

    private void bindListeners() {
        closeButton.setOnClickListener(this);
    }

    /**
     * Must run after rootView is inflated, since both lookups search it.
     */
    private void initViews() {
        closeButton = rootView.findViewById(R.id.img_close_group);
        toolsGroup = rootView.findViewById(R.id.tools_group_ll);
        // 绑定，只是本界面的
        bindListeners();
    }

    @Override
    public void onClick(View v) {
        // Only the close button's id dismisses the dialog; clicks from any other view given this
        // listener are ignored.
        if (v.getId() == R.id.img_close_group) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tk_layout_tools_group_rotation, container);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        initViews();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Applied on every start, so the window's dim setting never stays at its default.
        params.dimAmount = 0.0f; // 设置为0，背景不变暗
        window.setAttributes(params);

        // 弹框宽度占屏幕的3分之一，高度占80%
        Dialog dialog = getDialog();
        if (dialog != null){
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Example: a 1920 x 1080 display gives 633.6 and 864, which the casts cut down to a
            // 633 x 864 pixel window.
            double width = dm.widthPixels * 0.33;
            double height = dm.heightPixels * 0.8;
            dialog.getWindow().setLayout((int)width, (int)(height));
        }
    }

}
