/*
 * Shows an overlay pointing at a student's video. The constructor picks which arrow icon shows,
 * and pads the tip from the video's left and top or bottom position. If isTop is true, icon2 shows
 * and studentVideoButtom becomes top padding; otherwise icon1 shows and it becomes bottom padding.
 * Tapping OK saves the checkbox state under "courseVideoControlGuideStudent", hides the overlay
 * and calls the visible listener.
 */
package com.zalnotra.ui.view.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.classroomsdk.tools.ScreenScale;
import com.zalnotra.R;

import app.data.ChatPrefs;
import app.classroom.view.PadClassroomHolder;

/**
 * 视频控制台引导
 */
public class StudentVideoGuide extends RelativeLayout implements View.OnClickListener {

    private TextView tvOk;
    private RelativeLayout rlContent;
    private CheckBox cbJump;
    private LinearLayout llGuide2;
    private int leftMarg = 0;
    private ImageView tk_iv_icon1;
    private ImageView tk_iv_icon2;

    private PadClassroomHolder mRootHolder;
    /**
     * Chooses whether the tip sits below (top padding) or above (bottom padding) the video
     * position.
     */
    private boolean istop;
    private int studentVideoLeft;
    private int studentVideoButtom;


    /**
     * Fields are assigned before initView because initView reads istop and both offsets.
     */
    public StudentVideoGuide(Context context, PadClassroomHolder mRootHolder, int studentVideoLeft, int studentVideoButtom, boolean isTop) {
        super(context, null, 0);
        this.mRootHolder = mRootHolder;
        this.istop = isTop;
        this.studentVideoLeft = studentVideoLeft;
        this.studentVideoButtom = studentVideoButtom;

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        initView(context);
    }


    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.tk_layout_student_guide, this);
        ScreenScale.scaleView(view, "courseFunctionGuide");
        this.tvOk = (TextView) view.findViewById(R.id.tk_tv_ok);
        this.rlContent = (RelativeLayout) view.findViewById(R.id.tk_rl_content);

        this.llGuide2 = (LinearLayout) view.findViewById(R.id.ll_guide2);
        TextView tv1 = (TextView) view.findViewById(R.id.tk_tv_1);
        TextView tv2 = (TextView) view.findViewById(R.id.tk_tv_2);
        this.cbJump = (CheckBox) view.findViewById(R.id.tk_cb_jump);
        this.tk_iv_icon1 = (ImageView) view.findViewById(R.id.tk_iv_icon1);
        this.tk_iv_icon2 = (ImageView) view.findViewById(R.id.tk_iv_icon2);

        this.tvOk.setOnClickListener(this);

        // The two icons are swapped so only one arrow shows for the chosen side.
        if (istop) {
            tk_iv_icon1.setVisibility(GONE);
            tk_iv_icon2.setVisibility(VISIBLE);
            rlContent.setPadding(studentVideoLeft, studentVideoButtom, 0, 0);
        } else {
            tk_iv_icon2.setVisibility(GONE);
            tk_iv_icon1.setVisibility(VISIBLE);
            // Keeps the tip at the bottom offset while leaving top padding at 0.
            rlContent.setPadding(studentVideoLeft, 0, 0, studentVideoButtom);
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tk_tv_ok) {
            // Saves the checkbox state and then hides the overlay. The listener runs last, after
            // the view is already gone.
            ChatPrefs.putBooleanPref(getContext(), "courseVideoControlGuideStudent", cbJump.isChecked());
            setVisibility(GONE);

            if (onVisibleListener != null)
                onVisibleListener.onVisible();
        }
    }

    /**
     * Stores leftMarg, but the padding uses screen-width fractions, not the argument. With a width
     * of 1920 this gives 384 left and 1152 top. Any padding set from the constructor is replaced.
     */
    public void setLeftMarg(int leftMarg) {
        this.leftMarg = leftMarg;
        if (rlContent != null) {
            rlContent.setPadding(ScreenScale.getScreenWidth() / 5, ScreenScale.getScreenWidth() * 3 / 5, 0, 0);
        }
    }

    public interface OnVisibleListener {
        void onVisible();
    }

    /**
     * Notified after the OK click hides the overlay. It may be null.
     */
    public OnVisibleListener onVisibleListener;

    public void setOnVisibleListener(OnVisibleListener onVisibleListener) {
        this.onVisibleListener = onVisibleListener;
    }
}
