package com.zalnotra.ui.activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.classroomsdk.common.RoomControler;
import com.classroomsdk.fragment.FaceShareFragment;
import com.classroomsdk.interfaces.FragmentUserVisibleHint;
import com.classroomsdk.interfaces.IWBStateCallBack;
import com.classroomsdk.manage.WhiteBoradConfig;
import com.classroomsdk.tools.ScreenScale;
import com.zalnotra.R;
import com.zalnotra.ui.view.guide.GuideStudentOneToOne;
import com.zalnotra.ui.view.guide.GuideTeacherOneToOne;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import app.adapter.ChatListAdapter;
import app.callback.ActionListener;
import app.callback.CloseListener;
import app.callback.CustomerServiceHelper;
import app.callback.MessageListener;
import app.classroom.FeatureFlags;
import app.classroom.GiftManager;
import app.classroom.PageState;
import app.classroom.RoomSettings;
import app.classroom.RoomState;
import app.data.ChatPrefs;
import app.data.RoomFlags;
import app.classroom.popup.ChatListener;
import app.panel.ClassroomState;
import app.classroom.popup.SettingPopup;
import app.classroom.popup.ToolsPopup;
import app.classroom.popup2.AllActionPopup;
import app.classroom.popup2.ChatInputListener;
import app.classroom.popup2.MemberListPopup;
import app.classroom.popup2.PhotoControlPopup;
import app.classroom.popup2.RoomViewHelper;
import app.classroom.popup2.ShareWindowHelper;
import app.ui.dialog.CourseDialogFragment;
import app.ui.media.MediaPresenter;
import app.classroom.view.VideoItemHolder;
import app.classroom.view.WebClassroomHolder;
import app.classroom.ui.PageFlipController;
import app.ui.widget.PlayerManager;
import app.classroom.ui.ShareMediaController;
import app.floatanim.TextSprite;
import app.util.DialogUtils;
import app.util.ImageLoader;
import app.util.RoomMessageListener;
import app.util.ScreenUtils;
import app.util.ToastUtil;
import app.util.VideoViewFactory;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.tkwebrtc.EglBase;

