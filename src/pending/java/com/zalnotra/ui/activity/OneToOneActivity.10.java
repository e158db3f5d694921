package com.zalnotra.ui.activity;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import com.classroomsdk.fragment.FaceShareFragment;
import com.classroomsdk.interfaces.FragmentUserVisibleHint;
import com.classroomsdk.interfaces.IWBStateCallBack;
import com.classroomsdk.manage.WhiteBoradConfig;
import com.zalnotra.R;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.TkVideoStatsReport;

import f.d.a.r.q.g.c_2;
import app.adapter.ChatListAdapter;
import app.callback.ActionListener;
import app.callback.CloseListener;
import app.callback.CustomerServiceHelper;
import app.callback.MessageListener;
import app.core.chat.ChatManager;
import app.ui.dialog.CourseDialogFragment;
import app.classroom.popup2.AutoHideController;
import app.classroom.ui.PageFlipController;
import app.core.classroom.presenter.FilePresenter;
import app.core.classroom.presenter.MediaPresenter;
import app.core.classroom.presenter.ScreenPresenter;
import app.classroom.view.VideoItemHolder;
import app.classroom.view.WebClassroomHolder;
import app.classroom.FeatureFlags;
import app.classroom.RoomConfig;
import app.core.config.RoomSession;
import app.data.ChatPrefs;
import app.data.RoomFlags;
import app.data.StringListStore;
import app.classroom.popup2.AllActionPopup;
import app.core.ui.ChatInputPopup;
import app.classroom.popup2.MemberListPopup;
import app.classroom.popup2.PhotoControlPopup;
import app.classroom.popup2.RoomViewHelper;
import app.classroom.ui.ShareMediaController;
import app.classroom.popup2.TextTipPopup;
import app.util.AudioVolumeManager;
import app.core.util.CaptureManager;
import app.util.DensityUtils;
import app.util.DialogUtils;
import app.util.FloatViewManager;
import app.core.util.GiftAnimationHelper;
import app.util.ScreenUtils;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Classroom screen driven by room, media, user and chat callbacks. The holder for role 0 users is
 * teacherViewHolder and the holder for role 2 users is studentViewHolder.
 */
