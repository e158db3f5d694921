/*
 * Copies the text into a SpannableStringBuilder and lets Linkify mark web addresses as link spans.
 * setUrlText shows that result with LinkMovementMethod, so taps on the spans open the links.
 * recognUrl only does the marking.
 */
package com.zalnotra.tools;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView whose web addresses become tappable links.
 */
public class HttpTextView extends AppCompatTextView {

    public HttpTextView(Context context) {
        super(context);
    }

    public HttpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpannableStringBuilder recognUrl(CharSequence text) {
        // Null becomes empty text, so Linkify always gets a buffer to work on.
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        Linkify.addLinks(builder, Linkify.WEB_URLS);
        return builder;
    }

    public void setUrlText(CharSequence text) {
        setText(recognUrl(text));
        // Without this movement method, the link spans would be drawn but taps would not follow
        // them.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
