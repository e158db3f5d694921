/*
 * Builds a bottom popup input bar for the live room on each showInput call and keeps it until send
 * or dismiss. The activity inflates the layout and supplies the input method service. The
 * popupWindow and inputEdit fields hold the bar currently shown and are replaced on the next show.
 */
package app.live.question;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.classroomsdk.interfaces.OnSendClickListener;
import com.zalnotra.R;

/**
 * The input bar of the live room: a popup at the bottom of the screen with a text box and a send
 * button. Send passes the trimmed text on and closes the bar; an empty text is not sent.
 */
public class LiveInputPresenter {
    private final Activity activity;
    private PopupWindow popupWindow;
    private EditText inputEdit;

    public LiveInputPresenter(Activity activity) {
        this.activity = activity;
    }

    public void showInput(View parent, boolean showKeyboard, final OnSendClickListener listener) {
        // A second call while the bar is up does nothing, so the first listener stays in charge.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        View contentView = LayoutInflater.from(activity).inflate(R.layout.tk_popup_live_input, null);
        inputEdit = contentView.findViewById(R.id.et_live_input);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit is passed to textChange, including the clearing after a send.
                // listener may be null.
                if (listener != null) {
                    listener.textChange(s.toString());
                }
            }
        });
        contentView.findViewById(R.id.tv_live_input_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputEdit.getText().toString().trim();
                // Blank or all-space text keeps the bar open and sends nothing.
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                if (listener != null) {
                    listener.ShowText(text);
                }
                // Clearing the text runs the watcher, so textChange receives an empty string after
                // ShowText and before the bar closes.
                inputEdit.setText("");
                dismiss();
            }
        });
        // A focusable popup, full width and as tall as its content, so the edit box can take
        // keyboard input.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so that, with outside touch enabled, a tap outside
        // dismisses the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        // Resize mode lets the bar move up above the keyboard.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        inputEdit.requestFocus();
        if (showKeyboard) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The service can be null; in that case the keyboard is simply not requested.
            if (imm != null) {
                imm.showSoftInput(inputEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
