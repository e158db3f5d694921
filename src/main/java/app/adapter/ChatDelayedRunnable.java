/*
 * Repeats a BlackListOverlay show for a tapped row. It reads the view, list parent and position
 * held by the ChatClickListener at run time. That listener posts it 500 ms after a tap.
 */
package app.adapter;

import android.view.ViewGroup;

import com.velmeren.room.RoomUser;

import app.classroom.popup2.BlackListOverlay;

public class ChatDelayedRunnable implements Runnable {

    public final ChatClickListener clickListener;
    public final RoomUser user;

    public ChatDelayedRunnable(ChatClickListener listener, RoomUser roomUser) {
        this.clickListener = listener;
        this.user = roomUser;
    }

    @Override
    public void run() {
        BlackListOverlay.getInstance().show(clickListener.itemView, (ViewGroup) clickListener.parent.getParent(), clickListener.position, user);
    }

}
