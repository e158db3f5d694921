/*
 * Full-screen, multi-step guide overlay for the teacher side that shows one of five step panels at
 * a time and moves between them as each step's next text is tapped. initView sizes every step's
 * highlighted box from the display width and sets the starting padding. onClick then hides the
 * current panel, shows the next one, and recomputes the right padding so the content lines up with
 * a control in the host activity's title bar. The path depends on isShowCourse and the room type.
 * The last step records the remember checkbox, notifies the listener and hides the overlay. The
 * context must be a OneToManyActivity whose title bar has been laid out.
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
import com.zalnotra.ui.activity.OneToManyActivity;

import app.classroom.RoomConfig;
import app.data.ChatPrefs;
import app.classroom.popup2.DragViewHelper;

/**
 * @ClassName GuideTeacher
 * @Description 教师模块指示
 */
public class GuideTeacher extends RelativeLayout implements View.OnClickListener {

    public int right = 0;
    private RelativeLayout rlContent;
    public LinearLayout llyt_one;
    public LinearLayout llyt_two;
    public LinearLayout llyt_three;
    public LinearLayout llyt_four;
    public LinearLayout llyt_five;
    private RelativeLayout rlyt_one;
    private RelativeLayout rlyt_two;
    private RelativeLayout rlyt_three;
    private RelativeLayout rlyt_four;
    private RelativeLayout rlyt_five;
    private TextView next_step_one;
    private TextView next_step_two;
    private TextView next_step_three;
    private TextView next_step_four;
    private TextView next_step_five;

    private CheckBox cb_guide_remember;

    private boolean isOneToMany = false;

    /**
     * Chooses whether step one leads to step three or to step two.
     */
    private boolean isShowCourse;

    /**
     * When true, heightStatusBar is added to every right padding computed in onClick.
     */
    private Boolean isHaiping = false;

    /**
     * Right padding most recently computed in onClick, applied right after it is set.
     */
    private int rightNew = 0;

    public int heightStatusBar;

    private int topMargin = 0;

    /**
     * Kept so onClick can cast it back to OneToManyActivity, so it must be that activity.
     */
    private Context context;

    public GuideTeacher(Context context, int right, boolean isHaiping, int statusBar, int topMargin, boolean isShowCourse) {
        super(context, null, 0);
        this.right = right;
        this.context = context;
        this.isHaiping = isHaiping;
        heightStatusBar = statusBar;
        this.topMargin = topMargin;
        this.isShowCourse = isShowCourse;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Fields are assigned first because initView reads right and topMargin.
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.tk_layout_guide_teacher, this);
        com.classroomsdk.tools.ScreenScale.scaleView(view, "courseFunctionGuide");
        rlContent = (RelativeLayout) view.findViewById(R.id.tk_rl_content);
        llyt_one = (LinearLayout) view.findViewById(R.id.llyt_one);
        llyt_two = (LinearLayout) view.findViewById(R.id.llyt_two);
        llyt_three = (LinearLayout) view.findViewById(R.id.llyt_three);
        llyt_four = (LinearLayout) view.findViewById(R.id.llyt_four);
        llyt_five = (LinearLayout) view.findViewById(R.id.llyt_five);


        rlyt_one = (RelativeLayout) view.findViewById(R.id.rlyt_one);
        rlyt_two = (RelativeLayout) view.findViewById(R.id.rlyt_two);
        rlyt_three = (RelativeLayout) view.findViewById(R.id.rlyt_three);
        rlyt_four = (RelativeLayout) view.findViewById(R.id.rlyt_four);
        rlyt_five = (RelativeLayout) view.findViewById(R.id.rlyt_five);

        next_step_one = (TextView) view.findViewById(R.id.next_step_one);
        next_step_two = (TextView) view.findViewById(R.id.next_step_two);
        next_step_three = (TextView) view.findViewById(R.id.next_step_three);
        next_step_four = (TextView) view.findViewById(R.id.next_step_four);
        next_step_five = (TextView) view.findViewById(R.id.next_step_five);
        cb_guide_remember = (CheckBox) view.findViewById(R.id.cb_guide_remember);

