/*
 * Runs on the UI thread after a PositionClickListener click and binds the room user at the clicked
 * list position to the stored view through OneToManyActivity.bindUserView.
 */
package com.zalnotra.ui.activity;

import com.classroomsdk.common.RoomControler;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import app.classroom.view.VideoItem;

public class PositionClickRunnable implements Runnable{

	public final PositionClickListener listener;

	public PositionClickRunnable(PositionClickListener positionClickListener) {
		this.listener = positionClickListener;
	}

	@Override
	public void run() {
		// A position at or beyond the current video item count does nothing.
		if (OneToManyActivity.getVideoItems(listener.activity).size() > listener.position) {
			// role 2 may only act when closing audio or video is allowed
			if (!(TKRoomManager.getInstance().getMySelf().role == 2
					&& !RoomControler.isAlowdCloseAudio()
					&& !RoomControler.isAlowdCloseVideo())) {
				// Looks up the user by the peerId of the VideoItem at that position, so the
				// binding follows the current list contents.
				RoomUser roomUser = TKRoomManager.getInstance().getUser(
						((VideoItem) OneToManyActivity.getVideoItems(listener.activity).get(listener.position)).peerId);
				OneToManyActivity.bindUserView(listener.activity, listener.view, roomUser, listener.position);
			}
		}
	}

}
