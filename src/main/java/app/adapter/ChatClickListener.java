/*
 * Handles a tap on a text chat row by toggling the shared BlackListOverlay for that row's sender.
 * It finds the sender's RoomUser in RoomState.userList by peer id and reads its "tk_version"
 * property as an integer. It acts only when the local user has role 0, the sender has role 2 or
 * 98, and that version is at least 4. A ChatDelayedRunnable built from this listener repeats the
 * show 500 ms later, reading this listener's row fields.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import app.classroom.RoomState;
import app.classroom.popup2.BlackListOverlay;
import app.model.RoomInfo;

public class ChatClickListener implements View.OnClickListener {

    public final ChatListAdapter adapter;
    public final RoomInfo item;
    public final int position;
    public final View itemView;
    public final ViewGroup parent;

    public ChatClickListener(ChatListAdapter adapter, RoomInfo roomInfo, int i, View vi, ViewGroup viewGroup) {
        this.adapter = adapter;
        this.item = roomInfo;
        this.position = i;
        this.itemView = vi;
        this.parent = viewGroup;
    }

    @Override
    public void onClick(View view) {
        RoomUser roomUser = null;
        // The loop does not stop at a match, so with duplicate peer ids the last one wins; no
        // match leaves roomUser null.
        for (int index = 0; index < RoomState.userList.size(); index++) {
            if (item.getOwner().getPeerId().equals(RoomState.userList.get(index).peerId)) {
                roomUser = RoomState.userList.get(index);
            }
        }
        // The version stays 0 when the user is missing, the property is absent, or its value is
        // not a numeric String, and 0 fails the check below.
        int version = 0;
        if (roomUser != null) {
            if (roomUser.properties.containsKey("tk_version")) {
                try {
                    version = Integer.parseInt((String) roomUser.properties.get("tk_version"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (TKRoomManager.getInstance().getMySelf().role == 0) {
            if ((item.getOwner().getRole() == 2 || item.getOwner().getRole() == 98)
                    && (version >= 4)) {
                //如果是老师 其他人是学生的时候
                if (BlackListOverlay.getInstance().isShowing() && BlackListOverlay.getInstance().getPosition() == position) {
                    // A second tap on the row whose overlay is showing hides it; a tap on any
                    // other row shows the overlay there instead.
                    BlackListOverlay.getInstance().hide();
                } else {
                    if (BlackListOverlay.getInstance().isHidden()) {
                        // When the overlay was hidden, a second show is posted 500 ms later on the
                        // row view, in addition to the immediate show below.
                        itemView.postDelayed(new ChatDelayedRunnable(this, roomUser), 500);
                    }
                    BlackListOverlay.getInstance().show(itemView, (ViewGroup) parent.getParent(), position, roomUser);
                }
            }
        }
    }


}
