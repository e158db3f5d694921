package com.zalnotra.ui.activity;
import a.p.a.k_2;
import a.p.a.s;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import com.bumptech.glide.Glide;
import com.classroomsdk.common.RoomControler;
import com.classroomsdk.fragment.FaceShareFragment;
import com.classroomsdk.fragment.WBFragment;
import com.classroomsdk.interfaces.FragmentUserVisibleHint;
import com.classroomsdk.interfaces.IWBStateCallBack;
import com.classroomsdk.manage.WhiteBoradConfig;
import com.classroomsdk.tools.ScreenScale;
import com.zalnotra.R;
import com.zalnotra.ui.view.ChatInputTextView;
import com.zalnotra.ui.view.ChlistView;
import com.zalnotra.ui.view.guide.StudentVideoGuide;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import app.adapter.ChatListAdapter;
import app.callback.ActionListener;
import app.classroom.listener.ClassEventDispatcher;
import app.classroom.listener.RoomEventListener;
import app.classroom.manage.ActivityTracker;
import app.classroom.popup.ChatListener;
import app.classroom.manage.ClassroomState;
import app.classroom.manage.PopupDismissManager;
import app.classroom.popup.SpeedModePopup;
import app.classroom.popup2.ChatInputListener;
import app.classroom.popup.MediaControlPopup;
import app.classroom.popup2.MemberListPopup;
import app.classroom.popup2.ShareWindowHelper;
import app.classroom.popup.VideoScaleHelper;
import app.classroom.room.GiftManager;
import app.classroom.RoomConfig;
import app.classroom.room.RoomInfo;
import app.classroom.room.RoomSession;
import app.classroom.room.RoomSettings;
import app.util.DialogUtils;
import app.classroom.tools.RoomBackgroundLoader;
import app.util.RoomMessageListener;
import app.util.ScreenUtils;
import app.util.ToastUtil;
import app.util.VideoViewFactory;
import app.classroom.util.EventReporter;
import app.classroom.util.PrefsUtil;
import app.data.RoomFlags;
import app.classroom.view.chat.ChatPanel;
import app.classroom.view.holder.OneToManyBinding;
import app.classroom.view.VideoItem;
import app.classroom.view.widget.ControlPopup;
import app.classroom.view.widget.RoomCallbackView;
import app.classroom.view.widget.ToolbarPopup;
import app.classroom.view.widget.TranslationPopup;
import app.classroom.view.widget.layout.LayoutModeState;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.tkwebrtc.EglBase;

/*

* 说明:   一对多房间 
 */
public class OneToManyActivity extends TKBaseActivity implements View.OnClickListener, IWBStateCallBack, CompoundButton.OnCheckedChangeListener, ChatInputListener.SendListener, ChatPanel.ChatPanelListener, MediaControlPopup.MediaControlListener, MemberListPopup.DismissCallback, ChatListener.ChatCallback, SpeedModePopup.SpeedModeListener, RoomEventListener, ActionListener, FragmentUserVisibleHint, RoomMessageListener.Callback, ClassEventDispatcher.Observer {

	public static List<VideoItem> allSeats = new ArrayList<VideoItem>();
	private WBFragment whiteboardFragment;
	private FaceShareFragment faceShareFragment;
	private ArrayList<VideoItem> videoItems = new ArrayList<VideoItem>();
	public ArrayList<VideoItem> allVideoHolders = new ArrayList<VideoItem>();
	public ArrayList<VideoItem> audioViews = new ArrayList<VideoItem>();
	private ArrayList<VideoItem> attachedStreamItems = new ArrayList<VideoItem>();
	private ChatListAdapter chatAdapter;
	private double defaultScale = 0.5;
	private Map<String, Float> volumeMap = new HashMap<String, Float>();
	private MediaControlPopup mediaController;

	public OneToManyBinding binding;

