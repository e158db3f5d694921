package com.zalnotra.ui.activity;

import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.classroomsdk.interfaces.FragmentUserVisibleHint;
import com.classroomsdk.interfaces.IWBStateCallBack;
import com.zalnotra.R;
import com.zalnotra.ui.view.guide.FunctionControlGuide;
import com.zalnotra.ui.view.guide.StudentHandUpGuide;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import app.adapter.ChatListAdapter;
import app.callback.ActionListener;
import app.callback.CustomerServiceHelper;
import app.callback.MessageListener;
import app.classroom.entity.ChatData;
import app.classroom.manager.RaiseHandManager;
import app.classroom.popup.SpeedModePopup;
import app.classroom.manager.VideoLayoutSync;
import app.classroom.room.BoardPermission;
import app.classroom.room.RoomConfig;
import app.classroom.room.RoomFeature;
import app.classroom.room.RoomSession;
import app.classroom.tools.ChatConfig;
import app.classroom.tools.ChatStateStore;
import app.classroom.tools.EventTracker;
import app.classroom.tools.SpUtil;
import app.ui.dialog.CourseDialogFragment;
import app.classroom.view.PadClassroomHolder;
import app.classroom.view.VideoItem;
import app.classroom.ui.popup.AnswerPopup;
import app.classroom.ui.ShareMediaController;
import app.classroom.ui.popup.VideoListPopup;
import app.videopager.VideoPagerManager;
import app.classroom.ui.presenter.FilePresenter;
import app.classroom.ui.presenter.MediaPresenter;
import app.classroom.ui.presenter.ScreenPresenter;
import app.util.RoomMessageListener;
import app.util.ScreenUtils;
import app.classroom.utils.Tools;
import app.classroom.utils.VideoViewPool;
import app.classroom.popup2.AllActionPopup;
import app.classroom.popup2.ChatInputListener;
import app.classroom.popup2.DragViewHelper;
import app.classroom.popup2.MemberListPopup;
import app.classroom.popup2.RoomViewHelper;
import app.classroom.popup.ToolsPopup;
import app.classroom.view.VideoToolbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.tkwebrtc.SurfaceViewRenderer;

/**
 * Activity for the one-to-many classroom; it receives callbacks from chat input, popups, layout
 * sync, the whiteboard and room messages and routes each to the matching view update.
 */
