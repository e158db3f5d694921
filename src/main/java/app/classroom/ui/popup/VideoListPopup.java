package app.classroom.ui.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velmeren.room.RoomUser;

import app.classroom.RoomState;
import app.classroom.ui.BasePopup;

/**
 * Lists the users on stage who are publishing video (publish state 2 or 3), shown below the
 * anchor and shifted right by offset px.
 */
public class VideoListPopup extends BasePopup {
    private final int offset;
    private final LinearLayout list;

    public VideoListPopup(Context context, int offset) {
        super(context);
        this.offset = offset;
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.parseColor("#CC222222"));
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        setContentView(scroll);
    }

    public void show(View anchor) {
        list.removeAllViews();
        int padding = (int) (8 * getContext().getResources().getDisplayMetrics().density);
        for (RoomUser user : RoomState.onStageUsers) {
            if (user.getPublishState() == 2 || user.getPublishState() == 3) {
                TextView name = new TextView(getContext());
                name.setTextColor(Color.WHITE);
                name.setPadding(padding * 2, padding, padding * 2, padding);
                name.setText(user.nickName);
                list.addView(name);
            }
        }
        if (anchor != null) {
            showAsDropDown(anchor, offset, 0);
        }
    }
}