	private View rootView;
	private ControlPopup controlPopup;
	private View contentView;
	private boolean firstTeacherJoin = true;
	private int displayMode2;
	private int lastSize;
	private RoomCallbackView callbackHelper;
	private int pageIndex;
	private int clickCount = 0;
	private boolean isBoardReady;
	private CountDownTimer countDownTimer;
	private ToolbarPopup drawToolbar;
	private double cellWidth, cellHeight;
	private float mScaleY;
	private float mScaleFactor;
	private int guideX = 0;
	private int currentPageIndex = 0;
	private StudentVideoGuide studentVideoGuide = null;
	private ShareWindowHelper mShareHelper;
	public boolean isFullScreen = false;
	private boolean autoRefresh = true;

	// 每秒累加上课计时
	public class ClockTickTask extends TimerTask {

		@Override
		public void run() {
			// The counter advances once per second whether or not class has started, so elapsed
			// time stays correct across a later start. For example, startTick 10 and tickCount 25
			// give elapsedSeconds 15.
			RoomSession.tickCount++;
			RoomSession.elapsedSeconds = RoomSession.tickCount - RoomSession.startTick;
			// The displayed class time is refreshed only while the room is started. Counting
			// continues either way.
			if (RoomInfo.started) {
				OneToManyActivity.updateClassTime(OneToManyActivity.this);
			}

		}
	}

	/**
	 * Schedules the tick task at most once per activity, since autoRefresh goes false after the
	 * first call. The Timer in RoomSession is shared and created only when missing. If the room
	 * has not started, nothing is scheduled and autoRefresh stays true, so a later call can still
	 * start it.
	 */
	private void startClassTimer() {
		if (RoomInfo.started) {
			if (RoomSession.timer == null) {
				RoomSession.timer = new Timer();
			}
			if (autoRefresh) {
				// The first tick runs after one second, then every second.
				RoomSession.timer.schedule(new ClockTickTask(), 1000L, 1000L);

				autoRefresh = false;
			}
		}
	}

	public static void refreshUser(OneToManyActivity activity, RoomUser roomUser, int role) {
		activity.showTeacherControlPopup(roomUser, role);
	}

	private void bindSlideListeners() {
		binding.chatList.setOnSlideListener(new ChlistView.SlideListener() {
			@Override
			public void onSlideLeft() {
				// When retryCount is 0 or 1 on a large screen, slides are ignored. Otherwise a
				// left slide re-runs initViews and a right slide reports the event and toggles the
				// chat panel.
				if ((retryCount == 0 || retryCount == 1) && DialogUtils.isLargeScreen(OneToManyActivity.this)) {
				} else {
					initViews();
				}
			}

			@Override
			public void onSlideRight() {
				if ((retryCount == 0 || retryCount == 1) && DialogUtils.isLargeScreen(OneToManyActivity.this)) {
				} else {
					EventReporter.report("android_menu_005");
					OneToManyActivity.handleChatSlide(OneToManyActivity.this);
					OneToManyActivity.refreshChatPanel(OneToManyActivity.this);
				}
			};
		});
		binding.chatInput.setOnSlideListener(new ChatInputTextView.SlideListener() {
			@Override
			public void onSlideLeft() {
				if ((retryCount == 0 || retryCount == 1) && DialogUtils.isLargeScreen(OneToManyActivity.this)) {
				} else {
					initViews();
				}
			}

			@Override
			public void onSlideRight() {
				if ((retryCount == 0 || retryCount == 1) && DialogUtils.isLargeScreen(OneToManyActivity.this)) {
				} else {
					EventReporter.report("android_menu_005");
					OneToManyActivity.handleChatSlide(OneToManyActivity.this);
					OneToManyActivity.refreshChatPanel(OneToManyActivity.this);
				}
			}
		});
	}