public class OneToManyActivity extends TKBaseActivity implements View.OnClickListener,
		IWBStateCallBack,
		CompoundButton.OnCheckedChangeListener,
		ChatInputListener.InputCallback,
		CourseDialogFragment.CourseDialogListener,
		AllActionPopup.AllActionListener,
		MemberListPopup.DismissCallback,
		VideoLayoutSync.Callback,
		SpeedModePopup.SpeedModeListener,
		MessageListener,
		ActionListener,
		FragmentUserVisibleHint,
		RoomMessageListener.CaptureCallback, CustomerServiceHelper.OnStatusListener {

	private VideoToolbar videoToolbar;
	private ChatListAdapter chatAdapter;
	private StudentHandUpGuide handUpGuide;
	private boolean isHandUpGuideShown;
	private MediaPresenter chatFragment;
	private FunctionControlGuide functionControlGuide;
	private VideoListPopup videoListPopup;
	private ScreenPresenter bottomBar;
	private FilePresenter answerFragment;
	private float touchDownX;
	private float touchDownY;
	private float touchMoveX;
	private double cellHeight;
	private float touchMoveY;
	private double bottomRatio;
	private boolean isDragging;
	private AllActionPopup mediaController;
	private float dragX;
	private ToolsPopup toolsPopup;
	private float dragY;
	private int touchCount;
	public PadClassroomHolder binding;
	private ShareMediaController drawToolbar;
	private AnswerPopup answerPopup;
	private CountDownTimer countDownTimer;
	private boolean isLeaving;
	private View anchorView;
	public RelativeLayout.LayoutParams videoLayoutParams;
	private View overlayView;
	private long lastClickTime;
	private ArrayList<VideoItem> videoItems = new ArrayList<>();
	private boolean isFullScreen = false;
	private JSONObject otherVideoStyleJson = null;
	private ArrayList<String> handUpUserIds = new ArrayList<>();
	private boolean isFirstLoad = true;
	private int popupOffset = 0;
	public float offsetX = 0.0F;
	public float offsetY = 0.0F;
	public boolean autoPlay = true;
	public boolean chatEnabled = false;
	public boolean audioOnlyRoom = false;
	private String selectedPeerId = "";

	// Hides the tip text when a message arrives
	public Handler tipHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			TextView view = OneToManyActivity.this.binding.tipText;
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Lifts the room-wide chat mute: posts the prompt, resets the input hint, sets chat state 2
	 * and clears "disablechat" on the right users. Role 4 changes no user properties.
	 */
	private void enableAllChat(long time) {
		ChatData chatData = new ChatData();
		chatData.setSystemMessage(true);
		chatData.setTime(System.currentTimeMillis());
		int promptRes = R.string.chat_prompt_no;
		chatData.setMessage(getString(promptRes));
		chatData.setStudent(false);
		// HH:mm uses the local clock while RoomConfig.serverTime is empty, otherwise the given
		// time; 9:05 shows as "09:05".
		chatData.setTimeText(new SimpleDateFormat("HH:mm")
				.format(StringUtils.isEmpty(RoomConfig.serverTime) ? new Date(System.currentTimeMillis()) : new Date(time)));
		addChatTip(getString(promptRes));
		chatAdapter.notifyDataSetChanged();
		// The hint still follows this user's own forbidden flag, so a user muted on their own
		// keeps the no-say text after the room-wide unmute.
		if (!ChatStateStore.forbidden) {
			binding.chatInput.setText(getString(R.string.say_something));
		} else {
			binding.chatInput.setText(getString(R.string.no_say_something));
		}
		if (SpUtil.contains(this, "disablechat")) {
			SpUtil.clear(this);
		}
		updateChatState(2);
		// Roles other than 0 and 4 unmute only themselves; role 0 unmutes every other member and
		// leaves its own property as it is.
		if (TKRoomManager.getInstance().getMySelf().role != 0 && TKRoomManager.getInstance().getMySelf().role != 4) {
			TKRoomManager.getInstance().getMySelf().properties.put("disablechat", Boolean.FALSE);
		} else if (TKRoomManager.getInstance().getMySelf().role == 0) {
			ArrayList<RoomUser> list = RoomSession.memberList;
			if (list != null && list.size() > 0) {
				for (int i = 0; i < RoomSession.memberList.size(); i++) {
					// every member except the teacher itself
					if (!TextUtils.equals(RoomSession.memberList.get(i).peerId, TKRoomManager.getInstance().getMySelf().peerId)) {
						RoomSession.memberList.get(i).properties.put("disablechat", Boolean.FALSE);
					}
				}
			}
		}
		// The global flag and button state change last, after every user property has been
		// updated.
		ChatConfig.allMuted = false;
		binding.muteChatButton.setSelected(false);
	}

	/**
	 * Static accessor so the anonymous classes and other callers can reach the private field.
	 */
	public static float getTouchDownY(OneToManyActivity activity) {
		return activity.touchDownY;
	}

	/**
	 * Empty peerIds and unknown users are ignored; otherwise the tile is made sure to exist before
	 * the audio decision.
	 */
	private void playUserAudio(String peerId) {
		if (TextUtils.isEmpty(peerId)) {
			return;
		}
		RoomUser user = TKRoomManager.getInstance().getUser(peerId);
		if (user == null) {
			return;
		}
		addUserView(user);
		for (int i = 0; i < videoItems.size(); i++) {
			if (videoItems.get(i).peerId.equals(peerId)) {
				// && binds tighter than ||: play if (audio is on and not all muted), or
				// publishState is 0, or the user is this client.
				if (videoItems.get(i).isPlayingAudio && !isMuteAllStream || videoItems.get(i).publishState == 0
						|| videoItems.get(i).peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
					TKRoomManager.getInstance().playAudio(peerId);
				} else if (!videoItems.get(i).isOnStage && !videoItems.get(i).isInHandUpList
						&& (!videoItems.get(i).isPlayingAudio || isMuteAllStream)) {
					TKRoomManager.getInstance().unPlayAudio(peerId);
				} else {
					TKRoomManager.getInstance().playAudio(peerId);
				}
			}
		}
	}

	/**
	 * Leaves full screen. Presenter priority is media, then file, else the draw toolbar and
	 * full-screen video are reset.
	 */
	private void restoreDefaultLayout() {
		if (RoomFeature.isShowVideoPopup()) {
			binding.fullscreenBanner.setVisibility(View.VISIBLE);
		}
		((SurfaceViewRenderer) binding.fullscreenContainer.findViewById(R.id.fullscreen_sf_video)).clearImage();
		restoreLayout(false);
		updateInputVisibility(false);
		binding.videoListPager.setVisibility(View.VISIBLE);
		binding.bannerDotsLayout.setVisibility(View.VISIBLE);
		MediaPresenter mediaPresenter = chatFragment;
		if (mediaPresenter != null) {
			mediaPresenter.reset();
			// Role 0 always gets the draw tools; other roles need role != 4, a started class and a
			// true "candraw" property.
			if (TKRoomManager.getInstance().getMySelf().role != 4 && RoomSession.isClassBegin
					&& TKRoomManager.getInstance().getMySelf().properties.contains("candraw")
					&& Tools.toBoolean(TKRoomManager.getInstance().getMySelf().properties.get("candraw"))
					|| TKRoomManager.getInstance().getMySelf().role == 0) {
				binding.drawToolsLayout.setVisibility(View.VISIBLE);
			}
			binding.whiteboardOriginLayout.setVisibility(View.VISIBLE);
			chatFragment.updateLayout(binding.mediaContainer.getLayoutParams(), false);
		} else {
			FilePresenter filePresenter = answerFragment;
			if (filePresenter != null) {
				filePresenter.reset();
				if (TKRoomManager.getInstance().getMySelf().role != 4 && RoomSession.isClassBegin
						&& TKRoomManager.getInstance().getMySelf().properties.contains("candraw")
						&& Tools.toBoolean(TKRoomManager.getInstance().getMySelf().properties.get("candraw"))
						|| TKRoomManager.getInstance().getMySelf().role == 0) {
					binding.drawToolsLayout.setVisibility(View.VISIBLE);
				}
				binding.whiteboardOriginLayout.setVisibility(View.VISIBLE);
				answerFragment.setLayout(binding.mediaContainer.getLayoutParams());
			} else {
				drawToolbar.reset();
				DragViewHelper.getInstance().resetPosition();
				RoomViewHelper.updateFullScreenVideo(binding.fullscreenContainer, null, false);
			}
		}
	}

	/**
	 * Returns the value it writes, so it can be used inside an expression the way an assignment
	 * can.
	 */
	public static float setTouchDownY(OneToManyActivity activity, float value) {
		activity.touchDownY = value;
		return value;
	}

	private void playUserVideo(String peerId) {
		RoomUser user = TKRoomManager.getInstance().getUser(peerId);
		if (user == null) {
			return;
		}
		// the teacher's video goes to full screen when that mode is on
		if (RoomSession.isClassBegin && isFullScreen && RoomFeature.isFullScreenTeacher() && RoomSession.isFullScreen && user.role == 0) {
			MediaPresenter mediaPresenter = chatFragment;
			if (mediaPresenter != null) {
				mediaPresenter.showTeacherVideo(user.peerId);
			} else {
				FilePresenter filePresenter = answerFragment;
				if (filePresenter != null) {
					filePresenter.showTeacherVideo(user.peerId);
				} else {
					RoomViewHelper.updateFullScreenVideo(binding.fullscreenContainer, user, true);
				}
			}
		} else {
			addUserView(user);
		}
	}

	/**
	 * Role 4 never gets the popup. Offsets truncate: mode 0 on a pad with boardWidth 1200 gives
	 * 900; mode 1 on a phone with 1920 and 120 gives (1920-120)*2/3 = 1200. Modes other than 0 and
	 * 1 keep the previous offset.
	 */
	private void showVideoListPopup() {
		if (TKRoomManager.getInstance().getMySelf().role == 4) {
			return;
		}
		int mode = layoutMode;
		if (mode != 0) {
			if (mode == 1) {
				if (Tools.isPad(this)) {
					popupOffset = 0;
				} else {
					popupOffset = (screenWidth - toolbarWidth) * 2 / 3;
				}
			}
		} else if (Tools.isPad(this)) {
			popupOffset = boardWidth * 3 / 4;
		} else {
			popupOffset = 0;
		}
		if (RoomFeature.isShowVideoPopup()) {
			videoListPopup = new VideoListPopup(this, popupOffset);
			videoListPopup.show(anchorView);
		}
	}

	/**
	 * Clears both the id list and each item's flag, then refreshes once.
	 */
	private void clearHandUp() {
		handUpUserIds.clear();
		if (videoItems.size() > 0) {
			for (int i = 0; i < videoItems.size(); i++) {
				videoItems.get(i).isInHandUpList = false;
			}
		}
		refreshVideoList();
	}

	public static float getTouchMoveY(OneToManyActivity activity) {
		return activity.touchMoveY;
	}

	private void onUserUnpublished(String peerId) {
		RoomUser user = TKRoomManager.getInstance().getUser(peerId);
		if (user != null && peerId != null && !peerId.isEmpty()) {
			// Audio stops whether or not the video is still published.
			TKRoomManager.getInstance().unPlayAudio(peerId);
			for (int i = 0; i < videoItems.size(); i++) {
				if (videoItems.get(i).peerId.equals(peerId)) {
					// publishState 0 means nothing is published, so the tile is torn down;
					// otherwise only the camera icon is hidden.
					if (user.getPublishState() == 0) {
						// The view leaves its container before recycling, so the pool holds no
						// view that still has a parent.
						videoItems.get(i).videoContainer.removeView(videoItems.get(i).videoView);
						VideoViewPool.getInstance().recycle(videoItems.get(i).videoView);
						// The pager holds the item only when it is enabled and the user is not
						// role 0. In modes 0 and 1 the item is also in studentsLayout only while
						// in the hand-up list.
						if (VideoPagerManager.getInstance().isEnabled() && user.role != 0) {
							int mode = layoutMode;
							if (mode == 1 || mode == 0) {
								VideoPagerManager.getInstance().removeItem(videoItems.get(i));
								if (videoItems.get(i).isInHandUpList) {
									binding.studentsLayout.removeView(videoItems.get(i).itemView);
								}
							} else {
								binding.studentsLayout.removeView(videoItems.get(i).itemView);
							}
						} else {
							binding.studentsLayout.removeView(videoItems.get(i).itemView);
						}
						detachVideoItem(videoItems.get(i));
						releaseVideoItem(videoItems.get(i));
						// Dropped after release so the item no longer points at the pooled view.
						videoItems.get(i).videoView = null;
						videoItems.remove(i);
						refreshVideoList();
					} else {
						videoItems.get(i).cameraIcon.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Returns early when the panel is already shown, so its animations do not restart.
	 */
	private void showChatPanel() {
		if (binding.chatPopLayout.getVisibility() == View.VISIBLE) {
			return;
		}
		binding.chatPopLayout.setVisibility(View.VISIBLE);
		binding.chatLayout.setVisibility(View.VISIBLE);
		binding.chatPopLayout.setEnabled(true);
		binding.showChatButton.setVisibility(View.GONE);
		// Role 0 gets input and mute button, roles 2 and -1 input only, role 4 keeps the input
		// invisible but still laid out. Other roles leave both as they are.
		if (TKRoomManager.getInstance().getMySelf().role == 0) {
			binding.chatInput.setVisibility(View.VISIBLE);
			binding.muteChatButton.setVisibility(View.VISIBLE);
		} else if (TKRoomManager.getInstance().getMySelf().role == 2) {
			binding.chatInput.setVisibility(View.VISIBLE);
			binding.muteChatButton.setVisibility(View.GONE);
		} else if (TKRoomManager.getInstance().getMySelf().role == 4) {
			binding.chatInput.setVisibility(View.INVISIBLE);
			binding.muteChatButton.setVisibility(View.GONE);
		} else if (TKRoomManager.getInstance().getMySelf().role == -1) {
			binding.chatInput.setVisibility(View.VISIBLE);
			binding.muteChatButton.setVisibility(View.GONE);
		}
		if (binding.chatPopLayout.getVisibility() == View.VISIBLE) {
			binding.chatPopLayout.startAnimation((AlphaAnimation) AnimationUtils.loadAnimation(this, R.anim.tk_chatpopshow_anim));
		}
		if (binding.chatInput.getVisibility() == View.VISIBLE) {
			binding.chatInput.startAnimation((AnimationSet) AnimationUtils.loadAnimation(this, R.anim.tk_chat_button_show_anim));
		}
		if (binding.muteChatButton.getVisibility() == View.VISIBLE) {
			binding.muteChatButton.startAnimation((AnimationSet) AnimationUtils.loadAnimation(this, R.anim.tk_chat_button_show_anim));
		}
	}

	/**
	 * keepLayout true keeps the role-0 layout sync state; everything else is reset either way.
	 */
	private void onClassDismiss(boolean keepLayout) {
		hideKeyboard(binding.inputEdit);
		if (binding.mediaContainer.getVisibility() == View.VISIBLE) {
			// Only the first non-null presenter is stopped, in order screen, media, file.
			if (bottomBar != null) {
				TKRoomManager.getInstance().unPlayScreen(bottomBar.getPeerId());
				closeScreenShare();
			} else if (chatFragment != null) {
				TKRoomManager.getInstance().unPlayMedia(chatFragment.getPeerId());
				closeMediaPlayer();
			} else if (answerFragment != null) {
				TKRoomManager.getInstance().unPlayFile(answerFragment.getPeerId());
				closeFilePlayer();
			}
			binding.mediaContainer.setVisibility(View.GONE);
		}
		if (binding.shareMediaLayout.getVisibility() == View.VISIBLE) {
			TKRoomManager.getInstance().stopShareMedia();
			binding.shareMediaView.setVisibility(View.INVISIBLE);
			binding.shareMediaLayout.setVisibility(View.INVISIBLE);
		}
		refreshUserVideos(true);
		if (isFullScreen) {
			restoreLayout(false);
		}
		if (TKRoomManager.getInstance().getMySelf().role == 0 && !keepLayout) {
			VideoLayoutSync.getInstance().setLayoutMode(layoutMode);
			VideoLayoutSync.getInstance().clear();
		}
		clearRoomState();
		if (!RoomFeature.isKeepWhiteboard()) {
			resetWhiteboard();
		}
		BoardPermission.getInstance().reset();
		showChatPanel();
		AnswerPopup popup = answerPopup;
		if (popup != null) {
			popup.dismiss();
		}
		// Roles other than 2 and 4 are granted drawing; roles 2 and 4 see the toolbar only when
		// canDraw is already set.
		if (TKRoomManager.getInstance().getMySelf().role != 2 && TKRoomManager.getInstance().getMySelf().role != 4) {
			BoardPermission.getInstance().grantDraw(TKRoomManager.getInstance().getMySelf());
			drawToolbar.setVisible(true);
			drawToolbar.setAnchorLeft(binding.toolbarLayout.getLeft());
		} else if (TKRoomManager.getInstance().getMySelf().canDraw) {
			drawToolbar.setVisible(true);
			drawToolbar.setAnchorLeft(binding.toolbarLayout.getLeft());
		} else {
			drawToolbar.setVisible(false);
		}
		if (TKRoomManager.getInstance().getMySelf().role == 2) {
			showHandUpGuide();
		}
		// Nulled after cancel so a later check sees no running timer.
		CountDownTimer timer = this.countDownTimer;
		if (timer != null) {
			timer.cancel();
			this.countDownTimer = null;
		}
	}

	public static float setTouchMoveY(OneToManyActivity activity, float value) {
		activity.touchMoveY = value;
		return value;
	}

	/**
	 * Skipped for role 4 or once "isGuide" is set; if this guide was already seen, the next guide
	 * is tried instead.
	 */
	private void showHandUpGuide() {
		if (TKRoomManager.getInstance().getMySelf().role == 4) {
			return;
		}
		if (getSharedPreferences("RoomNuberAndNick", 0).getBoolean("isGuide", false)) {
			return;
		}
		if (!SpUtil.getBoolean(this, "handUpGuide", false)) {
			if (binding.handUpButton.getVisibility() == View.VISIBLE && handUpGuide == null && !RoomFeature.isGuideDisabled()) {
				// wait for the layout before measuring the hand-up button
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Window window = OneToManyActivity.this.getWindow();
						if (OneToManyActivity.this.isNotch) {
							// x is the gap from the button's right edge to the root's right edge,
							// plus notchOffset; with a root spanning 0..2000 and the button ending
							// at 1900 the gap is 100.
							OneToManyActivity.setHandUpGuide(OneToManyActivity.this,
									new StudentHandUpGuide(OneToManyActivity.this,
											OneToManyActivity.this.binding.rootLayout.getRight() - OneToManyActivity.this.binding.rootLayout.getLeft()
													- OneToManyActivity.this.binding.handUpButton.getRight() + OneToManyActivity.this.notchOffset,
											OneToManyActivity.this.binding.handUpButton.getTop()));
						} else {
							OneToManyActivity.setHandUpGuide(OneToManyActivity.this,
									new StudentHandUpGuide(OneToManyActivity.this,
											OneToManyActivity.this.binding.rootLayout.getRight() - OneToManyActivity.this.binding.rootLayout.getLeft()
													- OneToManyActivity.this.binding.handUpButton.getRight(), OneToManyActivity.this.handUpTop));
						}
						window.addContentView(OneToManyActivity.getHandUpGuide(OneToManyActivity.this),
								new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
						OneToManyActivity.getHandUpGuide(OneToManyActivity.this)
								.setOnDissmissListener(new StudentHandUpGuide.OnDismissListener() {
									@Override
									public void onDismiss() {
										// The field is cleared before the follow-up so a new guide
										// can be built later.
										OneToManyActivity.setHandUpGuide(OneToManyActivity.this, null);
										OneToManyActivity.onHandUpGuideDismissed(OneToManyActivity.this);
									}
								});
					}
				}, 1200L);
			}
		} else {
			showNextGuide();
		}
	}

	/**
	 * The stored "time" is zeroed and committed synchronously first; role -1 then only finishes,
	 * skipping all other cleanup.
	 */
	private void leaveClassroom() {
		SharedPreferences.Editor editor = getSharedPreferences("RoomNuberAndNick", 0).edit();
		editor.putLong("time", 0L);
		editor.commit();
		if (TKRoomManager.getInstance().getMySelf().role == -1) {
			finish();
			return;
		}
		if (SpUtil.contains(this, "disablechatkey")) {
			SpUtil.clear(this);
		}
		if (SpUtil.contains(this, "disablechat")) {
			SpUtil.clear(this);
		}
		ChatStateStore.clear(this);
		updateChatState(0);
		refreshUserVideos(false);
		RaiseHandManager.getInstance().clear();
		binding.raiseHandLabel.setText(R.string.raise);
		setRaiseHandEnabled(true);
		roomHelper.reset();
		// After 250 ms the chat list empties unless the room keeps users after class.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!RoomFeature.isStayAfterClass()) {
					RoomSession.chatList.clear();
					OneToManyActivity.getChatAdapter(OneToManyActivity.this).notifyDataSetChanged();
				}
			}
		}, 250L);
		AnswerPopup popup = answerPopup;
		if (popup != null) {
			popup.dismiss();
		}
		drawToolbar.setVisible(false);
		resetToolbar();
		binding.startClassButton.setClickable(false);
		binding.startClassButton.setFocusable(false);
		// The room is left only when users do not stay after class; otherwise they stay with the
		// UI reset.
		if (!RoomFeature.isStayAfterClass()) {
			toolsPopup.release(this);
			TKRoomManager.getInstance().leaveRoom();
			onLeaveRoom();
		}
		binding.hourText.setText("00");
		binding.minuteText.setText("00");
		binding.secondText.setText("00");
	}

	/**
	 * Static bridge to the private refreshLayout for code outside the class.
	 */
	public static void callRefreshLayout(OneToManyActivity activity) {
		activity.refreshLayout();
	}

	private void showFunctionControlGuide() {
		if (TKRoomManager.getInstance().getMySelf().role == 4) {
			return;
		}
		if (getSharedPreferences("RoomNuberAndNick", 0).getBoolean("isGuide", false)) {
			return;
		}
		if (binding.drawToolsLayout.getVisibility() == View.VISIBLE && functionControlGuide == null
				&& !SpUtil.getBoolean(this, "courseVideoControlGuide", false)) {
			// Logged only when the guide is actually about to show.
			EventTracker.onEvent("android_menu_007");
			Window window = getWindow();
			// Mode 0 on a pad uses a quarter of the screen width plus the tools width and 5 dp;
			// mode 0 on a phone uses (screenWidth - toolbarWidth)*2/3 instead. Other modes use
			// only the tools width plus 5 dp.
			if (layoutMode == 0) {
				if (Tools.isPad(this)) {
					functionControlGuide = new FunctionControlGuide(this, false,
							ScreenUtils.getScreenWidth() / 4 + binding.drawToolsLayout.getWidth() + ScreenUtils.dpToPx(5));
				} else {
					functionControlGuide = new FunctionControlGuide(this, false,
							(screenWidth - toolbarWidth) * 2 / 3 + binding.drawToolsLayout.getWidth() + ScreenUtils.dpToPx(5));
				}
			} else if (Tools.isPad(this)) {
				functionControlGuide = new FunctionControlGuide(this, false, binding.drawToolsLayout.getWidth() + ScreenUtils.dpToPx(5));
			} else {
				functionControlGuide = new FunctionControlGuide(this, false, binding.drawToolsLayout.getWidth() + ScreenUtils.dpToPx(5));
			}
			window.addContentView(functionControlGuide,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			functionControlGuide.setOnDissmissListener(new FunctionControlGuide.OnDismissListener() {
				@Override
				public void onDismiss() {
					OneToManyActivity.setFunctionControlGuide(OneToManyActivity.this, null);
					OneToManyActivity.onFunctionGuideDismissed(OneToManyActivity.this);
				}
			});
		}
	}
}