public class OneToOneActivity extends TKBaseActivity implements
		View.OnClickListener, IWBStateCallBack, CompoundButton.OnCheckedChangeListener,
		ChatInputPopup.ChatInputCallback, CourseDialogFragment.FileOperitionCallBack, MemberListPopup.DismissCallback,
		MessageListener, ActionListener, FragmentUserVisibleHint, AllActionPopup.AllActionListener,
		ChatManager.ChatCallback, CaptureManager.CaptureCallback, CustomerServiceHelper.OnStatusListener, CloseListener {

	private ScreenPresenter teacherPanelX;
	private a.p.a.k_2 fragmentManager;
	private a.p.a.s fragmentManager2;
	private boolean isFirstLayout = true;

	private double scale = 0.5;

	private boolean muteOff = false;

	private boolean isScreenAllClosed = false;

	private boolean isCaptureActive = false;

	private ChatListAdapter chatAdapter;// 聊天

	private FilePresenter fileFragment;
	private MediaPresenter mediaFragment;
	/**
	 * 教师端和学生的视频布局
	 */
	private VideoItemHolder teacherViewHolder;
	private VideoItemHolder studentViewHolder;
	private RelativeLayout.LayoutParams teacherParams;
	private RelativeLayout.LayoutParams studentParams;
	private Fragment chatFragment;
	private Fragment pptFragment;
	private boolean hasPageFlip;
	/**
	 * 控制对齐方式
	 */
	public int[] alignMode = {
			RelativeLayout.ALIGN_PARENT_LEFT,
			RelativeLayout.ALIGN_PARENT_TOP,
			RelativeLayout.ALIGN_PARENT_RIGHT,
			RelativeLayout.ALIGN_PARENT_BOTTOM};

	public WebClassroomHolder binding;

	private AutoHideController controlHide;

	private ShareMediaController panelPresenter;
	private View parentView;
	private PageFlipController pageFlipController;
	private RoomUser selectedUser;
	private Map<String, Object> fileInfoMap;
	public RelativeLayout.LayoutParams gifLayoutParams;
	private String callbackName;
	private c_2 animationDrawable;
	private long lastTime;

	private RoomUser _callback_user;

	private TextTipPopup toastPopup = null;
	private SoundPool soundPool = null;

	public boolean finishRoom = false;
	private String publicASingleTime = "";
	private int publicUserCounts = 0;
	private float startDragX = 0.0F;
	private float SceenY = 0.0F;
	private int dragLeft;
	private int dragTop;

	public boolean canPlay = true;
	private float dragRatio;
	private float dragOffsetX;

	@Override
	public void onMediaEvent(String type, int num) {
		// A positive count refreshes every user. The exception is a role 2 viewer with
		// hideOtherStudentVideo on, who refreshes only for itself or role 0 users. Zero or less
		// refreshes just this peer.
		if (num > 0) {
			if (FeatureFlags.hideOtherStudentVideo() && TKRoomManager.getInstance().getMySelf().role != 4) {
				if (TKRoomManager.getInstance().getMySelf().role == 2) {
					RoomUser user = TKRoomManager.getInstance().getUser(type);
					if (type.equals(TKRoomManager.getInstance().getMySelf().peerId) || user.role == 0) {
						refreshAllUsers();
					}
				} else
					refreshAllUsers();
			} else {
				refreshAllUsers();
			}
		}else {
			refreshUser(TKRoomManager.getInstance().getUser(type));
		}


		updateUserState(TKRoomManager.getInstance().getUser(type));
		// When retryCount is 2 and a stream starts in whichever holder is currently shorter, that
		// holder is refreshed with 0.
		if (retryCount == 2) {
			if (num == 1 && teacherViewHolder.rootLayout.getMeasuredHeight() > studentViewHolder.rootLayout.getMeasuredHeight() && !TextUtils.isEmpty(studentViewHolder.peerId) && type.equals(studentViewHolder.peerId)) {
				refreshVideoHolder(studentViewHolder, 0);
			} else if (num == 1 && teacherViewHolder.rootLayout.getMeasuredHeight() < studentViewHolder.rootLayout.getMeasuredHeight() && !TextUtils.isEmpty(teacherViewHolder.peerId) && type.equals(teacherViewHolder.peerId)) {
				refreshVideoHolder(teacherViewHolder, 0);
			}
		}
		pager.refresh();
		if (mPopup != null)
			mPopup.dismiss();
	}

	@Override
	public void onVideoStats(String peerId, TkVideoStatsReport stats) {
		TKRoomManager.getInstance().getMySelf().peerId.equals(peerId);
	}

	@Override
	public void onStatusEvent(String filePath, int status) {
		// Status 0 ends screen sharing and returns to the whiteboard. Any other status shows the
		// shared file.
		if (status == 0) {
			hideWhiteboardFragment();
			TKRoomManager.getInstance().unPlayScreen(filePath);//停止共享
			binding.shareScreenLayout.setVisibility(View.GONE);
			binding.whiteboardLayout.setVisibility(View.VISIBLE);

		} else {

			binding.whiteboardLayout.setVisibility(View.GONE);

			this.teacherPanelX = ScreenPresenter.getInstance();
			this.teacherPanelX.attach(this);
			fragmentManager = O();
			fragmentManager2 = fragmentManager.j();
			binding.shareScreenLayout.setVisibility(View.GONE);
			// Resources are released and PPT video is closed before the shared file is shown.
			releaseResources();
			controlHide.refresh();
			if (pptFragment != null) {
				WhiteBoradConfig.getsInstance().closeNewPptVideo();
			}
			this.teacherPanelX.showFile(filePath);
			// The presenter is added only once. If it is already added, the share layout stays
			// GONE from the earlier line, while showFile still gets the new path.
			if (!this.teacherPanelX.isAdded()) {
				binding.shareScreenLayout.setVisibility(View.VISIBLE);
				fragmentManager2.D(R.id.fl_share_screen, this.teacherPanelX);
				fragmentManager2.r();
				setToolbarVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onDeviceEvent(String type, int num) {
		if (num > 0) {

			// For a role 2 viewer with hideOtherStudentVideo on, audio from other users who are
			// not role 0 goes straight to playAudio instead of playUserAudio.
			if (FeatureFlags.hideOtherStudentVideo() && TKRoomManager.getInstance().getMySelf().role != 4) {
				if (TKRoomManager.getInstance().getMySelf().role == 2) {
					RoomUser user = TKRoomManager.getInstance().getUser(type);
					if (type.equals(TKRoomManager.getInstance().getMySelf().peerId) || user.role == 0)
						playUserAudio(type);
					else {
						TKRoomManager.getInstance().playAudio(type);
					}
				} else {
					playUserAudio(type);
				}
			} else {
				playUserAudio(type);
			}

		} else {
			stopUserAudio(type);
		}
		updateUserState(TKRoomManager.getInstance().getUser(type));
		pager.refresh();
	}

	@Override
	public void onTimedEvent(String filePath, long seconds, boolean start, Map<String, Object> fileInfo) {
		if (fileInfo.containsKey("video") && (boolean) fileInfo.get("video")) {
			// With no media fragment open, selecting the file by id opens it. Later events only
			// update it.
			if (mediaFragment == null) {
				if (pptFragment != null) {
					WhiteBoradConfig.getsInstance().closeNewPptVideo();
				}

				muteOff = false;
				// The cast requires fileid to be stored as a Long here.
				CourseDialogFragment.getInstance().getOrCreateAdapter(this).selectFileById((long) fileInfo.get("fileid"));
			} else {
				// Role 0, and role 2 outside an encrypted domain, get the full progress update.
				// Everyone else gets only the play state and position.
				if (TKRoomManager.getInstance().getMySelf().role == 0 || (!RoomSession.isEncryptedDomain && TKRoomManager.getInstance().getMySelf().role == 2)) {
					mediaFragment.updateProgress(fileInfo, seconds, start);
				} else {
					mediaFragment.updatePlayState(start, seconds);
				}
			}
		} else {
			if (binding.progressSeekBar != null) {
				// Percent played, e.g. 30 of 120 gives 25. Both values must use the same unit, and
				// duration must be nonzero.
				binding.progressSeekBar.setProgress((int) (((double) seconds / ((int) fileInfo.get("duration"))) * 100));
			}
			if (binding.playButton != null) {
				if (!start) {
					binding.playButton.setImageResource(R.drawable.tk_play);
					animationDrawable.start();
				} else {
					binding.playButton.setImageResource(R.drawable.tk_pause);
					animationDrawable.stop();
				}
			}

			if (binding.timeText != null) {
				SimpleDateFormat formatter = new SimpleDateFormat("mm:ss ");
				// Date reads the value as milliseconds, so 90000 formats as "01:30 " with the
				// pattern's trailing space. Values of an hour or more wrap in mm:ss.
				Date date1 = new Date(seconds);
				Date date2 = new Date(((int) fileInfo.get("duration")));
				String time1 = formatter.format(date1);
				String time2 = formatter.format(date2);

				binding.timeText.setText("" + time1 + "/" + time2);
			}
			if (binding.fileNameText != null)
				binding.fileNameText.setText((String) fileInfo.get("filename"));
		}
	}

	@Override
	public void onMapEvent(String fileId, int modifyResult, Map<String, Object> fileInfo) {
		this.fileInfoMap = fileInfo;
		this.callbackName = fileId;

		CourseDialogFragment.getInstance().getOrCreateAdapter(this).onMediaUpdate(fileInfo);
		if(animationDrawable==null){
			// The gif drawable is cached on the first map event and reused by every later start
			// and stop.
			animationDrawable = (c_2) binding.gifView.getDrawable();
		}
		if (modifyResult == 0) {
			updateMediaState(fileId, fileInfo);
		}
		else if (modifyResult == 1) {
			if (TKRoomManager.getInstance().getMySelf().role == 0&& fileInfo.containsKey("video") && (boolean)fileInfo.get("video")) {
				binding.videoTipView.setVisibility(View.GONE);
			}

			if (pptFragment != null) {
				WhiteBoradConfig.getsInstance().closeNewPptVideo();
			}
			controlHide.refresh();
			muteOff = false;
			CourseDialogFragment.getInstance().getOrCreateAdapter(this)
					.selectFileById(Long.parseLong((fileInfo.get("fileid")).toString()));
			if (fileInfo.containsKey("video") && (boolean) fileInfo.get("video")) {
				if (!DialogUtils.isLargeScreen(this)) {
					// On small screens the 100 dp bottom margin is skipped only when retryCount is
					// 2. On large screens it is also skipped when it is 1.
					if (retryCount != 2) {
						RelativeLayout.LayoutParams fl = (RelativeLayout.LayoutParams) binding.bottomLayout.getLayoutParams();
						fl.setMargins(fl.leftMargin, 0, 0, DensityUtils.dpToPx(this, 100.0F));
						binding.bottomLayout.setLayoutParams(fl);
					}
				} else {
					if (retryCount != 2 && retryCount != 1) {
						RelativeLayout.LayoutParams fl = (RelativeLayout.LayoutParams) binding.bottomLayout.getLayoutParams();
						fl.setMargins(fl.leftMargin, 0, 0, DensityUtils.dpToPx(this, 100.0F));
						binding.bottomLayout.setLayoutParams(fl);
					}
				}
			}

			// Public classes show media through the share fragment. Otherwise the audio bar with
			// gif, timer and file name is shown.
			if (RoomSession.isPublicClass) {
				releaseResources();
				WhiteBoradConfig.getsInstance().hideWalkView(true);
				showShareFragment(fileId, fileInfo);
			} else {

				if (null == binding || binding.gifView != null) {
					binding.gifView.setImageDrawable(animationDrawable);
					binding.gifView.setVisibility(View.VISIBLE);
				}

				binding.audioLayout.setVisibility(View.VISIBLE);
				// A user other than role 0 in an encrypted domain gets the audio bar without close
				// and play controls.
				if (TKRoomManager.getInstance().getMySelf().role != 0 && RoomSession.isEncryptedDomain) {
					binding.audioCloseView.setVisibility(View.INVISIBLE);
					binding.playButton.setVisibility(View.INVISIBLE);
					binding.audioLayout.setVisibility(View.VISIBLE);
				} else {
					binding.audioCloseView.setVisibility(View.VISIBLE);
					binding.playButton.setVisibility(View.VISIBLE);
					binding.audioLayout.setVisibility(View.VISIBLE);
				}

				animationDrawable.start();
				// The animation runs unless the file arrives already paused.
				if(fileInfo.containsKey("pause") && (boolean)fileInfo.get("pause")){
					animationDrawable.stop();
				}
				binding.voiceIcon.setImageResource(R.drawable.tk_icon_voice);
				// Resets the playback volume to half, matching the seek bar reset to 50.
				scale = 0.5;
				binding.volumeSeekBar.setProgress(50);
				int fileDuration = ((int) fileInfo.get("duration"));
				SimpleDateFormat formatter = new SimpleDateFormat("mm:ss ");
				Date date = new Date(fileDuration);
				String time = formatter.format(date);
				binding.timeText.setText("00:00/" + time);
				if (binding.fileNameText != null)
					binding.fileNameText.setText((String) fileInfo.get("filename"));
			}
		}
	}

	/**
	 * 用户进入房间的回调
	 *
	 * @param student
	 * @param isRemove
	 */
	@Override
	public void onUserStateChanged(RoomUser student, boolean isRemove) {
		//老师，助教，和备课组长，老师不显示
		if (AudioVolumeManager.getInstance().isHidden() && student.role != 4) {
			if ((student.role != 2 && student.role != 4 && student.role != 27)
					|| (TKRoomManager.getInstance().getMySelf().role != 2 && TKRoomManager.getInstance().getMySelf().role != 4)) {
				// hideAssistantNotice suppresses notices for role 1 only.
				if (FeatureFlags.hideAssistantNotice()) {
					if (student.role != 1) {
						freshMessageLists(student.nickName + " (" + roleDisplayNames.get(String.valueOf(student.role)) + ") " + getResources().getString(R.string.join));
					}
				} else {
					freshMessageLists(student.nickName + " (" + roleDisplayNames.get(String.valueOf(student.role)) + ") " + getResources().getString(R.string.join));
				}
			}
		} else {
			if (student.role != 27 && student.role != 4) {
				if (FeatureFlags.hideAssistantNotice()) {
					if (student.role != 1) {
						freshMessageLists(student.nickName + " (" + roleDisplayNames.get(String.valueOf(student.role)) + ") " + getResources().getString(R.string.join));
					}
				} else {
					freshMessageLists(student.nickName + " (" + roleDisplayNames.get(String.valueOf(student.role)) + ") " + getResources().getString(R.string.join));
				}
			}
		}
		chatAdapter.notifyDataSetChanged();
		pager.refresh();
		pager.setPosition(0);
		boolean userOrder = StringListStore.flagSecond;
		//学生进入时同步禁言状态
		if (student.role == 2) {
			// Every arriving role 2 user gets the locally stored disablechatkey value, which
			// defaults to false.
			boolean disablechat = ChatPrefs.getBooleanPref(this, "disablechatkey", false);
			TKRoomManager.getInstance().changeUserProperty(TKRoomManager.getInstance().getMySelf().peerId, student.peerId, "disablechat", disablechat);
		}
		//判断学生特有属性
		if (student.role == 2 && TKRoomManager.getInstance().getMySelf().role == 0) {
			// Only the local copy of the properties is marked, with the string "true", and never
			// on removal.
			if (userOrder && !isRemove) {
				student.properties.put("disablechat", "true");
			}
		}
	}

	/**
	 * 收到用户离开房间通知
	 *
	 * @param student
	 */
	@SuppressLint("SetTextI18n")
	@Override
	public void onUserJoined(RoomUser student) {
		//主持、助教、巡课不显示
		if (AudioVolumeManager.getInstance().isHidden() && student.role != 4) {
			if ((student.role != 2 && student.role != 4 && student.role != 27)
					|| (TKRoomManager.getInstance().getMySelf().role != 2 && TKRoomManager.getInstance().getMySelf().role != 4)) {
				if (FeatureFlags.hideAssistantNotice()) {
					if (student.role != 1) {
						freshMessageLists(student.nickName + " (" + roleDisplayNames.get(String.valueOf(student.role)) + ") " + getResources().getString(R.string.leave));
					}
				} else {
					freshMessageLists(student.nickName + " (" + roleDisplayNames.get(String.valueOf(student.role)) + ") " + getResources().getString(R.string.leave));
				}
			}
		} else {
			if (student.role != 27 && student.role != 4) {
				if (FeatureFlags.hideAssistantNotice()) {
					if (student.role != 1) {
						freshMessageLists(student.nickName + " (" + roleDisplayNames.get(String.valueOf(student.role)) + ") " + getResources().getString(R.string.leave));
					}
				} else {
					freshMessageLists(student.nickName + " (" + roleDisplayNames.get(String.valueOf(student.role)) + ") " + getResources().getString(R.string.leave));
				}
			}
		}
		chatAdapter.notifyDataSetChanged();
		pager.refresh();
		pager.setPosition(0);
		//老师退出的情况下，关闭对应的老师的holder
		if (student.role == 0) {
			if (student.peerId.equals(teacherViewHolder.peerId)) {
				showPlaceholder(student.role, teacherViewHolder);
			}
		} else if (student.role == 2) {
			if (student.peerId.equals(studentViewHolder.peerId)) {
				showPlaceholder(student.role, studentViewHolder);
			}
		}
		//老师或学生退出时隐藏全屏视频
		if (isScreenAllClosed && FeatureFlags.isFullScreenVideo() && RoomSession.isEncryptedDomain) {
			// Full-screen video is hidden through the media fragment first, then the file
			// fragment. RoomViewHelper is used only when neither exists.
			if (student.role == 0 || student.role == 2) {
				if (mediaFragment != null) {
					mediaFragment.hide();
				} else {
					if (fileFragment != null) {
						fileFragment.hide();
					} else {
						RoomViewHelper.updateFullScreenVideo(binding.fullScreenLayout, null, true);
					}

				}

			}
		}
	}

	@Override
	public void onUserPropertyChanged(RoomUser user,Map<String, Object> tmMap,String publishpeerid) {
		//前后台切换
		if (tmMap.containsKey("isInBackGround") && isRestart && TKRoomManager.getInstance().getMySelf().role != 2) {
			// Notices about going to or returning from background reach only viewers who are not
			// role 2, and only after a restart. Each notice is prefixed with the user's device
			// type.
			String message = DialogUtils.toBoolean(tmMap.get("isInBackGround")) ? getString(R.string.back_msg) : getString(R.string.re_back_msg);
			String dev = (String) user.properties.get("devicetype");
			if (AudioVolumeManager.getInstance().isHidden()) {
				if ((user.role != 2 && user.role != 4 && user.role != 27)
						|| (TKRoomManager.getInstance().getMySelf().role != 2 && TKRoomManager.getInstance().getMySelf().role != 4)) {
					freshMessageLists(dev + message);
				}
			} else {
				if (user.role != 27 && user.role != 4) {
					freshMessageLists(dev + message);
				}
			}
		}
		if (user.role == 0) {
			// Keeps the latest role 0 user seen in a property change.
			_callback_user = user;
		}
		//发布状态改变
		if (tmMap.containsKey("publishstate")) {
			// Publish state 0 stops the user's audio, and state 4 refreshes everyone.
			if (user.getPublishState() == 0) {
				stopUserAudio(user.peerId);
			} else  if (user.getPublishState() == 4) {
				refreshAllUsers();
			}
		}
		//移动视频窗口
		if (tmMap.containsKey("publishstate") && (user.getPublishState() == 0 || user.getPublishState() == 1 || user.getPublishState() == 4) && 2 == retryCount) {
			hasPageFlip = true;
			// The teacher holder is checked first, so when both holders show video only the
			// teacher holder moves.
			if (teacherViewHolder.cameraView.getVisibility() == View.VISIBLE || teacherViewHolder.screenView.getVisibility() == View.VISIBLE
					|| ( teacherViewHolder.mediaView.getVisibility() == View.VISIBLE && user.role == 0) ) {
				// Uses the student width when the teacher holder is more than 50 px wider,
				// otherwise the teacher width. For example, 400 and 300 give 300, while 330 and
				// 300 give 330.
				int width  = teacherParams.width - studentParams.width > 50 ? studentParams.width : teacherParams.width;
				moveVideoHolder(teacherViewHolder,width ,300);
			} else if (studentViewHolder.cameraView.getVisibility() == View.VISIBLE || studentViewHolder.screenView.getVisibility() == View.VISIBLE
					|| ( studentViewHolder.mediaView.getVisibility() == View.VISIBLE && user.role == 2) ) {
				moveVideoHolder(studentViewHolder,teacherParams.width - studentParams.width > 50 ? studentParams.width : teacherParams.width,300);
			}
		}

		if (RoomSession.isEncryptedDomain && FeatureFlags.isFullScreenVideo() && RoomSession.videoSyncEnabled) {
			if (tmMap.containsKey("hasvideo")) {
				boolean video = (boolean) tmMap.get("hasvideo");
				String pid = "";
				// A role 2 viewer follows the teacher holder's peer, and other viewers follow the
				// student holder's peer. An empty pid means the change is ignored.
				if (TKRoomManager.getInstance().getMySelf().role == 2) {
					if (user.peerId.equals(teacherViewHolder.peerId)) {
						pid = user.peerId;
					}
				} else {
					if (user.peerId.equals(studentViewHolder.peerId)) {
						pid = user.peerId;
					}
				}
				if (!pid.isEmpty()) {
					if(mediaFragment!=null){
						mediaFragment.setVideoVisible(pid,video);
					}else if(fileFragment!=null){
						fileFragment.setVideoVisible(pid,video);
					}else {
						RoomViewHelper.updateFullScreenVideo(binding.fullScreenLayout, user, video);
					}
				}
			}
		}
		if (tmMap.containsKey("disablechat")) {
			boolean disablechat = DialogUtils.toBoolean(tmMap.get("disablechat"));
			if (TKRoomManager.getInstance().getMySelf().peerId.equals(user.peerId) && user.role == 2) {
				setChatForbidden(disablechat);
			}
		}
		// Whenever the changed user has a raisehand property, the hand button shows my own
		// raisehand value, not that user's.
		if (user.properties.containsKey("raisehand")) {
			if (DialogUtils.toBoolean(TKRoomManager.getInstance().getMySelf().properties.get("raisehand"))) {
				binding.raiseHandIcon.setImageResource(R.drawable.tk_commom_btn_hand_no_click);
				binding.raiseHandText.setText(R.string.raiseing);
				binding.raiseHandText.setTextColor(getResources().getColor(R.color.color_80ffffff));
				binding.raiseHandLayout.setBackgroundResource(R.drawable.tk_commom_btn_hand_noclick);
			} else {
				binding.raiseHandIcon.setImageResource(R.drawable.tk_rase_hand_normal);
				binding.raiseHandText.setText(R.string.raise);
				binding.raiseHandText.setTextColor(getResources().getColor(R.color.color_BA4803_));
				binding.raiseHandLayout.setBackgroundResource(R.drawable.tk_shape_top_bar_btn_bg);
			}
		} else {
			if (tmMap.containsKey("raisehand")) {
				boolean raisehand = DialogUtils.toBoolean(tmMap.get("raisehand"));
			}
			binding.raiseHandIcon.setImageResource(R.drawable.tk_rase_hand);
			binding.raiseHandText.setText(R.string.raise);
			binding.raiseHandLayout.setBackgroundResource(R.drawable.tk_shape_top_bar_btn_bg);
			binding.raiseHandText.setTextColor(getResources().getColor(R.color.color_BA4803_));
		}
		if (tmMap.containsKey("giftnumber")) {
			if (!user.peerId.equals(publishpeerid)) {
				long number = 0;
				// giftnumber may arrive as Integer or Long, so both are widened to long before
				// comparing.
				if (user.properties.get("giftnumber") instanceof Integer) {
					int giftNum = (int) user.properties.get("giftnumber");
					number = giftNum;
				} else {
					number=	(long) user.properties.get("giftnumber");
				}
				// A giftnumber above lastTime plays the gift animation, a lower one shows the
				// trophy-removal tip and sound, and an equal one does nothing.
				if (lastTime < number) {
					GiftAnimationHelper.showGift(studentViewHolder, tmMap, this,
							binding.giftLayout, binding.rootLayout);
				} else if (lastTime != number) {
					ImageView backview = studentViewHolder.giftIcon;
					if (null == toastPopup) {
						toastPopup = new TextTipPopup(this);
					}
					Drawable drawable = getResources().getDrawable(R.drawable.tk_del_trophy);
					toastPopup.setBackgroundImage(drawable);
					toastPopup.showBelow(backview);

					if (null == soundPool) {
						soundPool = new SoundPool(10, 0, 0);
					}
					// The sample plays only from the load callback with status 0, because a sound
					// cannot play before it has loaded. Each load replaces the previous listener.
					final int soundID = soundPool.load(this, R.raw.del_trophy_media, 1);
					soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
						@Override
						public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
							if (status == 0) {
								soundPool.play(soundID, 1, 1, 1, 0, 1);
							}
						}
					});
				}
			}
		}
		//允许标注
		if (user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId) && tmMap.containsKey("candraw")) {
			boolean candraw = DialogUtils.toBoolean(tmMap.get("candraw"));
			if (candraw) {
				controlHide.candraw(true);
			} else {
				controlHide.candraw(false);
			}
		}
		//上传文件
		if (user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId) && tmMap.containsKey("canupload")) {
			boolean uploadflag = DialogUtils.toBoolean(tmMap.get("canupload"));
			if (uploadflag) {
				// The upload button appears only for role 2 while retryCount is not 3. Revoking
				// the right hides it for any role and closes the photo popup.
				if (TKRoomManager.getInstance().getMySelf().role == 2 && retryCount != 3) {
					binding.uploadButton.setVisibility(View.VISIBLE);
				}
			} else {
				binding.uploadButton.setVisibility(View.GONE);
				PhotoControlPopup.getInstance().dismiss();
			}
		}

		if (user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId) && tmMap.containsKey("volume")) {
			Object  num =  tmMap.get("volume");
			// Number covers Integer, Long or Double values. Flag 0 changes the call volume without
			// showing the system volume UI.
			int volume =	((Number) num).intValue();

			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, 0);
		}
		updateUserState(user);
		pager.refresh();
		// 翻页权限标志
		if (tmMap.containsKey("canTurnPage") && user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
			// Stored in a static field, so the value is shared by every reader in the process.
			RoomFlags.roomFlag = DialogUtils.toBoolean(tmMap.get("canTurnPage"));
		}
		// This counts every property event, so room files load only if the very first event is
		// about myself as role 2 outside an encrypted domain. After that first event this check
		// never passes again.
		publicUserCounts++;
		if (1 == publicUserCounts && !RoomSession.isEncryptedDomain && user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId) && user.role == 2) {
			loadRoomFiles();
		}
	}

	/**
	 * Shows the tools float view, removes the member, course and more views, then reveals the top
	 * bar.
	 */
	public void bindListeners2() {
		clearChatBadge();
		FloatViewManager.getInstance(this).addView(binding.toolsView, this);
		FloatViewManager.getInstance(this).removeView(binding.memberView, this);
		FloatViewManager.getInstance(this).removeView(binding.courseView, this);
		FloatViewManager.getInstance(this).removeView(binding.moreView, this);
		binding.topBarLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSelfEvent(int type) {
		// Refreshes only for event type 10001 while a capture is active.
		if (10001 == type && isCaptureActive) {
			ScreenUtils.refresh(this);
		}
	}

	/**
	 * 设置表情分享界面的可见性
	 */
	@Override
	public void onVolumeApplied(int isShown) {
		if (chatFragment != null) {
			((FaceShareFragment) chatFragment).setVisibility(isShown);
		}
	}

	public void confirmAssembleAll() {
		DialogUtils.showSimpleDialog(this, R.string.remind,
				getString(R.string.assemble_all_students), new DialogUtils.OperationCallback() {
					@Override
					public void onDialogOkCallback(Dialog dialog) {
						// Message 1 assembles and message 0 dismisses, both for the current
						// session.
						sendBigClassroomMsg(1, RoomConfig.getInstance().sessionId, false);
						dialog.dismiss();
					}
				});
	}

	public void confirmDismissAll() {
		DialogUtils.showSimpleDialog(this, R.string.remind,
				getString(R.string.dismiss_all_students), new DialogUtils.OperationCallback() {
					@Override
					public void onDialogOkCallback(Dialog dialog) {
						sendBigClassroomMsg(0, RoomConfig.getInstance().sessionId, false);
						dialog.dismiss();
					}
				});
	}

	public void confirmLogout() {
		DialogUtils.showSimpleDialog(this, R.string.remind,
				getString(R.string.logouts), new DialogUtils.OperationCallback() {
					@Override
					public void onDialogOkCallback(Dialog dialog) {
						// Releases the toolbar and leaves the room. The room is destroyed and the
						// activity finished only if class has not begun; otherwise the activity
						// stays open.
						getToolbarHelper(OneToOneActivity.this).release(OneToOneActivity.this);
						setAllowedFlag(OneToOneActivity.this, true);
						finishRoom = false;
						TKRoomManager.getInstance().leaveRoom();
						dialog.dismiss();
						if (!RoomSession.isClassBegin) {
							TKRoomManager.getInstance().destroy();
							finish();
						}
					}
				});
	}
}