	/**
	 * Shows the student video guide at most once. It is skipped for role 4, when either "isGuide"
	 * or "courseVideoControlGuideStudent" is stored, while a guide is already on screen, and
	 * unless publishstate is present and equals 2, 3 or 4.
	 */
	private void showStudentGuide() {
		if (TKRoomManager.getInstance().getMySelf().role == 4) {
			return;
		}
		SharedPreferences preferences = getSharedPreferences("RoomNuberAndNick", Context.MODE_PRIVATE);
		boolean isGuide = preferences.getBoolean("isGuide", false);
		if (isGuide) {
			return;
		}
		if (PrefsUtil.getBoolean(OneToManyActivity.this, "courseVideoControlGuideStudent", false) || studentVideoGuide != null) {
			return;
		}
		boolean isShowPublishBtn = false;
		if (!TKRoomManager.getInstance().getMySelf().properties.containsKey("publishstate")
				|| (TKRoomManager.getInstance().getMySelf().getPublishState() != 2
						&& TKRoomManager.getInstance().getMySelf().getPublishState() != 3
						&& TKRoomManager.getInstance().getMySelf().getPublishState() != 4)) {
			return;
		}
		// Picks the guide anchor for the current layout, using integer division. On a large screen
		// with lastWindowWidth 1600, case 0 gives guideX 1600*3/8-150 = 450 and currentPageIndex
		// 1600*9/64 = 225. Other retryCount values, and cases 5 and 6 on small screens, keep the
		// previous field values.
		switch (retryCount) {
		case 0: {
			boolean islargeScreen = DialogUtils.isLargeScreen(this);
			if (islargeScreen) {
				guideX = lastWindowWidth * 3 / 8 - 150;
				currentPageIndex = lastWindowWidth * 9 / 64;
			} else {
				// Example: width 2000, screenHeight 1080 and topMargin 80 give 1500 - 1000*2/3 =
				// 834, and currentPageIndex 500.
				guideX = lastWindowWidth * 3 / 4 - (screenHeight - topMargin) * 2 / 3;
				currentPageIndex = (screenHeight - topMargin) / 2;
			}
			break;
		}
		case 1: {
			boolean islargeScreen = DialogUtils.isLargeScreen(this);
			if (islargeScreen) {
				guideX = lastWindowWidth * 5 / 8 - 150;
				currentPageIndex = lastWindowWidth * 9 / 64;
			} else {
				currentPageIndex = (screenHeight - topMargin) / 2;
				guideX = 0;
			}
			break;
		}
		case 5: {
			boolean islargeScreen = DialogUtils.isLargeScreen(this);
			if (islargeScreen) {
				guideX = lastWindowWidth * 3 / 8;
				// Example: screenHeight 1200, topMargin 100 and scaleValue 10 give (1040/5.5) =
				// 189, plus 110, which is 299. Case 6 leaves out the added topMargin and
				// scaleValue.
				currentPageIndex = (int) ((screenHeight - topMargin - scaleValue * 6) / 5.5) + topMargin + scaleValue;
				isShowPublishBtn = true;
			}
			break;
		}
		case 6:

			boolean islargeScreen = DialogUtils.isLargeScreen(this);
			if (islargeScreen) {
				guideX = lastWindowWidth * 3 / 8;
				currentPageIndex = (int) ((screenHeight - topMargin - scaleValue * 6) / 5.5);
			}

			break;
		}

		// The guide is assigned here, so the null check above blocks a second overlay until onHide
		// clears it. It covers the whole window.
		getWindow().addContentView(
				studentVideoGuide = new StudentVideoGuide(OneToManyActivity.this, binding, guideX, currentPageIndex,
						isShowPublishBtn),
				new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.MATCH_PARENT));

