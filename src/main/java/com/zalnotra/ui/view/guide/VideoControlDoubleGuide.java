/*
 * Shows a minimal video-control guide that inflates and scales its layout. On OK it saves the
 * checkbox state under "courseVideoControlGuide" and hides itself. It sets no layout params of its
 * own, and its OK click calls no listener.
 */
package com.zalnotra.ui.view.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.classroomsdk.tools.ScreenScale;
import com.zalnotra.R;

import app.data.ChatPrefs;

/**
 * 视频控制台引导
 */
public class VideoControlDoubleGuide extends RelativeLayout implements View.OnClickListener {

    private TextView tvOk;
    private CheckBox cbJump;

    /**
     * No layout params are set here, so the parent or the inflated layout decides the size.
     */
    public VideoControlDoubleGuide(Context context) {
        super(context, null, 0);

        initView(context);
    }


    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.tk_layout_video_double_control, this);

        ScreenScale.scaleView(view, "courseFunctionGuide");

        this.tvOk = (TextView) view.findViewById(R.id.tk_tv_ok);
        this.cbJump = (CheckBox) view.findViewById(R.id.tk_cb_jump);

        this.tvOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tk_tv_ok) {
            // Uses the same preference key as VideoControlGuide, so a choice in either guide sets
            // the same flag.
            ChatPrefs.putBooleanPref(getContext(), "courseVideoControlGuide", cbJump.isChecked());
            setVisibility(GONE);
        }
    }

    public interface OnVisibleListener {
        void onVisible();
    }

    /**
     * Stored by the setter below but not read by onClick in this class.
     */
    public OnVisibleListener onVisibleListener;

    public void setOnVisibleListener(OnVisibleListener onVisibleListener) {
        this.onVisibleListener = onVisibleListener;
    }
}
