package com.zalnotra.ui.activity;

import android.animation.AnimatorSet;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import app.adapter.ChatListAdapter;
import app.callback.ActionListener;
import app.callback.CloseListener;
import app.callback.CustomerServiceHelper;
import app.callback.MessageListener;
import app.classroom.popup.ChatListener;
import app.classroom.popup2.AllActionPopup;
import app.classroom.popup.ChatInputPopup;
import app.classroom.popup2.ClassOverPopup;
import app.classroom.popup2.CountdownPopup;
import app.classroom.popup2.MemberListPopup;
import app.classroom.ui.ShareMediaController;
import app.classroom.popup2.ShareWindowHelper;
import app.classroom.popup2.TextTipPopup;
import app.classroom.ClassroomLauncher;
import app.classroom.FeatureFlags;
import app.classroom.PageState;
import app.classroom.RoomConfig;
import app.classroom.RoomState;
import app.data.DateUtils;
import app.data.RoomTimeUtils;
import app.classroom.toolbar.ToolbarStyler;
import app.classroom.ui.dialog.CourseDialog;
import app.ui.dialog.CourseDialogFragment;
import app.classroom.ui.PageFlipController;
import app.classroom.ui.panel.PlayerManager;
import app.classroom.view.VideoItemHolder;
import app.classroom.view.WebClassroomHolder;
import app.util.DialogUtils;
import app.util.ScreenUtils;
import com.classroomsdk.common.RoomControler;
import com.classroomsdk.interfaces.FragmentUserVisibleHint;
import com.classroomsdk.interfaces.IWBStateCallBack;
import com.classroomsdk.manage.WhiteBoradConfig;
import com.zalnotra.R;
import com.zalnotra.ui.view.guide.GuideTeacherOneToOne;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;
import org.tkwebrtc.RendererCommon;

