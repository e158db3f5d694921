/*
 * Shows question text with its first line indented, so something drawn at the start of the line
 * does not cover the text. setQuestionText has three forms: a fixed 22dp indent, the same indent
 * with optional clickable links, and an indent sized from another view's measured width. Links
 * come from a lazily created HttpTextView that later calls reuse. The constructor stores the
 * context, which the dp conversions need.
 */
package com.zalnotra.ui.live;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.LeadingMarginSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.classroomsdk.common.RoomControler;
import com.classroomsdk.utils.TKLog;
import com.zalnotra.tools.HttpTextView;

import app.util.DensityUtils;

public class TKQuestionTextView extends AppCompatTextView {
    /**
     * Created on the first link-formatting call and kept for later calls.
     */
    private HttpTextView htv;
    private Context mContext;

    public TKQuestionTextView(Context context) {
        this(context,null);
    }

    /**
     * Returns the builder produced by htv.recognUrl, which replaces the plain builder in the
     * caller.
     */
    private SpannableStringBuilder formatUrlContent(String query){
        if(htv == null){
            htv = new HttpTextView(mContext);
        }
        return  htv.recognUrl(query);
    }

    public void setQuestionText(String text){
        // LeadingMarginSpan.Standard(first, rest) indents only the first line; the wrapped lines
        // start at 0.
        SpannableString ss = new SpannableString(text);
        LeadingMarginSpan.Standard lms  = new LeadingMarginSpan.Standard(DensityUtils.dpToPx(mContext,22.0F),0);// 缩进
        ss.setSpan(lms,0,ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        this.setText(ss);
    }

    public TKQuestionTextView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TKQuestionTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Modes 2 and 98 get links only when RoomControler.isAllowedSendChatUrl() is true, otherwise
     * plain text; every other mode always gets links.
     */
    public void setQuestionText(int mode,String text){
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if(mode == 2 || mode == 98){
            if(RoomControler.isAllowedSendChatUrl()){
                builder = formatUrlContent(text);
            }
        }else {
            builder = formatUrlContent(text);
        }
        LeadingMarginSpan.Standard lms  = new LeadingMarginSpan.Standard(DensityUtils.dpToPx(mContext,22.0F),0);// 缩进
        builder.setSpan(lms,0,builder.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        this.setText(builder);
        // Without LinkMovementMethod the link spans are drawn but do not respond to taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setQuestionText(TextView textView, String text){
        // Posting waits until textView has been laid out, so getWidth() returns its real width
        // rather than 0.
        textView.post(new Runnable() {
            @Override
            public void run() {
                SpannableString ss = new SpannableString(text);
                TKLog.d("goyw", "label :" + textView.getWidth());
                // For example, a label 120px wide at density 2 gives 120 + 8 = 128px for the first
                // line, so the text starts just after the label.
                LeadingMarginSpan.Standard lms = new LeadingMarginSpan.Standard(textView.getWidth() + DensityUtils.dpToPx(mContext, 4.0F), 0);// 缩进
                ss.setSpan(lms, 0, ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                // The text is set on this view, and textView is used only to measure the indent.
                TKQuestionTextView.this.setText(ss);
            }

        });
    }
}
