/*
 * Static helpers that update the full-screen video area and the background notices on the
 * classroom screen. updateFullScreenVideo shows the container and plays a user's video into its
 * renderer only when full-screen video is on and the user is publishing video; every other case
 * hides the whole container. updateBackgroundTip and updateBackgroundView show or hide a notice,
 * one on a holder's views and one inside the full-screen container. Both choose the teacher text
 * for role 0 and the student text for role 2.
 */
package app.classroom.popup2;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.classroomsdk.common.RoomControler;
import com.zalnotra.R;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import org.tkwebrtc.RendererCommon;
import org.tkwebrtc.SurfaceViewRenderer;

import app.classroom.FeatureFlags;
import app.classroom.view.BaseClassroomHolder;

public class RoomViewHelper {


	/**
	 * 切换全屏视频
	 * @param mFullScreenView
	 * @param roomUser
	 */
	public static void updateFullScreenVideo(RelativeLayout mFullScreenView, RoomUser roomUser, boolean tag) {
		if (mFullScreenView == null) return;
		SurfaceViewRenderer video = mFullScreenView.findViewById(R.id.fullscreen_sf_video);
		ImageView videoBack = mFullScreenView.findViewById(R.id.fullscreen_bg_video_back);
		ImageView imageVideoBack = mFullScreenView.findViewById(R.id.fullscreen_img_video_back);
		// All four conditions must hold: tag is true, the room allows full-screen video, the user
		// is non-null, and peerId is non-empty. peerId itself must not be null.
		if (tag && RoomControler.isFullScreenVideo() && roomUser != null && !roomUser.peerId.isEmpty()) {
			mFullScreenView.setVisibility(View.VISIBLE);
			// Video plays only for publishState 2 or 3, when video is not disabled and the user
			// has a video stream.
			if (roomUser.publishState > 1 && roomUser.publishState < 4 && !roomUser.disablevideo && roomUser.hasVideo) {
				video.setVisibility(View.VISIBLE);
				videoBack.setVisibility(View.INVISIBLE);
				imageVideoBack.setVisibility(View.INVISIBLE);
				// Mirroring is set only for remote users; the renderer's mirror setting for the
				// local user is left as it was.
				if (!TKRoomManager.getInstance().getMySelf().peerId.equals(roomUser.peerId)) {
					if (FeatureFlags.isMirrorRemoteVideo()) {
						video.setMirror(true);
					}else{
						video.setMirror(false);
					}
				}
				TKRoomManager.getInstance().playVideo(roomUser.peerId, video, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
			} else {
				// Even when the outer checks pass, a user who is not publishing video causes the
				// whole container to be hidden.
				video.setVisibility(View.INVISIBLE);
				imageVideoBack.setVisibility(View.INVISIBLE);
				videoBack.setVisibility(View.INVISIBLE);
				mFullScreenView.setVisibility(View.GONE);
			}
		} else {
			video.setVisibility(View.INVISIBLE);
			imageVideoBack.setVisibility(View.INVISIBLE);
			videoBack.setVisibility(View.INVISIBLE);
			mFullScreenView.setVisibility(View.GONE);
		}

	}

	/**
	 * 切换全屏视频时，显示或隐藏后台提示
	 * @param tag       是否显示提示
	 * @param role
	 */
	public static void updateBackgroundTip(Context context, BaseClassroomHolder btViewHolder, boolean tag, int role) {
		if (tag) {
			btViewHolder.fullscreenBackground.setVisibility(View.VISIBLE);
			// Roles other than 0 and 2 make the notice visible while keeping whatever text the
			// view already had.
			if (role == 0) {
				btViewHolder.fullscreenBackText.setText(R.string.tea_background);
			} else if (role == 2) {
				btViewHolder.fullscreenBackText.setText(R.string.stu_background);
			}
		} else {
			btViewHolder.fullscreenBackground.setVisibility(View.GONE);
		}
	}

	/**
	 * Does the same job as updateBackgroundTip, but looks up its views inside the full-screen
	 * container and returns early when that container is null.
	 */
	public static void updateBackgroundView(RelativeLayout mFullScreenView, boolean tag, int role) {
		if (mFullScreenView == null) {
			return;
		}
		RelativeLayout inback_re = mFullScreenView.findViewById(R.id.re_suf_background);
		TextView tv_inback = mFullScreenView.findViewById(R.id.tv_inback);
		if (tag) {
			inback_re.setVisibility(View.VISIBLE);
			if (role == 0) {
				tv_inback.setText(R.string.tea_background);
			} else if (role == 2) {
				tv_inback.setText(R.string.stu_background);
			}
		} else {
			inback_re.setVisibility(View.GONE);
		}
	}
}