public class OneToOneActivity extends TKBaseActivity implements View.OnClickListener, IWBStateCallBack,
		CompoundButton.OnCheckedChangeListener, ChatInputPopup.InputListener, CourseDialog.CourseDialogListener,
		MemberListPopup.DismissCallback, MessageListener, ActionListener, FragmentUserVisibleHint,
		AllActionPopup.AllActionListener, ChatListener.ChatCallback, ScreenUtils.CaptureCallback,
		CustomerServiceHelper.OnStatusListener, CloseListener {

	private ChatListAdapter chatAdapter;

	private ShareWindowHelper exitHelper;

	private CourseDialogFragment courseFragment;
	private Fragment chatFragment;
	private PageFlipController chatPanel;

	/** 老师的窗口 */
	private VideoItemHolder teacherVideoHolder;
	/** 学生的窗口 */
	private VideoItemHolder studentVideoHolder;

	private View rootView;

	private ClassStartTask endClassCheckTask;
	private ClassOverPopup controlHelper;
	private CountdownPopup audioManager2;

	private float dragOffsetX;

	public boolean cameraSwitching;
	private boolean autoJoinEnabled = true;
	private PlayerManager roomPromptHelper;

	public boolean autoPlayEnabled = true;

	public boolean isAudioEnabled = true;

	private RelativeLayout.LayoutParams teacherLayoutParams;

	private RelativeLayout.LayoutParams studentLayoutParams;

	public int[] alignRules = new int[] { RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_RIGHT };

	public WebClassroomHolder binding;

	public RelativeLayout.LayoutParams backBarLayoutParams;

	private boolean hasPendingAction = false;
	private CountDownTimer countDownTimer2;
	private String lastPageOwnerId = "";

	private boolean backBarInflated;
	private boolean isFirstLayout = true;
	private AnimatorSet animatorSet;
	private GuideTeacherOneToOne teacherGuide;
	private boolean hasPageFlip;
	private int currentLayoutMode;
	private int currentPage = 0;

	private TextTipPopup mediaController = null;

	private ShareMediaController bottomToolbar;
	private SoundPool soundPool = null;

	/**
	 * 1对1的班级计时任务
	 */
	public class ClassStartTask extends TimerTask {
		@Override
		public void run() {
			// Only acts when classes begin at start time. Once class has begun, the ready-check
			// task is cancelled so it stops repeating, and the button is shown via runOnUiThread
			// because this runs off the UI thread.
			if (FeatureFlags.isBeginAtStartTime()) {
				if (!RoomState.isClassBegin) {
					refreshClassButton(OneToOneActivity.this);
				} else {
					getReadyCheckTask(OneToOneActivity.this).cancel();
					OneToOneActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							binding.classButton.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		}
	}

	/**
	 * 1对1 课堂计时
	 */
	public class ElapsedTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer thread. elapsedTicks always advances, but onTickElapsed runs only
			// after class begins.
			PageState.elapsedTicks++;
			PageState.elapsedTime = PageState.elapsedTicks - PageState.startTicks;
			if (RoomState.isClassBegin) {
				onTickElapsed(OneToOneActivity.this);
			}
		}
	}

	/**
	 * 显示房间内时间
	 */
	private void updateTimeDisplay() {
		runOnUiThread(new Runnable() {
			public void run() {
				// Runs on the UI thread because the timer tasks that drive it do not. Example:
				// elapsed 3725 gives totalMinutes 62, hours 1, minutes 2, seconds 5, shown as
				// "01", "02", "05". Values under 10 get a leading zero, and hours of 100 or more
				// show all their digits.
				long elapsed = PageState.elapsedTime;
				long totalMinutes = elapsed / 60;
				long hours = totalMinutes / 60;
				long seconds = elapsed - 60 * totalMinutes;
				long minutes = totalMinutes - (60 * hours);
				String secondsText = "00";
				String hoursText;
				if (hours == 0) {
					hoursText = "00";
				} else if (hours >= 10) {
					hoursText = hours + "";
				} else {
					StringBuilder sb = new StringBuilder();
					sb.append("0");
					sb.append(hours);
					hoursText = sb.toString();
				}
				String minutesText;
				if (minutes == 0) {
					minutesText = "00";
				} else if (minutes >= 10) {
					minutesText = minutes + "";
				} else {
					StringBuilder sb2 = new StringBuilder();
					sb2.append("0");
					sb2.append(minutes);
					minutesText = sb2.toString();
				}
				if (seconds != 0) {
					if (seconds >= 10) {
						secondsText = seconds + "";
					} else {
						StringBuilder sb3 = new StringBuilder();
						sb3.append("0");
						sb3.append(seconds);
						secondsText = sb3.toString();
					}
				}
				binding.hoursText.setText(hoursText);
				binding.minutesText.setText(minutesText);
				binding.secondsText.setText(secondsText);
				try {
					if (FeatureFlags.isEndAfterTenMinutes()) {
						if (RoomState.isClassBegin
								&& TKRoomManager.getInstance().getMySelf().role == 0) {
							// Every check below uses exact equality on the remaining time, so each
							// popup or ending fires only on the one tick that matches that value.
							if (RoomTimeUtils
									.getRemainingTime(PageState.elapsedTicks) == 0) {
								if (getVideoController(OneToOneActivity.this) == null) {
									setVideoController(OneToOneActivity.this, new ClassOverPopup(OneToOneActivity.this));
								}
								getVideoController(OneToOneActivity.this).showClassTip(getCameraPlaceholderView(OneToOneActivity.this), true, "0");
							} else if (RoomTimeUtils
									.getRemainingTime(PageState.elapsedTicks) == -600) {
								if (getVideoController(OneToOneActivity.this) != null) {
									getVideoController(OneToOneActivity.this).dismissPopup();
								}
								if (PageState.classTimer != null) {
									PageState.classTimer.cancel();
									PageState.classTimer = null;
								}
								// The class timer is cancelled and nulled before ClassBegin is
								// deleted, so no further ticks run. A later start creates a fresh
								// Timer.
								TKRoomManager.getInstance().delMsg("ClassBegin", "ClassBegin", "__all",
										new JSONObject().put("recordchat", true).toString());
								ClassroomLauncher.getInstance().finish();
							}
						}
					} else if (FeatureFlags.isEndAfterFiveMinutes()) {
						if (RoomState.isClassBegin
								&& TKRoomManager.getInstance().getMySelf().role == 0) {
							// Five-minute mode steps: at 180 show end_class_time, at 175 hide it,
							// at 0 show class_5minutes_finsh, at -5 hide it, at -290 start an
							// 11-second countdown, and at -300 end the class.
							if (RoomTimeUtils
									.getRemainingTime(PageState.elapsedTicks) == 60 * 3) {
								if (getAudioManager(OneToOneActivity.this) == null) {
									setAudioManager(OneToOneActivity.this, new CountdownPopup());
								}
								getAudioManager(OneToOneActivity.this).setup(OneToOneActivity.this, binding.classButton,
										R.string.end_class_time);
								getAudioManager(OneToOneActivity.this)
										.showDropdown();
							} else if (RoomTimeUtils
									.getRemainingTime(PageState.elapsedTicks) == 60 * 3 - 5) {
								getAudioManager(OneToOneActivity.this)
										.dismissPopup();
							} else if (RoomTimeUtils
									.getRemainingTime(PageState.elapsedTicks) == 0) {
								if (getAudioManager(OneToOneActivity.this) == null) {
									setAudioManager(OneToOneActivity.this, new CountdownPopup());
								}
								getAudioManager(OneToOneActivity.this).setup(OneToOneActivity.this, binding.classButton,
										R.string.class_5minutes_finsh);
								getAudioManager(OneToOneActivity.this)
										.showDropdown();
							} else if (RoomTimeUtils
									.getRemainingTime(PageState.elapsedTicks) == -5) {
								getAudioManager(OneToOneActivity.this)
										.dismissPopup();
							} else if (RoomTimeUtils
									.getRemainingTime(PageState.elapsedTicks) == -290) {
								if (getAudioManager(OneToOneActivity.this) == null)
									setAudioManager(OneToOneActivity.this, new CountdownPopup());
								getAudioManager(OneToOneActivity.this).setup(OneToOneActivity.this, binding.classButton,
										R.string.class_10seconds_finsh);
								getAudioManager(OneToOneActivity.this)
										.startCountdown(11);
							} else if (RoomTimeUtils
									.getRemainingTime(PageState.elapsedTicks) == -300) {
								if (getAudioManager(OneToOneActivity.this) != null) {
									getAudioManager(OneToOneActivity.this)
											.dismissPopup();
								}
								if (PageState.classTimer != null) {
									PageState.classTimer.cancel();
									PageState.classTimer = null;
								}
								TKRoomManager.getInstance().delMsg("ClassBegin", "ClassBegin", "__all",
										new JSONObject().put("recordchat", true).toString());
								ClassroomLauncher.getInstance().finish();
							}
						}
					} else {
						// Default mode uses >= against the room's "endtime", so a missed tick
						// still ends the class on the next one. Only role 0 ends it.
						if (RoomState.isClassBegin
								&& TKRoomManager.getInstance().getMySelf().role == 0
								&& PageState.elapsedTicks >= TKRoomManager.getInstance().getRoomProperties()
										.optLong("endtime")) {
							if (PageState.classTimer != null) {
								PageState.classTimer.cancel();
								PageState.classTimer = null;
							}
							TKRoomManager.getInstance().delMsg("ClassBegin", "ClassBegin", "__all",
									new JSONObject().put("recordchat", true).toString());
							ClassroomLauncher.getInstance().finish();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 创建课堂任务,次计时的任务不会记时
	 */
	private void startClassTimer() {
		if (RoomState.isClassBegin) {
			// PageState.classTimer is static and shared; it is created only when absent.
			if (PageState.classTimer == null) {
				PageState.classTimer = new Timer();
			}
			if (isFirstLayout) {
				// A 1 s delay and 1 s period make elapsedTicks count seconds. The isFirstLayout
				// guard keeps one ElapsedTimerTask per activity, so repeat calls do not speed up
				// the count.
				PageState.classTimer.schedule(new ElapsedTimerTask(), 1000, 1000);
				isFirstLayout = false;
			}
		}
	}

	public static void runPendingAction(OneToOneActivity activityContext) {

		activityContext.resetVideoHolders();
	}

	private void showPlaceholder(int callRole, VideoItemHolder holderView) {
		holderView.videoBackBgIcon.setVisibility(View.VISIBLE);
		holderView.videoBackIcon.setVisibility(View.VISIBLE);
		holderView.handUpIcon.setVisibility(View.INVISIBLE);
		holderView.giftLayout.setVisibility(View.INVISIBLE);
		holderView.penLayout.setVisibility(View.INVISIBLE);
		holderView.nameText.setVisibility(View.INVISIBLE);
		holderView.videoRenderer.setVisibility(View.INVISIBLE);
		holderView.volumeBar.setVisibility(View.INVISIBLE);
		holderView.nameLabelLayout.setVisibility(View.INVISIBLE);
		holderView.backgroundLayout.setVisibility(View.INVISIBLE);

		// Roles other than 0 and 2 keep whatever icon was set before.
		if (callRole == 0) {
			holderView.videoBackIcon.setImageResource(R.drawable.icon_zhanwei_teacher);
		} else if (callRole == 2) {
			holderView.videoBackIcon.setImageResource(R.drawable.icon_zhanwei_student);
		}
	}

	/** 可焦点和可点击 */
	private void refreshClassButtonState() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The class button becomes clickable only once the room date and start time have
				// passed, and the check task is then cancelled. The button is made visible either
				// way.
				if (DateUtils.isExpired(RoomConfig.getInstance().roomDate,
						RoomConfig.getInstance().startTimeSeconds)) {
					binding.classButton.setClickable(true);
					binding.classButton.setFocusable(true);
					getReadyCheckTask(OneToOneActivity.this).cancel();
				} else {
					binding.classButton.setClickable(false);
					binding.classButton.setFocusable(false);
				}
				binding.classButton.setVisibility(View.VISIBLE);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void applyLayoutChange(Object result) {
		// Leaves the zoomed whiteboard state before the layout changes.
		if (hasPendingAction) {
			onWhiteBoradZoom(false, false);
		}
		Map<String, Object> map = null;
		// 对传进来的数据进行处理
		if (result instanceof String) {
			String json = (String) result;
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(json);
				map = DialogUtils.jsonToMap(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			map = (Map<String, Object>) result;
		}
		String layoutType = (String) map.get("nowLayout");

		// The four layouts map to indices 0 to 3. Only the double-video layout passes GONE; the
		// rest pass 0, which equals View.VISIBLE. An unknown name leaves the layout unchanged.
		if ("oneToOne".equals(layoutType)) {
			ChatListener.getInstance().setLayout(0, layoutType);
			applyVolumeLevel(0);
		} else if ("oneToOneLeft".equals(layoutType)) {
			ChatListener.getInstance().setLayout(1, layoutType);
			applyVolumeLevel(0);
		} else if ("oneToOneDoubleDivision".equals(layoutType)) {
			ChatListener.getInstance().setLayout(2, layoutType);
			applyVolumeLevel(0);
		} else if ("oneToOneDoubleVideo".equals(layoutType)) {
			ChatListener.getInstance().setLayout(3, layoutType);
			applyVolumeLevel(View.GONE);
		}

		// 如果是老师视角，视频课件关闭
		if (TKRoomManager.getInstance().getMySelf().role == 0 && binding.shareMediaView.getVisibility() == View.VISIBLE) {
			TKRoomManager.getInstance().stopShareMedia();
			TKRoomManager.getInstance().delMsg("VideoWhiteboard", "VideoWhiteboard", "__all", null);
		}
	}

	public static ShareWindowHelper getToolbarHelper(OneToOneActivity activityContext) {

		return activityContext.exitHelper;
	}

	/**
	 * 根据用户角色更新界面UI
	 */
	private void updateRoleControls(boolean scheduleCheck) {
		// Everything role-dependent is hidden first, then each role branch shows its own controls.
		binding.leftToolGroup.setVisibility(View.GONE);
		binding.pageFlipButton.setVisibility(View.GONE);
		binding.screenShareButton.setVisibility(View.GONE);
		binding.studentControls.setVisibility(View.GONE);
		setViewVisibleByRole(binding.roleView);

		if (TKRoomManager.getInstance().getMySelf().role == 0) {
			binding.screenShareButton.setVisibility(View.VISIBLE);
			binding.teacherToolbar.setVisibility(View.VISIBLE);
			if (retryCount == 3) {
				binding.pageFlipButton.setVisibility(View.GONE);
			} else {
				binding.pageFlipButton.setVisibility(View.VISIBLE);
			}
			binding.leftToolGroup.setVisibility(View.VISIBLE);
			if (!FeatureFlags.isHideClassBeginButton()) {
				binding.classButton.setVisibility(View.VISIBLE);
				if (RoomState.isClassBegin) {
					binding.classButton.setText(R.string.classdismiss);
					binding.classStatusText.setText(R.string.in_class);
				} else {
					binding.classButton.setText(R.string.classbegin);
					binding.classStatusText.setText(R.string.not_in_class);
				}
				ToolbarStyler.getInstance().applyClockStyle(binding);
				// Each call with scheduleCheck true schedules another ClassStartTask on the shared
				// timer.
				if (scheduleCheck) {
					endClassCheckTask = new ClassStartTask();
					if (PageState.classTimer == null) {
						PageState.classTimer = new Timer();
					}
					PageState.classTimer.schedule(endClassCheckTask, 1000, 1000);
				}
				binding.classButton.setVisibility(View.VISIBLE);
			} else {
				binding.classButton.setVisibility(View.GONE);
			}
			// When both options are "1", option one wins.
			if (RoomConfig.getInstance().toolbarConfig != null && RoomConfig.getInstance().toolbarOption1 != null
					&& "1".equals(RoomConfig.getInstance().toolbarOption1)) {
				binding.optionOneView.setVisibility(View.VISIBLE);
				binding.optionTwoView.setVisibility(View.GONE);
				binding.optionTwoExtraView.setVisibility(View.GONE);
			} else if (RoomConfig.getInstance().toolbarConfig != null && RoomConfig.getInstance().toolbarOption2 != null
					&& "1".equals(RoomConfig.getInstance().toolbarOption2)) {
				binding.optionOneView.setVisibility(View.GONE);
				binding.optionTwoView.setVisibility(View.VISIBLE);
				binding.optionTwoExtraView.setVisibility(View.VISIBLE);
			} else {
				binding.optionOneView.setVisibility(View.GONE);
				binding.optionTwoView.setVisibility(View.GONE);
				binding.optionTwoExtraView.setVisibility(View.GONE);
			}
		} else if (TKRoomManager.getInstance().getMySelf().role == 2) {
			binding.studentControls.setVisibility(View.VISIBLE);
			binding.classButton.setVisibility(View.GONE);
			binding.studentToolbar.setVisibility(View.VISIBLE);
			if (!RoomState.isClassBegin) {
				binding.classStatusText.setText(R.string.not_in_class);
				binding.recordView.setVisibility(View.GONE);
				if (retryCount == 3) {
					binding.pageFlipButton.setVisibility(View.GONE);
				} else {
					binding.pageFlipButton.setVisibility(View.VISIBLE);
				}
				// This overrides the retryCount choice just made above.
				if (!RoomControler.isHiddenPageFlipButton() && RoomControler.isAllowedFlipButton()) {
					binding.pageFlipButton.setVisibility(View.VISIBLE);
				} else {
					binding.pageFlipButton.setVisibility(View.GONE);
				}
				binding.screenShareButton.setVisibility(View.GONE);
			} else {
				binding.classStatusText.setText(R.string.in_class);
				binding.pageFlipButton.setVisibility(View.GONE);
				binding.screenShareButton.setVisibility(View.GONE);
			}
			ToolbarStyler.getInstance().applyClockStyle(binding);
		} else if (TKRoomManager.getInstance().getMySelf().role == 4) {
			binding.screenShareButton.setVisibility(View.GONE);
			if (RoomState.isClassBegin && !FeatureFlags.isHideClassEndForPatrol()) {
				binding.classButton.setVisibility(View.VISIBLE);
			} else {
				binding.classButton.setVisibility(View.GONE);
			}
			if (RoomState.isClassBegin) {
				binding.classButton.setText(R.string.classdismiss);
				binding.classStatusText.setText(R.string.in_class);
			} else {
				// The second setText wins, so role 4 sees the dismiss text even before class
				// begins.
				binding.classButton.setText(R.string.classbegin);
				//如果不在上课，就显示结束大课
				binding.classButton.setText(R.string.classdismiss);
				binding.classStatusText.setText(R.string.not_in_class);
			}
			ToolbarStyler.getInstance().applyClockStyle(binding);
			binding.leftToolGroup.setVisibility(View.VISIBLE);
			binding.pageFlipButton.setVisibility(View.VISIBLE);
			if(FeatureFlags.isHideRoleView()) binding.roleView.setVisibility(View.GONE);
		} else if (TKRoomManager.getInstance().getMySelf().role == -1) {

			ToolbarStyler.getInstance().setClockVisibility(binding, View.GONE);
			binding.classButton.setVisibility(View.GONE);
			binding.recordView.setVisibility(View.GONE);
			RelativeLayout guestLayout = binding.guestLayout;
			// The guest layout may be absent from the binding.
			if (guestLayout != null) {
				guestLayout.setVisibility(View.VISIBLE);
			}
		}
		// On small screens the large-screen hint is always hidden when hideHintOnSmallScreen is
		// set.
		if (RoomState.hideHintOnSmallScreen && !DialogUtils.isLargeScreen(this)) {
			binding.largeScreenHint.setVisibility(View.GONE);
		}
	}

	private void swapVideoPositions() {
		// The old rules must be removed before the array is swapped, since removeRule needs the
		// verb each view currently uses.
		teacherLayoutParams.removeRule(alignRules[0]);
		studentLayoutParams.removeRule(alignRules[1]);
		// After the swap the teacher takes the other side. For example, ALIGN_PARENT_LEFT becomes
		// ALIGN_PARENT_RIGHT, and the student moves the opposite way.
		swapLayoutRuleIds();
		teacherLayoutParams.addRule(alignRules[0], R.id.lin_menu);
		teacherVideoHolder.rootLayout.setLayoutParams(teacherLayoutParams);
		studentLayoutParams.addRule(alignRules[1], R.id.lin_menu);
		studentVideoHolder.rootLayout.setLayoutParams(studentLayoutParams);
	}

	public static GuideTeacherOneToOne getGuideView(OneToOneActivity contextInfo) {

		return contextInfo.teacherGuide;
	}

	public static boolean setAllowedFlag(OneToOneActivity contextInfo, boolean flag) {

		// Returns the value just assigned.
		return contextInfo.autoJoinEnabled = flag;
	}

	/**
	 * 显示结束课堂界面
	 */
	private void finishToEndClass() {
		// Builds the display time, such as "01:02:05", from the three text fields, so it matches
		// what was last shown.
		String time = binding.hoursText.getText().toString() + ":"
				+ binding.minutesText.getText().toString() + ":"
				+ binding.secondsText.getText().toString();
		Intent intent = new Intent(OneToOneActivity.this, TKEndClassActivity.class);
		intent.putExtra("roomTime", time);
		startActivity(intent);
		// Closes this activity after launching the end screen, so back does not return to the
		// room.
		finish();
	}

	public static GuideTeacherOneToOne setGuideView(OneToOneActivity contextInfo,
												   GuideTeacherOneToOne guideView) {

		return contextInfo.teacherGuide = guideView;
	}

	public static boolean isZoomed(OneToOneActivity contextInfo) {

		return contextInfo.hasPendingAction;
	}

	private void publishSelfIfNeeded() {
		RoomUser selfUser = TKRoomManager.getInstance().getMySelf();
		// Does nothing when there is no local user.
		if(selfUser == null){
			return;
		}
		// 角色4和-1不推流
		if(selfUser.role == 4 || selfUser.role == -1){
			return;
		}
		// Auto-publish only changes the broadcast publish state. Otherwise the local stream is
		// shown straight away in the window for its role, and roles other than 0 and 2 show
		// nothing.
		if (FeatureFlags.isAutoPublish() && selfUser.publishState == 0) {
			if (RoomState.isAudioOnly) {
				TKRoomManager.getInstance().changeUserProperty(selfUser.peerId, "__all", "publishstate", 1);
			} else {
				TKRoomManager.getInstance().changeUserProperty(selfUser.peerId, "__all", "publishstate", 3);
			}
		} else {
			if (selfUser.role == 0) {
				showUserVideo(teacherVideoHolder, selfUser);
			} else if (selfUser.role == 2) {
				showUserVideo(studentVideoHolder, selfUser);
			}
		}
	}

	public static void refreshRoomState(OneToOneActivity contextInfo) {

		contextInfo.showPopupMenu();
	}

	public static ChatListAdapter getAudioHelper(OneToOneActivity contextInfo) {

		return contextInfo.chatAdapter;
	}

	/**
	 * 显示用户的视频画面
	 */
	private void showUserVideo(VideoItemHolder head, RoomUser userInfo) {
		// Null holder or user makes this a no-op.
		if (head == null || userInfo == null) {
			return;
		}
		head.volumeBar.setVisibility(View.VISIBLE);
		head.groupLayout.setVisibility(View.VISIBLE);
		head.nameText.setVisibility(View.VISIBLE);
		head.nameLabelLayout.setVisibility(View.VISIBLE);
		head.nameText.setText(userInfo.nickName);
		if (!userInfo.disablevideo && userInfo.hasVideo) {
			head.videoRenderer.setVisibility(View.VISIBLE);
			head.videoBackBgIcon.setVisibility(View.GONE);
			// Mirroring is set only for remote users; the local renderer keeps its own setting.
			if (!TKRoomManager.getInstance().getMySelf().peerId.equals(userInfo.peerId)) {
				if (FeatureFlags.isMirrorVideo()) {
					head.videoRenderer.setMirror(true);
				} else {
					head.videoRenderer.setMirror(false);
				}
			}
			TKRoomManager.getInstance().playVideo(userInfo.peerId, head.videoRenderer,
					RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
		} else {
			//关闭视频显示占位图
			head.videoRenderer.setVisibility(View.INVISIBLE);
			head.videoBackBgIcon.setVisibility(View.VISIBLE);
			head.videoBackIcon.setVisibility(View.VISIBLE);
			head.videoBackIcon.setImageResource(R.drawable.one_2_one_camera_zw);
		}
	}

	/** 开始上课前的倒计时 */
	private void startPreClassCountdown() {
		Long startTime = RoomConfig.getInstance().startTimeSeconds;
		Long timeInSeconds = DateUtils.currentTimeSeconds();
		// Only for role 0, before class begins and before the start time.
		if (timeInSeconds < startTime && !RoomState.isClassBegin
				&& TKRoomManager.getInstance().getMySelf().role == 0) {
			// A one-element array so the anonymous timer can update it. It counts its own 1000 ms
			// steps instead of using onTick's argument. Example: a start 600 s away gives 600000.
			// The "5" tip shows at 300000, hides at 270000, the "1" tip shows at 60000, and it
			// hides at 30000.
			long[] values = new long[] { (startTime - timeInSeconds) * 1000 };
			ClassOverPopup controller = new ClassOverPopup(this);
			countDownTimer2 = new CountDownTimer(values[0], 1000) {

				@Override
				public void onTick(long timeInSeconds) {
					values[0] = values[0] - 1000;
					if (values[0] == 5 * 60 * 1000) {
						controller.showClassTip(getCameraPlaceholderView(OneToOneActivity.this),
								false, "5");
					} else if (values[0] == 1000 * 60) {
						controller.showClassTip(getCameraPlaceholderView(OneToOneActivity.this),
								false, "1");
					} else if (values[0] == 60 * 4 * 1000 + 30 * 1000 || values[0] == 30 * 1000) {
						controller.dismissPopup();
					}
				}

				@Override
				public void onFinish() {
					cancel();
				}
			};
			countDownTimer2.start();
		}
	}

	public static View getCameraPlaceholderView(OneToOneActivity contextInfo) {

		return contextInfo.rootView;
	}

	public static AnimatorSet getAnimatorSet(OneToOneActivity contextInfo) {

		return contextInfo.animatorSet;
	}

	/**
	 * 播放媒体文件
	 *
	 * @param url
	 *            - 视频地址
	 */
	private void playVideoUrl(String url) {

		// Both renderers are hidden and taken off the media overlay layer so the VideoView surface
		// is not covered.
		teacherVideoHolder.videoRenderer.setVisibility(View.INVISIBLE);
		teacherVideoHolder.videoRenderer.setZOrderMediaOverlay(false);
		studentVideoHolder.videoRenderer.setVisibility(View.INVISIBLE);
		studentVideoHolder.videoRenderer.setZOrderMediaOverlay(false);
		binding.videoContainer.setVisibility(View.VISIBLE);
		binding.videoPlayer.setVisibility(View.VISIBLE);

		binding.videoPlayer.setVideoURI(Uri.parse(url));
		binding.videoPlayer.start();
		binding.videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				mp.setLooping(true);
			}
		});
		WhiteBoradConfig.getsInstance().hideWalkView(true);
		// Marks that the local video windows are replaced by the media player.
		cameraSwitching = true;
	}

	private void swapLayoutRuleIds() {
		// Swaps in place, so two calls restore the original order. swapVideoPositions depends on
		// this array.
		if (alignRules != null && alignRules.length > 0) {
			int left = alignRules[0];
			int right = alignRules[1];
			alignRules[0] = right;
			alignRules[1] = left;
		}
	}

	public static void refreshClassState(OneToOneActivity contextInfo) {

		contextInfo.clearChatBadge();
	}

	public static AnimatorSet setAnimatorSet(OneToOneActivity contextInfo,
											 AnimatorSet animationSet) {

		return contextInfo.animatorSet = animationSet;
	}
}