        // All five next-step texts share this one click handler, which branches on view id.
        next_step_one.setOnClickListener(this);
        next_step_two.setOnClickListener(this);
        next_step_three.setOnClickListener(this);
        next_step_four.setOnClickListener(this);
        next_step_five.setOnClickListener(this);

        // Casting to Activity is required to read the display size; the full size also goes to the
        // shared DragViewHelper instance.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        DragViewHelper.getInstance().setContainerSize(width, height);

        // All five boxes get the same height, with integer division before the 0.5 factor: width
        // 2400 gives 2400 / 7 = 342, then 342 * 3 / 4 = 256, then 128.
        int newHeight = (int) ((width / 7 * 3 / 4) * 0.5);

        // Each cast assumes the box's parent in the inflated layout is a LinearLayout.
        LinearLayout.LayoutParams rlp1 = (LinearLayout.LayoutParams) rlyt_one.getLayoutParams();
        rlp1.height = newHeight;
        rlyt_one.setLayoutParams(rlp1);

        LinearLayout.LayoutParams rlp2 = (LinearLayout.LayoutParams) rlyt_two.getLayoutParams();
        rlp2.height = newHeight;
        rlyt_two.setLayoutParams(rlp2);

        LinearLayout.LayoutParams rlp3 = (LinearLayout.LayoutParams) rlyt_three.getLayoutParams();
        rlp3.height = newHeight;
        rlyt_three.setLayoutParams(rlp3);

        LinearLayout.LayoutParams rlp4 = (LinearLayout.LayoutParams) rlyt_four.getLayoutParams();
        rlp4.height = newHeight;
        rlyt_four.setLayoutParams(rlp4);

        LinearLayout.LayoutParams rlp5 = (LinearLayout.LayoutParams) rlyt_five.getLayoutParams();
        rlp5.height = newHeight;
        rlyt_five.setLayoutParams(rlp5);

