// Stand-in for the classroom SDK's DownloadProgressView (outside code no registry serves): a plain
// view with a message, a progress bar and a "skip" button that calls the JumpOverClieck listener.
package com.classroomsdk.viewUi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DownloadProgressView extends LinearLayout {
    public interface JumpOverClieck {
        void jumpover();
    }

    private final TextView messageText;
    private final ProgressBar progressBar;
    private JumpOverClieck jumpOverClieck;

    public DownloadProgressView(Context context) {
        this(context, null);
    }

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        messageText = new TextView(context);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        Button skip = new Button(context);
        skip.setText(android.R.string.cancel);
        skip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jumpOverClieck != null) jumpOverClieck.jumpover();
            }
        });
        addView(messageText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(skip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setJumpOverClieck(JumpOverClieck jumpOverClieck) {
        this.jumpOverClieck = jumpOverClieck;
    }

    public void setProgress(String message, int progress) {
        messageText.setText(message + " " + progress + "%");
        progressBar.setProgress(progress);
    }
}
