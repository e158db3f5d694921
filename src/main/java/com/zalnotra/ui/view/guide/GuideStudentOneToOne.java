/*
 * Full-screen, single-step guide overlay: it inflates its layout, sizes one highlighted box from
 * the display width, pads its content by the caller's top and right offsets, and waits for the
 * next-step text to be tapped. The tap records the remember checkbox under a preference key, hides
 * the overlay and then notifies the optional dismiss listener. The context passed in must be an
 * Activity, because initView casts it to read the display metrics.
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

import com.zalnotra.R;

import app.classroom.popup2.DragViewHelper;
import app.data.ChatPrefs;

/**
 * 一对一学生端指示
 */
public class GuideStudentOneToOne extends RelativeLayout implements View.OnClickListener {

    public int right = 0;
    private RelativeLayout rlContent;
    public LinearLayout llyt_five;
    private RelativeLayout rlyt_five;
    private TextView next_step_five;


    private CheckBox cb_guide_remember;

    private int topMargin = 0;

    private Context context;

    public GuideStudentOneToOne(Context context, int right, int topMargin) {
        super(context, null, 0);
        this.right = right;
        this.context = context;
        // right and topMargin must be set before initView, which applies them as padding.
        this.topMargin = topMargin;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_guide_student_one_to_one, this);
        com.classroomsdk.tools.ScreenScale.scaleView(view, "courseFunctionGuide");
        rlContent = (RelativeLayout) view.findViewById(R.id.tk_rl_content);

        llyt_five = (LinearLayout) view.findViewById(R.id.llyt_five);

        rlyt_five = (RelativeLayout) view.findViewById(R.id.rlyt_five);
        next_step_five = (TextView) view.findViewById(R.id.next_step_five);
        cb_guide_remember = (CheckBox) view.findViewById(R.id.cb_guide_remember);

        next_step_five.setOnClickListener(this);

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Also hands the full display size to the shared DragViewHelper instance as a side effect
        // of building this view.
        DragViewHelper.getInstance().setContainerSize(width, height);

        // Integer division runs before the 0.5 factor: a 1920-pixel width gives 1920 / 7 = 274,
        // then 274 * 3 / 4 = 205, then 102.5 truncated to 102.
        int newHeight = (int) ((width / 7 * 3 / 4) * 0.5);

        // The cast holds only if rlyt_five sits inside a LinearLayout in the inflated layout.
        LinearLayout.LayoutParams rlp2 = (LinearLayout.LayoutParams) rlyt_five.getLayoutParams();
        rlp2.height = newHeight;
        rlyt_five.setLayoutParams(rlp2);

        rlContent.setPadding(0, topMargin, right, 0);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.next_step_five) {
            ChatPrefs.putBooleanPref(getContext(), "isNewGuideStudent", cb_guide_remember.isChecked());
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
        // Only one listener is kept; a later call replaces the earlier one.
        this.onDissmissListener = onDissmissListener;
    }

}
