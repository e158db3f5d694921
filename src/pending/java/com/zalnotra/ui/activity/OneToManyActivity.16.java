package com.zalnotra.ui.activity;

import a.p.a.s;
import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.callback.ActionListener;
import app.callback.CustomerServiceHelper;
import app.callback.MessageListener;
import app.classroom.popup.ChatListener;
import app.classroom.popup.ClassroomState;
import app.classroom.popup.SpeedModePopup;
import app.classroom.popup2.AllActionPopup;
import app.classroom.popup2.ChatInputListener;
import app.classroom.popup2.ClassOverPopup;
import app.classroom.popup2.CountdownPopup;
import app.classroom.popup2.MemberListPopup;
import app.classroom.popup2.PhotoControlPopup;
import app.classroom.popup2.ThumbnailGrid;
import app.classroom.popup2.VideoLayoutHelper;
import app.classroom.FeatureFlags;
import app.classroom.RoomState;
import app.classroom.ui.PageFlipController;
import app.floatanim.TextSprite;
import app.videopager.VideoPagerManager;
import app.ui.dialog.AddCourseDialog;
import app.ui.dialog.CourseDialogFragment;
import app.classroom.view.PadClassroomHolder;
import app.classroom.view.VideoItem;
import app.classroom.util.CameraHelper;
import app.util.DialogUtils;
import app.util.RoomMessageListener;
import app.util.VideoDragHelper;
import app.util.VideoViewFactory;
import com.classroomsdk.interfaces.FragmentUserVisibleHint;
import com.classroomsdk.interfaces.IWBStateCallBack;
import com.zalnotra.R;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import org.tkwebrtc.RendererCommon;

/**
 * This class provides one-to-many video room
 */
