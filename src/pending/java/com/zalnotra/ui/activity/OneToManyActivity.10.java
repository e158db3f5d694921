package com.zalnotra.ui.activity;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import com.classroomsdk.common.RoomControler;
import com.classroomsdk.interfaces.FragmentUserVisibleHint;
import com.classroomsdk.interfaces.IWBStateCallBack;
import com.zalnotra.R;
import com.zalnotra.ui.view.guide.VideoControlDoubleGuide;
import com.zalnotra.ui.view.guide.VideoControlGuide;
import com.velmeren.room.TKRoomManager;

import app.adapter.ChatListAdapter;
import app.callback.ActionListener;
import app.callback.CustomerServiceHelper;
import app.callback.MessageListener;
import app.classroom.ClassroomLauncher;
import app.classroom.FeatureFlags;
import app.classroom.PageState;
import app.classroom.RoomConfig;
import app.classroom.RoomState;
import app.classroom.popup.ChatListener;
import app.classroom.popup.SpeedModePopup;
import app.classroom.popup2.AllActionPopup;
import app.classroom.popup2.ChatInputListener;
import app.classroom.popup2.ClassOverPopup;
import app.classroom.popup2.CountdownPopup;
import app.classroom.popup2.MemberListPopup;
import app.classroom.popup2.ObserverHolder;
import app.classroom.popup2.VideoLayoutHelper;
import app.classroom.presenter.ScreenPresenter;
import app.classroom.toolbar.ToolbarStyler;
import app.classroom.ui.ImageOverlay;
import app.classroom.ui.IsolationPopup;
import app.classroom.view.PadClassroomHolder;
import app.data.ChatPrefs;
import app.data.DateUtils;
import app.data.RoomTimeUtils;
import app.ui.dialog.CourseDialogFragment;
import app.util.DialogUtils;
import app.util.RoomMessageListener;
import app.util.ScreenUtils;
import app.videopager.VideoPagerManager;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

public class OneToManyActivity extends TKBaseActivity implements View.OnClickListener, IWBStateCallBack, CompoundButton.OnCheckedChangeListener, ChatInputListener.InputListener, CourseDialogFragment.CourseDialogListener, AllActionPopup.AllActionListener, MemberListPopup.DismissCallback, ChatListener.Callback, SpeedModePopup.SpeedModeListener, MessageListener, ActionListener, FragmentUserVisibleHint, RoomMessageListener.CaptureCallback, CustomerServiceHelper.OnStatusListener {

	private boolean isPaused;

	private long lastPauseTime;

	private ChatListAdapter chatAdapter;

	private boolean isMuted2;

	private ClassOverPopup timeWarnHelper;

	private ScreenPresenter bottomBar;

	private PollTask pollTask;

	private AllActionPopup mediaController;

	private float mScaleFactor;

	private int pageIndex;

	public PadClassroomHolder binding;

	private int displayMode2;

	private CountDownTimer countdownTimer;

	private boolean isGuideShowing;

	private ImageOverlay focusedVideoHolder;

	private String controlledPeerId;

    public RelativeLayout.LayoutParams videoLayoutParams;

	private IsolationPopup callbackHelper;

	private boolean backBarInflated;

	private View contentView;

	private AnimatorSet animatorSet;

	private int lastSize;

	private boolean isSharing = false;

	public int countdownTicks = -1;

	private String displayMode = "only";
	private boolean isRecording = false;

	private ObserverHolder pollTimer = null;

	private SoundPool soundPool = null;

	private int currentPageIndex = 0;
	private int joinCount = 0;

	public float offsetX = 0.0F, offsetY = 0.0F;
	public boolean isMicEnabled = true;

	public boolean autoPlay = true;

	/**
	 * PollTask runs on the Timer thread. Before class it reports state 0 each second. Once class
	 * has started it cancels itself and reports state 1 a single time.
	 */
	public class PollTask extends TimerTask {
		@Override
		public void run() {
			if(FeatureFlags.isFlag47Enabled()) {
				if (RoomState.classStarted == false) {
					updateStartButton(OneToManyActivity.this, 0);
				} else {
					getPollTask(OneToManyActivity.this).cancel();
					updateStartButton(OneToManyActivity.this, 1);
				}
			}
		}
	}

