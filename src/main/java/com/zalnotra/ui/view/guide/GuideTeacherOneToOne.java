/*
 * Shows a full-screen, multi-step guide over the one-to-one classroom, where each tap on a step's
 * next button hides one step panel and shows the next. Forward steps also shift the tip content
 * with a right padding measured from the title bar and a target button in the hosting
 * OneToOneActivity's binding. The next_step_two button ends the guide: it saves the checkbox state
 * under "isNewGuide", hides the overlay and notifies the dismiss listener. The context must be an
 * Activity to read the display metrics. For the step-three, four and five buttons it must also be
 * a OneToOneActivity whose binding views have been laid out.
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
import com.zalnotra.ui.activity.OneToOneActivity;

import app.data.ChatPrefs;
import app.classroom.popup2.DragViewHelper;

/**
 * 课程上的引导
 */
public class GuideTeacherOneToOne extends RelativeLayout implements View.OnClickListener {

    private LinearLayout llyt_time;//圆形图标
    private LinearLayout llyt_time_content;//圆形图标
    private RelativeLayout rlContent;//提示信息
    private CheckBox cb_guide_remember;//记住我不再提示

    private TextView next_step_one;
    private TextView next_step_two;
    private TextView next_step_three;
    private TextView next_step_four;
    private TextView next_step_five;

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

    private TextView tv_step_one;
    private TextView tv_step_two;
    private TextView tv_step_three;
    private TextView tv_step_four;
    private TextView tv_step_five;

    private Context context;
    /**
     * Right padding given to the tip content when the guide first opens.
     */
    public int right = 0;
    /**
     * When true, each padding computed in onClick adds heightStatusBar.
     */
    private Boolean isHaiping = false;
    /**
     * Last right padding computed in onClick from the title bar and the target button.
     */
    private int rightNew = 0;
    private int llyt_width = 0;
    private int topMargin = 0;
    /**
     * Layout mode from the caller: values 2 and 3 swap three step titles, and step five then jumps
     * straight to step three, skipping step four.
     */
    private int mLayoutState = 0;

