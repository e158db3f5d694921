/*
 * Shows a single-step overlay telling the student about hand-up. The tip content is padded by
 * topMargin and a right offset, and setMarginRight can move it later. Tapping next_step_five saves
 * the checkbox state under "handUpGuide", hides the overlay and notifies the dismiss listener. The
 * context must be an Activity, because initView reads the display metrics through it.
 */
package com.zalnotra.ui.view.guide;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.classroomsdk.tools.ScreenScale;
import com.zalnotra.R;

import app.data.ChatPrefs;
import app.classroom.popup2.DragViewHelper;

/**
 * 学生举手引导
 */
public class StudentHandUpGuide extends RelativeLayout implements View.OnClickListener {

    private LinearLayout rl_hand_up;//圆形图标
    private RelativeLayout rlContent;//提示信息
    private CheckBox cb_guide_remember;//记住我不再提示
    private TextView next_step_five;

    private Context context;
    public int right = 0;
    private int topMargin = 0;

    /**
     * Stores right and topMargin before initView, which uses them for the first padding.
     */
    public StudentHandUpGuide(Context context, int right, int topMargin) {
        super(context, null, 0);
        this.right = right;
        this.context = context;
        this.topMargin = topMargin;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initView(context);
    }


    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.tk_layout_guide_student_hand_up, this);

        // Applies the shared "courseFunctionGuide" scale set to the inflated views.
        ScreenScale.scaleView(view, "courseFunctionGuide");
        rlContent = (RelativeLayout) view.findViewById(R.id.tk_rl_content);

        rl_hand_up = (LinearLayout) view.findViewById(R.id.rl_hand_up);

        next_step_five = (TextView) view.findViewById(R.id.next_step_five);

        cb_guide_remember = (CheckBox) view.findViewById(R.id.cb_guide_remember);

        next_step_five.setOnClickListener(this);

        DisplayMetrics outMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        // Passes the screen size to the shared DragViewHelper singleton as a side effect.
        DragViewHelper.getInstance().setContainerSize(width, height);

        int value_2 = (int) (width / 7 * 3 / 4);

        // The cast requires rl_hand_up's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams lp_pointView = (LinearLayout.LayoutParams) rl_hand_up.getLayoutParams();
        rl_hand_up.setLayoutParams(lp_pointView);

        rlContent.setPadding(0, topMargin, right, 0);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // next_step_five is the only button with a listener, so it is the only click handled.
        if (id == R.id.next_step_five) {
            //一下次不再提示
            ChatPrefs.putBooleanPref(getContext(), "handUpGuide", cb_guide_remember.isChecked());
            // The checkbox state is saved before hiding, so the preference is written even if no
            // listener is set.
            setVisibility(GONE);
            if (onDissmissListener != null)
                onDissmissListener.onDismiss();
        }
    }

    /**
     * Replaces only the right padding. The top keeps topMargin and left and bottom stay 0. The
     * null check covers a layout that lacks tk_rl_content.
     */
    public void setMarginRight(int width) {
        if (rlContent != null) {
            rlContent.setPadding(0, topMargin, width, 0);
        }
    }

    /**
     * Told after the overlay hides. It may be left null.
     */
    public StudentHandUpGuide.OnDismissListener onDissmissListener;

    public void setOnDissmissListener(StudentHandUpGuide.OnDismissListener onDissmissListener) {
        this.onDissmissListener = onDissmissListener;
    }

    public interface OnDismissListener {

        void onDismiss();
    }
}
