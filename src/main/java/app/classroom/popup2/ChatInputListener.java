package app.classroom.popup2;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import java.util.List;

/**
 * The chat input popup of the room screen.
 */
public class ChatInputListener {
    public PopupWindow popupWindow;
    public EditText inputText;
    private final Activity activity;
    private final List<?> messages;
    private TextListener textListener;

    public interface TextListener {
        void onTextChanged(String text);
    }

    public ChatInputListener(Activity activity, List<?> messages) {
        this.activity = activity;
        this.messages = messages;
    }

    public void setTextListener(TextListener listener) {
        textListener = listener;
    }

    /** Binds the input box of the popup: every edit is passed on to the text listener. */
    void bindInput(EditText editText) {
        inputText = editText;
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textListener != null) textListener.onTextChanged(s.toString());
            }
        });
    }

    public void close() {
        if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
    }

    public void clearInput() {
        if (inputText != null) inputText.setText("");
    }

    public void hideSoftKeyboard() {
        if (inputText == null) return;
        InputMethodManager imm = (InputMethodManager) inputText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
    }
}