	//更新教室定时器的计时
	private void updateClassTimer() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// countdownTicks is -1 while idle. Once set to 0 it counts up on each call and
				// hides the tip on reaching 11, which is after eleven calls. It then goes back to
				// idle.
				if(countdownTicks >= 0){
					countdownTicks++;
					if(countdownTicks>=11){
						setCountdownTipVisible(OneToManyActivity.this, false);
						countdownTicks = -1;
					}
				}

				// This splits elapsed seconds into fields. For example 3725 gives 1 h, 2 min, 5 s,
				// shown as "01", "02", "05". Hours do not wrap at 24 and can grow past two digits.
				long sumime = PageState.elapsed;
				long miao = sumime % 60;
				long fen = (sumime / 60) % 60;
				long shi = (sumime / 60) / 60;
				String miao_S = "00";
				String fen_S = "00";
				String shi_S = "00";
				// A zero field keeps its "00" default, and 1-9 get a leading zero.
				if (shi != 0) {
					if (shi >= 10) {
						shi_S = shi + "";
					} else {
						shi_S = "0" + shi;
					}
				}
				if (fen != 0) {
					if (fen >= 10) {
						fen_S = fen + "";
					} else {
						fen_S = "0" + fen;
					}
				}
				if (miao != 0) {
					if (miao >= 10) {
						miao_S = miao + "";
					} else {
						miao_S = "0" + miao;
					}
				}

				if (binding!=null) {
					binding.hourText.setText(shi_S);
					binding.minText.setText(fen_S);
					binding.secondText.setText(miao_S);
				}