public class OneToOneActivity extends TKBaseActivity implements
		View.OnClickListener, IWBStateCallBack,
		CompoundButton.OnCheckedChangeListener, ChatInputListener.ChatInputHandler,
		CourseDialogFragment.CourseDialogListener,
		MemberListPopup.DismissCallback, MessageListener, ActionListener,
		FragmentUserVisibleHint,
		AllActionPopup.AllActionListener, ChatListener.ChatCallback,
		RoomMessageListener.CaptureCallback, CustomerServiceHelper.OnStatusListener,
		CloseListener {
	private RoomUser roomUser;
	private Fragment pptFragment;// 白板布局
	/**
	 * 教师视频信息
	 ***/
	private VideoItemHolder teacherVideoHolder;
	/**
	 * 辅导学生信息
	 ***/
	private VideoItemHolder studentVideoHolder;
	private GifDrawable animator;
	private CountDownTimer countDownTimer;
	private Animation animation;
	private AllActionPopup iv_brush;
	private ShareWindowHelper exitHelper;
	private ChatListAdapter chatAdapter;
	public WebClassroomHolder binding;
	private ShareMediaController drawController;
	private PageFlipController toolbarHelper;// 上下页
	private View rootView;
	private Fragment chatFragment;
	private int viewState;
	private MediaPresenter videoFragment;
	private TextSprite floatView;
	private a.p.a.k_2 fragmentManager;
	private GuideStudentOneToOne studentGuide;
	private RoomUser selectedUser;
	private double scaleRatio = 0.5;
	public boolean audioOnlyRoom = false;
	private int currentPage = 0;
	public int[] alignRules = {
			RelativeLayout.ALIGN_PARENT_LEFT,
			RelativeLayout.ALIGN_PARENT_RIGHT };
	public int[] alignmentRules = { RelativeLayout.ALIGN_PARENT_LEFT,
			RelativeLayout.ALIGN_PARENT_TOP,
			RelativeLayout.ALIGN_PARENT_RIGHT
			, RelativeLayout.ALIGN_PARENT_BOTTOM
	};
	public int pageFlipState = 0;
	public int irregularCount = 0;
	public int cameraState = 0;
	public int aspectWidth = 4;
	public int aspectHeight = 3;
	public double currentVolume = 0.0;
	public boolean autoPlayEnabled = true;
	private boolean isFirstLayout = true;

	/**
	 * Runs on the timer thread. Once the class has started, the ready check is cancelled, and the
	 * begin button is shown through runOnUiThread because views may only be touched on the UI
	 * thread.
	 */
	public class ClassStartTask extends TimerTask {
		@Override
		public void run() {
			if (FeatureFlags.shouldCheckClassStart()) {
				if (!RoomState.started) {
					OneToOneActivity.onClassNotStarted(OneToOneActivity.this);
				} else {
					OneToOneActivity.getReadyCheckTask(OneToOneActivity.this).cancel();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							binding.classBeginButton
									.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		}
	}

	/**
	 * Runs on the timer thread once per tick. Elapsed time is tickCount - startTime, so tickCount
	 * 130 with startTime 100 gives 30. The callback fires only after the class has started.
	 */
	public class ElapsedTimerTask extends TimerTask {
		@Override
		public void run() {
			PageState.tickCount++;
			PageState.elapsedTime = PageState.tickCount - PageState.startTime;
			if (RoomState.started) {
				OneToOneActivity.onTickElapsed(OneToOneActivity.this);
			}
		}
	}

	private void initViews() {
		if (binding.videoBack != null) {
			ImageLoader.getInstance().loadImage(getApplicationContext(), binding.videoBack);
		}
		// Reset to false first so that only a student allowed to turn pages ends up with the flag
		// set below.
		RoomFlags.roomFlag = false;
		// If EGL setup throws, initialization continues without it. The message is toasted only
		// when that flag is set, otherwise the failure is silent.
		try {
			binding.dShare.init(EglBase.create().getEglBaseContext(), null);
		} catch (RuntimeException e) {
			if (f.d.a.a_2.a) {
				ToastUtil.show(this, e.getMessage(), Toast.LENGTH_LONG);
			}
		}
		binding.dShare.setZOrderOnTop(true);
		binding.dShare.setZOrderMediaOverlay(true);

		binding.webLayout.setPadding(scaleWidthLevel, scaleWidthLevel,
				scaleWidthLevel, scaleWidthLevel);

		// Both whiteboard containers get a size scaled from screen height: 12 units on large
		// screens and 10 otherwise.
		VideoViewFactory.getInstance().setSize(binding.wbLayout,
				ScreenScale.getScaleValueByHeight(DialogUtils.isLargeScreen(this) ? 12 : 10));
		VideoViewFactory.getInstance().setSize(binding.whiteboardFrame,
				ScreenScale.getScaleValueByHeight(DialogUtils.isLargeScreen(this) ? 12 : 10));
		binding.wbLayout
				.setBackgroundResource(DialogUtils.isLargeScreen(this) ? R.drawable.shape_wb_bg
						: R.drawable.shape_wb_phone_bg);
		
		if(!FeatureFlags.isToolViewEnabled()){
			binding.toolView.setVisibility(View.GONE);
		}

		// 设置声音
		binding.volumeLayout.setPadding((int) (10 * ScreenUtils.getDensity()),
				0,
				(int) (10 * ScreenUtils.getDensity()), 0);
		// With scaleRatio at its default of 0.5, the bar starts at progress 50.
		binding.volumeSeekBar.setProgress((int) (scaleRatio * 100));
		binding.volumeSeekBar.setPadding((int) (10 * ScreenUtils.getDensity()),
				0,
				(int) (10 * ScreenUtils.getDensity()), 0);
		// Any failure in loading the GIF is only logged, so the remaining setup still runs.
		try {
			Glide.with(this).asGif().load(R.drawable.tk_play_mp3_gif)
					.into(binding.mp3GifView);
			animator.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// For a student, the option view follows the feature flag, and the photo popup is
		// dismissed whenever the option is disabled.
		if (TKRoomManager.getInstance().getMySelf().role == 2) {
			if (FeatureFlags.isStudentOptionEnabled()) {
				binding.studentOptionView.setVisibility(View.VISIBLE);
			} else {
				binding.studentOptionView.setVisibility(View.GONE);
				PhotoControlPopup.getInstance().dismiss();
			}
		}


		chatPopupManager = new MemberListPopup(this, RoomState.userList, false);
		chatPopupManager.setCallback(this);


		roomPopupManager = new ChatInputListener(this, RoomState.chatMessages);
		roomPopupManager.setInputCallback(new ChatInputListener.InputCallback() {
			@Override
			public void onInput(final String message) {
				StringUtils.isEmpty(message);
			}
		});

		iv_brush = new AllActionPopup(this, this);

		/** 送奖杯啊 ***/
		if (GiftManager.getInstance().getGiftMode() == 1
				&& GiftManager.getInstance().getGiftCount() > 0) {
			Map<String, RoomUser> userMap = new HashMap<>();
			userMap.put(TKRoomManager.getInstance().getMySelf().peerId,
					TKRoomManager.getInstance().getMySelf());
			TKRoomManager.getInstance().getMySelf().properties.put("giftnumber",
					GiftManager.getInstance().getGiftCount());
			TKRoomManager.getInstance().changeUserProperty(
					TKRoomManager.getInstance().getMySelf().peerId,
					"__allExceptSender", "giftnumber",
					GiftManager.getInstance().getGiftCount());
			PageState.getInstance().grantGift(userMap, null, this);
		}
		exitHelper = new ShareWindowHelper(this);
		exitHelper.attach();

		animation = AnimationUtils.loadAnimation(this, R.anim.tk_disk_aim);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);

		// 初始化聊天部分
		chatAdapter = new ChatListAdapter(RoomState.chatMessages,
				OneToOneActivity.this, binding.chatList);
		binding.chatList.setAdapter(chatAdapter);
		setSlideListeners();
		chatAdapter.setTranslateListener(new ChatListAdapter.TranslateListener() {
			@Override
			public void onTranslate(String text) {
				// The player is created on the first translate request, and only while
				// getTimerManager returns null.
				if (OneToOneActivity.getTimerManager(OneToOneActivity.this) == null) {
					OneToOneActivity activity = OneToOneActivity.this;
					OneToOneActivity.setTeacherBinding(activity, new PlayerManager(activity,
							(RelativeLayout) OneToOneActivity.getCameraPlaceholderView(activity)));
				}
				OneToOneActivity.getTimerManager(OneToOneActivity.this).play(text);
			}
		});

		ToolsPopup.getInstance().attachActivity(this);

		ChatListener.getInstance().setup(this, 0);
		ChatListener.getInstance().attach(this);

		pptFragment = WhiteBoradConfig
				.getsInstance().CreateWhiteBorad(this);
		WhiteBoradConfig.getsInstance().setPlayBack(RoomState.playbackMode);
		WhiteBoradConfig.getsInstance().isLiuHaiping(isSpecialDevice);
		a.p.a.k_2 manager = O();
		a.p.a.s transaction = manager.j();
		// The isAdded checks keep a fragment from being placed into its container a second time if
		// setup runs again.
		if (!pptFragment.isAdded()) {
			transaction.f(R.id.wb_container, pptFragment);
			transaction.q();
		}
		chatFragment = WhiteBoradConfig.getsInstance().CreateWhiteBoardView(
				scaleValue);
		transaction = manager.j();
		if (!chatFragment.isAdded()) {
			transaction.f(R.id.wb_protogenesis, chatFragment);
			transaction.q();
		}
		// Only this fragment type reports visibility changes back to the activity.
		if (chatFragment instanceof FaceShareFragment) {
			((FaceShareFragment) chatFragment).setFragmentUserVisibleHint(this);
		}
		ClassroomState.getInstance().setSpecialDevice(isSpecialDevice);
		ClassroomState.getInstance().attachTo(this, binding.wbLayout, this);
		ClassroomState.getInstance().refresh();

		if (TKRoomManager.getInstance().getMySelf().role == 2) {
			if (toolbarHelper == null) {
				toolbarHelper = new PageFlipController(this, binding, rootView);
			}
			// Mode 2 hides page turning, 0 lets the student turn pages, and 1 shows the buttons
			// without that permission. The room flag follows modes 0 and 1.
			if (RoomControler.isHiddenPageFlipButton()) {
				// 翻页按钮隐藏
				toolbarHelper.setMode(2);
			} else {
				if (RoomControler.isStudentCanTurnPage()) {
					// 翻页按钮显示
					toolbarHelper.setMode(0);
					RoomFlags.roomFlag = true;
				} else {
					toolbarHelper.setMode(1);
					RoomFlags.roomFlag = false;
				}
			}
		}

		SettingPopup.getInstance().setListener(new SettingPopup.DismissListener() {
			@Override
			public void onDismiss() {
				// The settings toggle is unchecked only while it is visible, so a hidden button
				// keeps its state.
				if (OneToOneActivity.this.binding.settingsButton.getVisibility() == View.VISIBLE) {
					OneToOneActivity.this.binding.settingsButton.setChecked(false);
				}
			}
		});
	}
	private void stopSharingIfTeacher() {
		// Only a teacher (role 0) stops the shared media. Both views are null-checked because the
		// layout may omit them.
		if (TKRoomManager.getInstance().getMySelf().role == 0) {
			TKRoomManager.getInstance().stopShareMedia();
			if (binding.shareMediaLayout != null) {
				binding.shareMediaLayout.setVisibility(View.INVISIBLE);
			}
			if (binding.shareMediaFrame != null) {
				binding.shareMediaFrame.setVisibility(View.INVISIBLE);
			}
		}
	}
	/**
	 * Only a String holding valid JSON is acted on. Other message types and malformed JSON return
	 * without any change.
	 */
	private void handleFullScreenMessage(long fromUserId, Object message, boolean remove) {
		JSONObject fullScreenRequest = null;
		if (message instanceof String) {
			try {
				fullScreenRequest = new JSONObject((String) message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (fullScreenRequest == null) {
			return;
		}
		String fullScreenType = fullScreenRequest.optString("fullScreenType");
		// Only these two full-screen types hide the tool view, and the layout changes only while
		// the class is running.
		if (fullScreenType.equals("courseware_file")
				|| fullScreenType
				.equals("stream_media")) {
			binding.toolView.setVisibility(View.GONE);
			if (RoomState.started) {
				// The flag is read before releaseResources and stopMedia run, and that earlier
				// value decides whether a video is shown.
				boolean temp = FeatureFlags.isFullScreenVideoEnabled();
				releaseResources();
				drawController.stopMedia();
				applyFullScreenLayout(true);
				if (videoFragment != null) {
					videoFragment.updateLayout(binding.videoContainer.getLayoutParams(), true);
				}
				if (temp){
					// A teacher sees the student's video full screen and everyone else sees the
					// teacher's. An empty holder label clears the full-screen view instead.
					if (TKRoomManager.getInstance().getMySelf().role == 0) {
						if (!TextUtils.isEmpty(studentVideoHolder.label)) {
							bindUserToPlayer( TKRoomManager.getInstance().getUser(studentVideoHolder.label));
						} else {
							RoomViewHelper.updateFullScreenVideo(binding.fullScreenVideoView, null, true);
						}
					} else {
						if (!TextUtils.isEmpty(teacherVideoHolder.label)) {
							bindUserToPlayer( TKRoomManager.getInstance().getUser(teacherVideoHolder.label));
						} else {
							RoomViewHelper.updateFullScreenVideo(binding.fullScreenVideoView, null, true);
						}
					}
				}
			}
		}
	}
	public static RoomUser getSpeakerUser(OneToOneActivity activity) {
		return activity.selectedUser;
	}

	/**
	 * 添加动画
	 */
	private void addFloatView(String music_url) {
		floatView = new TextSprite(0.3f, 0.6f, "", OneToOneActivity.this);
		binding.floatBackground.addFloatView(floatView);
	}
	private void switchToPlayback(boolean active) {
		audioOnlyRoom = true;
		iv_brush.onTeacherOverrideChanged(true);
		RoomSettings.getInstance().setAudioOnly(active);
		CourseDialogFragment.getInstance().with(this).refreshList();
		// Both video renderers are hidden and their placeholder icons shown, so neither slot shows
		// live video here.
		teacherVideoHolder.videoRenderer.setVisibility(View.INVISIBLE);
		teacherVideoHolder.videoBackIcon.setVisibility(View.VISIBLE);
		teacherVideoHolder.videoBackBgIcon.setVisibility(View.VISIBLE);
		studentVideoHolder.videoRenderer.setVisibility(View.INVISIBLE);
		studentVideoHolder.videoBackIcon.setVisibility(View.VISIBLE);
		studentVideoHolder.videoBackBgIcon.setVisibility(View.VISIBLE);
	}
	public static void refreshUserVideo(OneToOneActivity oneToOneActivity, VideoItemHolder videoItemHolder,long andrUid) {
		oneToOneActivity.restoreVideoHolder(videoItemHolder, andrUid);
	}

	/**
	 * Role 4 never sees a guide. A single "isGuide" preference suppresses both guides, and
	 * teachers and students then each have their own "seen" flag.
	 */
	private void showGuideIfNeeded(final int guideType) {
		if(TKRoomManager.getInstance().getMySelf().role == 4){
			return;
		}
		boolean hasGuided = getSharedPreferences("RoomNuberAndNick",
				MODE_PRIVATE).getBoolean("isGuide", false);
		if (hasGuided) {
			return;
		}
		boolean hasGuideTeacher = ChatPrefs.getBooleanPref(this, "isNewGuide", false);
		boolean hasGuideStudent = ChatPrefs.getBooleanPref(this, "isNewGuideStudent", false);
		if (TKRoomManager.getInstance().getMySelf().role == 0) {
			if (!hasGuideTeacher) {
				// The 500 ms delay lets the title bar and tool views finish layout first. Before
				// layout, getLeft and getRight return 0 and the computed guide width would be
				// wrong.
				binding.teacherTools.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (binding.teacherTools.getVisibility() == View.VISIBLE
								&& OneToOneActivity.getGuideView(OneToOneActivity.this) == null) {
							Window mWindow = getWindow();
							// Guide width is the title bar width minus the right layout's left
							// edge and the left layout's right edge, plus toolbarWidth on special
							// devices. For example, a bar 1920 wide with right layout at 1500 and
							// left layout ending at 300 gives 120.
							int width = isSpecialDevice ? binding.titleBar
									.getRight() - binding.titleBar.getLeft() - binding.titleRightLayout.getLeft()
									- binding.titleLeftLayout.getRight()
									+ toolbarWidth : binding.titleBar
									.getRight() - binding.titleBar.getLeft() - binding.titleRightLayout.getLeft()
									- binding.titleLeftLayout.getRight();
							// A new guide is added only when none exists or the existing one is
							// not visible, so repeated calls do not stack guide views on the
							// window.
							if (OneToOneActivity.getGuideView(OneToOneActivity.this) == null ||
									OneToOneActivity.getGuideView(OneToOneActivity.this).getVisibility() != View.VISIBLE) {
								OneToOneActivity.setGuideView(OneToOneActivity.this, new GuideTeacherOneToOne(
										OneToOneActivity.this, width,
										isSpecialDevice, guideType, scaleValue, retryCount));
								mWindow.addContentView(OneToOneActivity.getGuideView(OneToOneActivity.this),
										new ViewGroup.LayoutParams(
												ViewGroup.LayoutParams.MATCH_PARENT,
												ViewGroup.LayoutParams.MATCH_PARENT));
							}
							OneToOneActivity.getGuideView(OneToOneActivity.this)
									.setOnDissmissListener(
											new GuideTeacherOneToOne.OnDismissListener() {

												@Override
												public void onDismiss() {
													OneToOneActivity.refreshRoomState(OneToOneActivity.this);
												}
											});
						}
					}
				}, 500);
			}
		} else if (TKRoomManager.getInstance().getMySelf().role == 2 && !hasGuideStudent
				&& studentGuide == null) {
			binding.studentTools.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (binding.studentTools.getVisibility() == View.VISIBLE) {
						Window mWindow = getWindow();
						int width = 0;
						if(isSpecialDevice){
							// Width is the title bar width minus the right edge of the student
							// tools. For example, 1920 - 1600 gives 320.
							width = binding.titleBar
									.getRight() - binding.titleBar.getLeft()  -
									binding.studentTools.getRight();
						}else{
							width = binding.titleBar
									.getRight() - binding.titleBar.getLeft()  -
									binding.studentTools.getRight();
						}
						OneToOneActivity.setStudentGuide(OneToOneActivity.this, new GuideStudentOneToOne(
								OneToOneActivity.this, width, 0));
						mWindow.addContentView(OneToOneActivity.getStudentGuide(OneToOneActivity.this),
								new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.MATCH_PARENT));
						OneToOneActivity.getStudentGuide(OneToOneActivity.this)
								.setOnDissmissListener(new GuideStudentOneToOne.OnDismissListener() {

									@Override
									public void onDismiss() {
										// Clearing the guide on dismiss matters because the
										// student branch only posts a new guide while studentGuide
										// is null.
										OneToOneActivity.setStudentGuide(OneToOneActivity.this, null);
										OneToOneActivity.refreshRoomState(OneToOneActivity.this);
									}
								});
					}
				}
			}, 500);
		}
	}

	/**
	 * 学生被动发布失败时提示原因
	 */
	private void handlePublishFailure(Object message) {
		Map map;
		if (message instanceof String) {
			try {
				map = DialogUtils.jsonToMap(new JSONObject((String) message));
			} catch (JSONException e) {
				e.printStackTrace();
				map = null;
			}
		} else {
			map = (Map) message;
		}
		// For a teacher, a passive publish failure is reported according to failuretype 1 to 5. A
		// missing type becomes -1 and shows nothing.
		String studentId = (String) map.get("studentId");
		if (TKRoomManager.getInstance().getMySelf().role == 0) {
			RoomUser user = TKRoomManager.getInstance().getUser(studentId);
			if (user != null) {
				if (user.properties.containsKey("passivityPublish")) {
					int failureType = -1;
					if (user.properties.get("failuretype") != null) {
						failureType = (Integer) user.properties.get("failuretype");
					}
					switch (failureType) {
						case 1:
							ToastUtil.showRes(this, R.string.udp_faild, Toast.LENGTH_LONG);
							break;
						case 2:
							ToastUtil.showRes(this, R.string.publish_faild, Toast.LENGTH_LONG);
							break;
						case 3:
							ToastUtil.showRes(this, R.string.member_overload, Toast.LENGTH_LONG);
							break;
						case 4:
							ToastUtil.show(this, user.nickName
									+ getResources().getString(R.string.select_back_hint), Toast.LENGTH_LONG);
							break;
						case 5:
							ToastUtil.showRes(this, R.string.udp_break, Toast.LENGTH_LONG);
							break;
						default:
							break;
					}
				}
				// The flag is removed even when it was absent, so each failure is reported at most
				// once per property update.
				user.properties.remove("passivityPublish");
			}
		}
	}

	/**
	 * 设置布局
	 */
	public static void resetLayout(OneToOneActivity oneToOneActivity) {
		oneToOneActivity.layoutVideoWindows();
	}

	private void setupPlaceholderViews() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) binding.menuLayout
				.getLayoutParams();
		// The menu layout is collapsed to 0 x 0. It only hosts the two video holders added below.
		params.width = 0;
		params.height = 0;
		binding.menuLayout.setLayoutParams(params);


		{
			teacherVideoHolder = new VideoItemHolder(OneToOneActivity.this);
			teacherVideoHolder.videoBackIcon
					.setImageResource(R.drawable.icon_zhanwei_teacher);
			// The teacher holder uses slot 0 and the student holder slot 2, and both start with
			// the same placeholder icon.
			showPlaceholder(0, teacherVideoHolder);
		}

		{
			studentVideoHolder = new VideoItemHolder(OneToOneActivity.this);
			studentVideoHolder.videoBackIcon
					.setImageResource(R.drawable.icon_zhanwei_teacher);
			showPlaceholder(2, studentVideoHolder);
		}

		binding.menuLayout.addView(teacherVideoHolder.itemView);
		binding.menuLayout.addView(studentVideoHolder.itemView);

	}
}
