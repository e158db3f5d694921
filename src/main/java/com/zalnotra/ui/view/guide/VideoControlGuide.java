/*
 * Shows a video-control guide whose content box sits against the left or right edge of the parent.
 * The box is offset by the given margin and placed a tenth of the screen height from the top. The
 * arrow icon that shows matches the chosen side. Tapping OK saves the checkbox state under
 * "courseVideoControlGuide", hides the overlay and calls the visible listener.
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

/**
 * 视频控制台引导
 */
public class VideoControlGuide extends RelativeLayout implements View.OnClickListener {

    private TextView tvOk;
    private CheckBox cbJump;
    private LinearLayout llGuide2;
    /**
     * True anchors the content to the right edge; false anchors it to the left.
     */
    private boolean isRight = false;
    /**
     * Horizontal margin from the anchored edge, in pixels as passed to the constructor.
     */
    private int marginWidth = 0;
    private ImageView tk_iv_icon1;
    private ImageView tk_iv_icon_right;
    private RelativeLayout rlyt_content;


    /**
     * isRight and the width are stored before initView, which reads both to place the content.
     */
    public VideoControlGuide(Context context, boolean isRight, int width) {
        super(context, null, 0);

        this.isRight = isRight;
        this.marginWidth = width;

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        initView(context);
    }


    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.tk_layout_video_control, this);

        ScreenScale.scaleView(view, "courseFunctionGuide");

        this.tvOk = (TextView) view.findViewById(R.id.tk_tv_ok);
        RelativeLayout rlContent = (RelativeLayout) view.findViewById(R.id.tk_rl_content);

        this.llGuide2 = (LinearLayout) view.findViewById(R.id.ll_guide2);
        TextView tv1 = (TextView) view.findViewById(R.id.tk_tv_1);
        TextView tv2 = (TextView) view.findViewById(R.id.tk_tv_2);
        this.cbJump = (CheckBox) view.findViewById(R.id.tk_cb_jump);
        tk_iv_icon1 = (ImageView) view.findViewById(R.id.tk_iv_icon1);
        tk_iv_icon_right = (ImageView) view.findViewById(R.id.tk_iv_icon_right);
        rlyt_content = (RelativeLayout) view.findViewById(R.id.rlyt_content);

        this.tvOk.setOnClickListener(this);

        // The opposite alignment is removed before the new one is added, so the box is never
        // pinned to both edges. removeRule needs API level 17 or later.
        if (isRight) {
            // The cast requires rlyt_content's parent to be a RelativeLayout. The unqualified
            // LayoutParams resolves to RelativeLayout.LayoutParams through inheritance.
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) rlyt_content.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            layoutParams.rightMargin = marginWidth;
            // A screen height of 1080 gives a top margin of 108 pixels.
            layoutParams.topMargin = ScreenScale.getScreenHeight() / 10;

            rlyt_content.setLayoutParams(layoutParams);
            tk_iv_icon1.setVisibility(GONE);
            tk_iv_icon_right.setVisibility(VISIBLE);

        } else {
            tk_iv_icon1.setVisibility(VISIBLE);
            tk_iv_icon_right.setVisibility(GONE);

            // Mirrors the right-hand branch, using the left alignment and leftMargin.
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) rlyt_content.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            layoutParams.leftMargin = marginWidth;
            layoutParams.topMargin = ScreenScale.getScreenHeight() / 10;

            rlyt_content.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tk_tv_ok) {
            // The key is shared with VideoControlDoubleGuide, so either guide's checkbox sets the
            // same flag.
            ChatPrefs.putBooleanPref(getContext(), "courseVideoControlGuide", cbJump.isChecked());
            setVisibility(GONE);

            if (onVisibleListener != null)
                onVisibleListener.onVisible();
        }
    }

    public interface OnVisibleListener {
        void onVisible();
    }

    /**
     * Notified after the overlay hides. It may be null, and the click checks for that.
     */
    public OnVisibleListener onVisibleListener;

    public void setOnVisibleListener(OnVisibleListener onVisibleListener) {
        this.onVisibleListener = onVisibleListener;
    }
}
