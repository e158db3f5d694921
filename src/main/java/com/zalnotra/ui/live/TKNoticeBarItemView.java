/*
 * Inflates the notice bar item layout into this horizontal container at construction, so every
 * constructor path ends up with the same child views.
 */
package com.zalnotra.ui.live;

import androidx.annotation.Nullable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zalnotra.R;

/**
 * Each shorter constructor forwards to the three-argument one, which calls initView once.
 */
public class TKNoticeBarItemView extends LinearLayout {
    public TKNoticeBarItemView(Context context) {
        this(context,null);
    }

    private void initView(Context context) {
        // Passing this as the root attaches the inflated children directly to this layout.
        View.inflate(context, R.layout.tk_action_bar_item_notice, this);
    }

    public TKNoticeBarItemView(Context context,@Nullable  AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TKNoticeBarItemView(Context context,@Nullable AttributeSet attrs,int defStyle) {
        super(context, attrs,defStyle);
        initView(context);
    }
}