		studentVideoGuide.setOnVisibleListener(new StudentVideoGuide.OnVisibleListener() {
			@Override
			public void onHide() {
				OneToManyActivity.setStudentVideoGuide(OneToManyActivity.this, null);
				OneToManyActivity.refreshControlState(OneToManyActivity.this);
			}
		});

	}

	/**
	 * Applies per-user video scales only in layouts 0, 1, 5 and 6. Input is either a JSON string
	 * or a Map. The videos are laid out again even when no ScaleVideoData is present.
	 */
	private void applyScaleVideoData(Object object) {
		if (retryCount > 1 && retryCount != 5 && retryCount != 6) {
			return;
		}
		if (firstPopup != null) {
			firstPopup.dismiss();
		}
		JSONObject jsonObject = null;
		if (object instanceof String) {
			try {
				jsonObject = new JSONObject((String) object);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			jsonObject = new JSONObject((Map) object);
		}
		JSONObject json = jsonObject.optJSONObject("ScaleVideoData");
		if (json != null) {
			Iterator keys = json.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				JSONObject obj = json.optJSONObject(key);
				float scale = (float) obj.optDouble("scale");
				// Only scales other than 1 are recorded in volumeMap.
				if (scale != 1) {
					volumeMap.put(key, scale);
				}
				// Only the first active item whose userId matches the key is scaled.
				for (int i = 0; i < videoItems.size(); i++) {
					if (videoItems.get(i).userId.equals(key) && videoItems.get(i).active) {
						videoItems.get(i).scaleApplied = true;
						VideoScaleHelper.scale(videoItems.get(i), scale, cellWidth, cellHeight, binding.whiteboardLayout.getHeight());
						break;
					}
				}
			}
		}
		layoutVideos();
	}

	public static void bindUserView(final OneToManyActivity activity, final View view, final RoomUser roomUser,
			final int role) {
		activity.showStudentControl(view, roomUser, role);
	}

	private void initRoomViews() {
		if (null != binding.backgroundImage) {

			RoomBackgroundLoader.getInstance().load(getApplicationContext(), binding.backgroundImage);
		}
		RoomFlags.roomFlag = false;

		binding.classBeginText.setText(R.string.classbegin);

		// A renderer init failure does not stop setup. The remaining views are still prepared.
		try {
			binding.videoRenderer.init(EglBase.create().getEglBaseContext(), null);
		} catch (RuntimeException e) {
			if (f.d.a.a_2.a) {
				ToastUtil.show(this, e.getMessage(), 1);
			}
		}

		binding.paddingLayout.setPadding(scaleWidthLevel, scaleWidthLevel, scaleWidthLevel, scaleWidthLevel);
		VideoViewFactory.getInstance().layout(binding.whiteboardContainer,
				ScreenScale.getScaleValueByHeight(DialogUtils.isLargeScreen(OneToManyActivity.this) ? 12 : 10));
		if (!RoomConfig.isOptionEnabled()) {
			binding.optionView.setVisibility(View.GONE);

		}

		// Keeps the renderer surface drawn above the surrounding views.
		binding.videoRenderer.setZOrderOnTop(true);
		binding.videoRenderer.setZOrderMediaOverlay(true);

		binding.whiteboardContainer.setBackgroundResource(
				DialogUtils.isLargeScreen(OneToManyActivity.this) ? R.drawable.shape_wb_bg : R.drawable.shape_wb_phone_bg);

		if (RoomSettings.getInstance().getMode() != 0) {
			binding.micView.setVisibility(View.VISIBLE);
		}

		// For role 2 these checks run in order, so later ones win. Isolation always mutes, and
		// isVideoHiddenFromAll finally forces isMuteAllStream to false.
		if (TKRoomManager.getInstance().getMySelf().role == 2) {
			if (RoomControler.isStudentVideoIsolation() && !RoomConfig.isVideoVisibleToAll()) {
				binding.micView.setVisibility(View.GONE);
				isMuted = true;
				isMuteAllStream = false;
			}
			if (RoomControler.isStudentVideoIsolation()) {
				isMuted = true;
			}
			if (RoomConfig.isVideoVisibleToAll()) {
				isMuteAllStream = true;
			}
			if (RoomConfig.isVideoHiddenFromAll()) {
				isMuteAllStream = false;
			}
		}

		binding.controlBar.setPadding((int) (ScreenUtils.getDensity() * 10), 0, (int) (ScreenUtils.getDensity() * 10),
				0);
		// A defaultScale of 0.5 shows as progress 50.
		binding.volumeBar.setProgress((int) (defaultScale * 100));
		binding.volumeBar.setPadding((int) (ScreenUtils.getDensity() * 10), 0, (int) (ScreenUtils.getDensity() * 10),
				0);
		try {
			Glide.with(this).asGif().load(R.drawable.tk_play_mp3_gif).into(binding.playIcon);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		chatPopupManager = new MemberListPopup(this, RoomInfo.memberList, true);
		((MemberListPopup) chatPopupManager).setCallback(this);
		roomPopupManager = new ChatInputListener(this, RoomInfo.chatMessages);
		((ChatInputListener) roomPopupManager).setTextListener(new ChatInputListener.TextListener() {
			@Override
			public void onTextChanged(String text) {
				if (StringUtils.isEmpty(text)) {
				}
			}
		});
		mediaController = new MediaControlPopup(this, this);

		ActivityTracker.getInstance().attachActivity(this);
		ChatListener.getInstance().addListener(this, 1);
		ChatListener.getInstance().removeListener(this);

		// 礼物数量大于零
		if (GiftManager.getInstance().getMode() == 1 && GiftManager.getInstance().getGiftNumber() > 0) {
			HashMap<String, RoomUser> users = new HashMap<String, RoomUser>();
			users.put(TKRoomManager.getInstance().getMySelf().peerId, TKRoomManager.getInstance().getMySelf());

			TKRoomManager.getInstance().getMySelf().properties.put("giftnumber", GiftManager.getInstance().getGiftNumber());
			TKRoomManager.getInstance().changeUserProperty(TKRoomManager.getInstance().getMySelf().peerId,
					"__allExceptSender", "giftnumber", GiftManager.getInstance().getGiftNumber());
			RoomSession.getInstance().updateGifts(users, null, this);
		}
		mShareHelper = new ShareWindowHelper(this);
		mShareHelper.init();

		chatAdapter = new ChatListAdapter(RoomInfo.chatMessages, this, binding.chatList);
		binding.chatList.setAdapter(chatAdapter);
		bindSlideListeners();

		chatAdapter.setTranslateListener(new ChatListAdapter.TranslateListener() {

			@Override
			public void onTranslate(String msg) {
				// The translation popup is created on first use and then reused for later
				// messages.
				if (OneToManyActivity.getFocusedVideoHolder(OneToManyActivity.this) == null) {
					OneToManyActivity.setFocusedVideoHolder(OneToManyActivity.this, new TranslationPopup(OneToManyActivity.this,
							(RelativeLayout) OneToManyActivity.getRootView(OneToManyActivity.this)));
				}

				OneToManyActivity.getFocusedVideoHolder(OneToManyActivity.this).show(msg);
			}
		});

		WhiteBoradConfig.getsInstance().setPlayBack(RoomInfo.isPlayback);
		WhiteBoradConfig.getsInstance().isLiuHaiping(isSpecialDevice);
		ClassroomState.getInstance().setNotchDevice(isSpecialDevice);
		ClassroomState.getInstance().init(OneToManyActivity.this, binding.whiteboardLayout, this);
		ClassroomState.getInstance().setWhiteboard(binding.whiteboardContainer);
		ClassroomState.getInstance().reset();
		whiteboardFragment = WhiteBoradConfig.getsInstance().CreateWhiteBorad(OneToManyActivity.this);
		faceShareFragment = WhiteBoradConfig.getsInstance().CreateWhiteBoardView(scaleValue);
		// The holder list is chosen once here from the split-mode state at setup time.
		ClassroomState.getInstance().setAudioViews(audioViews,
				LayoutModeState.getInstance().isSplitMode() ? attachedStreamItems : allVideoHolders);
		// Each fragment gets its own transaction from the manager. A fragment is handled only if
		// it is not yet added, so re-running setup does not add it twice.
		k_2 manager = O();
		s transaction = manager.j();
		s transaction2 = manager.j();
		if (!whiteboardFragment.isAdded()) {
			transaction.f(R.id.wb_container, whiteboardFragment);
			transaction.q();
		}
		if (!faceShareFragment.isAdded()) {
			transaction2.f(R.id.wb_protogenesis, faceShareFragment);
			transaction2.q();
		}
		if (faceShareFragment instanceof FaceShareFragment) {
			faceShareFragment.setFragmentUserVisibleHint(this);
		}

		SpeedModePopup.getInstance().setListener(OneToManyActivity.this);

		updateRoomUsers();

		// Dismissing a popup unchecks the speaker switch, but only while the switch is visible.
		PopupDismissManager.getInstance().setListener(new PopupDismissManager.DismissListener() {
			@Override
			public void onDismiss() {
				if (binding.speakerSwitch.getVisibility() == View.VISIBLE) {
					binding.speakerSwitch.setChecked(false);
				}
			}
		});
	}

}
