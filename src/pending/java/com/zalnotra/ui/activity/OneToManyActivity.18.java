package com.zalnotra.ui.activity;

import a.p.a.k_2;
import a.p.a.s;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.classroomsdk.bean.ShareDoc;
import com.classroomsdk.common.Packager;
import com.classroomsdk.fragment.WBFragment;
import com.classroomsdk.interfaces.FragmentUserVisibleHint;
import com.classroomsdk.interfaces.IWBStateCallBack;
import com.classroomsdk.manage.WhiteBoradConfig;
import com.classroomsdk.manage.WhiteBoradManager;
import com.zalnotra.R;
import com.zalnotra.tools.HttpTextView;
import com.zalnotra.tools.MonitorService;
import com.zalnotra.ui.view.guide.StudentHandUpGuide;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import app.adapter.ChatListAdapter;
import app.callback.ActionListener;
import app.callback.CustomerServiceHelper;
import app.callback.MessageListener;
import edu.room.cell.CellOrderManager;
import app.classroom.FeatureFlags;
import app.classroom.PageState;
import app.classroom.RoomConfig;
import edu.room.config.RoomSession;
import app.classroom.RoomState;
import app.classroom.popup.ChatListener;
import app.classroom.popup.SpeedModePopup;
import edu.room.media.StreamStateManager;
import edu.room.model.PeerState;
import app.model.RoomInfo;
import app.classroom.popup2.AllActionPopup;
import app.classroom.popup2.ChatInputListener;
import app.classroom.popup2.MemberListPopup;
import app.classroom.popup2.OverlayHelper;
import app.util.DialogUtils;
import app.util.RoomMessageListener;
import app.util.ScreenUtils;
import app.util.ToastUtil;
import app.util.VideoViewFactory;
import app.videopager.VideoPagerManager;
import app.ui.dialog.CourseDialogFragment;
import edu.room.view.fragment.FilePresenter;
import edu.room.view.fragment.MediaPresenter;
import edu.room.view.fragment.ScreenPresenter;
import app.classroom.view.PadClassroomHolder;
import app.classroom.view.VideoItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OneToManyActivity extends TKBaseActivity implements View.OnClickListener, IWBStateCallBack, CompoundButton.OnCheckedChangeListener, ChatInputListener.Callback, CourseDialogFragment.CourseDialogListener, AllActionPopup.AllActionListener, MemberListPopup.DismissCallback, ChatListener.Callback, SpeedModePopup.SpeedModeListener, MessageListener, ActionListener, FragmentUserVisibleHint,
		RoomMessageListener.CaptureCallback, CustomerServiceHelper.OnStatusListener  {

	private View rootView,            contentView;

	public PadClassroomHolder binding;

	private RelativeLayout.LayoutParams videoLayoutParams;
	public RelativeLayout.LayoutParams videoLayoutParams2;

	private int                                    pageIndex;
	private int                                    layoutState;
	private k_2                                    fragmentManager;
	private s                                      fragmentTransaction;
	private WBFragment                             whiteboardFragment;
	private MediaPresenter                   chatFragment;
	private ScreenPresenter                    bottomBar;
	private FilePresenter                   answerFragment;
	private AllActionPopup                 mediaController;

	private CountDownTimer                         countDownTimer;
	private StudentHandUpGuide                     handUpGuide;
	private ArrayList<VideoItem>                   videoItems                  = new ArrayList<VideoItem>();
	private ChatListAdapter                        chatAdapter;

	private boolean                                cameraRequested             = false;
	private boolean                                isActivityReady             = false;

	private Iterator<String>                       peerIdIterator              = null;
	private Map<String, PeerState>                 peerStateMap                = new HashMap<String, PeerState>();
	private Map<String, Float>                     volumeMap                   = new HashMap<String, Float>();

	private boolean                                isFirstLoad                 = true;
	private String                                 displayMode                 = "only";
	private boolean                                isActivityVisible           = true;

	private int                                    assemblyState               = 0;
	private boolean                                isVideoPlaying              = false;

	public int columnCount = 1;
	public int layoutMode = 0;
	public int headerHeight =0;
	public int currentPageIndex2 = 0;
	public double customRatio = 0;
	public boolean audioOnlyRoom = false;

	private String                                 cachedValue                 = "";
	private boolean                                autoRefresh                 = true;

	/**
	 * Polls only while the feature flag is on. Before class begins each run reports 0; once class
	 * has begun it cancels the task and reports 1.
	 */
	public class PollTask extends TimerTask {

		@Override
		public void run() {
			if (FeatureFlags.isPollEnabled()) {
				if (!RoomState.isClassBegin) {
					OneToManyActivity.handlePollResult(OneToManyActivity.this, 0);
				} else {
					OneToManyActivity.getPollTask(OneToManyActivity.this).cancel();
					OneToManyActivity.handlePollResult(OneToManyActivity.this, 1);
				}
			}
		}
	}

	private long lastPauseTime;

	@Override
	public void onStop() {
		// Only a stop that is not finishing marks the room as in background, starts the monitor
		// and releases resources. The overlay check below runs on every stop.
		if (!isFinishing()) {
			TKRoomManager.getInstance().setInBackGround(true);

			// Guards the service start so later stops do not start it again while the flag stays
			// true.
			if (!cameraRequested) {
				Intent it = new Intent(OneToManyActivity.this, MonitorService.class);
				it.putExtra("ClassName", OneToManyActivity.class.getName());
				// Stored in seconds, not milliseconds.
				lastPauseTime = System.currentTimeMillis() / 1000;
				// From API 26 a background start must go through startForegroundService.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					startForegroundService(it);
				} else {
					startService(it);
				}

				cameraRequested = true;
			}

			//后台监控
			if (TKRoomManager.getInstance().getMySelf() != null) {
				// Only roles 2 and 0 broadcast the isInBackGround property to everyone.
				if (TKRoomManager.getInstance().getMySelf().role == 2 || TKRoomManager.getInstance().getMySelf().role == 0) {
					TKRoomManager.getInstance().changeUserProperty(TKRoomManager.getInstance().getMySelf().peerId, "__all", "isInBackGround", true);
				}
			}

			releaseResources();
		}
		if (binding.overlaySwitch.isChecked()) {
			OverlayHelper.showCountdownOverlay(this, false);
		}
		isActivityReady = false;
		autoRefresh = true;
		super.onStop();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}

	/**
	 * 白板发过来的视口信息
	 */
	@Override
	public void onWhiteBoradAction(final String action) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (this) {
					JSONObject jsonData = null;
					try {
						// On a parse failure jsonData stays null and the whole action is ignored,
						// including the forward below.
						jsonData = new JSONObject(action);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Each scale value (0, 1, 2) has its own counter: the first action with a new
					// scale moves it 0→1→2, resets the room views and zeroes the other two.
					// Repeats of the same scale find it at 2 and skip the reset. Example: scale 1,
					// then 1, then 0 gives one reset for 1 and one for 0.
					if (jsonData != null && jsonData.has("scale")) {
						columnCount = jsonData.optInt("scale");
						if (columnCount == 2) {
							customRatio = jsonData.optDouble("irregular");
							// Scale 2 zeroes its counter on every action, so each scale-2 action
							// re-reads "irregular" and resets the views, not just the first.
							currentPageIndex2 = 0;
						}
						if (columnCount == 0) {
							if (layoutMode == 0) {
								layoutMode = layoutMode + 1;
							}
						} else if (columnCount == 1) {
							if (headerHeight == 0) {
								headerHeight = headerHeight + 1;
							}
						} else if (columnCount == 2) {
							if (currentPageIndex2 == 0) {
								currentPageIndex2 = currentPageIndex2 + 1;
							}
						}
						if (layoutMode == 1) {
							layoutMode = layoutMode + 1;
							resetRoomViews(OneToManyActivity.this);
							headerHeight = 0;
							currentPageIndex2 = 0;
						}
						if (headerHeight == 1) {
							headerHeight = headerHeight + 1;
							resetRoomViews(OneToManyActivity.this);
							layoutMode = 0;
							currentPageIndex2 = 0;
						}
						if (currentPageIndex2 == 1) {
							currentPageIndex2 = currentPageIndex2 + 1;
							resetRoomViews(OneToManyActivity.this);
							layoutMode = 0;
							headerHeight = 0;
						}
						if (getPageFlipControl(OneToManyActivity.this) != null)
							getPageFlipControl(OneToManyActivity.this).handleAction(action);
					}
				}
			}
		});
	}

	/**
	 * 白板缩放
	 */
	@Override
	public void onWhiteBoradZoom(final boolean zoomedOut, final boolean canZoomOut) {
		// This visibility change runs on the calling thread, before the posted UI work.
		if (zoomedOut) {
			binding.lockButton.setVisibility(View.GONE);
		} else {
			if (FeatureFlags.isLockButtonEnabled()) {
				binding.lockButton.setVisibility(View.VISIBLE);
			}
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				passLayoutFlag(OneToManyActivity.this, zoomedOut);
				// A role-0 user in class with cell zoom enabled hands zoom to CellOrderManager and
				// skips the local tool and layout changes. The title and side layouts still
				// toggle.
				if (RoomState.isClassBegin && TKRoomManager.getInstance().getMySelf().role == 0 && FeatureFlags.isCellZoomEnabled()) {
					CellOrderManager.getInstance().setZoomed(zoomedOut);
				} else {
					if (zoomedOut) {
						if (canZoomOut) {
							binding.drawToolsLayout.setVisibility(View.GONE);
							binding.whiteboardOriginLayout.setVisibility(View.GONE);
						}
						applyZoomedLayout(OneToManyActivity.this, zoomedOut);
					} else {
						if (canZoomOut) {
							// Draw tools come back for role 0, or during class for a non-role-4
							// user whose candraw property is true.
							if (((TKRoomManager.getInstance().getMySelf().role != 4 && RoomState.isClassBegin && TKRoomManager.getInstance().getMySelf().properties.contains("candraw") &&
									DialogUtils.toBoolean(TKRoomManager.getInstance().getMySelf().properties.get("candraw"))) ||
									TKRoomManager.getInstance().getMySelf().role == 0))
								binding.drawToolsLayout.setVisibility(View.VISIBLE);
							binding.whiteboardOriginLayout.setVisibility(View.VISIBLE);
						}
						applyNormalLayout(OneToManyActivity.this, zoomedOut);
					}
					updateToolState(OneToManyActivity.this, false);
				}

				binding.titleLayout.setVisibility(zoomedOut ? View.GONE : View.VISIBLE);
				binding.sideLayout.setVisibility(zoomedOut ? View.GONE : View.VISIBLE);
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		updateLayoutSizes();
	}

	@Override
	public void onDocEvent(String code) {
		if (chatFragment != null) {
			chatFragment.handleDocEvent(code);
		}
	}

	public void resetVideoLayout() {
		binding.videoPlayerLayout.setVisibility(View.GONE);
		binding.videoPlayerView.stopPlayback();
		binding.videoPlayerView.setVisibility(View.GONE);

		// Surfaces are restored only if a video was playing. Your own surface is always shown;
		// others only when shared or active and their user's publishState is 2 or 3.
		if (isVideoPlaying) {
			for (int i = 0; i < videoItems.size(); i++) {
				videoItems.get(i).videoLayout.setVisibility(View.VISIBLE);
				videoItems.get(i).surfaceView.setZOrderMediaOverlay(false);
				if (!videoItems.get(i).peerId.isEmpty() && videoItems.get(i).peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
					videoItems.get(i).surfaceView.setVisibility(View.VISIBLE);
				} else if (videoItems.get(i).isShared || videoItems.get(i).isActive) {
					RoomUser user = TKRoomManager.getInstance().getUser(videoItems.get(i).peerId);
					if (user != null) {
						if (user.publishState >= 2 && user.publishState <= 3)
							videoItems.get(i).surfaceView.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		isVideoPlaying = false;
		WhiteBoradConfig.getsInstance().hideWalkView(false);
	}

	@Override
	public void onMessage(final int index, final String translateResult) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Guards against an index past the end of the message list.
				if (RoomState.chatMessages.size() > index) {
					RoomState.chatMessages.get(index).setTranslated(true);
					RoomState.chatMessages.get(index).setTranslation(translateResult);
					ListView listView = binding.chatListView;
					// getChildAt counts from the first visible row. Example: index 12 with first
					// visible 10 gives child 2.
					View view = listView.getChildAt(index - listView.getFirstVisiblePosition());
					// the row may have scrolled out of view
					if (view != null) {
						HttpTextView txtChMsg = (HttpTextView) view.findViewById(R.id.txt_ch_msg);
						ImageView imgTranslation = (ImageView) view.findViewById(R.id.img_translation);
						TextView txtEngMsg = (TextView) view.findViewById(R.id.txt_eng_msg);
						View viewTranslate = view.findViewById(R.id.view);
						RoomInfo roomInfo = RoomState.chatMessages.get(index);
						String owner = TKRoomManager.getInstance().getMySelf().peerId.equals(roomInfo.getOwner().getPeerId()) ? getString(R.string.me) : roomInfo.getOwner().getNickName();
						getChatDialog(OneToManyActivity.this).updateTranslation(roomInfo, index, txtChMsg, txtEngMsg, imgTranslation, viewTranslate, owner);
					}
					// Scrolls only when the translated message is the last one.
					if (index == RoomState.chatMessages.size() - 1) {
						binding.chatListView.setSelection(index);
					}
				}
			}
		});
	}

	@Override
	public void onPageEvent(int errorCode, String errorMessage) {
		super.onPageEvent(errorCode, errorMessage);

		if (errorCode == 1506 && !RoomState.isClassBegin) {
			autoPublish();
		}
	}

	public void sendCurrentPage() {
		ShareDoc currentDoc = WhiteBoradManager.getInstance().getCurrentFileDoc();
		if (currentDoc != null) {
			JSONObject page = Packager.pageSendData(currentDoc);
			TKRoomManager.getInstance().pubMsg("ShowPage", "DocumentFilePage_ShowPage", "__all", page.toString(), true, null, null);
		}
	}

	@Override
	public void onUsersUpdated() {
		updateRoomUsers();
	}

	@Override
	public void onUserLeft(RoomUser user) {
		// The unread badge is refreshed only when someone other than yourself leaves.
		boolean isSelf = user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId);
		if (!isSelf && binding.unreadBadge.getVisibility() == View.VISIBLE) {
			setUnreadCount(RoomState.unreadMessages.size());
		} else if (binding.chatToggle.isChecked()) {
			RoomState.unreadMessages.clear();
		}

		chatAdapter.notifyDataSetChanged();
		binding.chatListView.setSelection(binding.chatListView.getBottom());
	}

	@Override
	public void onClassBegin() {
		if (binding.promptLayout != null) {
			binding.promptLayout.setVisibility(View.GONE);
		}

		StreamStateManager.getInstance().setStopped(true);

		resetUserStates();

		RoomState.getInstance().reset();
		if (timeListener != null) {
			timeListener.reset();
		}

		if (chatAdapter != null) {
			chatAdapter.notifyDataSetChanged();
		}

		//停止视频播放
		for (int i = 0; i < videoItems.size(); i++) {
			// Each item's stream view is reset, detached, unplayed and recycled before its layout
			// decision, and in that order.
			resetStreamView(videoItems.get(i));
			videoItems.get(i).videoLayout.removeView(videoItems.get(i).surfaceView);
			TKRoomManager.getInstance().unPlayVideo(videoItems.get(i).peerId);
			VideoViewFactory.getInstance().recycle(videoItems.get(i).surfaceView);

			// When these conditions hold, only active or shared items lose their view here. Other
			// item views stay in studentsLayout even though the list is cleared below.
			if (VideoPagerManager.getInstance().canUseVideo() && videoItems.get(i).publishState != 0 && (retryCount == 1 || retryCount == 0 || retryCount == 5 || retryCount == 6)) {
				if (videoItems.get(i).isActive || videoItems.get(i).isShared) {
					binding.studentsLayout.removeView(videoItems.get(i).itemView);
				}
			} else {
				binding.studentsLayout.removeView(videoItems.get(i).itemView);
			}
		}

		// Cleared only after the loop, so the indexed gets above stay valid.
		videoItems.clear();

		if (chatFragment != null) {
			fragmentManager = O();
			fragmentTransaction = fragmentManager.j();
			fragmentTransaction.C(chatFragment);
			fragmentTransaction.r();
			chatFragment = null;
		}

		if (bottomBar != null) {
			// The field is replaced by the shared instance before the isAdded check, so the check
			// applies to that instance rather than the one held before.
			bottomBar = ScreenPresenter.getInstance();
			fragmentManager = O();
			fragmentTransaction = fragmentManager.j();
			if (bottomBar.isAdded()) {
				fragmentTransaction.C(bottomBar);
				fragmentTransaction.r();
			}
			bottomBar = null;
		}

		if (answerFragment != null) {
			answerFragment = FilePresenter.getInstance();
			fragmentManager = O();
			fragmentTransaction = fragmentManager.j();
			if (answerFragment.isAdded()) {
				fragmentTransaction.C(answerFragment);
				fragmentTransaction.r();
			}
			answerFragment = null;
		}

		binding.floatLayout.setVisibility(View.GONE);
	}

	public void moveFocusedToFront() {
		// "only" means no focused peer; otherwise displayMode holds a peerId. The match is swapped
		// to index 0 before sorting, and with no match the order is kept.
		if (displayMode.equals("only")) return;
		for (int i = 0; i < videoItems.size(); i++) {
			if (videoItems.get(i).peerId.equals(displayMode)) {
				Collections.swap(videoItems, 0, i);
				sortSeats(videoItems);
				break;
			}
		}
	}

	@Override
	public void setUserVisibleHint() {
		ScreenUtils.adapt(rootView, "OneToManyActivity  ----    onCreate");
		initToolsAndPanel(rootView);
	}

	@Override
	public void onListDismissed() {
		// The toggle is unchecked at once but enabled again only after 100 ms.
		binding.memberToggle.setChecked(false);
		binding.memberToggle.postDelayed(new Runnable() {
			@Override
			public void run() {
				binding.memberToggle.setEnabled(true);
			}
		}, 100);
	}

	@Override
	public void onClassEnd() {
		if (timeListener != null) {
			timeListener.pause();
		}
	}

	@Override
	public void onActionDismissed() {
		binding.actionToggle.setChecked(false);
		binding.actionToggle.postDelayed(new Runnable() {
			@Override
			public void run() {
				binding.actionToggle.setEnabled(true);
			}
		}, 100);

		// Nulled after cancel so later checks see no timer.
		if (PageState.timer != null) {
			PageState.timer.cancel();
			PageState.timer = null;
		}
	}

	@Override
	public void onDurationEvent(long duration) {
		if (timeListener != null) {
			// The start time is added only while the progress is still -1; otherwise the raw
			// duration is passed on.
			if (RoomConfig.getInstance().getStartTime() != null && !RoomConfig.getInstance().getStartTime().isEmpty() && timeListener.getProgress() == -1) {
				// The start time is taken as seconds and turned into milliseconds by appending
				// "000". Example: "1234.5" becomes "1234.5000", then "1234" + "000" = 1234000, and
				// duration is added to that.
				String s = RoomConfig.getInstance().getStartTime() + "000";

				if (s.contains(".")) {
					s = s.split("[.]")[0] + "000";
				}

				// Long.parseLong throws NumberFormatException if the start time holds anything but
				// digits before the dot.
				long tEndTime = Long.parseLong(s) + duration;
				timeListener.updateProgress(tEndTime);
			} else {
				timeListener.updateProgress(duration);
			}
		}
	}

	@Override
	public void showCourseDialog() {
		CourseDialogFragment.getInstance().show(O(), CourseDialogFragment.class.getName());
	}

	@Override
	public void onSignalEvent(String name, Object value, boolean exist, long delayTime, String peerId) {
		// A String value is kept and a Map is serialized to JSON text. Any other type, or null,
		// leaves signalValue null.
		String signalValue = null;
		if (null != value) {
			if (value instanceof String) {
				signalValue = (String) value;
			} else if (value instanceof Map) {
				Map targetMap = (Map) value;
				JSONObject object = new JSONObject(targetMap);
				signalValue = object.toString();
			}
		}

		switch (name) {
			case "videoLoop":
				handleRouletteStatus(signalValue, exist);
				break;

			case "EveryoneBanChat":
				addChatPrompt(delayTime);
				break;

			case "FullScreen":
				restoreDefaultLayout();
				break;

			case "ClassBegin":
				// The toast shows only to a role-0 user when the sender is role 4 or 1. The room
				// is left in every case.
				if (!TextUtils.isEmpty(peerId) && TKRoomManager.getInstance().getMySelf().role == 0) {
					if (TKRoomManager.getInstance().getUser(peerId).role == 4) {
						ToastUtil.show(this, getString(R.string.tk_lasspatrol_del_classbegin));
					} else if (TKRoomManager.getInstance().getUser(peerId).role == 1) {
						ToastUtil.show(this, getString(R.string.tk_assistant_del_classbegin));
					}
				}
				leaveRoomAndReset();
				break;

			case "OnlyAudioRoom":
				CourseDialogFragment.getInstance().getOrCreateAdapter(this).getCourseList();
				// Cleared whatever the signal value or exist flag.
				audioOnlyRoom = false;
				mediaController.onTeacherOverrideChanged(false);
				break;
			case "AssemblyDisband":
				if (TKRoomManager.getInstance().getMySelf().role == 2) {
					// Applies only to role 2 when a stored serial exists and differs from this
					// room's serial.
					if (!StringUtils.isEmpty(getSharedPreferences("RoomNuberAndNick", MODE_PRIVATE).getString("serial", "")) &&
							!getSharedPreferences("RoomNuberAndNick", MODE_PRIVATE).getString("serial", "").equals(RoomConfig.getInstance().getSerial())) {
						assemblyState = 2;
						isActivityVisible = false;

						SharedPreferences pref = getSharedPreferences("RoomNuberAndNick", MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						editor.putString("userName", TKRoomManager.getInstance().getMySelf().nickName);
						editor.putString("parentSerial", pref.getString("serial", ""));
						// commit writes synchronously, so the values are stored before the delayed
						// refresh runs.
						editor.commit();

						RoomSession.getInstance().setState(0);
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								// Runs one second after the session state is set to 0.
								refreshLayout(OneToManyActivity.this);
							}
						}, 1000);
					}
				}
				break;
		}

	}
}