        // Initial padding for step one uses the caller's right value; later steps replace it with
        // rightNew.
        rlContent.setPadding(0, topMargin, right, 0);
    }

    /**
     * Steps advance from one to three or two, from three to two, from two to five or four, and
     * from four to five; step five closes the guide.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.next_step_one) {
            // With the course shown, step three (aligned to memberListCheck) comes before step
            // two; otherwise step one goes straight to step two.
            if (isShowCourse) {
                llyt_one.setVisibility(View.GONE);
                llyt_three.setVisibility(View.VISIBLE);

                if(isHaiping){
                    // Padding equals the title bar's width minus the target control's right edge:
                    // with left 0, right 1920 and memberListCheck right 1700 the padding is 220,
                    // or 280 when isHaiping adds a heightStatusBar of 60.
                    rightNew = ((OneToManyActivity)context).binding.titleBarLayout.getRight()-((OneToManyActivity)context).binding.titleBarLayout.getLeft()-((OneToManyActivity)context).binding.memberListCheck.getRight()+heightStatusBar;
                }else{
                    rightNew = ((OneToManyActivity)context).binding.titleBarLayout.getRight()-((OneToManyActivity)context).binding.titleBarLayout.getLeft()-((OneToManyActivity)context).binding.memberListCheck.getRight();
                }

                // Applied right away so the newly shown panel is drawn at the new offset.
                rlContent.setPadding(0, topMargin, rightNew, 0);

            } else {
                llyt_one.setVisibility(View.GONE);
                llyt_two.setVisibility(View.VISIBLE);

                if(isHaiping){
                    // Same formula, aligned to mediaListCheck for step two.
                    rightNew = ((OneToManyActivity)context).binding.titleBarLayout.getRight()-((OneToManyActivity)context).binding.titleBarLayout.getLeft()-((OneToManyActivity)context).binding.mediaListCheck.getRight()+heightStatusBar;
                }else{
                    rightNew = ((OneToManyActivity)context).binding.titleBarLayout.getRight()-((OneToManyActivity)context).binding.titleBarLayout.getLeft()-((OneToManyActivity)context).binding.mediaListCheck.getRight();
                }
                rlContent.setPadding(0, topMargin, rightNew, 0);
            }
        } else if (vId == R.id.next_step_three) {
            // Step three always leads to step two, aligned to mediaListCheck.
            llyt_three.setVisibility(View.GONE);
            llyt_two.setVisibility(View.VISIBLE);

            if(isHaiping){
                rightNew = ((OneToManyActivity)context).binding.titleBarLayout.getRight()-((OneToManyActivity)context).binding.titleBarLayout.getLeft()-((OneToManyActivity)context).binding.mediaListCheck.getRight()+heightStatusBar;
            }else{
                rightNew = ((OneToManyActivity)context).binding.titleBarLayout.getRight()-((OneToManyActivity)context).binding.titleBarLayout.getLeft()-((OneToManyActivity)context).binding.mediaListCheck.getRight();
            }

            rlContent.setPadding(0, topMargin, rightNew, 0);

        } else if (vId == R.id.next_step_two) {
            // Room type 0 skips step four and goes straight to step five, aligned to
            // toolCaseCheck; any other type shows step four, aligned to controlCheck.
            if (RoomConfig.getInstance().getRoomType() == 0) {
                llyt_two.setVisibility(View.GONE);
                llyt_five.setVisibility(View.VISIBLE);

                if(isHaiping){
                    rightNew = ((OneToManyActivity)context).binding.titleBarLayout.getRight()-((OneToManyActivity)context).binding.titleBarLayout.getLeft()-((OneToManyActivity)context).binding.toolCaseCheck.getRight()+heightStatusBar;
                }else{
                    rightNew = ((OneToManyActivity)context).binding.titleBarLayout.getRight()-((OneToManyActivity)context).binding.titleBarLayout.getLeft()-((OneToManyActivity)context).binding.toolCaseCheck.getRight();
                }

                rlContent.setPadding(0, topMargin, rightNew, 0);
            } else {
                llyt_two.setVisibility(View.GONE);
                llyt_four.setVisibility(View.VISIBLE);

                if(isHaiping){
                    rightNew = ((OneToManyActivity)context).binding.titleBarLayout.getRight()-((OneToManyActivity)context).binding.titleBarLayout.getLeft()-((OneToManyActivity)context).binding.controlCheck.getRight()+heightStatusBar;
                }else{
                    rightNew = ((OneToManyActivity)context).binding.titleBarLayout.getRight()-((OneToManyActivity)context).binding.titleBarLayout.getLeft()-((OneToManyActivity)context).binding.controlCheck.getRight();
                }

                rlContent.setPadding(0, topMargin, rightNew, 0);
            }
        } else if (vId == R.id.next_step_four) {
            // Step four always leads to step five, aligned to toolCaseCheck.
            llyt_four.setVisibility(View.GONE);
            llyt_five.setVisibility(View.VISIBLE);

            if(isHaiping){
                rightNew = ((OneToManyActivity)context).binding.titleBarLayout.getRight()-((OneToManyActivity)context).binding.titleBarLayout.getLeft()-((OneToManyActivity)context).binding.toolCaseCheck.getRight()+heightStatusBar;
            }else{
                rightNew = ((OneToManyActivity)context).binding.titleBarLayout.getRight()-((OneToManyActivity)context).binding.titleBarLayout.getLeft()-((OneToManyActivity)context).binding.toolCaseCheck.getRight();
            }

            rlContent.setPadding(0, topMargin, rightNew, 0);

        } else if (vId == R.id.next_step_five) {

            // The remember choice is saved under its preference key before the listener runs.
            ChatPrefs.putBooleanPref(getContext(), "isNewGuideManyTeacher", cb_guide_remember.isChecked());
            // Unlike the other guides, this one calls the listener before hiding the overlay, so
            // the listener runs while the overlay is still visible.
            if (onDismissListener != null) {
                onDismissListener.onDismiss();
            }
            this.setVisibility(GONE);

        }
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public OnDismissListener onDismissListener;

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

}