    /**
     * Fields are stored before initView runs because initView reads topMargin, right and
     * mLayoutState.
     */
    public GuideTeacherOneToOne(Context context, int right, boolean isHaiping, int topMargin, int heightStatusBar, int layoutState) {
        super(context, null, 0);
        this.right = right;
        this.context = context;
        this.isHaiping = isHaiping;
        this.heightStatusBar = 0;
        this.topMargin = topMargin;



        mLayoutState = layoutState;

        // Fills the parent so the overlay covers the whole classroom screen.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initView(context);
    }


    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.tk_layout_guide_teacher_one_to_one, this);

        // Scales the inflated views with the scale set registered under "courseFunctionGuide".
        ScreenScale.scaleView(view, "courseFunctionGuide");
        llyt_time = (LinearLayout) view.findViewById(R.id.llyt_time);
        llyt_time_content = (LinearLayout) view.findViewById(R.id.llyt_time_content);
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

        tv_step_one = (TextView) view.findViewById(R.id.tv_step_one);
        tv_step_two = (TextView) view.findViewById(R.id.tv_step_two);
        tv_step_three = (TextView) view.findViewById(R.id.tv_step_three);
        tv_step_four = (TextView) view.findViewById(R.id.tv_step_four);
        tv_step_five = (TextView) view.findViewById(R.id.tv_step_five);

        cb_guide_remember = (CheckBox) view.findViewById(R.id.cb_guide_remember);

        next_step_one.setOnClickListener(this);
        next_step_two.setOnClickListener(this);
        next_step_three.setOnClickListener(this);
        next_step_four.setOnClickListener(this);
        next_step_five.setOnClickListener(this);

        // The cast throws ClassCastException if the context is not an Activity, such as an
        // application context.
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        // Also hands the screen size to the shared DragViewHelper singleton, a side effect outside
        // this view.
        DragViewHelper.getInstance().setContainerSize(width, height);

        // All but the last step use integer division, so with a width of 1920: 1920/7=274, *3=822,
        // /4=205, *0.5=102.5, cast to 102 pixels.
        int value_2 = (int) (width / 7 * 3 / 4 * 0.5);

        // The casts require each rlyt row to sit inside a LinearLayout in the inflated layout.
        LinearLayout.LayoutParams lp_pointView = (LinearLayout.LayoutParams) rlyt_one.getLayoutParams();
        lp_pointView.height = value_2;
        rlyt_one.setLayoutParams(lp_pointView);

        lp_pointView = (LinearLayout.LayoutParams) rlyt_two.getLayoutParams();
        lp_pointView.height = value_2;
        rlyt_two.setLayoutParams(lp_pointView);

        lp_pointView = (LinearLayout.LayoutParams) rlyt_three.getLayoutParams();
        lp_pointView.height = value_2;
        rlyt_three.setLayoutParams(lp_pointView);

        lp_pointView = (LinearLayout.LayoutParams) rlyt_four.getLayoutParams();
        lp_pointView.height = value_2;
        rlyt_four.setLayoutParams(lp_pointView);

        lp_pointView = (LinearLayout.LayoutParams) rlyt_five.getLayoutParams();
        lp_pointView.height = value_2;
        rlyt_five.setLayoutParams(lp_pointView);

        // Layout modes 2 and 3 retitle steps five, three and two to match the shorter step order
        // used in onClick.
        if (mLayoutState == 2 || mLayoutState == 3) {
            tv_step_five.setText(getContext().getString(R.string.room_function_title_1_3));
            tv_step_three.setText(getContext().getString(R.string.room_function_title_2_3));
            tv_step_two.setText(getContext().getString(R.string.room_function_title_3_3));
        }

        // Only the top and right padding place the tip; left and bottom stay 0.
        rlContent.setPadding(0, topMargin, right, 0);
    }

    /**
     * Starts at 0 from the constructor. Because it is public, a caller can set it before the
     * clicks that add it to the padding.
     */
    public int heightStatusBar;

    /**
     * Steps run backwards by button: five goes to four (or to three in modes 2 and 3), four to
     * three, three to two, and two dismisses.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.next_step_two) {
            //一下次不再提示
            ChatPrefs.putBooleanPref(getContext(), "isNewGuide", cb_guide_remember.isChecked());
            // Hides the overlay rather than removing it from its parent.
            setVisibility(GONE);
            if (onDissmissListener != null)
                onDissmissListener.onDismiss();
        } else if (id == R.id.next_step_three) {
            // Step three to step two. The tip moves toward the member list button.
            llyt_three.setVisibility(GONE);
            llyt_two.setVisibility(VISIBLE);

            // Padding is the title bar width minus the member list button's right edge. For
            // example, a bar spanning 0..1920 with the button's right at 1700 gives 220, plus
            // heightStatusBar when isHaiping is true.
            rightNew = isHaiping ? ((OneToOneActivity) context).binding.titleBarLayout.getRight() - ((OneToOneActivity) context).binding.titleBarLayout.getLeft() - ((OneToOneActivity) context).binding.memberListCheck.getRight() + heightStatusBar : ((OneToOneActivity) context).binding.titleBarLayout.getRight() - ((OneToOneActivity) context).binding.titleBarLayout.getLeft() - ((OneToOneActivity) context).binding.memberListCheck.getRight();
            rlContent.setPadding(0, topMargin, rightNew, 0);
        } else if (id == R.id.next_step_four) {
            // Step four to step three. The tip moves toward the media list button, using the same
            // formula.
            llyt_four.setVisibility(GONE);
            llyt_three.setVisibility(VISIBLE);

            rightNew = isHaiping ? ((OneToOneActivity) context).binding.titleBarLayout.getRight() - ((OneToOneActivity) context).binding.titleBarLayout.getLeft() - ((OneToOneActivity) context).binding.mediaListCheck.getRight() + heightStatusBar : ((OneToOneActivity) context).binding.titleBarLayout.getRight() - ((OneToOneActivity) context).binding.titleBarLayout.getLeft() - ((OneToOneActivity) context).binding.mediaListCheck.getRight();
            rlContent.setPadding(0, topMargin, rightNew, 0);
        } else if (id == R.id.next_step_five) {
            // Step five's panel is hidden in both branches. The mode then decides which panel
            // follows.
            llyt_five.setVisibility(GONE);

            if (mLayoutState == 2 || mLayoutState == 3) {
                // Modes 2 and 3 go straight to step three, with the same media-list padding as the
                // step-four branch.
                llyt_three.setVisibility(VISIBLE);

                rightNew = isHaiping ? ((OneToOneActivity) context).binding.titleBarLayout.getRight() - ((OneToOneActivity) context).binding.titleBarLayout.getLeft() - ((OneToOneActivity) context).binding.mediaListCheck.getRight() + heightStatusBar : ((OneToOneActivity) context).binding.titleBarLayout.getRight() - ((OneToOneActivity) context).binding.titleBarLayout.getLeft() - ((OneToOneActivity) context).binding.mediaListCheck.getRight();
                rlContent.setPadding(0, topMargin, rightNew, 0);
            } else {
                // Other modes go to step four, padded against the tool case button.
                llyt_four.setVisibility(VISIBLE);

                rightNew = isHaiping ? ((OneToOneActivity) context).binding.titleBarLayout.getRight() - ((OneToOneActivity) context).binding.titleBarLayout.getLeft() - ((OneToOneActivity) context).binding.toolCaseCheck.getRight() + heightStatusBar : ((OneToOneActivity) context).binding.titleBarLayout.getRight() - ((OneToOneActivity) context).binding.titleBarLayout.getLeft() - ((OneToOneActivity) context).binding.toolCaseCheck.getRight();
                rlContent.setPadding(0, topMargin, rightNew, 0);
            }
        }
    }


    /**
     * Called once the final step hides the overlay. It may be null, and the click checks for that.
     */
    public OnDismissListener onDissmissListener;

    public void setOnDissmissListener(OnDismissListener onDissmissListener) {
        this.onDissmissListener = onDissmissListener;
    }

    /**
     * Callback told when the guide has been dismissed.
     */
    public interface OnDismissListener {

        void onDismiss();
    }
}
