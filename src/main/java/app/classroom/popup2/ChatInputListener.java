package app.classroom.popup2;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

/**
 * The chat input popup of the room screen.
 */
public class ChatInputListener {
    public PopupWindow popupWindow;
    public EditText inputText;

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
