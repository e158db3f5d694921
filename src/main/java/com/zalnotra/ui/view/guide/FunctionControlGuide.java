/*
 * Full-screen overlay that inflates a guide layout, shifts its content left by a caller-given
 * width and waits for the OK text to be tapped. On that tap it stores whether the checkbox is
 * ticked under a preference key, hides itself, and then calls the optional dismiss listener, so
 * the listener must be registered before the user can tap.
 */
package com.zalnotra.ui.view.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnotra.R;

import app.data.ChatPrefs;

public class FunctionControlGuide extends RelativeLayout implements View.OnClickListener {
    private boolean isRight = false;
    private int marginWidth = 0;

    private TextView tvOk;
    private CheckBox cbJump;
    private LinearLayout llGuide2;

    public FunctionControlGuide(Context context, boolean isRight, int marginWidth) {
        super(context, null, 0);
        this.isRight = isRight;
        // Stored before initView because the padding step there reads it.
        this.marginWidth = marginWidth;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.tk_layout_function_control, this);
        com.classroomsdk.tools.ScreenScale.scaleView(view, "courseFunctionGuide");
        tvOk = (TextView) view.findViewById(R.id.tk_tv_ok);
        RelativeLayout rlContent = (RelativeLayout) view.findViewById(R.id.tk_rl_content);
        llGuide2 = (LinearLayout) view.findViewById(R.id.ll_guide2);
        cbJump = (CheckBox) view.findViewById(R.id.tk_cb_jump);

        tvOk.setOnClickListener(this);

        // Top padding is a fifth of the screen height plus 10, and right padding is marginWidth; a
        // 1080-pixel screen height gives 216 + 10 = 226.
        rlContent.setPadding(0, com.classroomsdk.tools.ScreenScale.getScreenHeight() / 5 + 10, marginWidth, 0);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.tk_tv_ok) {
            // Written before hiding, whether or not a listener is set.
            ChatPrefs.putBooleanPref(getContext(), "courseFunctionControlGuide", cbJump.isChecked());
            this.setVisibility(GONE);
            if (onDissmissListener != null) {
                onDissmissListener.onDismiss();
            }

        }
    }
    public interface OnDismissListener {
        void onDismiss();
    }
    public OnDismissListener onDissmissListener;

    public void setOnDissmissListener(OnDismissListener onDissmissListener) {
        this.onDissmissListener = onDissmissListener;
    }

}