public class OneToManyActivity extends TKBaseActivity implements View.OnClickListener,
		IWBStateCallBack, CompoundButton.OnCheckedChangeListener, ChatInputListener.Callback, CourseDialogFragment.CourseDialogListener,
		AllActionPopup.AllActionListener, MemberListPopup.DismissCallback, ChatListener.Callback,
		SpeedModePopup.SpeedModeListener, MessageListener, ActionListener, FragmentUserVisibleHint,
		RoomMessageListener.CaptureCallback, CustomerServiceHelper.OnStatusListener {

	public static List<VideoItem> sharedVideoItems = new ArrayList<>();

	private int                     displayMode2;
	public  PadClassroomHolder      binding;
	private String                  displayMode  = "only";
	private Map<String, Float>      volumeMap    = new HashMap<>();
	private boolean                 cameraPaused = false;
	private ArrayList<VideoItem>    videoItems = new ArrayList<>();
	public  ArrayList<VideoItem>    allVideoHolders = new ArrayList<>();
	public  ArrayList<VideoItem>    audioViews = new ArrayList<>();
	private int                     lastSize;
	private CountdownPopup boardHelper;
	private s fragmentTransaction;
	private Map<String, Object> attributes;
	private boolean isActivityVisible = true;
	private ClassOverPopup           chatHelper;
	private f.d.a.r.q.g.c_2       imageLoader;
	private double                   cellWidth, cellHeight;
	private TextSprite bigVideoView;
	private PageFlipController toolbarHelper;
	private boolean cameraRequested = false;
	private boolean hasPendingPause = false;
	private boolean isGuideShowing = false;
	public boolean chatEnabled = false;
	public boolean audioOnlyRoom = false;
	private CountDownTimer countDownTimer;
	public boolean isFullScreen = false;
	public float offsetX = 0, offsetY = 0;
	public boolean autoPlay = true;
	private String  pendingUserId = "";
	private ArrayList<VideoItem> attachedStreamItems = new ArrayList <>();

	/**
	 * While class polling is enabled, this reports state 0 until the class starts. It then cancels
	 * its own task and reports 1 once.
	 */
	public class PollTask extends TimerTask {

		@Override
		public void run() {
			if (FeatureFlags.isClassPollEnabled()) {
				if (!RoomState.classStarted) {
					handlePollState(OneToManyActivity.this, 0);
				}else {
					getPollTask(OneToManyActivity.this).cancel();
					handlePollState(OneToManyActivity.this, 1);
				}
			}
		}
	}

	@Override
	public void hideDownload(boolean hide) {
		// View changes must run on the main thread, so this is posted there from any caller
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (binding.downloadProgressView != null) {
					// When hide is true and no media is playing, the progress view is shown and
					// the covered views are hidden. Otherwise the reverse happens.
					if (hide && !isPlayingMedia(OneToManyActivity.this)) {
						binding.downloadProgressView.setVisibility(View.VISIBLE);
						setCoveredViewsVisibility(OneToManyActivity.this, View.GONE);
					} else {
						binding.downloadProgressView.setVisibility(View.GONE);
						setCoveredViewsVisibility(OneToManyActivity.this, View.VISIBLE);
					}
				}
			}
		});
	}

	@Override
	public void onState(int state) {
		startRecord(state);
	}

	@Override
	public void onStatusChanged(int status) {
		// The status is always stored, but -1 is never pushed to stateView.
		displayMode2 = status;
		if(status!=-1){
			binding.stateView.setState(status);
		}
	}

	@Override
	public void onModeChanged(int classMode) {
		// retryCount holds the current mode. Asking again for the same mode does nothing, not even
		// a relayout.
		if (retryCount == classMode) return;
		// Posted to the view's queue so that bottomCenterView has a measured size when the margins
		// are computed.
		binding.bottomCenterView.post(new Runnable() {
			@Override
			public void run() {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) binding.bottomCenterView.getLayoutParams();
				RelativeLayout.LayoutParams whiteboardParams = (RelativeLayout.LayoutParams) binding.whiteboardContainer.getLayoutParams();

				RelativeLayout.LayoutParams handsupParams = (RelativeLayout.LayoutParams) binding.toolsLayout.getLayoutParams();

				// 清除原有的对齐规则
				handsupParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				handsupParams.removeRule(RelativeLayout.CENTER_VERTICAL);
				handsupParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);

				// 设置举手距右侧距离
				handsupParams.leftMargin = (int) (whiteboardParams.width - offsetX - 3 *scaleValue);

				// 设置居中
				handsupParams.topMargin = (int) ((whiteboardParams.height - offsetY) / 2);

				binding.toolsLayout.setLayoutParams(handsupParams);

				// Centers the view horizontally in the whiteboard, e.g. (1000 - 200) / 2 = 400,
				// and keeps it scaleValue above the whiteboard's bottom edge.
				layoutParams.leftMargin = (whiteboardParams.width - binding.bottomCenterView.getMeasuredWidth()) / 2;
				layoutParams.topMargin = whiteboardParams.height - binding.bottomCenterView.getMeasuredHeight() - scaleValue;
				layoutParams.rightMargin = 0;
				layoutParams.bottomMargin = 0;
				layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
				binding.bottomCenterView.setLayoutParams(layoutParams);
			}

		});
		stopMediaShare();
		// The checks below compare the old mode (retryCount) with the new one (classMode), so they
		// must run before retryCount is updated.
		if (VideoPagerManager.getInstance().canUseVideo() ){
			if (retryCount == 2 || retryCount == 3) {
				if (classMode == 0 || classMode == 1 || classMode == 5 || classMode == 6) {
					isGuideShowing = true;
				}
			}
			if (retryCount == 0 || retryCount == 1  || retryCount == 5 || retryCount == 6 ) {
				// && binds tighter than ||, so the canUseVideoWithState check only limits modes 5
				// and 6; modes 2 and 3 always take this branch.
				if (classMode == 2 || classMode == 3 || (classMode == 5 || classMode == 6) && !VideoPagerManager.getInstance().canUseVideoWithState(classMode)) {
					VideoPagerManager.getInstance().moveVideosTo(binding.studentsLayout);
					for (int i = 0; i < attachedStreamItems.size(); i++) {
						// Pages hold six items. Page p covers indices 6p to 6p+5 (page 1 is
						// 6..11), and only items outside the current page are played here.
						if ((i > (VideoPagerManager.getInstance().getCurrentPage() + 1) * 6 - 1) || i < VideoPagerManager.getInstance().getCurrentPage() * 6) {
							TKRoomManager.getInstance().playVideo(attachedStreamItems.get(i).peerId, attachedStreamItems.get(i).renderer,
									RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
						}
					}
				}
			}
		} else if (VideoPagerManager.getInstance().isEnabled()) {
			if (classMode == 0 || classMode == 1) {
				isGuideShowing = true;
			}
			if (classMode == 2 || classMode == 3) {
				VideoPagerManager.getInstance().moveVideosTo(binding.studentsLayout);
				for (int i = 0; i < attachedStreamItems.size(); i++) {
					if ((i > (VideoPagerManager.getInstance().getCurrentPage() + 1) * 6 - 1) || i < VideoPagerManager.getInstance().getCurrentPage() * 6) {
						TKRoomManager.getInstance().playVideo(attachedStreamItems.get(i).peerId, attachedStreamItems.get(i).renderer,
								RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
					}
				}
			}
		}
		// The mode is recorded only after the transition checks, so the switch below lays out the
		// new mode.
		retryCount = classMode;
		VideoDragHelper.layoutType = classMode;

		// 判断老师是否在台上
		boolean teacherReady = true;
		Collection <RoomUser> users = TKRoomManager.getInstance().getUsers().values();
		for (RoomUser user : users) {
			if (user.role == 0) {
				if (user.publishState > 0) {
					teacherReady = false;
					break;
				}
			}
		}
		if (TKRoomManager.getInstance().getMySelf().role == 0) {
			teacherReady = false;
		}

		RoomUser myUser = TKRoomManager.getInstance().getMySelf();
		if (myUser.role == 0) {
			binding.roleControl.setVisibility(View.VISIBLE);
		}

		// Modes other than 0, 1, 2, 3, 5 and 6 change no layout, but they are still recorded as
		// the current mode.
		switch (retryCount) {
			case 0:
				VideoLayoutHelper.updateToolbarVisibility(binding);
				sortVideoHolders();
				resetAllStreams(false);

				if (DialogUtils.isLargeScreen(this)){
					VideoLayoutHelper.layoutLeftStripGrid(OneToManyActivity.this, teacherReady, binding, lastWindowWidth, screenHeight, allVideoHolders, topMargin, teacherRoleValue, assistantRoleValue,scaleValue);
					binding.chatLayout.setBackgroundResource(R.drawable.bg_30_000_10);
					binding.chatIcon.setImageResource(R.drawable.tk_selector_shut_chat_no_bg);
				}else {
					VideoLayoutHelper.layoutRightStripGrid(OneToManyActivity.this, teacherReady, binding, allVideoHolders, lastWindowWidth, screenHeight, topMargin, teacherRoleValue, assistantRoleValue,scaleValue);
					binding.chatLayout.setBackgroundResource(0);
					binding.chatIcon.setImageResource(R.drawable.tk_selector_shut_chat);
				}
				updateTeacherLayout(true);
				break;
			case 1:
				VideoLayoutHelper.updateToolbarVisibility(binding);
				sortVideoHolders();
				resetAllStreams(false);

				if (DialogUtils.isLargeScreen(this)){
					VideoLayoutHelper.layoutTwoSidedGrid(OneToManyActivity.this, teacherReady, binding, allVideoHolders, lastWindowWidth, screenHeight, topMargin, teacherRoleValue, assistantRoleValue,scaleValue);
					binding.chatLayout.setBackgroundResource(R.drawable.bg_30_000_10);
					binding.chatIcon.setImageResource(R.drawable.tk_selector_shut_chat_no_bg);
				}else {
					VideoLayoutHelper.layoutBottomStripGrid(OneToManyActivity.this, teacherReady, binding, allVideoHolders, lastWindowWidth, screenHeight, topMargin, teacherRoleValue, assistantRoleValue,scaleValue);
					binding.chatLayout.setBackgroundResource(0);
					binding.chatIcon.setImageResource(R.drawable.tk_selector_shut_chat);
				}
				updateTeacherLayout(true);
				break;
			case 2:
				// Container height is the screen height less topMargin and 4 more pixels.
				VideoLayoutHelper.resizeContainer(binding, lastWindowWidth, screenHeight - topMargin - 4);
				displayMode = "only";
				resetAllStreams(false);
				if (TKRoomManager.getInstance().getMySelf().role == 0) {
					binding.roleControl.setVisibility(View.GONE);
				}
				// Modes 2 and 3 hide the course dialog and turn off the teacher layout.
				CourseDialogFragment.getInstance().hide();
				updateTeacherLayout(false);

				binding.chatLayout.setBackgroundResource(0);
				binding.chatIcon.setImageResource(R.drawable.tk_selector_shut_chat);

				TKRoomManager.getInstance().stopShareMedia();
				if (binding.mediaLayout != null) {
					binding.mediaLayout.setVisibility(View.INVISIBLE);
				}
				if (binding.mediaFrame != null) {
					binding.mediaFrame.setVisibility(View.INVISIBLE);
				}
				stopMediaShare();
				// Height passed is screenHeight less half of a 3:4 cell of width screenWidth/7,
				// less the sideView height. For example, screenWidth 1400 removes 75.
				VideoLayoutHelper.layoutCompactBottomGrid(teacherReady, this, allVideoHolders, lastWindowWidth, screenHeight -
						(int) (screenWidth / 7 * 3 / 4 * 0.5) - binding.sideView.getHeight(), teacherRoleValue,
						assistantRoleValue, binding, (int) cellWidth, (int) cellHeight, displayMode,scaleValue);
				break;
			case 3:
				sortVideoHolders();
				VideoLayoutHelper.resizeContainer(binding, lastWindowWidth, screenHeight - topMargin - 4);
				resetAllStreams(false);
				if (TKRoomManager.getInstance().getMySelf().role == 0) {
					binding.roleControl.setVisibility(View.GONE);
				}
				CourseDialogFragment.getInstance().hide();
				updateTeacherLayout(false);
				binding.chatLayout.setBackgroundResource(0);
				binding.chatIcon.setImageResource(R.drawable.tk_selector_shut_chat);

				stopMediaShare();

				ThumbnailGrid.getInstance().setup(binding, allVideoHolders, lastWindowWidth, screenHeight - topMargin - 4
						, toolbarWidth, teacherRoleValue, assistantRoleValue, scaleValue);
				break;
			case 5:
				VideoLayoutHelper.updateToolbarVisibility(binding);
				sortVideoHolders();
				resetAllStreams(false);

				if (DialogUtils.isLargeScreen(this)){
					VideoLayoutHelper.layoutTopCenteredGridZ(OneToManyActivity.this, teacherReady, binding, allVideoHolders, lastWindowWidth, screenHeight, topMargin, teacherRoleValue, assistantRoleValue,scaleValue);
					binding.chatLayout.setBackgroundResource(R.drawable.transparent);
					binding.chatIcon.setImageResource(R.drawable.tk_selector_shut_chat);
					updateTeacherLayout(true);
				}else {
					VideoLayoutHelper.layoutRightStripGrid(OneToManyActivity.this, teacherReady, binding, allVideoHolders, lastWindowWidth, screenHeight, topMargin, teacherRoleValue, assistantRoleValue,scaleValue);
					binding.chatLayout.setBackgroundResource(0);
					binding.chatIcon.setImageResource(R.drawable.tk_selector_shut_chat);
					updateTeacherLayout(true);
				}
				break;
			case 6:
				VideoLayoutHelper.updateToolbarVisibility(binding);
				sortVideoHolders();
				resetAllStreams(false);

				if (DialogUtils.isLargeScreen(this)){
					VideoLayoutHelper.layoutTopCenteredGrid(OneToManyActivity.this, teacherReady, binding, allVideoHolders, lastWindowWidth, screenHeight, topMargin, teacherRoleValue, assistantRoleValue,scaleValue);
					binding.chatLayout.setBackgroundResource(R.drawable.transparent);
					binding.chatIcon.setImageResource(R.drawable.tk_selector_shut_chat);
					updateTeacherLayout(true);
				}else {
					VideoLayoutHelper.layoutRightStripGrid(OneToManyActivity.this, teacherReady, binding, allVideoHolders, lastWindowWidth, screenHeight, topMargin, teacherRoleValue, assistantRoleValue,scaleValue);
					binding.chatLayout.setBackgroundResource(0);
					binding.chatIcon.setImageResource(R.drawable.tk_selector_shut_chat);
					updateTeacherLayout(true);
				}
				break;
		}
	}

	@Override
	public void onChatEvent(String peerId, int volume) {
		RoomUser user = TKRoomManager.getInstance().getUser(peerId);
		// Events for peers not in the room are ignored.
		if (user == null) {
			return;
		}

		for (int j = 0; j < videoItems.size(); j++) {
			if (videoItems.get(j).peerId.equals(peerId)) {
				// At volume 5 or more the bar shows the volume. Below 5 it shows an empty bar.
				// Either way it appears only for publishState 1 or 3 and is hidden otherwise.
				if (volume >= 5) {
					videoItems.get(j).progressBar.setVisibility(View.VISIBLE);
					if (user.getPublishState() == 1 || user.getPublishState() == 3) {
						videoItems.get(j).progressBar.setProgress(volume);
					} else {
						videoItems.get(j).progressBar.setVisibility(View.INVISIBLE);
					}
				} else {
					if (user.getPublishState() == 1 || user.getPublishState() == 3) {

						videoItems.get(j).progressBar.setVisibility(View.VISIBLE);
						videoItems.get(j).progressBar.setProgress(0);
					} else {
						videoItems.get(j).progressBar.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}

	@Override
	public void uncheckAudio() {
		binding.audioCheckBox.setChecked(false);
	}

	@Override
	public void onRoomReset() {
		CourseDialogFragment.getInstance().getOrCreateAdapter(this).setSelectedId(-1L);

		volumeMap.clear();
		allVideoHolders.clear();
		audioViews.clear();
		if (VideoPagerManager.getInstance().canUseVideo() ){
			VideoPagerManager.getInstance().moveVideosTo(null);
		}
		// With paging in modes 0, 1, 5 and 6, only pinned or preview items with a non-zero
		// streamType are taken off studentsLayout here.
		for (int i = 0; i < videoItems.size(); i++) {
			if (VideoPagerManager.getInstance().canUseVideo() && videoItems.get(i).streamType != 0) {
				if (retryCount == 1 || retryCount == 0 || retryCount == 5 || retryCount == 6) {
					if (videoItems.get(i).pinned || videoItems.get(i).preview) {
						binding.studentsLayout.removeView(videoItems.get(i).itemView);
					}
				} else {
					binding.studentsLayout.removeView(videoItems.get(i).itemView);
				}

			} else {
				binding.studentsLayout.removeView(videoItems.get(i).itemView);
			}
			// Detach the renderer from its parent before recycling it, and null the field so the
			// item no longer points at a recycled view.
			videoItems.get(i).parentView.removeView(videoItems.get(i).renderer);
			TKRoomManager.getInstance().unPlayVideo(videoItems.get(i).peerId);
			VideoViewFactory.getInstance().recycleView(videoItems.get(i).renderer);
			videoItems.get(i).renderer = null;
			resetStreamView(videoItems.get(i));
		}

		videoItems.clear();

		binding.loadingView.setVisibility(View.VISIBLE);
		binding.statusText.setText(getString(R.string.connected));
		PhotoControlPopup.getInstance().dismiss();

		stopDocumentShare();
		showFileFragment();
		showDocFragment();
		refreshUsers();
		binding.mainContainer.setVisibility(View.GONE);

		if (!RoomState.mediaActive){
			if(binding.loadingIcon!=null) {
				binding.loadingIcon.clearAnimation();
				if (imageLoader != null) {
					imageLoader.stop();
				}
			}
			binding.mediaLayout.setVisibility(View.INVISIBLE);
			binding.mediaFrame.setVisibility(View.INVISIBLE);
		}

		ClassroomState.getInstance().setActive(true);
		if (toolbarHelper != null) {
			toolbarHelper.reset();
		}
		// After a reset the mode is 0, so a following onModeChanged(0) returns early and does no
		// layout.
		retryCount = 0;
		ChatListener.getInstance().release();

		if (timeListener != null) {
			// Posted so the refresh runs after the visibility changes above have been applied.
			binding.mainContainer.post(new Runnable() {
				@Override
				public void run() {
					timeListener.refresh();
				}
			});
		}
	}

	@Override
	public void startRecord(int start) {
		// Without storage permission this only asks for it with request code 101. The camera is
		// not opened and the call is not repeated here.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 101);
		} else {
			// pendingCode is kept so onActivityResult knows which action the returned picture
			// belongs to.
			pendingCode = start;
			cameraRequested = true;
			CameraHelper.openCamera(this);
		}
	}

	@Override
	public void onRoomMessage(int type, String message) {
		// 10004 and 10005 show their dialogs through runOnUiThread. 10002 touches views directly
		// and finishes the activity. 63, 64 and 2507 leave the room once the dialog is confirmed.
		// Other types are ignored.
		if (type == 10004) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogUtils.showNetDialog(OneToManyActivity.this, getString(R.string.udp_alert));
				}
			});
		} else if (10002 == type) {
			binding.loadingView.setVisibility(View.GONE);
			stopDocumentShare();

			showFileFragment();
			showDocFragment();
			binding.mainContainer.setVisibility(View.GONE);
			CourseDialogFragment.getInstance().getOrCreateAdapter(this).setSelectedId(-1L);
			volumeMap.clear();
			for (int i = 0; i < videoItems.size(); i++) {
				videoItems.get(i).parentView.removeView(videoItems.get(i).renderer);
				TKRoomManager.getInstance().unPlayVideo(videoItems.get(i).peerId);
				VideoViewFactory.getInstance().recycleView(videoItems.get(i).renderer);
				videoItems.get(i).renderer = null;
				// The renderer is released above before this check, so skipping the removal still
				// leaves no item playing.
				if (VideoPagerManager.getInstance().canUseVideo() && videoItems.get(i).streamType != 0) {
					if (retryCount == 1 || retryCount == 0 || retryCount == 5 || retryCount == 6) {
						continue;
					}
				}
				binding.studentsLayout.removeView(videoItems.get(i).itemView);
			}
			if (VideoPagerManager.getInstance().canUseVideo()) {
				VideoPagerManager.getInstance().moveVideosTo(null);
			}
			videoItems.clear();
			releaseResources2();
			finish();
		} else if (type == 10005) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogUtils.showNetDialog(OneToManyActivity.this, getString(R.string.fire_wall_alert));
					// Sets udpstate to 2 on the local user and sends it to everyone.
					TKRoomManager.getInstance().changeUserProperty(
							TKRoomManager.getInstance().getMySelf().peerId,
							"__all", "udpstate", 2);
				}
			});
		} else if (type == 63) {
			DialogUtils.showSimpleDialog(this, R.string.remind, getString(R.string.error_63), new DialogUtils.DialogCallback() {
				@Override
				public void onOk(Dialog dialog) {
					getRoomController(OneToManyActivity.this).exitRoom(OneToManyActivity.this);
					setDrawAllowed(OneToManyActivity.this, true);
					isFullScreen = false;
					TKRoomManager.getInstance().leaveRoom();
					dialog.dismiss();
				}
			});
		} else if (type == 64) {
			DialogUtils.showSimpleDialog(this, R.string.remind, getString(R.string.error_64), new DialogUtils.DialogCallback() {
				@Override
				public void onOk(Dialog dialog) {
					getRoomController(OneToManyActivity.this).exitRoom(OneToManyActivity.this);
					setDrawAllowed(OneToManyActivity.this, true);
					isFullScreen = false;
					TKRoomManager.getInstance().leaveRoom();
					dialog.dismiss();
				}
			});
		} else if (type == 2507) {
			DialogUtils.showSimpleDialog(this, R.string.remind, getString(R.string.error_2507), new DialogUtils.DialogCallback() {
				@Override
				public void onOk(Dialog dialog) {
					getRoomController(OneToManyActivity.this).exitRoom(OneToManyActivity.this);
					setDrawAllowed(OneToManyActivity.this, true);
					isFullScreen = false;
					TKRoomManager.getInstance().leaveRoom();
					dialog.dismiss();
				}
			});
		} 
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				// A paused local camera is resumed whatever the result. hasPendingPause is always
				// cleared, even when the picture is cancelled.
				if (cameraPaused) {
					TKRoomManager.getInstance().resumeLocalCamera();
					cameraPaused = !cameraPaused;
				}
				hasPendingPause = false;
				if (resultCode == RESULT_OK) {
					CameraHelper.handleCameraResult(null, this, requestCode, data);

					// For pendingCode 102 the add-course dialog closes, unless the class has
					// started and the local user has role 2.
					if (pendingCode == 102) {
						if (!RoomState.classStarted || TKRoomManager.getInstance().getMySelf().role != 2) {
							if (AddCourseDialog.getInstance().getDialog() != null
									&&
									AddCourseDialog.getInstance().getDialog().isShowing()) {
								AddCourseDialog.getInstance().getDialog().dismiss();
							}
						}
					}
				}
				break;
			case 2:
				// Any result other than RESULT_OK is dropped for this request.
				if (!(resultCode == RESULT_OK)) {
					break;
				}
				if (pendingCode != 101) {
					CameraHelper.handleResult(this, data, pendingCode);
					if (pendingCode == 102) {
						if (!RoomState.classStarted || TKRoomManager.getInstance().getMySelf().role != 2) {
							if (AddCourseDialog.getInstance().getDialog() != null
									&& AddCourseDialog.getInstance().getDialog().isShowing()) {
								AddCourseDialog.getInstance().getDialog().dismiss();
							}
						}
					}
				} else {
					RoomUser self = TKRoomManager.getInstance().getMySelf();
					boolean disableChat = false;
					// A missing or non-boolean disablechat property counts as chat allowed. When
					// chat is disabled the picture is dropped and the input is left untouched.
					if (self.properties.containsKey("disablechat")) {
						try {
							disableChat = DialogUtils.toBoolean(self.properties.get("disablechat"));
						} catch (ClassCastException e) {
							disableChat = false;
						}
					}
					if (!disableChat) {

						if (roomPopupManager != null) {
							roomPopupManager.clearInput();

							roomPopupManager.hideInput();
						}

						CameraHelper.handleResult(this, data, pendingCode);
					}

				}
				break;
			case 100:
				if (resultCode == RESULT_OK) {
					// A confirmed result turns the camera checkbox on.
					binding.cameraCheckBox.setChecked(true);
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back does not close the activity directly; it shows the logout dialog.
		showLogoutDialog();
	}

}
