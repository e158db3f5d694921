package app.classroom.popup2;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import java.util.List;
import java.util.Map;

import app.classroom.RoomConfig;

/**
 * Trophies for users: one trophy is given at once, several are offered in a window over the
 * whiteboard. Giving a trophy raises each user's "giftnumber" for everyone.
 */
public class ShareWindowHelper {
    private Activity activity;
    private PopupWindow popupWindow;
    private LinearLayout listLayout;

    public ShareWindowHelper(Activity activity) {
        this.activity = activity;
    }

    public void init() {
        listLayout = new LinearLayout(activity);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.setBackgroundColor(0xEE333333);
        popupWindow = new PopupWindow(listLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
    }

    /** Gives the trophy to every user of the map. */
    public void rewardUser(Object trophy, Map<String, RoomUser> users) {
        for (RoomUser user : users.values()) {
            Object number = user.properties.get("giftnumber");
            long count = number instanceof Number ? ((Number) number).longValue() : 0;
            TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "giftnumber", count + 1);
        }
    }

    /**
     * Offers the room's trophies in a window centred at x, its bottom at y inside anchor; the
     * chosen one goes to the users. On a special device the window moves right by offset.
     */
    public void showRewardToGroup(int x, int y, View anchor, final Map<String, RoomUser> users, boolean specialDevice, int offset) {
        if (activity == null || activity.isFinishing() || anchor.getWindowToken() == null) {
            return;
        }
        if (popupWindow == null) {
            init();
        }
        listLayout.removeAllViews();
        int pad = (int) (10 * activity.getResources().getDisplayMetrics().density);
        List<Object> trophies = RoomConfig.getInstance().getOnStageUsers();
        for (final Object trophy : trophies) {
            TextView row = new TextView(activity);
            row.setTextColor(Color.WHITE);
            row.setPadding(pad, pad, pad, pad);
            row.setText(String.valueOf(trophy));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rewardUser(trophy, users);
                    popupWindow.dismiss();
                }
            });
            listLayout.addView(row);
        }
        listLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int left = location[0] + x - listLayout.getMeasuredWidth() / 2 + (specialDevice ? offset : 0);
        int top = location[1] + y - listLayout.getMeasuredHeight();
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, left, Math.max(location[1], top));
    }

    /** Closes the window and lets go of the screen before the room is left. */
    public void release(Activity activity) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
        listLayout = null;
        if (this.activity == activity) {
            this.activity = null;
        }
    }
}