				try {
					if(FeatureFlags.isFlag156Enabled()){
						// The end-of-class handling runs only for role 0 and only after class has
						// started. Flag156 takes precedence over flag71, and without either the
						// plain endtime check applies.
						if (RoomState.classStarted && TKRoomManager.getInstance().getMySelf().role == 0) {

							// Every branch below matches one exact value of getRemainingTime, so
							// an action fires only on a tick that lands on that value. A skipped
							// tick skips that action.
							if (RoomTimeUtils.getRemainingTime(PageState.currentTime) == 0) {
								if (getTimeWarnHelper(OneToManyActivity.this) == null) {
									setTimeWarnHelper(OneToManyActivity.this, new ClassOverPopup(OneToManyActivity.this));
								}
								getTimeWarnHelper(OneToManyActivity.this).show(getRootView(OneToManyActivity.this), true, "0");
							} else if (RoomTimeUtils.getRemainingTime(PageState.currentTime) == -600) {
								getTimeWarnHelper(OneToManyActivity.this).dismiss();
								if (PageState.classTimer != null) {
									PageState.classTimer.cancel();
									PageState.classTimer = null;
								}

								TKRoomManager.getInstance().delMsg(
										"ClassBegin", "ClassBegin", "__all",
										new JSONObject().put("recordchat", true).
												toString());
								ClassroomLauncher.getInstance().finish();
							}
						}
					}else if(FeatureFlags.isFlag71Enabled()) {
						if (RoomState.classStarted && TKRoomManager.getInstance().getMySelf().role == 0) {
							// The schedule is 180 show, 175 hide, 0 show, -5 hide, -290 start an
							// 11-step countdown, -300 end the class. The countdown starts ten
							// units before -300 so it runs out as the class ends.
							if(RoomTimeUtils.getRemainingTime(PageState.currentTime) == 180){
								if(getDocPageHelper(OneToManyActivity.this)==null){
									setDocHelper(OneToManyActivity.this, new CountdownPopup());
								}
								getDocPageHelper(OneToManyActivity.this).init(OneToManyActivity.this, binding.classBeginText, R.string.end_class_time);
								getDocPageHelper(OneToManyActivity.this).show();
							}else if(RoomTimeUtils.getRemainingTime(PageState.currentTime) == 175){
								getDocPageHelper(OneToManyActivity.this).dismiss();
							}else if(RoomTimeUtils.getRemainingTime(PageState.currentTime) == 0){
								if(getDocPageHelper(OneToManyActivity.this)==null){
									setDocHelper(OneToManyActivity.this, new CountdownPopup());
								}
								getDocPageHelper(OneToManyActivity.this).init(OneToManyActivity.this, binding.classBeginText, R.string.class_5minutes_finsh);
								getDocPageHelper(OneToManyActivity.this).show();
							}else if(RoomTimeUtils.getRemainingTime(PageState.currentTime) == -5){
								getDocPageHelper(OneToManyActivity.this).dismiss();
							}else if (RoomTimeUtils.getRemainingTime(PageState.currentTime) == -290) {
								if(getDocPageHelper(OneToManyActivity.this)==null){
									setDocHelper(OneToManyActivity.this, new CountdownPopup());
								}
								getDocPageHelper(OneToManyActivity.this).init(OneToManyActivity.this, binding.classBeginText, R.string.class_10seconds_finsh);
								getDocPageHelper(OneToManyActivity.this).showCountdown(11);
							}else if (RoomTimeUtils.getRemainingTime(PageState.currentTime) == -300) {
								getDocPageHelper(OneToManyActivity.this).dismiss();
								if (PageState.classTimer != null) {
									PageState.classTimer.cancel();
									PageState.classTimer = null;
								}

								TKRoomManager.getInstance().delMsg(
										"ClassBegin", "ClassBegin", "__all",
										new JSONObject().put("recordchat", true).
												toString());
								ClassroomLauncher.getInstance().finish();
							}
						}
					}else {
						if (RoomState.classStarted && TKRoomManager.getInstance().getMySelf().role == 0) {
								// optLong gives 0 when "endtime" is absent. A started class is
								// then ended on the first tick, because currentTime is never below
								// 0 here.
								if (PageState.currentTime < TKRoomManager.getInstance().getRoomProperties().optLong("endtime")) {
									// This return leaves only this Runnable, after the clock
									// display has already been updated.
									return;
								}
								if (PageState.classTimer != null) {
									PageState.classTimer.cancel();
									PageState.classTimer = null;
								}
								TKRoomManager.getInstance().delMsg(
										"ClassBegin", "ClassBegin", "__all",
										new JSONObject().put("recordchat", true).
												toString());
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

    private void applyNowLayout(Object nowLayout2, boolean checkNowLayout) {
        // Whiteboard zoom is turned off before the layout is recomputed.
        if (isSharing) {
            onWhiteBoradZoom(false, false);
        }
		if (VideoPagerManager.getInstance().canUseVideo()) {
			VideoPagerManager.getInstance().computeLayout();
		}

        // nowLayout2 arrives either as JSON text or as an already parsed map. Both are read
        // through the same "nowLayout" key.
        Map<String, Object> map = null;
        if (nowLayout2 instanceof String) {
            String data = (String) nowLayout2;
            try {
                JSONObject properties = new JSONObject(data);
                map = DialogUtils.jsonToMap(properties);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            map = (Map<String, Object>) nowLayout2;
        }
        String nowLayout = (String) map.get("nowLayout");
        // The layout codes are 5 for CoursewareDown and 6 for VideoDown, on large screens only.
        // Encompassment, Bilateral, unknown names and small screens all fall back to 0. VideoLeft
        // and _Bilateral use 1, MainPeople uses 2 and OnlyVideo uses 3.
        if ("CoursewareDown".equals(nowLayout)
            || "VideoDown".equals(nowLayout)
            || "Encompassment".equals(nowLayout)
            || "Bilateral".equals(nowLayout)
        ) {
			if (DialogUtils.isLargeScreen(this)) {
				if ("CoursewareDown".equals(nowLayout)) {
					VideoLayoutHelper.updateToolbarVisibility(binding);
					sortVideoHolders();
					// When checkNowLayout is true, the streams are left untouched and only the
					// views are re-sorted.
					if (!checkNowLayout) resetAllStreams(false);
					ChatListener.getInstance().setLayout(5, "CoursewareDown");
					applyVolumeLevel(0);
				} else if ("VideoDown".equals(nowLayout)) {
					VideoLayoutHelper.updateToolbarVisibility(binding);
					sortVideoHolders();
					if (!checkNowLayout) resetAllStreams(false);
					ChatListener.getInstance().setLayout(6, "VideoDown");
					applyVolumeLevel(0);

				} else {
					VideoLayoutHelper.updateToolbarVisibility(binding);
					sortVideoHolders();
					if (!checkNowLayout) resetAllStreams(false);
					ChatListener.getInstance().setLayout(0, "Encompassment");
					applyVolumeLevel(0);
				}
			} else {
				VideoLayoutHelper.updateToolbarVisibility(binding);
				sortVideoHolders();
				if (!checkNowLayout) resetAllStreams(false);
				ChatListener.getInstance().setLayout(0, "Encompassment");
				applyVolumeLevel(0);
			}
        } else if ("VideoLeft".equals(nowLayout) || "_Bilateral".equals(nowLayout)) {
            VideoLayoutHelper.updateToolbarVisibility(binding);
            sortVideoHolders();
			if(!checkNowLayout) resetAllStreams(false);
            ChatListener.getInstance().setLayout(1, "VideoLeft");
			applyVolumeLevel(0);
        } else if ("MainPeople".equals(nowLayout)) {
            ChatListener.getInstance().setLayout(2, nowLayout);
			applyVolumeLevel(8);
        } else if ("OnlyVideo".equals(nowLayout)) {
			binding.fullscreenVideoLayout.findViewById(R.id.fullscreen_sf_video).setVisibility(View.GONE);
            ChatListener.getInstance().setLayout(3, nowLayout);
			applyVolumeLevel(8);
        } else {
            VideoLayoutHelper.updateToolbarVisibility(binding);
            sortVideoHolders();
			if(!checkNowLayout) resetAllStreams(false);
            ChatListener.getInstance().setLayout(0, "Encompassment");
			applyVolumeLevel(0);
        }
        // For the teacher, any layout change ends a visible screen share and deletes
        // VideoWhiteboard for everyone.
        if (TKRoomManager.getInstance().getMySelf().role == 0) {
            if (binding.shareScreenLayout.getVisibility() == View.VISIBLE) {
                TKRoomManager.getInstance().stopShareMedia();
                TKRoomManager.getInstance().delMsg("VideoWhiteboard", "VideoWhiteboard", "__all", null);
            }
        }
    }

	public static void callRefreshControls(OneToManyActivity activity, boolean value) {
		activity.refreshControls(value);
	}

	private  void showNewUserGuide() {
		// The "isGuide" flag suppresses every guide.
		SharedPreferences sp2 = getSharedPreferences("RoomNuberAndNick", Context.MODE_PRIVATE);
		Boolean isClassGuide = sp2.getBoolean("isGuide", false);
		if (isClassGuide) {
			return;
		}
		// The stored "isNewGuideManyTeacher" flag is kept in isMuted2, which isNewGuideManyTeacher
		// returns.
		isMuted2 = ChatPrefs.getBooleanPref(OneToManyActivity.this, "isNewGuideManyTeacher", false);

		if (RoomState.classStarted) {//上课中
			if (TKRoomManager.getInstance().getMySelf().role == 0) {//老师
				showFunctionControlGuide();
			} else if (TKRoomManager.getInstance().getMySelf().role == 2) {//学生
				showHandUpGuide();
			}
		} else {//未开课
			if (TKRoomManager.getInstance().getMySelf().role == 0) {//老师
				showTeacherGuide();
			} else {
				int role = TKRoomManager.getInstance().getMySelf().role;
			}
		}
	}

	private void setStartButtonState(final int state) {
		// Views are touched here, so the work is posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only state 0 changes clickability. Once the room date has passed, the button
				// becomes clickable and polling stops. Other states only make it visible.
				if (state == 0) {
					if (DateUtils.isExpired(RoomConfig.getInstance().roomDate, RoomConfig.getInstance().roomTimestamp)) {
						binding.classBeginText.setClickable(true);
						binding.classBeginText.setFocusable(true);
						getPollTask(OneToManyActivity.this).cancel();
					} else {
						binding.classBeginText.setClickable(false);
						binding.classBeginText.setFocusable(false);
					}
				}

				binding.classBeginText.setVisibility(View.VISIBLE);
			}
		});
	}

	// handles the status of the video roulette
	private void handleVideoRoulette(Object data, boolean isHistory) {
		JSONObject object;
		if (data instanceof String) {
			String text = (String) data;
			try {
				object = new JSONObject(text);
			} catch (JSONException e) {
				e.printStackTrace();
				object = null;
			}
		} else {
			object = new JSONObject((Map) data);
		}
		String status = object.optString("status");
		if ("start".equals(status)) {
			showTip(R.string.tk_video_roulette_start);
			mediaController.setRouletteStopped(false);
		} else if ("end".equals(status)) {
			showTip(R.string.tk_video_roulette_end);
			mediaController.setRouletteStopped(true);
		} else if ("error".equals(status) && !isHistory) {
			showTip(R.string.tk_video_roulette_termination);
			mediaController.setRouletteStopped(true);
		}
	}

	public static void callRefreshLayout(OneToManyActivity activity, boolean value) {
		activity.refreshLayout(value);
	}

	/**
	 * Every role-specific control is hidden first, so each role branch below only has to reveal
	 * its own controls.
	 */
	private void initRoleViews(boolean schedulePoll) {
		binding.customToolButton.setVisibility(View.GONE);
		binding.pageControlLayout.setVisibility(View.GONE);
		binding.teacherToolsLayout.setVisibility(View.GONE);
		binding.toolsButton.setVisibility(View.GONE);
		binding.studentToolsLayout.setVisibility(View.GONE);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) binding.whiteboardLayout.getLayoutParams();
		// Integer division runs before multiplying. On a large screen a width of 1366 gives 341 *
		// 3 = 1023, and a height from 1280 gives 1280 * 9 / 64 = 180. On a phone, 1020 usable
		// pixels give 340 * 2 = 680.
		layoutParams.width = DialogUtils.isLargeScreen(this) ? screenWidth / 4 * 3 : (screenHeight - topMargin) / 3 * 2;
		layoutParams.height = DialogUtils.isLargeScreen(this) ? screenWidth * 9 / 64 : screenHeight - topMargin;
		// addRule adds to the existing layout params, so rules set by an earlier call stay in
		// place.
		if (DialogUtils.isLargeScreen(this)) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}
		binding.whiteboardLayout.setLayoutParams(layoutParams);
		ToolbarStyler.getInstance().applyStyle(binding);
		setupMenuLayout(binding.menuLayout);
		if (TKRoomManager.getInstance().getMySelf().role == 0) {
			binding.teacherControlLayout.setVisibility(View.VISIBLE);
			binding.toolsButton.setVisibility(View.VISIBLE);
			if (RoomConfig.getInstance().getCustomToolCount() == 0) {
				binding.customToolButton.setVisibility(View.GONE);
			} else {
				binding.customToolButton.setVisibility(View.VISIBLE);
			}
			binding.controlButton.setVisibility(View.VISIBLE);
			binding.teacherToolsLayout.setVisibility(View.VISIBLE);
			binding.studentToolsLayout.setVisibility(View.GONE);
			if (!FeatureFlags.isClassBeginButtonHidden()) {
				binding.classBeginText.setVisibility(View.VISIBLE);
				if (RoomState.classStarted) {
					binding.classBeginText.setText(R.string.classdismiss);
				} else {
					binding.classBeginText.setText(R.string.classbegin);
				}
				// Each scheduling uses a fresh PollTask, since a TimerTask can be scheduled only
				// once. The Timer is shared through PageState and created lazily. The first run
				// comes after 1 s and then every 1 s.
				if (schedulePoll) {
					pollTask = new PollTask();
					if (PageState.classTimer == null) {
						PageState.classTimer = new Timer();
					}
					PageState.classTimer.schedule(pollTask, 1000L, 1000L);
				}
				binding.classBeginText.setVisibility(View.VISIBLE);
			} else {
				binding.classBeginText.setVisibility(View.GONE);
			}
			// The selected state is the inverse of allMuted.
			if (RoomState.allMuted) {
				binding.muteAllButton.setSelected(false);
			} else {
				binding.muteAllButton.setSelected(true);
			}
			int mode = retryCount;
			// For the teacher, page controls show only when retryCount is 0, 1, 5 or 6.
			if (mode != 1 && mode != 0 && mode != 5 && mode != 6) {
				binding.pageControlLayout.setVisibility(View.GONE);
			} else {
				binding.pageControlLayout.setVisibility(View.VISIBLE);
			}
			// The options are checked in order: firstOption "1" shows only the first view,
			// secondOption "1" shows the second and third, and anything else hides all three.
			if (RoomConfig.getInstance().extraConfig != null && RoomConfig.getInstance().firstOption != null && "1".equals(RoomConfig.getInstance().firstOption)) {
				binding.firstOptionView.setVisibility(View.VISIBLE);
				binding.secondOptionView.setVisibility(View.GONE);
				binding.thirdOptionView.setVisibility(View.GONE);
			} else if (RoomConfig.getInstance().extraConfig != null && RoomConfig.getInstance().secondOption != null && "1".equals(RoomConfig.getInstance().secondOption)) {
				binding.firstOptionView.setVisibility(View.GONE);
				binding.secondOptionView.setVisibility(View.VISIBLE);
				binding.thirdOptionView.setVisibility(View.VISIBLE);
			} else {
				binding.firstOptionView.setVisibility(View.GONE);
				binding.secondOptionView.setVisibility(View.GONE);
				binding.thirdOptionView.setVisibility(View.GONE);
			}
		} else if (TKRoomManager.getInstance().getMySelf().role == 2) {
			binding.studentToolsLayout.setVisibility(View.VISIBLE);
			binding.classBeginText.setVisibility(View.GONE);
			binding.studentControlLayout.setVisibility(View.VISIBLE);
			if (RoomState.classStarted) {
				binding.raiseHandButton.setVisibility(View.VISIBLE);
				binding.pageControlLayout.setVisibility(View.GONE);
				binding.teacherToolsLayout.setVisibility(View.GONE);
			} else {
				binding.teacherToolsLayout.setVisibility(View.GONE);
				binding.raiseHandButton.setVisibility(View.GONE);
				if (retryCount == 3) {
					binding.pageControlLayout.setVisibility(View.GONE);
				} else {
					binding.pageControlLayout.setVisibility(View.VISIBLE);
				}
				// This check runs after the retryCount check and decides the final page-control
				// visibility before class.
				if (!RoomControler.isHiddenPageFlipButton() && RoomControler.isAllowedFlipButton()) {
					binding.pageControlLayout.setVisibility(View.VISIBLE);
				} else {
					binding.pageControlLayout.setVisibility(View.GONE);
				}
			}
		} else if (TKRoomManager.getInstance().getMySelf().role == 4) {
			if (!RoomState.classStarted) {
				binding.teacherToolsLayout.setVisibility(View.GONE);
			}
			if (RoomState.classStarted && !FeatureFlags.isDismissButtonHidden()) {
				binding.classBeginText.setVisibility(View.VISIBLE);
				binding.classBeginText.setText(R.string.classdismiss);
			} else {
				binding.classBeginText.setVisibility(View.GONE);
			}
			binding.studentToolsLayout.setVisibility(View.GONE);
			binding.controlButton.setVisibility(View.VISIBLE);
			binding.toolsButton.setVisibility(View.VISIBLE);
			binding.pageControlLayout.setVisibility(View.VISIBLE);
			binding.menuLayout.setVisibility(View.GONE);
		} else if (TKRoomManager.getInstance().getMySelf().role == -1) {
			ToolbarStyler.getInstance().setToolbarVisibility(binding, View.GONE);
			RelativeLayout playbackLayout = binding.playbackLayout;
			if (playbackLayout != null) {
				playbackLayout.setVisibility(View.VISIBLE);
			}
		}
		// Hiding the side layout applies only on phones, whatever the role.
		if (RoomState.hideSideOnPhone && !DialogUtils.isLargeScreen(this)) {
			binding.sideLayout.setVisibility(View.GONE);
		}
	}

	private void showVideoControlGuide() {
		// Role 4 never sees this guide.
		if (TKRoomManager.getInstance().getMySelf().role == 4) {
			return;
		}
		SharedPreferences sp2 = getSharedPreferences("RoomNuberAndNick", Context.MODE_PRIVATE);
		boolean isClassGuide = sp2.getBoolean("isGuide", false);
		if (isClassGuide) {
			return;
		}
		boolean isNewGuide = ChatPrefs.getBooleanPref(OneToManyActivity.this, "courseVideoControlGuide", false);
		// Once the video control guide has been seen, the function control guide is shown instead.
		if (!isNewGuide) {
			Window window = getWindow();
			if (retryCount == 0) {
				VideoControlGuide videoGuide;
				if (DialogUtils.isLargeScreen(OneToManyActivity.this)) {
					// On large screens the whiteboard is three quarters wide and aligned right,
					// and the guide gets the remaining quarter width.
					videoGuide = new VideoControlGuide(OneToManyActivity.this, true, ScreenUtils.getScreenWidth() / 4);
				} else {
					// The phone width matches the whiteboard's two thirds of the usable height,
					// apart from rounding. With 1022 pixels this gives 681 here and 680 there.
					videoGuide = new VideoControlGuide(OneToManyActivity.this, true, (screenHeight - topMargin) * 2 / 3);
				}
				window.addContentView(videoGuide, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				videoGuide.setOnVisibleListener(new VideoControlGuide.OnVisibleListener() {
					@Override
					public void onVisible() {
						updateLayoutFor(OneToManyActivity.this);
					}
				});
			} else if (retryCount == 2 || retryCount == 3) {
				VideoControlDoubleGuide videoControlDoubleGuide = new VideoControlDoubleGuide(OneToManyActivity.this);
				window.addContentView(videoControlDoubleGuide, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			} else {
				VideoControlGuide videoGuide;
				if (DialogUtils.isLargeScreen(OneToManyActivity.this)) {
					videoGuide = new VideoControlGuide(OneToManyActivity.this, false, ScreenUtils.getScreenWidth() / 4);
				} else {
					videoGuide = new VideoControlGuide(OneToManyActivity.this, false, (screenHeight - topMargin) * 2 / 3);
				}
				window.addContentView(videoGuide, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				videoGuide.setOnVisibleListener(new VideoControlGuide.OnVisibleListener() {
					@Override
					public void onVisible() {
						updateLayoutFor(OneToManyActivity.this);
					}
				});
			}
		} else {
			showFunctionControlGuide();
		}
	}

    public static boolean setVideoSwapped(OneToManyActivity activity, boolean value) {
		activity.backBarInflated = value;
        return value;
    }

	public static ChatListAdapter getChatDialog(OneToManyActivity activity) {
		return activity.chatAdapter;
	}

    private void goToEndClass() {
        // The duration passed on is read from the three displayed fields, for example "01:02:05".
        String roomTime = binding.hourText.getText().toString() + ":"
                + binding.minText.getText().toString() + ":" + binding.secondText.getText().toString();
        //结束页面
        Intent intent = new Intent(OneToManyActivity.this, TKEndClassActivity.class);
        intent.putExtra("roomTime", roomTime);
        startActivity(intent);
        // Finishing after the start removes this screen from the back stack.
        finish();
    }

    public static boolean isNewGuideManyTeacher(OneToManyActivity activity) {
        return activity.isMuted2;
    }

	public static AnimatorSet getAnimatorSet(OneToManyActivity activity) {
		return activity.animatorSet;
	}

}
