package com.zalnotra.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

/**
 * The help (customer service) page of the classroom. The view that opens it stops taking focus
 * while the page shows and takes it again once the page is hidden.
 */
public class X5HelpWebView extends WebView {
    private View clickView;

    public X5HelpWebView(Context context) {
        super(context);
    }

    public X5HelpWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public X5HelpWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int state = -1;

    /** The status the page last reported through the page bridge (CustomerServiceHelper.jsBridge). */
    public void setState(int state) {
        this.state = state;
    }

    public void setClickView(View clickView) {
        this.clickView = clickView;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (clickView != null && visibility != View.VISIBLE) {
            clickView.setFocusable(true);
        }
    }
}
