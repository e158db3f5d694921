/*
 * Builds and drives a side popup that lists room members and lets the local user manage one member
 * at a time. showPopup inflates the layout once and caches its views in fields. Later calls only
 * show the window again, and before the first call most update methods return early because their
 * views are null. Tapping a row's more control reaches onMoreClick, which opens a detail panel and
 * calls bindUser. bindUser attaches per-user click handlers that send property changes through
 * TKRoomManager and then redraw their button through the matching update method. Search, paging
 * and the two tabs are handled in onClick, and the counts are read from the shared RoomState and
 * BlacklistManager.
 */
package app.classroom.popup2;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.classroomsdk.common.RoomControler;
import com.classroomsdk.tools.ScreenScale;
import com.classroomsdk.tools.VersionJudgeUtil;
import com.zalnotra.R;
import com.zalnotra.ui.activity.OneToOneActivity;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import app.adapter.BlackListAdapter;
import app.adapter.MemberListAdapter2;
import app.callback.ThrottledClickListener;
import app.classroom.FeatureFlags;
import app.classroom.PageState;
import app.classroom.RoomConfig;
import app.classroom.RoomState;
import app.data.BlacklistManager;
import app.data.ChatPrefs;
import app.data.UserActionTracker;
import app.main.ControlReporter;
import app.util.DensityUtils;
import app.util.DialogUtils;
import app.util.SoftKeyboardWatcher;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as the click listener for its own header, paging, search and tab views, and as the
 * MoreClickListener of MemberListAdapter2. The view fields stay null until the first showPopup.
 * The per-user button state is rebuilt from roomUser.properties on each bindUser call.
 */
public class MemberListPopup implements OnClickListener, MemberListAdapter2.MoreClickListener {
	/**
	 * Public so callers can reach the inflated root. It is null until the first showPopup inflates
	 * it.
	 */
	public View popupContentView = null;
	/**
	 * Read from ScreenScale in showPopup, then used both as the window height and as the base for
	 * the detail panel height in onMoreClick. It is zero before that.
	 */
	private int screenHeight = 0;
	private PopupWindow popupWindow;
	private TextView titleText;
	private ListView studentListView;
	private Activity activity;
	private MemberListAdapter2 memberAdapter;
	/**
	 * Overwritten on every touch the popup window receives, with whether the touch lies inside the
	 * view passed to showPopup as needContainerView. It starts true, so a read before any touch
	 * sees an inside touch.
	 */
	public boolean touchInsidePopup = true;
	/**
	 * The list passed to the constructor, held by reference. Search filters it and cancel hands it
	 * back to the adapter.
	 */
	private ArrayList<RoomUser> allUsers;
	/**
	 * Created on the first search and reused afterwards, so between searches the adapter's users
	 * may point at this same instance.
	 */
	private ArrayList<RoomUser> filteredUsers;
	private TextView pageNumberText;
	private ImageView prevPageButton;
	private ImageView nextPageButton;
	private TextView totalPagesText;
	private LinearLayout memberListContainer;
	private TextView nameText;
	private TextView equipmentText;
	private TextView stepDownButton;
	private TextView closeVideoButton;
	private TextView uploadFileButton;
	private TextView shareButton;
	private View shareDivider;
	private TextView speakButton;
	private View blacklistDivider ;
	private TextView blacklistButton;
	private TextView outRoomButton;
	private RelativeLayout parentView;
	private View memberListMask;
	private TextView searchButton;
	private TextView cancelSearchButton;
	private EditText searchEdit;
	private ConstraintLayout searchLayout;
	private ConstraintLayout emptyLayout;
	private ConstraintLayout listLayout;
	/**
	 * Read only when the window is dismissed, so setCallback may be called before or after
	 * showPopup.
	 */
	private DismissCallback callback;
	private PopupWindow secondaryPopup;
	private TextView blackListTab;
	private TextView viewTab;
	private RecyclerView blackListRecycler;
	private BlackListAdapter blackListAdapter;

	/**
	 * Stores the list and builds the adapter over the same instance, so changes made to memberList
	 * elsewhere appear after notifyDataSetChanged. forceStop goes straight to the adapter. No
	 * views exist yet; showPopup must run before any update method can draw anything.
	 */
	public MemberListPopup(Activity context, ArrayList<RoomUser> memberList, boolean forceStop) {
		activity = context;
		allUsers = memberList;
		memberAdapter = new MemberListAdapter2(context, memberList, this, forceStop);
	}

	/**
	 * Returns the same list instance on every call, cleared and refilled, so an adapter holding it
	 * sees the new contents. Matching is a case-sensitive substring test on nickName. An empty
	 * keyword matches every user. It filters allUsers, the constructor's list, even after
	 * refreshList has switched the adapter to RoomState.userList.
	 */
	private ArrayList<RoomUser> filterUsers(String keyword) {
		if (filteredUsers == null) {
			filteredUsers = new ArrayList<>();
		}else {
			filteredUsers.clear();
		}
		for (int i = 0; i < allUsers.size(); i++) {
			RoomUser roomUser = allUsers.get(i);
			if (roomUser.nickName.contains(keyword)) {
				filteredUsers.add(roomUser);
			}
		}
		return filteredUsers;
	}
	
	/**
	 * A user without the totalauthority key counts as not having it; otherwise the stored value
	 * goes through DialogUtils.toBoolean. Most update methods use a true result to draw the
	 * buttons greyed, and bindUser disables upload and share for such a user.
	 */
	private boolean hasTotalAuthority(RoomUser user) {
		if (!user.properties.containsKey("totalauthority")) {
			return false;
		} 
		return DialogUtils.toBoolean(user.properties.get("totalauthority"));
	}
	
	/**
	 * Builds a fresh BlackListAdapter on every call, so the tab shows the users BlacklistManager
	 * returns at that moment and never a cached adapter. The tab view goes to the adapter along
	 * with the data. Only the blacklist tab click in onClick calls this.
	 */
	private void setupBlackList() {
		blackListAdapter = new BlackListAdapter(activity,BlacklistManager.getBlacklistedUsers(), R.layout.tk_layout_black_list_item, blackListTab);
		LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		blackListRecycler.setLayoutManager(layoutManager);
		blackListRecycler.setAdapter(blackListAdapter);
	}
	
