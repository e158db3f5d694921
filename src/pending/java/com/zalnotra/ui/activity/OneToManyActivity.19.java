package com.zalnotra.ui.activity;
import a.p.a.k_2;
import a.p.a.s;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.classroomsdk.Config;
import com.classroomsdk.bean.ShareDoc;
import com.classroomsdk.common.RoomControler;
import com.classroomsdk.fragment.WBFragment;
import com.classroomsdk.interfaces.FragmentUserVisibleHint;
import com.classroomsdk.interfaces.IWBStateCallBack;
import com.classroomsdk.manage.SharePadMgr;
import com.classroomsdk.manage.WhiteBoradConfig;
import com.classroomsdk.manage.WhiteBoradManager;
import com.classroomsdk.tools.VersionJudgeUtil;
import com.zalnotra.R;
import com.zalnotra.ui.view.guide.StudentHandUpGuide;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import app.callback.ActionListener;
import app.callback.CustomerServiceHelper;
import app.callback.MessageListener;
import app.classroom.FeatureFlags;
import app.classroom.HandUpController;
import app.classroom.ListenerRegistry;
import app.classroom.RoomConfig;
import app.classroom.RoomSession;
import app.classroom.RoomState;
import app.data.ChatPrefs;
import app.classroom.PageState;
import app.data.StringListStore;
import app.classroom.popup.ChatListener;
import app.popup.ClassroomState;
import app.popup.PlaybackRecorder;
import app.classroom.popup.SpeedModePopup;
import app.ui.dialog.CourseDialogFragment;
import app.ui.media.MediaPresenter;
import app.ui.toolbar.PageToolBar;
import app.ui.toolbar.ToolsPopup;
import app.videopager.VideoPagerManager;
import app.classroom.ui.GuideChatPopup;
import app.classroom.view.PadClassroomHolder;
import app.classroom.view.VideoItem;
import app.util.DialogUtils;
import app.util.RoomMessageListener;
import app.util.ToastUtil;
import app.classroom.popup2.AllActionPopup;
import app.classroom.popup2.AutoHideController;
import app.widget.InputPopup;
import app.widget.MenuPopup;
import app.classroom.popup2.PhotoControlPopup;
import app.classroom.popup2.PlaybackSeekPopup;
import app.classroom.popup2.RoomViewHelper;
import app.classroom.popup2.VideoLayoutHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OneToManyActivity extends TKBaseActivity implements View.OnClickListener, IWBStateCallBack,
		CompoundButton.OnCheckedChangeListener, InputPopup.InputCallback, CourseDialogFragment.CourseDialogListener, AllActionPopup.AllActionListener,
		MenuPopup.DismissCallback, ChatListener.ChatCallback, SpeedModePopup.SpeedModeListener, MessageListener, ActionListener, FragmentUserVisibleHint, RoomMessageListener.CaptureCallback, CustomerServiceHelper.OnStatusListener {

	public static List<VideoItem> allSeats=new ArrayList<>();

	private int videoWidth;
	private WBFragment whiteboardFragment;
	private StudentHandUpGuide handUpGuide;
	private k_2 fragmentManager;
	private s fragmentTransaction;
	private MediaPresenter chatFragment;
	private ToolsPopup toolsPopup;
	private GuideChatPopup chatPanel;
	private float widthRatio;
	private float heightRatio;
	private boolean openCamera;
	private AllActionPopup mediaController;
	private float widthScale;
	private int videoHeight;
	public PadClassroomHolder binding;
	private CountDownTimer countDownTimer;
	private PageToolBar bottomBar2;
	private CountDownTimer secondTimer;
	private AutoHideController pendingRoomData;
	private boolean isBoardReady;
	public RelativeLayout.LayoutParams videoLayoutParams;
	private boolean backBarInflated;
	private View contentView;
	private boolean isDragging;
	private RelativeLayout.LayoutParams videoLayoutParams2;
	private ArrayList<VideoItem> allStreamItems = new ArrayList<>();
	private boolean isSharing = false;
	private boolean isActivityReady = false;
	private boolean isActivityVisible = true;
	private String inputText = "";
	private String lastMessage = "";
	private int assemblyState = 0;
	private boolean audioMuted = false;
	private int joinCount = 0;
	public float offsetX = 0;
	private Map<String, Long> giftCounts = new HashMap<>();
	private String pendingUserId = "";

	@Override
	public void onRemoteMessage(String docUrl, String operation, long id, Object data, boolean flag, String userName) {
		// Converts the payload to JSON text for the cases below. A String is used as is and a Map
		// is serialized, so {"type":"openGraffiti"} becomes that same text. Any other type, or
		// null, leaves stringValue null.
		String stringValue = null;
		if (data != null) {
			if (data instanceof String) {
				stringValue = (String) data;
			} else if (data instanceof Map) {
				stringValue = new JSONObject((Map<?, ?>) data).toString();
			}
		}

		// operation must not be null, because a switch on a null String throws
		// NullPointerException. Every known case ends in break or return, and nothing follows the
		// switch.
		switch (operation) {
			case "AllGraffitiPermissions":
				try {
					JSONObject json = new JSONObject(stringValue);
					String type = json.optString("type").toString();
					if(type.equals("openGraffiti")){
						ToastUtil.showShort(OneToManyActivity.this, getString(R.string.open_the_draw));
					}else if (type.equals("closeGraffiti")){
						ToastUtil.showShort(OneToManyActivity.this, getString(R.string.close_the_draw));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case "VideoChangeSize":
				applyScaleVideoData(stringValue);
				break;
			case "StreamFailure": // 发布流失败
				handlePublishFailure(stringValue);
				break;
			case "switchLayout":
				bottomBar2.reset();
				// The flag is stored before applyNowLayout so that the layout code sees the new
				// board state.
				isBoardReady = flag;
				applyNowLayout(stringValue, flag);
				break;
			case "FileRename": // 文档重命名
				try {
					JSONObject jsonObject = new JSONObject(stringValue);
					long fileid = jsonObject.optLong("fileid");
					String filename = jsonObject.optString("filename");
					// Only the first list entry with a matching fileid is renamed. The current
					// file doc and the current media doc are checked separately, since they are
					// compared by fileid on their own.
					for (ShareDoc shareDoc : WhiteBoradConfig.getsInstance().getDocList()) {
						if (shareDoc.getFileid() == fileid) {
							shareDoc.setFilename(filename);
							break;
						}
					}

					// 改变当前文档标题
					if (WhiteBoradManager.getInstance().getCurrentFileDoc().getFileid() == fileid) {
						WhiteBoradManager.getInstance().getCurrentFileDoc().setFilename(filename);
					}
					if (WhiteBoradManager.getInstance().getCurrentMediaDoc().getFileid() == fileid) {
						WhiteBoradManager.getInstance().getCurrentMediaDoc().setFilename(filename);
					}
					CourseDialogFragment.getInstance().refreshDocList(OneToManyActivity.this,
						WhiteBoradConfig.getsInstance().getDocList(), 0); // 刷新文档列表
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case "MiniBlackBoard_upload_Student":
			case "MiniBlackBoard_upload": {
				StringBuilder docUrl2=new StringBuilder();
				try {
					JSONObject object = new JSONObject(stringValue);
					String docdataname = object.getString("swfpath");
					// swfpath is split on dots and only the first two parts are used.
					// "doc/abc.pdf" gives the server prefix + "doc/abc-1.pdf", and "a.b.c" gives
					// "a-1.b". Without a dot the builder stays empty and an empty URL is still
					// passed on.
					if(docdataname.contains(".")){
						String[] names=docdataname.split("\\.");
						String docName=names[0];
						String type=names[1];
						docUrl2.append(Config.REQUEST_HEADERS).append(SharePadMgr.getInstance().getDocServerAddr()).append(docName).append("-1.").append(type);
					}
					ClassroomState.getInstance().setMiniBoardUrl(docUrl2.toString(),docUrl);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
				break;
			case "ShowPage":
				// The toasts appear only for role 0 and only when another user sent the message.
				// bottomBar2.reset() below runs for every ShowPage, even when userName is empty.
				if (!TextUtils.isEmpty(userName)) {
					if (TKRoomManager.getInstance().getMySelf().role == 0 && !userName.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
						// pendingUserId holds the page seen at the previous ShowPage. If it equals
						// the current page, the toast reports a page show; otherwise it reports a
						// courseware switch. It is updated afterwards so the next message compares
						// against this one.
						if (pendingUserId.equals(bottomBar2.currentPage)) {
							if ((TKRoomManager.getInstance().getUser(userName)) != null && (TKRoomManager.getInstance().getUser(userName).role == 1)) {
								ToastUtil.showLong(OneToManyActivity.this, getString(R.string.tk_assistant_showpage));
							}
						}else { // 文档切换
							if ((TKRoomManager.getInstance().getUser(userName)) != null&& (TKRoomManager.getInstance().getUser(userName).role == 1)) {
								ToastUtil.showLong(OneToManyActivity.this, getString(R.string.tk_assistant_cut_courseware));
							}
						}

						if ((TKRoomManager.getInstance().getUser(userName)) != null&& (TKRoomManager.getInstance().getUser(userName).role == 2)) {
							ToastUtil.showLong(OneToManyActivity.this,getString(R.string.tk_student_showpage, TKRoomManager.getInstance().getUser(userName).nickName ));
						}
						pendingUserId = bottomBar2.currentPage;
					}
				}
				bottomBar2.reset();
				break;
			case "BigRoom":
				applyBigRoom();
				break;
			case "ClassBegin":
				closeShareContent(flag);
				resetVideoLayout();
				break;
			case "OnlyAudioRoom": // 音频房间  true 开启
				resetUserViews(flag);
				break;
			case "EveryoneBanChat":
				addChatMessage(id, flag);
				break;
			case "UpdateTime": // 计时器
				startClassTimer();
				// Time updates reach the recorder only while it is running and recording is
				// enabled.
				if (PlaybackRecorder.getInstance().isRunning() && PlaybackRecorder.enabled) {
					PlaybackRecorder.getInstance().updateTime(id);
				}
				break;
			case "AssemblyDisband": // 房间解散
				// Role -1 ignores a disband, and so does a room whose parentSerial equals its own
				// serial. Only role 2 acts on it.
				if (TKRoomManager.getInstance().getMySelf().role == -1) {
					break;
				}

				if (RoomConfig.getInstance().parentSerial != null && RoomConfig.getInstance().parentSerial.equals(RoomConfig.getInstance().getSerial())) {
					break;
				}

				if (TKRoomManager.getInstance().getMySelf().role == 2) {
					assemblyState = 1;
					isActivityVisible = false;
					// assemblyState and isActivityVisible are already set here, even when there is
					// no parent serial and the step stops early.
					if (StringUtils.isEmpty(RoomConfig.getInstance().parentSerial)) {
						break;
					}
					inputText = RoomConfig.getInstance().parentSerial;
					lastMessage = RoomConfig.getInstance().getSerial();
					SharedPreferences config = getSharedPreferences("RoomNuberAndNick", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = config.edit();
					editor.putString("userName",
							TKRoomManager.getInstance().getMySelf().nickName);
					editor.putString("parentSerial", inputText);
					editor.putString("serial", lastMessage);
					// commit() writes synchronously, so the serials and nickname are stored before
					// the step changes and before the refresh that runs 1000 ms later.
					editor.commit();
					RoomSession.getInstance().setStep(1);

					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							refreshLayout(OneToManyActivity.this);
						}
					}, 1000);
				}

				break;
			case "videoLoop":
				handleRouletteStatus(stringValue, flag);
				break;
			case "allTurnPage":
				if (TKRoomManager.getInstance().getMySelf().role == 2) {
					try {
						if (new JSONObject(stringValue).optBoolean("allTurnPage")) {
							// With candraw but no totalauthority, the flip mode is 1 even though
							// canTurnPage is set true. In every other enabled branch the mode is
							// 0.
							if (TKRoomManager.getInstance().getMySelf().role == 2&&TKRoomManager.getInstance().getMySelf().properties.containsKey("candraw")&&DialogUtils.toBoolean(TKRoomManager.getInstance().getMySelf().properties.get("candraw"))) {
								if (TKRoomManager.getInstance().getMySelf().properties.containsKey("totalauthority")&&DialogUtils.toBoolean(TKRoomManager.getInstance().getMySelf().properties.get("totalauthority"))) {
									PageState.canTurnPage = true;
									bottomBar2.setFlipMode(0);//打开翻页
								}else {
									PageState.canTurnPage = true;
									bottomBar2.setFlipMode(1);//关闭翻页
								}
								ToastUtil.showShort(OneToManyActivity.this, getString(R.string.turn_the_page));
							}else {
								PageState.canTurnPage = true;
								ToastUtil.showShort(OneToManyActivity.this, getString(R.string.turn_the_page));
								bottomBar2.setFlipMode(0);//打开翻页
							}

						} else {
							PageState.canTurnPage = false;
							ToastUtil.showShort(OneToManyActivity.this, getString(R.string.no_flipping));
							bottomBar2.setFlipMode(1);//关闭翻页
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (TKRoomManager.getInstance().getMySelf().role == 0) {
					try {
						if (new JSONObject(stringValue).optBoolean("allTurnPage")) {// 允许全员翻页
							mediaController.setFlipButtonState(true);
						} else {
							mediaController.setFlipButtonState(false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case "MainPeopleExchangeVideo"://交换主屏画面
				handleRoomMessage(stringValue);
				break;
			case "videoDraghandle":
				applyOtherVideoStyle(stringValue,flag);
				break;
			case "FullScreen":// 全屏
				handleFullScreenChange(id, stringValue, flag);
				break;
			case "allMute":
				// When all streams are muted locally, the mute toast is not shown. return behaves
				// like break here because nothing follows the switch.
				if(isMuteAllStream) {
					return;
				} else {
					try {
						JSONObject json = new JSONObject(stringValue);
						boolean allMute = json.getBoolean("allMute");
						if(allMute){
							ToastUtil.showShort(OneToManyActivity.this, getString(R.string.open_all_microphone));
						}else {
							ToastUtil.showShort(OneToManyActivity.this, getString(R.string.close_all_microphone));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case "doubleClickVideo":
				handleStreamNotice(stringValue);
				break;
			default:
				break;
		}
	}

	@Override
	public void requestCameraStart() {
		checkCameraPermission(102);
	}

	@Override
	public void onRoomConnected() {
		VideoPagerManager.getInstance().setEnabled(FeatureFlags.isVideoPagerEnabled());
		VideoPagerManager.getInstance().init(this, binding.videoListPager, binding.bannerDotsLayout, allStreamItems, teacherRoleValue, assistantRoleValue, topMargin);

		// allSeats is static and shared across instances. If it holds fewer than 6 items, 12 more
		// are added, so 5 becomes 17. At 6 or more it is left unchanged.
		if(allSeats!=null&&allSeats.size()<6){
			for (int i = 0; i < 12; i++) {
				VideoItem videoItem=new VideoItem(this);
				allSeats.add(videoItem);
			}
		}
		RoomUser user=TKRoomManager.getInstance().getMySelf();
		ConcurrentHashMap<String, Object> properties = user.properties;
		if (properties != null && properties.containsKey("totalauthority") && DialogUtils.toBoolean(user.properties.get("totalauthority")))
		{
			// This is a one-shot delay. onTick does nothing and the properties are sent once after
			// 1000 ms. They go to "__all" for this user's own peerId, with publishstate 3.
			new CountDownTimer(1000,1000){
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					Map<String, Object> property = new HashMap<>();
					property.put("totalauthority", true);
					property.put("candraw", true);
					property.put("canupload", true);
					property.put("publishstate", 3);
					TKRoomManager.getInstance().changeUserProperty(user.peerId,"__all", property);
				}
			}.start();
		}

		if(TKRoomManager.getInstance().getMySelf().role==2 && FeatureFlags.isPhotoButtonEnabled()){
			binding.choosePhotoCheck.setVisibility(View.VISIBLE);
		} else {
			binding.choosePhotoCheck.setVisibility(View.GONE);
			PhotoControlPopup.getInstance().dismiss();
		}

		if(TKRoomManager.getInstance().getMySelf().role == 2) {

			SharedPreferences mSharedPreferences = getSharedPreferences("RoomNuberAndNick", Context.MODE_PRIVATE);
			// A saved step above 2 restores disablechat from the stored preference. Otherwise
			// disablechat is reset to false locally and is not broadcast.
			int step = mSharedPreferences.getInt("step", 0);
			if(step > 2) {
				if(ChatPrefs.hasKey(this, "disablechatkey")){
					boolean disableChat = ChatPrefs.getBooleanPref(this, "disablechatkey", false);
					TKRoomManager.getInstance().changeUserProperty(TKRoomManager.getInstance().getMySelf().peerId, "__allExceptAuditor",
							"disablechat", disableChat);
				}
			}else {
				TKRoomManager.getInstance().getMySelf().properties.put("disablechat", false);
				StringListStore.flagSecond = false;
			}
		}

		if(TKRoomManager.getInstance().getMySelf().role == 2) {
			// The blacklist flag is stored under this user's own peerId. When it is stored, it is
			// broadcast to super users along with the nickname; when it is not, it is cleared
			// locally only.
			if(ChatPrefs.hasKey(this, TKRoomManager.getInstance().getMySelf().peerId)) {
				boolean inBlackList = ChatPrefs.getBooleanPref(this, TKRoomManager.getInstance().getMySelf().peerId, false);
				Map<String, Object> property = new HashMap<>();
				property.put("inblacklist", inBlackList);
				property.put("nickname", TKRoomManager.getInstance().getMySelf().nickName);
				TKRoomManager.getInstance().changeUserProperty(TKRoomManager.getInstance().getMySelf().peerId, "__allSuperUsers", property);
			}
			else {
				TKRoomManager.getInstance().getMySelf().properties.put("inblacklist", false);
			}
		}
		for (RoomUser user2 : TKRoomManager.getInstance().getUsers().values()) {
			VersionJudgeUtil.mapDataChangeAdd(user2);
			// Only users with publishState 4 and role 0 or 2 get a view when the room connects.
			if (user2!=null&&user2.publishState==4&&((user2.role==0||user2.role==2))){
				onMediaEvent(user2.peerId,0);
				onDeviceEvent(user2.peerId,0);
				addUserView(user2);
			}

		}

		TKRoomManager.getInstance().setInBackGround(false);
		binding.loadingLayout.setVisibility(View.GONE);
		if (TKRoomManager.getInstance().getMySelf().role == -1)
		{
			binding.titleBarView.setVisibility(View.INVISIBLE);
			if(binding.playBackStub !=null){
				// A ViewStub can inflate only once. While backBarInflated is true, the contentView
				// from an earlier inflate is reused.
				if(!backBarInflated) {
					contentView = binding.playBackStub.inflate();
				}
				binding.auxLayout = contentView.findViewById(R.id.re_play_back);
				binding.auxLayoutTwo = contentView.findViewById(R.id.re_back_bar);
				if(videoLayoutParams != null){
					binding.auxLayoutTwo.setLayoutParams(videoLayoutParams);
				}
				binding.auxImage = contentView.findViewById(R.id.img_play_back_out);
				binding.auxText = contentView.findViewById(R.id.tv_back_name);
			}
			binding.auxImage.setOnClickListener(this);
			binding.auxText.setText(RoomConfig.getInstance().getRoomName());
			// The hide controller and the seek popup are created only once and reused on later
			// connects. The popup starts with progress -1.0.
			if(pendingRoomData== null) {
				pendingRoomData = new AutoHideController(this, new AutoHideController.HideListener() {
					@Override
					public void onHide() {
						if(playbackPopup != null){
							playbackPopup.hide();
						}
					}
				});
			}
			if (playbackPopup == null) {
				playbackPopup = new PlaybackSeekPopup(OneToManyActivity.this, binding.auxLayout);
				playbackPopup.setProgress(-1.0);
			}
			// When the activity is ready, attaching is posted so that it runs after the pending
			// layout pass. Otherwise only isDragging is set and nothing is attached here.
			if(isActivityReady) {
				binding.auxText.post(new Runnable() {
					@Override
					public void run() {
						playbackPopup.attach(getRoomPanel(OneToManyActivity.this));
					}
				});
			}else {
				isDragging = true;
			}
			ClassroomState.getInstance().setPlaybackPopup(playbackPopup);

			// Returning true consumes every touch on the playback layer, so views underneath never
			// receive it. Only ACTION_UP does anything.
			binding.auxLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getActionMasked()) {
						case MotionEvent.ACTION_UP:
							if (DialogUtils.isTouchInsideView(event, binding.messageCheck)) {
								if (binding.messageCheck.isChecked()) {
									binding.messageCheck.setChecked(false);
								} else {
									binding.messageCheck.setChecked(true);
								}
							} else {
								if (!getRoomPanel(OneToManyActivity.this).showing) {
									// The room panel is shown first, and the seek popup is posted
									// so that it appears after the panel.
									getRoomPanel(OneToManyActivity.this).show(playbackPopup.barView);
									binding.auxLayout.post(new Runnable() {
										@Override
										public void run() {
											playbackPopup.show();
										}
									});
								}
							}
							break;

						default:
							break;
					}
					return true;
				}
			});
		}
		HandUpController.getInstance().bindViews(binding.handUpIcon, binding.handUpText, binding.handUpLayout, this);
		ListenerRegistry.getInstance().addListener(this);
		ListenerRegistry.getInstance().addCallback(this);
		enableControlButtons();
		showChatPanel();
		// Room types 5 and 6 fall back to 0 unless the screen is large; all other types are kept.
		// For example, type 5 on a phone becomes 0, while on a large screen it stays 5.
		roomType = RoomConfig.getInstance().getRoomType() != 5 && RoomConfig.getInstance().getRoomType() != 6 || DialogUtils.isLargeScreen(this)
				? RoomConfig.getInstance().getRoomType() : 0;
		ChatListener.getInstance().roomType = roomType;

		layoutVideos();

		// Sizing is chosen by the raw room type for 2 but by the mapped roomType for 3. The sized
		// branch takes away topMargin plus 4 from the screen height.
		if (RoomConfig.getInstance().getRoomType() != 2 && roomType != 3) {
			VideoLayoutHelper.apply(binding);
		} else {
			VideoLayoutHelper.applyWithSize(binding,screenWidth,screenHeight - topMargin - 4);
		}

		updateRoleControls(true);

		if (RoomConfig.getInstance().getMode() == 1) {
			HandUpController.getInstance().show(OneToManyActivity.this);
		}

		if (FeatureFlags.isFloatingTipEnabled()) {
			if (TKRoomManager.getInstance().getMySelf().role == -1) {
				chatPanel.setText(getString(R.string.replay) +

						RoomConfig.getInstance().getSerial() +getString(R.string.punished));
			} else {
				chatPanel.setText(

						TKRoomManager.getInstance().getMySelf().nickName + RoomConfig.getInstance().getSerial() +

								getString(R.string.punished));
			}
			binding.floatBackground.startFloat();
		}

		// 学生默认能翻页
		if (RoomControler.isStudentCanTurnPage()) {
			mediaController.setFlipButtonState(true);
		} else {
			mediaController.setFlipButtonState(false);
		}

		if (TKRoomManager.getInstance().getMySelf().role != 4) {
			showNewUserGuide();
		}
		isReconnecting = true;
		startCountDown();

		// A room-wide mute that was active before the connect is applied again to playback.
		if(isMuteAllStream){
			setAllAudioPlayback(isMuteAllStream);
		}
	}

	public void showShareScreen(String path, Map<String, Object> attributes) {
		// The overlay is cleared only when a share is already active and the feature flag is on.
		if (isSharing && FeatureFlags.isShareOverlayEnabled()) {
			RoomViewHelper.updateView(binding.fullscreenVideoLayout, null, false);
		}
		applyVolumeLevel(View.GONE);
		binding.fullscreenVideoLayout.findViewById(R.id.fullscreen_sf_video).setVisibility(View.GONE);

		// The presenter is set up again on every call, but the fragment is added to
		// fl_share_screen only when it is not yet added. This keeps a second call from adding it
		// twice.
		chatFragment = MediaPresenter.getInstance();
		chatFragment.setVideoLayoutParams(videoLayoutParams2);
		chatFragment.setMedia(path, attributes);
		chatFragment.setMuted(audioMuted);
		chatFragment.setLayout(binding.shareScreenLayout.getLayoutParams(), RoomState.SHARE_MODE);

		fragmentManager = O();
		fragmentTransaction = fragmentManager.j();
		if (!chatFragment.isAdded()) {
			binding.shareScreenLayout.setVisibility(View.VISIBLE);
			fragmentTransaction.D(R.id.fl_share_screen, chatFragment);
			fragmentTransaction.r();
		}
	}
}
