package app.classroom.popup2;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.classroomsdk.tools.ScreenScale;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;
import com.zalnotra.R;

import app.adapter.ChatListAdapter;

import java.util.ArrayList;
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
    private ListView messageList;
    private ChatListAdapter messageAdapter;

    public interface TextListener {
        void onTextChanged(String text);
    }

    /** The room screen behind the input popup. */
    public interface SendListener {
        /** Asks for storage permission and a picture; code 101 means the picture goes to the chat. */
        void requestWriteStoragePermission(int code);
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

    /**
     * Shows the input popup width x height over the right edge of parent, moved left by offsetX
     * (and by the status bar height when shiftForNotch is set). Send sends the text to the room,
     * which hands it to everyone's chat list; the picture button asks the listener for a picture (101).
     */
    public void showInputPopup(int width, int height, View parent, View anchor, int offsetX, boolean shiftForNotch, final SendListener listener) {
        if (popupWindow != null && popupWindow.isShowing()) return;
        View contentView = LayoutInflater.from(activity).inflate(R.layout.tk_popup_chat_input, null);
        bindInput((EditText) contentView.findViewById(R.id.tk_chat_input_edit));
        messageList = contentView.findViewById(R.id.tk_chat_input_list);
        messageAdapter = new ChatListAdapter((ArrayList) messages, activity, messageList);
        messageList.setAdapter(messageAdapter);
        refresh();
        scrollToBottom();
        contentView.findViewById(R.id.tk_chat_input_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        contentView.findViewById(R.id.tk_chat_input_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.requestWriteStoragePermission(101);
            }
        });
        popupWindow = new PopupWindow(contentView, width, height, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        int x = location[0] + parent.getWidth() - width - offsetX;
        if (shiftForNotch) x -= ScreenScale.getStatusBarHeight();
        popupWindow.showAtLocation(anchor != null ? anchor : parent, Gravity.NO_GRAVITY, x, location[1]);
        inputText.requestFocus();
    }

    private void sendText() {
        if (inputText == null) return;
        String text = inputText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) return;
        TKRoomManager.getInstance().sendMessage(text, "__all", null);
        clearInput();
        hideSoftKeyboard();
        close();
    }

    /** Shows new chat messages in the popup's list. */
    public void refreshList() {
        if (messageAdapter != null) messageAdapter.notifyDataSetChanged();
    }

    public void scrollToBottom() {
        if (messageList != null && messageAdapter != null && messageAdapter.getCount() > 0) {
            messageList.setSelection(messageAdapter.getCount() - 1);
        }
    }

    /** Closes the popup and its keyboard. */
    public void hideInput() {
        hideSoftKeyboard();
        close();
    }

    /** Drops the typed text and the keyboard. */
    public void reset() {
        clearInput();
        hideSoftKeyboard();
    }

    /** Follows the local user's chat ban: a banned user cannot type. */
    public void refresh() {
        if (inputText != null) {
            RoomUser self = TKRoomManager.getInstance().getMySelf();
            boolean banned = self != null && self.properties.containsKey("disablechat")
                    && app.util.DialogUtils.toBoolean(self.properties.get("disablechat"));
            inputText.setEnabled(!banned);
            inputText.setHint(banned ? R.string.you_are_forbidden : R.string.tools_chat_hint);
        }
        refreshList();
    }
}