	/**
	 * Points the detail panel at one user. It sets the enabled state of upload and share, fills in
	 * name and device, replaces every action button's click listener with one that captures this
	 * roomUser, and then draws each button with init true. Because the listeners are replaced on
	 * each call, a click always acts on the user most recently passed in. When
	 * versionTip(roomUser, "3") is false, a toast appears and upload and share are disabled
	 * whatever the authority.
	 */
	private void bindUser(final RoomUser roomUser) {
		if (!VersionJudgeUtil.versionTip(roomUser,"3")) {
			ToastUtil.show(activity, activity.getString(R.string.old_version_more_tip), 1);
			uploadFileButton.setEnabled(false);
			shareButton.setEnabled(false);
		}else {
			if (hasTotalAuthority(roomUser)) {
				uploadFileButton.setEnabled(false);
				shareButton.setEnabled(false);
			} else {
				uploadFileButton.setEnabled(true);
				shareButton.setEnabled(true);
			}
		}
		nameText.setText(roomUser.nickName);
		// When devicetype is absent, the device text keeps whatever the previous binding set.
		if (roomUser.properties.containsKey("devicetype")) {
			String device = String.valueOf(roomUser.properties.get("devicetype"));
			equipmentText.setText(device);
		}
		// Toggles the user on or off stage. The guards run in this order, and each returns without
		// any change: class not begun, stage full while the user is not publishing, a role 1 user
		// when the flag forbids it, and a non-publishing user flagged as in background.
		stepDownButton.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onThrottledClick(View view) {
				if (!RoomState.isClassBegin)
					return;
				UserActionTracker.reportUserAction("android_tool_026");
				// Recounts the on-stage users before the capacity check so the comparison uses
				// current numbers. Example: with a maximum of 6 and 6 users on stage, a user in
				// publish state 0 gets the overload toast. A user already publishing (state 1 or
				// more) passes the check and is taken down below.
				RoomState.getInstance().refreshOnStageUsers();
				if (RoomState.onStageUsers.size() >= RoomConfig.getInstance().getMaxVideoCount()
						&& roomUser.getPublishState() < 1) {
					ToastUtil.show(activity, activity.getString(R.string.member_overload), Toast.LENGTH_SHORT);
					return;
				}
				// Role 1 users are turned away silently, with no toast, unless
				// isAssistantOnStageAllowed() is true.
				if (roomUser.role == 1 && !FeatureFlags.isAssistantOnStageAllowed()) {
					return;
				}
				// Only a user not yet publishing is checked for the background flag, so taking a
				// publishing user down still works while they are in background.
				if (roomUser.getPublishState() == 0
						&& roomUser.properties.containsKey("isInBackGround")
						&& DialogUtils.toBoolean(roomUser.properties.get("isInBackGround"))) {
					ToastUtil.show(activity,
							roomUser.nickName + activity.getResources().getString(R.string.select_back_hint), Toast.LENGTH_LONG);
					return;
				}
				// Written only to this local map. It is not part of the changeUserProperty calls
				// that follow.
				roomUser.properties.put("passivityPublish", true);
				// A publishing user goes down: publishstate becomes 0, raisehand is cleared, and
				// candraw is also cleared for role 2. Otherwise the new state follows the user's
				// devices. Both usable gives 3, or 1 in an audio room. Audio only gives 1, and for
				// role 2 also clears candraw and raisehand. Video only gives 2.
				if (roomUser.getPublishState() >= 1) {
					TKRoomManager.getInstance().changeUserProperty(roomUser.peerId, "__all", "publishstate",
							0);
					ControlReporter.getInstance().reportUserListIconClick("click_video_updownfloor", "下台");
					if (roomUser.role == 2) {
						TKRoomManager.getInstance().changeUserProperty(roomUser.peerId, "__all", "candraw",
								false);
					}
					TKRoomManager.getInstance().changeUserProperty(roomUser.peerId, "__all", "raisehand",
							false);
				} else if (!roomUser.disablevideo && !roomUser.disableaudio) {
					TKRoomManager.getInstance().changeUserProperty(roomUser.peerId, "__all", "publishstate",
							!RoomState.isAudioRoom ? 3 : 1);
					TKRoomManager.getInstance().changeUserProperty(roomUser.peerId, "__all", "raisehand",
							false);
					ControlReporter.getInstance().reportUserListIconClick("click_video_updownfloor", "上台");
				} else if (!roomUser.disableaudio) {
					TKRoomManager.getInstance().changeUserProperty(roomUser.peerId, "__all", "publishstate",
							1);
					ControlReporter.getInstance().reportUserListIconClick("click_video_updownfloor", "上台");
					if (roomUser.role == 2) {
						TKRoomManager.getInstance().changeUserProperty(roomUser.peerId, "__all", "candraw",
								false);
						TKRoomManager.getInstance().changeUserProperty(roomUser.peerId, "__all", "raisehand",
								false);
					}
				} else if (!roomUser.disablevideo) {
					TKRoomManager.getInstance().changeUserProperty(roomUser.peerId, "__all", "publishstate",
							2);
					ControlReporter.getInstance().reportUserListIconClick("click_video_updownfloor", "上台");
				} else if (roomUser.disableaudio || roomUser.disablevideo) {
					ToastUtil.show(activity, activity.getString(R.string.device_disable), Toast.LENGTH_SHORT);
				}
				// With init false, both redraws show the opposite of the state read from roomUser,
				// which is the label for the state this click asked for.
				updateStepDownButton(roomUser, false);
				updateCloseVideoButton(roomUser, false);
			}
		});
		// Toggles the user's camera through publishstate and does nothing in an audio room. When
		// the stage is full and the user is at state 0 or 1, the overload toast is shown instead
		// of any change.
		closeVideoButton.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onThrottledClick(View view) {
				if (RoomState.isAudioRoom) {
					return;
				}
				UserActionTracker.reportUserAction("android_tool_028");
				RoomState.getInstance().refreshOnStageUsers();
				if (RoomState.onStageUsers.size() >= RoomConfig.getInstance().getMaxVideoCount()
								&& roomUser.getPublishState() <= 1) {
					ToastUtil.show(activity, activity.getString(R.string.member_overload), Toast.LENGTH_SHORT);
				} else {
					// The mapping applied: 0 or 4 becomes 2, 1 becomes 3, 2 becomes 4, and 3
					// becomes 1. The first two cases also call updateStepButton(true), which draws
					// the step-down label on the stage button.
					if (roomUser.getPublishState() == 0
							|| roomUser.getPublishState() == 4) {
						TKRoomManager.getInstance().changeUserProperty(roomUser.peerId, "__all", "publishstate",
								2);
						ControlReporter.getInstance().reportUserListIconClick("click_video_camera_authorizatio", "打开摄像头");
						updateStepButton(true);
					}
					if (roomUser.getPublishState() == 1) {
						TKRoomManager.getInstance().changeUserProperty(roomUser.peerId, "__all", "publishstate",
								3);
						ControlReporter.getInstance().reportUserListIconClick("click_video_camera_authorizatio", "打开摄像头");
						updateStepButton(true);
					}
					if (roomUser.getPublishState() == 2) {
						TKRoomManager.getInstance().changeUserProperty(roomUser.peerId, "__all", "publishstate",
								4);
						ControlReporter.getInstance().reportUserListIconClick("click_video_camera_authorizatio", "关闭摄像头");

					}
					if (roomUser.getPublishState() == 3) {
						TKRoomManager.getInstance().changeUserProperty(roomUser.peerId, "__all", "publishstate",
								1);
						ControlReporter.getInstance().reportUserListIconClick("click_video_camera_authorizatio", "关闭摄像头");

					}
					// Redraws with init false so the label matches the camera state this click
					// requested.
					updateCloseVideoButton(roomUser, false);
				}
			}
		});
		// Sends the flipped canupload value with target "__all" and reports the click. Any
		// exception is printed, and the button is redrawn below either way.
		uploadFileButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// A missing key counts as false, so the first click grants upload. A
					// non-Boolean value is read through DialogUtils.toBoolean.
					boolean oldCanUpload = roomUser.properties.containsKey("canupload")? DialogUtils.toBoolean(roomUser.properties.get("canupload")):false;
					if (oldCanUpload) {
						TKRoomManager.getInstance().changeUserProperty(roomUser.peerId, "__all", "canupload",
								false);
						ControlReporter.getInstance().reportUserListIconClick("click_uploadfile_authorizatio", "禁止文件上传");
					} else {
						TKRoomManager.getInstance().changeUserProperty(roomUser.peerId, "__all", "canupload",
								true);
						ControlReporter.getInstance().reportUserListIconClick("click_uploadfile_authorizatio", "允许文件上传");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				updateUploadButton(roomUser, false);
			}
		});
		// Records a user action, then sends the flipped canshare value with target "__all". Unlike
		// upload, no icon-click report is sent.
		shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				UserActionTracker.reportUserAction("android_tool_009");
				try {
					// Same rules as upload. A missing key grants on the first click, and a
					// non-Boolean value is read through DialogUtils.toBoolean.
					boolean oldCanShare = roomUser.properties.containsKey("canshare")? DialogUtils.toBoolean(roomUser.properties.get("canshare")):false;
					if (oldCanShare) {
						TKRoomManager.getInstance().changeUserProperty(roomUser.peerId, "__all", "canshare", false);
					} else {
						TKRoomManager.getInstance().changeUserProperty(roomUser.peerId, "__all", "canshare", true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				updateShareButton(roomUser, false);
			}
		});
		// Toggles inblacklist. A missing key is first written locally as false, so the first click
		// adds the user. The change goes out as a single map holding inblacklist and nickname,
		// sent with target "__allSuperUsers" rather than "__all".
		blacklistButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					boolean oldBlackList;
					if (roomUser.properties.containsKey("inblacklist")) {
						oldBlackList = DialogUtils.toBoolean(roomUser.properties.get("inblacklist"));
					}else {
						roomUser.properties.put("inblacklist", false);
						oldBlackList = false;
					}
					
					if (oldBlackList) {
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						hashMap.put("inblacklist", false);
						hashMap.put("nickname",roomUser.nickName);
						TKRoomManager.getInstance().changeUserProperty(roomUser.peerId, "__allSuperUsers", hashMap);
						ControlReporter.getInstance().reportUserListIconClick("click_sendmsg_authorizatio", "移除黑名单");
						// Passes -1 so the blacklist tab count drops by one straight away; adding
						// passes +1 below. Example: with BlacklistManager reporting 3 and a delta
						// of -1, the tab shows 2.
						updateCounts(-1);
						// Stores the selfIsOrNotChat preference on this device: "yes" on removal
						// and "no" on adding. The speak handler writes the same key.
						ChatPrefs.putStringPref(activity, "selfIsOrNotChat", "yes");
					} else {
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						hashMap.put("inblacklist", true);
						hashMap.put("nickname",roomUser.nickName);
						TKRoomManager.getInstance().changeUserProperty(roomUser.peerId, "__allSuperUsers", hashMap);
						ChatPrefs.putStringPref(activity, "selfIsOrNotChat", "no");
						ControlReporter.getInstance().reportUserListIconClick("click_sendmsg_authorizatio", "加入黑名单");
						updateCounts(1);
						//禁止发言时弹出提示
						ToastUtil.showError(activity,activity.getResources().getString(R.string.add_black_list_toast));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				updateBlackListButtons(roomUser, false);
			}
		});
		// Same shape as the blacklist toggle, but on disablechat with target "__all". A missing
		// key is stored locally as false first, so the first click mutes the user. The handler
		// also writes selfIsOrNotChat.
		speakButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					boolean oldBlackList;
					if (roomUser.properties.containsKey("disablechat")) {
						oldBlackList = DialogUtils.toBoolean(roomUser.properties.get("disablechat"));
					}else {
						roomUser.properties.put("disablechat", false);
						oldBlackList = false;
					}
					if (oldBlackList) {
						TKRoomManager.getInstance().changeUserProperty(roomUser.peerId, "__all", "disablechat",
								false);
						ControlReporter.getInstance().reportUserListIconClick("click_sendmsg_authorizatio", "允许发言");
						ChatPrefs.putStringPref(activity, "selfIsOrNotChat", "yes");
					} else {
						TKRoomManager.getInstance().changeUserProperty(roomUser.peerId, "__all", "disablechat",
								true);
						ChatPrefs.putStringPref(activity, "selfIsOrNotChat", "no");
						ControlReporter.getInstance().reportUserListIconClick("click_sendmsg_authorizatio", "禁止发言");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				updateSpeakButton(roomUser, false);
			}
		});
		// Asks for confirmation first. Only onOk evicts the user (passing 1 as the second
		// argument), reports the click and closes the dialog.
		outRoomButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogUtils.showExitStyleDialog(activity, R.string.remind, activity.getString(R.string.sure_get_out_the_people), new DialogUtils.DialogCallback() {
					@Override
					public void onOk(Dialog dialog) {
						TKRoomManager.getInstance().evictUser(roomUser.peerId, 1);
						ControlReporter.getInstance().reportUserListIconClick("click_remove_room", "移出房间");

						dialog.dismiss();
					}
				});
			}
		});
		
		// Room type 0 uses the speak button and every other type uses the blacklist button,
		// matching which of the two updateSpeakControls shows. All buttons here are drawn with
		// init true, so they reflect the user's current stored state.
		if (RoomConfig.getInstance().getRoomType() == 0) {
			updateSpeakButton(roomUser, true);
		} else {
			updateBlackListButtons(roomUser, true);

		}
		updateCloseVideoButton(roomUser, true);
		updateUploadButton(roomUser, true);
		updateStepDownButton(roomUser, true);
		updateShareButton(roomUser, true);
	}


	/**
	 * Derives both arrows from the texts of the page number and total views. It returns early when
	 * any view is missing or either text is empty. Previous is off at page 1 or below; next is off
	 * when there is one page or the current page equals the total. Example: page 2 of 3 enables
	 * both arrows, while page 3 of 3 disables only next.
	 */
	private void updatePageButtons() {
		if (pageNumberText == null || prevPageButton == null || nextPageButton == null || totalPagesText == null) {
			return;
		}
		String textCurrent = pageNumberText.getText().toString();

		if(TextUtils.isEmpty(textCurrent)){return;}
		int currentPage = Integer.parseInt(textCurrent);
		String textTotal = totalPagesText.getText().toString();
		if(TextUtils.isEmpty(textTotal)){return;}
		int totalPageCount = Integer.parseInt(textTotal);
		//第一页
		if(currentPage <= 1){
			// With setClickable(false), a touch on the arrow no longer reaches its click listener;
			// the image swap only changes how it looks.
			prevPageButton.setClickable(false);
			prevPageButton.setImageResource(R.drawable.tk_munber_common_icon_left_dis);
		}else{
			prevPageButton.setClickable(true);
			prevPageButton.setImageResource(R.drawable.tk_munber_common_icon_left);
		}

		//最后一页
		if(totalPageCount == 1){
			nextPageButton.setClickable(false);
			nextPageButton.setImageResource(R.drawable.tk_munber_common_icon_right_dis);
		}else{

			if(currentPage ==  totalPageCount){
				nextPageButton.setClickable(false);
				nextPageButton.setImageResource(R.drawable.tk_munber_common_icon_right_dis);
			}else{
				nextPageButton.setClickable(true);
				nextPageButton.setImageResource(R.drawable.tk_munber_common_icon_right);
			}
		}
	}


	/**
	 * Chooses which chat control the detail panel offers. With the chat mute flag on, room type 0
	 * shows only the speak button and hides search and both tabs. Other room types show the
	 * blacklist button and its divider, plus search unless a flag hides it. With the flag off, the
	 * speak icon is drawn disabled and the tabs are hidden. In OneToOneActivity that icon goes on
	 * the speak button; elsewhere it goes on the blacklist button.
	 */
	private void updateSpeakControls(){
		if (FeatureFlags.isChatMuteEnabled()) {
			blackListTab.setVisibility(View.VISIBLE);
			viewTab.setVisibility(View.VISIBLE);
			if (RoomConfig.getInstance().getRoomType() == 0) {
				searchLayout.setVisibility(View.GONE);
				//禁止发言
				speakButton.setVisibility(View.VISIBLE);
				blacklistButton.setVisibility(View.GONE);
				blacklistDivider.setVisibility(View.GONE);
				blackListTab.setVisibility(View.GONE);
				viewTab.setVisibility(View.GONE);
			} else {
				if (!FeatureFlags.isMemberSearchHidden()) {
					searchLayout.setVisibility(View.VISIBLE);
				}
				speakButton.setVisibility(View.GONE);
				blacklistButton.setVisibility(View.VISIBLE);
				//加入黑名单
				blacklistDivider.setVisibility(View.VISIBLE);
			}
		} else {
			//屏蔽禁止发言
			Drawable btnDrawable2 = activity.getResources().getDrawable(R.drawable.tk_button_speak_disable);
			// setCompoundDrawables draws with the drawable's existing bounds, so each drawable is
			// first sized to its minimum width and height. Every button update in this class
			// repeats this step.
			btnDrawable2.setBounds(0, 0, btnDrawable2.getMinimumWidth(), btnDrawable2.getMinimumHeight());
			if (activity != null && activity instanceof OneToOneActivity) {
				speakButton.setCompoundDrawables(btnDrawable2, null, null, null);
				speakButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
				speakButton.setTextColor(activity.getResources().getColor(R.color.color_4DFFFFFF));
				speakButton.setText(activity.getResources().getString(R.string.forbidden_words));
				speakButton.setEnabled(false);
				blacklistButton.setVisibility(View.GONE);
			} else {
				speakButton.setVisibility(View.GONE);
				blacklistButton.setCompoundDrawables(btnDrawable2, null, null, null);
				blacklistButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
				blacklistButton.setTextColor(activity.getResources().getColor(R.color.color_4DFFFFFF));
				blacklistButton.setText(activity.getResources().getString(R.string.popup_student_name_title_forbidden_speak));
				blacklistButton.setEnabled(false);
			}
			blacklistDivider.setVisibility(View.GONE);
			blackListTab.setVisibility(View.GONE);
			viewTab.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Called when the popup is dismissed, through the window's dismiss listener, including when
	 * the close button dismisses it.
	 */
	public interface DismissCallback{
		void onDismiss();
		}

	/**
	 * Opens the detail panel for the tapped row. It shows the mask and panel, sets the panel to
	 * half the screen height on large screens and 70 percent otherwise, then binds the user.
	 * Example: with screenHeight 1920, the panel is 960 or 1344 pixels high. The int cast drops
	 * any fraction.
	 */
	@Override
	public void onMoreClick(View view, RoomUser user) {
		memberListMask.setVisibility(View.VISIBLE);
		memberListContainer.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) memberListContainer.getLayoutParams();
		if(DialogUtils.isLargeScreen(view.getContext())){
			mLayoutParams.height = (int)(screenHeight * (double) 0.5);
		}else{
			mLayoutParams.height = (int)(screenHeight * (double) 0.7);
		}
		memberListContainer.setLayoutParams(mLayoutParams);
		bindUser(user);
	}

	/**
	 * Draws the blacklist and kick-out buttons from inblacklist. Role 1 gets both disabled
	 * whatever the state. For other roles, init true shows the action the stored state allows and
	 * init false shows the inverse, and total authority greys and disables each button. Example:
	 * inblacklist true with init true gives the speak label; the same value with init false gives
	 * the forbidden-speak label.
	 */
	public void updateBlackListButtons(RoomUser roomUser, boolean init) {
		if (blacklistButton == null ||
				blacklistButton == null ||
				outRoomButton == null) {
			return;
		}
		Drawable btnDrawable;
		if (roomUser.properties.containsKey("inblacklist")) {
			boolean oldBlackList = DialogUtils.toBoolean(roomUser.properties.get("inblacklist"));
			if (roomUser.role == 1) {
				btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_speak_black_disable);
				btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
				blacklistButton.setCompoundDrawables(btnDrawable, null, null, null);
				blacklistButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
				blacklistButton.setEnabled(false);
				blacklistButton.setText(activity.getResources().getString(R.string.speak));
				blacklistButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
				
				btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_remove_black_disable);
				btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
				outRoomButton.setCompoundDrawables(btnDrawable, null, null, null);
				outRoomButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
				outRoomButton.setEnabled(false);
				outRoomButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
				
			} else {
				if (oldBlackList) {
					if (init) {
						if (hasTotalAuthority(roomUser)) {
							btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_not_speak_black_disable);
							blacklistButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
							blacklistButton.setEnabled(false);
						}else {
							btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_not_speak_black);	
							blacklistButton.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
							blacklistButton.setEnabled(true);
						}
						btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
						blacklistButton.setCompoundDrawables(btnDrawable, null, null, null);
						blacklistButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
						blacklistButton.setText(activity.getResources().getString(R.string.speak));
					} else {
						if (hasTotalAuthority(roomUser)) {
							btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_speak_disable);
							blacklistButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
							blacklistButton.setEnabled(false);
						}else {
							btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_can_speak_black);	
							blacklistButton.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
							blacklistButton.setEnabled(true);
						}
						btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
						blacklistButton.setCompoundDrawables(btnDrawable, null, null, null);
						blacklistButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
						blacklistButton.setText(activity.getResources().getString(R.string.popup_student_name_title_forbidden_speak));
					}
				}else {
					if (init) {
						if (hasTotalAuthority(roomUser)) {
							btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_speak_black_disable);
							blacklistButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
							blacklistButton.setEnabled(false);
						}else {
							btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_can_speak_black);	
							blacklistButton.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
							blacklistButton.setEnabled(true);
						}
						btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
						blacklistButton.setCompoundDrawables(btnDrawable, null, null, null);
						blacklistButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
						blacklistButton.setText(activity.getResources().getString(R.string.popup_student_name_title_forbidden_speak));
					} else {
						if (hasTotalAuthority(roomUser)) {
							btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_not_speak_black_disable);
							blacklistButton.setTextColor(activity.getResources().getColor(R.color.color_4DFFFFFF));
							blacklistButton.setEnabled(false);
						}else {
							btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_not_speak_black);	
							blacklistButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
							blacklistButton.setEnabled(true);
						}
						btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
						blacklistButton.setCompoundDrawables(btnDrawable, null, null, null);
						blacklistButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
						blacklistButton.setText(activity.getResources().getString(R.string.speak));
					}
				}
				
				if (hasTotalAuthority(roomUser)) {
					btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_remove_black_disable);
					outRoomButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
					outRoomButton.setEnabled(false);
				}else {
					btnDrawable = activity.getResources().getDrawable(R.drawable.tk_delete_black);	
					outRoomButton.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
					outRoomButton.setEnabled(true);
				}
				btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
				outRoomButton.setCompoundDrawables(btnDrawable, null, null, null);
				outRoomButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
			}
		} else {
			// Without the key the user counts as not blacklisted. The forbidden-speak label
			// appears whatever init is, and both init branches draw the kick-out button the same
			// way.
			if (hasTotalAuthority(roomUser)) {
				btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_speak_black_disable);
				blacklistButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
				blacklistButton.setEnabled(false);
			}else {
				btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_can_speak_black);	
				blacklistButton.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
				blacklistButton.setEnabled(true);
			}
			btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
			blacklistButton.setCompoundDrawables(btnDrawable, null, null, null);
			blacklistButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
			blacklistButton.setText(activity.getResources().getString(R.string.popup_student_name_title_forbidden_speak));
			
			
			
			if (init) {
				if (hasTotalAuthority(roomUser)) {
					btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_remove_black_disable);
					outRoomButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
					outRoomButton.setEnabled(false);
				}else {
					btnDrawable = activity.getResources().getDrawable(R.drawable.tk_delete_black);	
					outRoomButton.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
					outRoomButton.setEnabled(true);
				}
				btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
				outRoomButton.setCompoundDrawables(btnDrawable, null, null, null);
				outRoomButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
			} else {
				if (hasTotalAuthority(roomUser)) {
					btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_remove_black_disable);
					outRoomButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
					outRoomButton.setEnabled(false);
				}else {
					btnDrawable = activity.getResources().getDrawable(R.drawable.tk_delete_black);	
					outRoomButton.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
					outRoomButton.setEnabled(true);
				}
				btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
				outRoomButton.setCompoundDrawables(btnDrawable, null, null, null);
				outRoomButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
			}
		}
		// Checked last, so the kick-out flag decides visibility after any enabled state set above.
		if (FeatureFlags.isMemberKickOutDisabled()) { // 禁用成员踢出
			outRoomButton.setVisibility(View.GONE);
		} else {
			outRoomButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Draws the desktop share button. The button and divider are visible only when devicetype is
	 * one of four desktop values, the class has begun and the share flag is on; icon and label are
	 * still set while hidden. With canshare present, init true shows the action for the stored
	 * value and init false the inverse. Without the key, RoomControler.isDesktopSharing() decides
	 * the same choice.
	 */
	public void updateShareButton(RoomUser roomUser, boolean init) {
		if (shareButton == null) {
			return;
		}
		String deviceDescription = "";
		if (roomUser.properties.containsKey("devicetype")) {
			String device = String.valueOf(roomUser.properties.get("devicetype"));
			deviceDescription = device;
		}

		// A missing devicetype leaves the description empty. An empty description matches none of
		// the four values, so the button is hidden.
		if (!(deviceDescription.equals("WindowClient") || deviceDescription.equals("WindowPC") || deviceDescription.equals("MacClient") || deviceDescription.equals("MacPC")) || !RoomState.isClassBegin || !FeatureFlags.isDesktopShareButtonShown()) {
			this.shareButton.setVisibility(View.GONE);
			shareDivider.setVisibility(View.GONE);
		} else {
			this.shareButton.setVisibility(View.VISIBLE);
			shareDivider.setVisibility(View.VISIBLE);
		}
		Drawable btnDrawable;
		if (roomUser.properties.containsKey("canshare")) {
			if (DialogUtils.toBoolean(roomUser.properties.get("canshare"))) {
				if (init) {
					// When versionTip(roomUser, "3") is false, the disabled icon and grey text are
					// used whatever the authority. This matches bindUser, which disables the
					// button in that case.
					if (!VersionJudgeUtil.versionTip(roomUser, "3")) {
						shareButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
						btnDrawable = activity.getResources().getDrawable(R.drawable.allow_desktop_sharing_click_black_disable);		
					}else {
						if (hasTotalAuthority(roomUser)) {
							btnDrawable = activity.getResources().getDrawable(R.drawable.allow_desktop_sharing_click_black_disable);
							shareButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
						}else {
							btnDrawable = activity.getResources().getDrawable(R.drawable.allow_desktop_sharing_click_black);	
							shareButton.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
						}	
					}
					btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
					shareButton.setCompoundDrawables(btnDrawable, null, null, null);
					shareButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
					shareButton.setText(activity.getResources().getString(R.string.prohibit_esktop_sharing));
				}else {
					if (!VersionJudgeUtil.versionTip(roomUser, "3")) {
						shareButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
						btnDrawable = activity.getResources().getDrawable(R.drawable.disable_desktop_sharing_click_black_disable);
					}else {
						if (hasTotalAuthority(roomUser)) {
							btnDrawable = activity.getResources().getDrawable(R.drawable.disable_desktop_sharing_click_black_disable);
							shareButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
						}else {
							btnDrawable = activity.getResources().getDrawable(R.drawable.disable_desktop_sharing_click_black);	
							shareButton.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
						}
					}
					btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
					shareButton.setCompoundDrawables(btnDrawable, null, null, null);
					shareButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
					shareButton.setText(activity.getResources().getString(R.string.can_esktop_sharing));
				}
			} else {
				if (init) {
					if (!VersionJudgeUtil.versionTip(roomUser, "3")) {
						shareButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
						btnDrawable = activity.getResources().getDrawable(R.drawable.disable_desktop_sharing_click_black_disable);		
					}else {
						if (hasTotalAuthority(roomUser)) {
							btnDrawable = activity.getResources().getDrawable(R.drawable.disable_desktop_sharing_click_black_disable);
							shareButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
						}else {
							btnDrawable = activity.getResources().getDrawable(R.drawable.disable_desktop_sharing_click_black);	
							shareButton.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
						}
						
					}
					
					btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
					shareButton.setCompoundDrawables(btnDrawable, null, null, null);
					shareButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
					shareButton.setText(activity.getResources().getString(R.string.can_esktop_sharing));
				} else {
					if (!VersionJudgeUtil.versionTip(roomUser, "3")) {
						shareButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
						btnDrawable = activity.getResources().getDrawable(R.drawable.allow_desktop_sharing_click_black_disable);		
					}else {
						if (hasTotalAuthority(roomUser)) {
							btnDrawable = activity.getResources().getDrawable(R.drawable.allow_desktop_sharing_click_black_disable);
							shareButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
						}else {
							btnDrawable = activity.getResources().getDrawable(R.drawable.allow_desktop_sharing_click_black);	
							shareButton.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
						}
					}
					btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
					shareButton.setCompoundDrawables(btnDrawable, null, null, null);
					shareButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
					shareButton.setText(activity.getResources().getString(R.string.prohibit_esktop_sharing));
				}
			}
		} else {
			if (init) {
				if (RoomControler.isDesktopSharing()) {
					if (!VersionJudgeUtil.versionTip(roomUser, "3")) {
						shareButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
						btnDrawable = activity.getResources().getDrawable(R.drawable.disable_desktop_sharing_click_black_disable);		
					}else {
						if (hasTotalAuthority(roomUser)) {
							btnDrawable = activity.getResources().getDrawable(R.drawable.disable_desktop_sharing_click_black_disable);
							shareButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
						}else {
							btnDrawable = activity.getResources().getDrawable(R.drawable.disable_desktop_sharing_click_black);	
							shareButton.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
						}
					}
					btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
					shareButton.setCompoundDrawables(btnDrawable, null, null, null);
					shareButton.setCompoundDrawablePadding(10);
					shareButton.setText(activity.getResources().getString(R.string.can_esktop_sharing));
				}else {
					if (!VersionJudgeUtil.versionTip(roomUser, "3")) {
						shareButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
						btnDrawable = activity.getResources().getDrawable(R.drawable.allow_desktop_sharing_click_black_disable);		
					}else {
						if (hasTotalAuthority(roomUser)) {
							btnDrawable = activity.getResources().getDrawable(R.drawable.allow_desktop_sharing_click_black_disable);
							shareButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
						}else {
							btnDrawable = activity.getResources().getDrawable(R.drawable.allow_desktop_sharing_click_black);	
							shareButton.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
						}
					}
					btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
					shareButton.setCompoundDrawables(btnDrawable, null, null, null);
					shareButton.setCompoundDrawablePadding(10);
					shareButton.setText(activity.getResources().getString(R.string.prohibit_esktop_sharing));
				}
			} else {
				if (RoomControler.isDesktopSharing()) {
					if (!VersionJudgeUtil.versionTip(roomUser, "3")) {
						shareButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
						btnDrawable = activity.getResources().getDrawable(R.drawable.allow_desktop_sharing_click_black_disable);		
					}else {
						if (hasTotalAuthority(roomUser)) {
							btnDrawable = activity.getResources().getDrawable(R.drawable.allow_desktop_sharing_click_black_disable);
							shareButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
						}else {
							btnDrawable = activity.getResources().getDrawable(R.drawable.allow_desktop_sharing_click_black);	
							shareButton.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
						}
					}
					btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
					shareButton.setCompoundDrawables(btnDrawable, null, null, null);
					shareButton.setCompoundDrawablePadding(10);
					shareButton.setText(activity.getResources().getString(R.string.prohibit_esktop_sharing));
				}else {
					if (!VersionJudgeUtil.versionTip(roomUser, "3")) {
						shareButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
						btnDrawable = activity.getResources().getDrawable(R.drawable.disable_desktop_sharing_click_black_disable);		
					}else {
						if (hasTotalAuthority(roomUser)) {
							btnDrawable = activity.getResources().getDrawable(R.drawable.disable_desktop_sharing_click_black_disable);
							shareButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
						}else {
							btnDrawable = activity.getResources().getDrawable(R.drawable.disable_desktop_sharing_click_black);	
							shareButton.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
						}
					}
					btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
					shareButton.setCompoundDrawables(btnDrawable, null, null, null);
					shareButton.setCompoundDrawablePadding(10);
					shareButton.setText(activity.getResources().getString(R.string.can_esktop_sharing));
				}
			}
		}
		// Role 1 overrides everything above with the disabled icon, grey text and the can-share
		// label. Only the look changes, because setEnabled is not called here.
		if (roomUser.role == 1) {
			shareButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
			btnDrawable = activity.getResources().getDrawable(R.drawable.allow_desktop_sharing_click_black_disable);		
			btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
			shareButton.setCompoundDrawables(btnDrawable, null, null, null);
			shareButton.setCompoundDrawablePadding(10);
			shareButton.setText(activity.getResources().getString(R.string.can_esktop_sharing));
		}
	}
	
	/**
	 * Also hides the mask and detail panel, so the next showPopup opens on the plain list. It does
	 * nothing before the first showPopup. Dismissing fires the window's dismiss listener, and
	 * through it the callback.
	 */
	public void dismissPopup() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			memberListMask.setVisibility(View.GONE);
			memberListContainer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Scrolls the member list to the given row; does nothing before the first showPopup.
	 */
	public void refreshPage(int position) {
		if (studentListView != null) {
			studentListView.setSelection(position);
		}
	}

	/**
	 * Returns false before the first showPopup, when no window exists yet.
	 */
	public boolean isPopupShowing() {
		if (popupWindow != null) {
			return popupWindow.isShowing();
		}
		return false;
	}
	
	/**
	 * Closes the detail panel when the room is empty. The adapter is switched to
	 * RoomState.userList, which replaces any search result on screen.
	 */
	public void refreshList() {
		if (memberListContainer != null) {
			if (RoomState.userList.size() == 0) {
				if (memberListContainer.getVisibility() == View.VISIBLE) {
					memberListContainer.setVisibility(View.GONE);
				}
			}
		}
		memberAdapter.setUsers(RoomState.userList);
		memberAdapter.notifyDataSetChanged();
	}

	/**
	 * Dispatches by view id over the close button, the paging arrows, search, cancel and the two
	 * tabs. Each paging branch requests a 15-row window of users with roles 1 and 2 from
	 * TKRoomManager. It stores the bounds in PageState and updates the page text right away.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_popup_close) {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
		} else if (v.getId() == R.id.im_to_left) {
			String str = pageNumberText.getText().toString();
			if(TextUtils.isEmpty(str)){
				return;
			}
			int page = Integer.parseInt(str);
			if (page <= 1) {
				return;
			}
			// The page size is 15 (3 by 5). For current page p, startIndex is 15*(p-2) and
			// endIndex is 15*(p-1)-1, which are the zero-based rows of page p-1. Example: p = 3
			// gives rows 15 to 29, and the text becomes 2.
			int[] roles = new int[]{1, 2};
			int pageSize = 3*5;

			PageState.startIndex =pageSize*(page-1) + (-1*pageSize);
			PageState.endIndex =pageSize*page -1 +  (-1*pageSize);

			HashMap<String, Object> sortJson = new HashMap<>();
			sortJson.put("ts", "asc");
			sortJson.put("role", "asc");
			TKRoomManager.getInstance().getRoomUsers(roles,PageState.startIndex ,PageState.endIndex, null, sortJson);
			pageNumberText.setText(page - 1 + "");
			updatePageButtons();
		} else if (v.getId() == R.id.im_to_right) {
			String str = pageNumberText.getText().toString();
			if(TextUtils.isEmpty(str)){
				return;
			}

			// Going forward from page p asks for rows 15*p to 15*(p+1)-1, the rows of page p+1.
			// Example: p = 2 gives rows 30 to 44. There is no bound check here; the last-page
			// limit comes only from the clickable state that updatePageButtons gives this arrow.
			int page = Integer.parseInt(str);

			int[] roles = new int[]{1, 2};
			int pageSize = 3*5;

			PageState.startIndex =pageSize*page;
			PageState.endIndex =pageSize*(page+1) -1;

			HashMap<String, Object> sortJson = new HashMap<>();
			sortJson.put("ts", "asc");
			sortJson.put("role", "asc");
			TKRoomManager.getInstance().getRoomUsers(roles,PageState.startIndex ,PageState.endIndex, null, sortJson);
			pageNumberText.setText(page + 1 + "");
			updatePageButtons();
		} else if (v.getId() == R.id.member_list_search_tv){
			// Uses the trimmed keyword; an empty one lists every user in allUsers. The adapter
			// gets the key and the filtered list before it is notified. When nothing matches, the
			// empty layout replaces the list.
			String nickName = searchEdit.getText().toString().trim();
			memberAdapter.setSearchKey(nickName);
			memberAdapter.users = filterUsers(nickName);
			if (memberAdapter != null){
				memberAdapter.notifyDataSetChanged();
			}
			if (memberAdapter.users != null && memberAdapter.users.size() == 0){
				listLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
			}else {
			    listLayout.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
			}
			// The keyboard is hidden only when SoftKeyboardWatcher.hasBottomInset(activity) is
			// true.
			if (SoftKeyboardWatcher.hasBottomInset(activity)){
				DensityUtils.hideKeyboard(activity, searchEdit);
			}
		}else if (v.getId() == R.id.member_list_cancel_tv){
            // Cancel gives back allUsers (the constructor's list) and clears the field, then shows
            // the list again.
            memberAdapter.users = allUsers;
            searchEdit.setText("");
			if (memberAdapter != null){
				memberAdapter.notifyDataSetChanged();
			}
			listLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}else if (v.getId() == R.id.tv_popup_title){
			// Member tab: highlights the title, hides the blacklist and shows the list. Search
			// comes back unless the flag hides it.
			titleText.setTextColor(activity.getResources().getColor(R.color.white));
			blackListTab.setTextColor(activity.getResources().getColor(R.color.color_80ffffff));
			blackListRecycler.setVisibility(View.GONE);
			listLayout.setVisibility(View.VISIBLE);
			if (!FeatureFlags.isMemberSearchHidden()) {
				searchLayout.setVisibility(View.VISIBLE);
			}
		}else if (v.getId() == R.id.tv_black_list){
			// Blacklist tab: hides the list, the empty view and search, and rebuilds the blacklist
			// adapter on every tap.
			titleText.setTextColor(activity.getResources().getColor(R.color.color_80ffffff));
			blackListTab.setTextColor(activity.getResources().getColor(R.color.white));
			blackListRecycler.setVisibility(View.VISIBLE);
			listLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			searchLayout.setVisibility(View.GONE);
			setupBlackList();
		}
	}

	/**
	 * Can be replaced at any time; the dismiss listener reads the field only when the window
	 * closes.
	 */
	public void setCallback(DismissCallback callback) {
		this.callback = callback;
	}

	/**
	 * Sets only the icon, text and color of the stage button, leaving its enabled state untouched.
	 * true draws the step-down label and false the step-up label. The camera handler calls this
	 * after turning the camera on.
	 */
	public void updateStepButton(boolean isStepDown) {
		Drawable btnDrawable;
		if(isStepDown){
			btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_shangjiangtai_black);
			stepDownButton.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
			btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
			stepDownButton.setCompoundDrawables(btnDrawable, null, null, null);
			stepDownButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
			stepDownButton.setText(activity.getResources().getString(R.string.step_down));
		}else{
			btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_xiajiangtai_black);
			stepDownButton.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
			btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
			stepDownButton.setCompoundDrawables(btnDrawable, null, null, null);
			stepDownButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
			stepDownButton.setText(activity.getResources().getString(R.string.step_up));
		}
	}

	/**
	 * Refreshes the member count in the title, the blacklist tab count and the page total. The tab
	 * count is BlacklistManager's count plus blackListDelta: the blacklist handler passes +1 or
	 * -1, and showPopup passes 0. It also reapplies updateSpeakControls, which may hide the tabs
	 * this method has just made visible.
	 */
	public void updateCounts(int blackListDelta) {
		if(titleText != null){
			titleText.setText(activity.getString(R.string.userlist)+ "（" + RoomState.userList.size() + "）");
		}

		if (blackListTab != null && viewTab != null) {
			blackListTab.setVisibility(View.VISIBLE);
			viewTab.setVisibility(View.VISIBLE);
			updateSpeakControls();
			int blackListSize = BlacklistManager.countBlacklistedUsers() + blackListDelta;
			blackListTab.setText(activity.getString(R.string.black_list)+ "（"+blackListSize+"）");
		}

		// The total page count is the user count divided by 15, rounded up. Example: 30 users give
		// 2 pages and 31 give 3. An empty list leaves the previous total on screen.
		if (totalPagesText != null && RoomState.userList.size() != 0) {
			int totalpages;
			if(RoomState.userList.size() % 15 == 0){
				 totalpages = RoomState.userList.size() /15;
				}else{
				 totalpages = RoomState.userList.size() /15 + 1;
			}
			totalPagesText.setText(totalpages+"");
		}

		if(nextPageButton != null){
			updatePageButtons();
		}
	}

	/**
	 * The first call inflates and scales the layout, caches the views, and draws counts and chat
	 * controls. It then builds a window of the given width and the full screen height, and shows
	 * it at top right. Later calls take the short path below.
	 */
	public void showPopup(View targetView, View needContainerView, int width, int height) {
		if (popupWindow != null) {
			popupWindow.setFocusable(true);
			memberAdapter.notifyDataSetChanged();
			// On reuse, the window opens at bottom right (not the top right of the first show) and
			// updateCounts is not run again.
			popupWindow.showAtLocation(targetView, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
			return;
		}
		screenHeight = ScreenScale.getScreenHeight();
		popupContentView = LayoutInflater.from(activity).inflate(R.layout.tk_layout_member_list_popupwindow, null);
		ScreenScale.scaleView(popupContentView, "MemberListAdapter");
		titleText = popupContentView.findViewById(R.id.tv_popup_title);
		blackListTab = popupContentView.findViewById(R.id.tv_black_list);
		viewTab = popupContentView.findViewById(R.id.tv_view);
		blackListRecycler = popupContentView.findViewById(R.id.member_black_list_rv);
		studentListView = popupContentView.findViewById(R.id.lv_student_name_data);
		pageNumberText = popupContentView.findViewById(R.id.et_number);
		prevPageButton = popupContentView.findViewById(R.id.im_to_left);
		nextPageButton = popupContentView.findViewById(R.id.im_to_right);
		totalPagesText = popupContentView.findViewById(R.id.tv_number_total);
		memberListContainer = popupContentView.findViewById(R.id.member_list_view);
		parentView = popupContentView.findViewById(R.id.parent_view);
		memberListMask = popupContentView.findViewById(R.id.member_list_view_view);

		
		searchButton = popupContentView.findViewById(R.id.member_list_search_tv);
		cancelSearchButton = popupContentView.findViewById(R.id.member_list_cancel_tv);
		searchEdit = popupContentView.findViewById(R.id.member_list_search_et);
		searchLayout = popupContentView.findViewById(R.id.member_list_search_cl);
		emptyLayout = popupContentView.findViewById(R.id.member_list_none);
		

		nameText = popupContentView.findViewById(R.id.member_tv_student_name);
		equipmentText = popupContentView.findViewById(R.id.member_tv_student_equipment);
		stepDownButton = popupContentView.findViewById(R.id.tv_student_step_down);
		closeVideoButton = popupContentView.findViewById(R.id.tv_student_close_video);
		uploadFileButton = popupContentView.findViewById(R.id.tv_student_up_file);
		shareButton = popupContentView.findViewById(R.id.tv_student_share);
		shareDivider = popupContentView.findViewById(R.id.v_student_share);

		
		speakButton = popupContentView.findViewById(R.id.tv_student_speak);
		blacklistDivider = popupContentView.findViewById(R.id.v_student_blaclist);
		blacklistButton = popupContentView.findViewById(R.id.tv_student_blaclist);
		outRoomButton = popupContentView.findViewById(R.id.tv_student_out_room);
		listLayout = popupContentView.findViewById(R.id.member_list_lv);

		

		// 关闭弹窗
		popupContentView.findViewById(R.id.iv_popup_close).setOnClickListener(this);
		// 前翻
		popupContentView.findViewById(R.id.im_to_left).setOnClickListener(this);
		// 后翻
		popupContentView.findViewById(R.id.im_to_right).setOnClickListener(this);

		// Sets search visibility here first. updateCounts and updateSpeakControls below may change
		// it again, depending on room type and flags.
		searchLayout.setVisibility(FeatureFlags.isMemberSearchHidden() ? View.GONE : View.VISIBLE);
		updateCounts(0);
		updateSpeakControls();
		// These soft input settings let the keyboard open for the search field and resize the
		// window so the keyboard does not cover it.
		popupWindow = new PopupWindow(width, screenHeight);
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setContentView(popupContentView);

		studentListView.setAdapter(memberAdapter);

		// A background drawable is set so that, together with setOutsideTouchable, a touch outside
		// the window dismisses it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true); // 点击外部关闭

		// Tapping the mask closes only the detail panel and leaves the member list open.
		memberListMask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				memberListMask.setVisibility(View.GONE);
				memberListContainer.setVisibility(View.GONE);
			}

		});

		// set on dismiss listener.
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Forwards every dismissal, including those from the close button and from outside
				// touches.
				if (callback != null){
					callback.onDismiss();
				}
			}
		});

		// create touch interceptor to track touch event.
		popupWindow.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so the touch still reaches the popup's views; this listener only
				// records where the touch landed.
				touchInsidePopup = DialogUtils.isTouchInsideView(event, needContainerView);
				return false;
			}
		});
		// Overwrites the title that updateCounts has just set, this time counting allUsers instead
		// of RoomState.userList.
		titleText.setText(activity.getString(R.string.userlist)+ "（" + allUsers.size() + "）");

		popupWindow.setAnimationStyle(R.style.three_popup_animation);
		// Focus is turned on right before showing, so the window can take focus and the search
		// field can receive the keyboard.
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(targetView, Gravity.RIGHT | Gravity.TOP, 0, 0);

		// Search, cancel and both tab listeners are attached after the window is shown. The close
		// and paging listeners were attached earlier.
		searchButton.setOnClickListener(this);
		cancelSearchButton.setOnClickListener(this);
		titleText.setOnClickListener(this);
		blackListTab.setOnClickListener(this);
	}

	/**
	 * Draws the speak and kick-out buttons from disablechat. It returns without drawing when
	 * either view is missing or the chat mute flag is off. Role 1 gets both disabled. For other
	 * roles, init true shows the action the stored value allows and init false the inverse, and
	 * total authority greys and disables each button. Example: disablechat true gives can_speak
	 * with init true and forbidden_words with init false.
	 */
	public void updateSpeakButton(RoomUser roomUser, boolean init) {
		Drawable btnDrawable;
		if (speakButton == null || outRoomButton == null || !FeatureFlags.isChatMuteEnabled()) {
			return;
		}
		if (roomUser.properties.containsKey("disablechat")) {
			boolean oldSpeak = DialogUtils.toBoolean(roomUser.properties.get("disablechat"));
			if (roomUser.role == 1) {
				btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_speak_black_disable);
				btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
				speakButton.setCompoundDrawables(btnDrawable, null, null, null);
				speakButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
				speakButton.setEnabled(false);
				speakButton.setText(activity.getResources().getString(R.string.can_speak));
				speakButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
				
				btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_remove_black_disable);
				btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
				outRoomButton.setCompoundDrawables(btnDrawable, null, null, null);
				outRoomButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
				outRoomButton.setEnabled(false);
				outRoomButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
			} else {
				if (oldSpeak) {
					if (init) {
						if (hasTotalAuthority(roomUser)) {
							btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_not_speak_black_disable);
							speakButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
							speakButton.setEnabled(false);
						}else {
							btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_not_speak_black);	
							speakButton.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
							speakButton.setEnabled(true);
						}
						btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
						speakButton.setCompoundDrawables(btnDrawable, null, null, null);
						speakButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
						speakButton.setText(activity.getResources().getString(R.string.can_speak));
						speakButton.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
					} else {
						if (hasTotalAuthority(roomUser)) {
							btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_speak_black_disable);
							speakButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
							speakButton.setEnabled(false);
						}else {
							btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_can_speak_black);	
							speakButton.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
							speakButton.setEnabled(true);
						}
						btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
						speakButton.setCompoundDrawables(btnDrawable, null, null, null);
						speakButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
						speakButton.setText(activity.getResources().getString(R.string.forbidden_words));
					}
				} else {
					if (init) {
						if (hasTotalAuthority(roomUser)) {
							btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_speak_black_disable);
							speakButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
							speakButton.setEnabled(false);
						}else {
							btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_can_speak_black);	
							speakButton.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
							speakButton.setEnabled(true);
						}
						btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
						speakButton.setCompoundDrawables(btnDrawable, null, null, null);
						speakButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
						speakButton.setText(activity.getResources().getString(R.string.forbidden_words));
					} else {
						if (hasTotalAuthority(roomUser)) {
							btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_not_speak_black_disable);
							speakButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
							speakButton.setEnabled(false);
						}else {
							btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_not_speak_black);	
							speakButton.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
							speakButton.setEnabled(true);
						}
						btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
						speakButton.setCompoundDrawables(btnDrawable, null, null, null);
						speakButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
						speakButton.setText(activity.getResources().getString(R.string.can_speak));
					}
				}
				
				if (init) {
					if (hasTotalAuthority(roomUser)) {
						btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_remove_black_disable);
						outRoomButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
						outRoomButton.setEnabled(false);
					}else {
						btnDrawable = activity.getResources().getDrawable(R.drawable.tk_delete_black);	
						outRoomButton.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
						outRoomButton.setEnabled(true);
					}
					btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
					outRoomButton.setCompoundDrawables(btnDrawable, null, null, null);
					outRoomButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
				} else {
					if (hasTotalAuthority(roomUser)) {
						btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_remove_black_disable);
						outRoomButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
						outRoomButton.setEnabled(false);
					}else {
						btnDrawable = activity.getResources().getDrawable(R.drawable.tk_delete_black);	
						outRoomButton.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
						outRoomButton.setEnabled(true);
					}
					btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
					outRoomButton.setCompoundDrawables(btnDrawable, null, null, null);
					outRoomButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
				}
				
			}
		} else {
			// Without the key the user counts as able to chat, so forbidden_words is shown for
			// both init values.
			if (init) {
				if (hasTotalAuthority(roomUser)) {
					btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_speak_black_disable);
					speakButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
					speakButton.setEnabled(false);
				}else {
					btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_can_speak_black);	
					speakButton.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
					speakButton.setEnabled(true);
				}
				btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
				speakButton.setCompoundDrawables(btnDrawable, null, null, null);
				speakButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
				speakButton.setText(activity.getResources().getString(R.string.forbidden_words));
			} else {
				if (hasTotalAuthority(roomUser)) {
					btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_speak_black_disable);
					speakButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
					speakButton.setEnabled(false);
				}else {
					btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_can_speak_black);	
					speakButton.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
					speakButton.setEnabled(true);
				}
				btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
				speakButton.setCompoundDrawables(btnDrawable, null, null, null);
				speakButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
				speakButton.setText(activity.getResources().getString(R.string.forbidden_words));
			}
			
			if (init) {
				if (hasTotalAuthority(roomUser)) {
					btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_remove_black_disable);
					outRoomButton.setTextColor(activity.getResources().getColor(R.color.color_4DFFFFFF));
					outRoomButton.setEnabled(false);
				}else {
					btnDrawable = activity.getResources().getDrawable(R.drawable.tk_delete_black);	
					outRoomButton.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
					outRoomButton.setEnabled(true);
				}
				btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
				outRoomButton.setCompoundDrawables(btnDrawable, null, null, null);
				outRoomButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
			} else {
				if (hasTotalAuthority(roomUser)) {
					btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_remove_black_disable);
					outRoomButton.setTextColor(activity.getResources().getColor(R.color.color_4DFFFFFF));
					outRoomButton.setEnabled(false);
				}else {
					btnDrawable = activity.getResources().getDrawable(R.drawable.tk_delete_black);	
					outRoomButton.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
					outRoomButton.setEnabled(true);
				}
				btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
				outRoomButton.setCompoundDrawables(btnDrawable, null, null, null);
				outRoomButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
			}
		}
		// 禁用成员踢出时隐藏踢出按钮
		if (FeatureFlags.isMemberKickOutDisabled()) {
			outRoomButton.setVisibility(View.GONE);
		} else {
			outRoomButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Draws the stage button. Because && binds tighter than ||, it is disabled with the step-up
	 * label when the user is role 1 without the assistant flag, or whenever the class has not
	 * begun. Otherwise, a publish state above 0 shows step_down with init true and step_up with
	 * init false, and state 0 does the reverse. Total authority switches to the disabled icon and
	 * disables the button.
	 */
	public void updateStepDownButton(RoomUser roomUser, boolean init){
		if (stepDownButton == null) {
			return;
		}
		Drawable btnDrawable;
		if (roomUser.role == 1 && !FeatureFlags.isAssistantOnStageAllowed() || !RoomState.isClassBegin) {
			btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_xiajiangtai_black_disable);
			btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
			stepDownButton.setCompoundDrawables(btnDrawable, null, null, null);
			stepDownButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
			stepDownButton.setText(activity.getResources().getString(R.string.step_up));
			stepDownButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
			stepDownButton.setEnabled(false);
		} else if (roomUser.getPublishState() > 0) {

			if (init) {
				if (hasTotalAuthority(roomUser)) {
					btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_shangjiangtai_black_disable);
					stepDownButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
					stepDownButton.setEnabled(false);
				}else {
					btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_shangjiangtai_black);	
					stepDownButton.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
					stepDownButton.setEnabled(true);
				}
				btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
				stepDownButton.setCompoundDrawables(btnDrawable, null, null, null);
				stepDownButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
				stepDownButton.setText(activity.getResources().getString(R.string.step_down));
			} else {
				if (hasTotalAuthority(roomUser)) {
					btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_xiajiangtai_black_disable);
					stepDownButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
					stepDownButton.setEnabled(false);
				}else {
					btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_xiajiangtai_black);	
					stepDownButton.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
					stepDownButton.setEnabled(true);
				}
				btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
				stepDownButton.setCompoundDrawables(btnDrawable, null, null, null);
				stepDownButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
				stepDownButton.setText(activity.getResources().getString(R.string.step_up));
			}
		} else {
			if (init) {
				if (hasTotalAuthority(roomUser)) {
					btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_xiajiangtai_black_disable);
					stepDownButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
					stepDownButton.setEnabled(false);
				}else {
					btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_xiajiangtai_black);	
					stepDownButton.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
					stepDownButton.setEnabled(true);
				}
				btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
				stepDownButton.setCompoundDrawables(btnDrawable, null, null, null);
				stepDownButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
				stepDownButton.setText(activity.getResources().getString(R.string.step_up));
			} else {
				if (hasTotalAuthority(roomUser)) {
					btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_shangjiangtai_black_disable);
					stepDownButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
					stepDownButton.setEnabled(false);
				}else {
					btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_shangjiangtai_black);	
					stepDownButton.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
					stepDownButton.setEnabled(true);
				}
				btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
				stepDownButton.setCompoundDrawables(btnDrawable, null, null, null);
				stepDownButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
				stepDownButton.setText(activity.getResources().getString(R.string.step_down));
			}
		}
	}

	/**
	 * Draws the upload button from canupload. With the key present, init true shows the action for
	 * the stored value and init false the inverse. A false versionTip result picks the disabled
	 * icon and grey text, and so does total authority; the enabled state itself is set in
	 * bindUser. Role 1 is given the disabled look at the end.
	 */
	public void updateUploadButton(RoomUser roomUser, boolean init){
		if (uploadFileButton == null) {
			return;
		}
		Drawable btnDrawable;
		if (roomUser.properties.containsKey("canupload")) {
			if (DialogUtils.toBoolean(roomUser.properties.get("canupload"))) {
				if (init) {
					if (!VersionJudgeUtil.versionTip(roomUser, "3")) {
						uploadFileButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
						btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_up_file_black_disable);		
					}else {
						if (hasTotalAuthority(roomUser)) {
							btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_up_file_black_disable);
							uploadFileButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
						}else {
							btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_up_file_black);	
							uploadFileButton.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
						}	
					}
					btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
					uploadFileButton.setCompoundDrawables(btnDrawable, null, null, null);
					uploadFileButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
					uploadFileButton.setText(activity.getResources().getString(R.string.not_up_file));
				}else {
					if (!VersionJudgeUtil.versionTip(roomUser, "3")) {
						uploadFileButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
						btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_not_up_file_black_disable);		
					}else {
						if (hasTotalAuthority(roomUser)) {
							btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_not_up_file_black_disable);
							uploadFileButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
						}else {
							btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_not_up_file_black);	
							uploadFileButton.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
						}	
					}
					
					btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
					uploadFileButton.setCompoundDrawables(btnDrawable, null, null, null);
					uploadFileButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
					uploadFileButton.setText(activity.getResources().getString(R.string.up_file));
				}
			} else {
				if (init) {
					if (!VersionJudgeUtil.versionTip(roomUser, "3")) {
						uploadFileButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
						btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_not_up_file_black_disable);		
					}else {
						if (hasTotalAuthority(roomUser)) {
							btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_not_up_file_black_disable);
							uploadFileButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
							uploadFileButton.setText(activity.getResources().getString(R.string.up_file));
						}else {
							btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_not_up_file_black);	
							uploadFileButton.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
							uploadFileButton.setText(activity.getResources().getString(R.string.up_file));
						}		
					}
					btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
					uploadFileButton.setCompoundDrawables(btnDrawable, null, null, null);
					uploadFileButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
				} else {
					if (!VersionJudgeUtil.versionTip(roomUser, "3")) {
						uploadFileButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
						btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_up_file_black_disable);		
					}else {
						if (hasTotalAuthority(roomUser)) {
							btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_up_file_black_disable);
							uploadFileButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
						}else {
							btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_up_file_black);	
							uploadFileButton.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
						}		
					}
					
					btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
					uploadFileButton.setCompoundDrawables(btnDrawable, null, null, null);
					uploadFileButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
					uploadFileButton.setText(activity.getResources().getString(R.string.not_up_file));
				}
			}
		} else {
			// Without canupload and with init true, FeatureFlags.isStudentUploadAllowed() decides
			// which label a user without total authority sees. With init false, the not_up_file
			// label is used in every case.
			if (init) {
				if (!VersionJudgeUtil.versionTip(roomUser, "3")) {
					uploadFileButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
					btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_not_up_file_black_disable);		
				}else {
					if (hasTotalAuthority(roomUser)) {
						btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_not_up_file_black_disable);
						uploadFileButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
						uploadFileButton.setText(activity.getResources().getString(R.string.up_file));
					}else if (FeatureFlags.isStudentUploadAllowed()) {
						btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_up_file_black);	
						uploadFileButton.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
						uploadFileButton.setText(activity.getResources().getString(R.string.not_up_file));
					}else {
						btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_not_up_file_black);	
						uploadFileButton.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
						uploadFileButton.setText(activity.getResources().getString(R.string.up_file));
					}		
				}	
				btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
				uploadFileButton.setCompoundDrawables(btnDrawable, null, null, null);
				uploadFileButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
			} else {
				if (!VersionJudgeUtil.versionTip(roomUser, "3")) {
					uploadFileButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
					btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_up_file_black_disable);		
				}else {
					if (hasTotalAuthority(roomUser)) {
						btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_up_file_black_disable);
						uploadFileButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
					}else {
						btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_up_file_black);	
						uploadFileButton.setTextColor(activity.getResources().getColor(R.color.color_4a4b4e));
					}		
				}
				
				btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
				uploadFileButton.setCompoundDrawables(btnDrawable, null, null, null);
				uploadFileButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
				uploadFileButton.setText(activity.getResources().getString(R.string.not_up_file));
			}
		}

		// Applied last, so role 1 always ends with the disabled look whatever the branches above
		// drew.
		if (roomUser.role == 1) {
			uploadFileButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
			btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_up_file_black_disable);		
			btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
			uploadFileButton.setCompoundDrawables(btnDrawable, null, null, null);
			uploadFileButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
			uploadFileButton.setText(activity.getResources().getString(R.string.not_up_file));
		}
	}
	
	/**
	 * Draws the camera button. It is disabled with the video_on label in four cases: video is
	 * disabled for the user, the user is role 1 without the assistant flag, the class has not
	 * begun, or the room is audio only. Otherwise it is enabled. States 2 and 3 count as camera
	 * on, so init true shows video_off for them and video_on for the rest; init false swaps the
	 * two.
	 */
	public void updateCloseVideoButton(RoomUser roomUser, boolean init) {
		if (closeVideoButton == null) {
			return;
		}
		Drawable btnDrawable;
		if (roomUser.disablevideo || roomUser.role == 1 && !FeatureFlags.isAssistantOnStageAllowed() || !RoomState.isClassBegin || RoomState.isAudioRoom) {
			btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_close_video_black_disable);
			btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
			closeVideoButton.setCompoundDrawables(btnDrawable, null, null, null);
			closeVideoButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
			closeVideoButton.setText(activity.getResources().getString(R.string.video_on));
			closeVideoButton.setTextColor(activity.getResources().getColor(R.color.color_4d4a4b4e));
			closeVideoButton.setEnabled(false);
		} else {
			closeVideoButton.setEnabled(true);
			if (init) {
				if (roomUser.getPublishState() != 2
						&& roomUser.getPublishState() != 3) {
					btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_close_video_black);
					btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
					closeVideoButton.setCompoundDrawables(btnDrawable, null, null, null);
					closeVideoButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
					closeVideoButton.setText(activity.getResources().getString(R.string.video_on));
				} else {
					btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_open_video_black);
					btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
					closeVideoButton.setCompoundDrawables(btnDrawable, null, null, null);
					closeVideoButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
					closeVideoButton.setText(activity.getResources().getString(R.string.video_off));
				}
			} else {
				if (roomUser.getPublishState() != 2
						&& roomUser.getPublishState() != 3) {
					btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_open_video_black);
					btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
					closeVideoButton.setCompoundDrawables(btnDrawable, null, null, null);
					closeVideoButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
					closeVideoButton.setText(activity.getResources().getString(R.string.video_off));
				} else {
					btnDrawable = activity.getResources().getDrawable(R.drawable.tk_button_close_video_black);
					btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
					closeVideoButton.setCompoundDrawables(btnDrawable, null, null, null);
					closeVideoButton.setCompoundDrawablePadding(10); //设置图标和文字间的间隔
					closeVideoButton.setText(activity.getResources().getString(R.string.video_on));
				}
			}
		}
	}

	
}
