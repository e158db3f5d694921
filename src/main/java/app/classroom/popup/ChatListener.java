/*
 * A singleton ties the room's layout state to the classroom screen. setup() stores the activity
 * that show() needs, and attach() registers chat callbacks once each. setLayout() records the
 * layout index and name and tells every attached callback. show() lists the six known layouts in a
 * popup, highlights the recorded name and publishes the tapped one as switchLayout. release()
 * empties the listeners, drops the activity and clears the instance, so the next getInstance()
 * builds a new object.
 */
package app.classroom.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velmeren.room.TKRoomManager;
import com.zalnotra.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.classroom.RoomState;
import app.classroom.chat.ChatManager;

/**
 * The screens that follow the chat panel of the room.
 */
public class ChatListener {
    private static ChatListener instance;
    /**
     * Declared as Object, but setLayout() only calls entries that are ChatCallback.
     */
    private final List<Object> listeners = new ArrayList<>();
    private Activity activity;
    private int roomType;
    private int layoutIndex;
    private String layoutName;

    public static synchronized ChatListener getInstance() {
        if (instance == null) instance = new ChatListener();
        return instance;
    }

    public void setup(Activity activity, int roomType) {
        this.activity = activity;
        this.roomType = roomType;
    }

    public void attach(ChatManager.ChatCallback callback) {
        // The contains check keeps a callback from getting each layout change twice.
        if (!listeners.contains(callback)) listeners.add(callback);
    }

    public void setLayout(int index, String name) {
        layoutIndex = index;
        layoutName = name;
        // Loops over a copy, so a callback that attaches another listener while being told does
        // not break the iteration.
        for (Object listener : new ArrayList<>(listeners)) {
            if (listener instanceof ChatManager.ChatCallback) {
                ((ChatManager.ChatCallback) listener).switchLayoutMode(index);
                ((ChatManager.ChatCallback) listener).onLayoutChanged();
            }
        }
    }

    public int getLayoutIndex() {
        return layoutIndex;
    }

    /** Forgets the chat messages of the room. */
    public void clearHistory() {
        RoomState.chatMessages.clear();
    }

    public void clear() {
        listeners.clear();
    }

    /**
     * A reference still held afterwards has no listeners or activity, so its show() returns at
     * once.
     */
    public synchronized void release() {
        clear();
        activity = null;
        instance = null;
    }

    /** Layout names the room knows (switchLayout "nowLayout" values) and their labels. */
    private static final String[] LAYOUT_NAMES = {"Encompassment", "VideoLeft", "MainPeople", "OnlyVideo", "CoursewareDown", "VideoDown"};
    /**
     * Matched to LAYOUT_NAMES by index; both arrays must keep the same length and order, or a
     * label goes with the wrong layout.
     */
    private static final int[] LAYOUT_LABELS = {R.string.tools_layout_encompassment, R.string.tools_layout_video_left,
            R.string.tools_layout_main_people, R.string.tools_layout_only_video, R.string.tools_layout_courseware_down,
            R.string.tools_layout_video_down};

    /** Shows the class layout choices below anchor; a choice is sent to the room as switchLayout. */
    public void show(View anchor) {
        // Without setup(), no popup is shown.
        if (activity == null) return;
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.parseColor("#EE222222"));
        final PopupWindow popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 12 dp in pixels; at density 2.0 this is 24.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < LAYOUT_NAMES.length; i++) {
            final String name = LAYOUT_NAMES[i];
            TextView item = new TextView(activity);
            item.setText(LAYOUT_LABELS[i]);
            // Before any setLayout() call, layoutName is null, so no row is highlighted.
            item.setTextColor(name.equals(layoutName) ? Color.parseColor("#FFFFDC54") : Color.WHITE);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JSONObject data = new JSONObject();
                        data.put("nowLayout", name);
                        // Nothing changes locally here; the stored layout moves only when
                        // setLayout() is called.
                        TKRoomManager.getInstance().pubMsg("switchLayout", "switchLayout", "__all", data.toString(), true, null, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    popup.dismiss();
                }
            });
            list.addView(item);
        }
        // A transparent background with outside touch lets a tap outside the list close it.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(anchor);
    }
}
