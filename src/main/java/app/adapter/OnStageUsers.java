/*
 * Lists room users for a stage-control panel and turns three per-row buttons into user-property
 * changes sent through TKRoomManager to "__all". bindItem reads publishState and the candraw and
 * totalauthority properties to pick the stage, microphone and pen icons. It then calls
 * bindClickListeners to attach handlers to that row's views. The handlers share a capacity check:
 * RoomState's on-stage list is refreshed and compared with RoomConfig's maximum video count before
 * a user at publish state 1 or below is given more. Users with totalauthority get disabled stage
 * and pen buttons.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.classroomsdk.common.RoomControler;
import com.classroomsdk.tools.VersionJudgeUtil;
import com.zalnotra.R;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import app.classroom.RoomConfig;
import app.classroom.RoomState;
import app.util.DialogUtils;
import app.util.ToastUtil;

import java.util.List;

public class OnStageUsers extends BaseRecyclerAdapter<RoomUser> {

	/**
	 * These fields only hold the views of the most recently bound row. The listeners get their
	 * views as arguments instead.
	 */
	private TextView statusText;
	private TextView nameText;
	private ImageView upButton;
	private ImageView penButton;
	private ImageView audioButton;
	private RoomUser user;
	private List<RoomUser> users;

	public OnStageUsers(final Context context, List<RoomUser> users, int layoutResId) {
		super(context, users, layoutResId);
		this.users = users;
	}

	@Override
	public void bindItem(BaseRecyclerAdapter<RoomUser>.BaseViewHolder helper, RoomUser model, int pos) {

		user = model;

		statusText = helper.findTextView(R.id.teacher_rase_hand_adapter_status);
		nameText = helper.findTextView(R.id.teacher_rase_hand_adapter_name);
		upButton = helper.findImageView(R.id.teacher_rase_hand_adapter_up);
		penButton = helper.findImageView(R.id.teacher_rase_hand_adapter_pen);
		audioButton = helper.findImageView(R.id.teacher_rase_hand_adapter_adiuo);

		nameText.setText(model.nickName);

		//发言状态
		if (model.publishState == 0 || model.publishState == 5) { //未上台
			// States 0 and 5 are shown as off stage, and every other value as on stage. A user
			// with totalauthority gets a disabled, greyed button in either case.
			if(hasTotalAuthority(model)) {
				upButton.setImageResource(R.drawable.tk_button_xiajiangtai_disable);
				upButton.setEnabled(false);
			} else {
				upButton.setImageResource(R.drawable.tk_button_xiajiangtai);
				upButton.setEnabled(true);
			}
			statusText.setText(R.string.off_the_stage);
			statusText.setTextColor(context.getResources().getColor(R.color.white));
			statusText.setBackground(context.getResources().getDrawable(R.drawable.bg_3997f8_4));
		} else { //上台
			if(hasTotalAuthority(model)) {
				upButton.setImageResource(R.drawable.tk_button_shangjiangtai_disable);
				upButton.setEnabled(false);
			} else {
				upButton.setImageResource(R.drawable.tk_button_shangjiangtai);
				upButton.setEnabled(true);
			}
			statusText.setText(R.string.on_the_stage);
			statusText.setBackground(context.getResources().getDrawable(R.drawable.bg_53bc70_4));
		}

		//音频状态
		if (model.publishState == 0 || model.publishState == 2 || model.publishState == 4) { //关麦
			// The microphone icon is closed for 0, 2 and 4 and open otherwise. This matches the
			// audio button below, which swaps 1 with 4 and 3 with 2.
			audioButton.setImageResource(R.drawable.tk_button_close_audio);
		} else {
			audioButton.setImageResource(R.drawable.tk_button_open_audio);
		}

		// 画笔状态
		if (model.properties.containsKey("candraw")) {
			// A missing candraw key is treated the same as candraw false, as the last branch
			// shows.
			if (DialogUtils.toBoolean(model.properties.get("candraw"))) {//有画笔权限
				if(hasTotalAuthority(model)) {
					penButton.setImageResource(R.drawable.tk_button_open_draw_disable);
					penButton.setEnabled(false);
				} else {
					penButton.setImageResource(R.drawable.tk_button_open_draw);
					penButton.setEnabled(true);
				}
			} else { //没有画笔权限
				if(hasTotalAuthority(model)) {
					penButton.setImageResource(R.drawable.tk_button_close_draw_disable);
					penButton.setEnabled(false);
				} else {
					penButton.setImageResource(R.drawable.tk_button_close_draw);
					penButton.setEnabled(true);
				}
			}
		} else { //没有画笔权限
			if(hasTotalAuthority(model)) {
				penButton.setImageResource(R.drawable.tk_button_close_draw_disable);
				penButton.setEnabled(false);
			} else {
				penButton.setImageResource(R.drawable.tk_button_close_draw);
				penButton.setEnabled(true);
			}
		}

		// The listeners are replaced on every bind, so each one captures the model of the user now
		// shown in the row.
		bindClickListeners(model, upButton, audioButton, penButton);

	}

	private void bindClickListeners(RoomUser model, ImageView up, ImageView audio, ImageView brush) {
		//上台下台
		up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stage changes are ignored until class has begun.
				if (!RoomState.isClassBegin) {
					return;
				}
				// Capacity check: with a maximum of 6 and six users on stage, a user at state 0 or
				// 1 is refused with the overload toast, while a user at 2 or higher passes.
				RoomState.getInstance().refreshOnStageUsers();
				if (RoomState.onStageUsers.size() >= RoomConfig.getInstance().getMaxVideoCount()
						&& model.getPublishState() <= 1) {
					ToastUtil.show(getContext(OnStageUsers.this), getContext(OnStageUsers.this).getString(R.string.member_overload), Toast.LENGTH_SHORT);
					return;
				}
				// A role 1 user is left unchanged when RoomControler.isShowAssistantAV() is false.
				if (model.role == 1 && !RoomControler.isShowAssistantAV()) {
					return;
				}

				// An off-stage user whose isInBackGround property is true is not brought up. The
				// toast puts their nickname before the hint text.
				if (model.getPublishState() == 0 && model.properties.containsKey("isInBackGround")&&DialogUtils.toBoolean(model.properties.get("isInBackGround"))) {
					ToastUtil.show(getContext(OnStageUsers.this),
							model.nickName + getContext(OnStageUsers.this).getResources().getString(R.string.select_back_hint), Toast.LENGTH_LONG);
					return;
				}
				// passivityPublish is put into the model's properties map directly rather than
				// sent through changeUserProperty.
				model.properties.put("passivityPublish", true);
				// Any state of 1 or more takes the user down to state 0, revokes the pen for role
				// 2 and sets raisehand true. The icon changes at once rather than waiting for a
				// rebind.
				if (model.getPublishState() >= 1) {
					TKRoomManager.getInstance().changeUserProperty(model.peerId, "__all", "publishstate", 0);
					if (model.role == 2) {
						TKRoomManager.getInstance().changeUserProperty(model.peerId, "__all", "candraw", false);
					}
					TKRoomManager.getInstance().changeUserProperty(model.peerId, "__all", "raisehand", true);
					up.setImageResource(R.drawable.tk_button_xiajiangtai);
				} else {
					// Otherwise the new state follows what the user's devices allow. Both enabled
					// gives 3, or 1 when RoomState.isAudioOnly is set. Audio only gives 1 and, for
					// role 2, clears candraw and raisehand. Video only gives 2. Neither enabled
					// shows the device toast and changes nothing.
					if (!model.disablevideo && !model.disableaudio) {
						TKRoomManager.getInstance().changeUserProperty(model.peerId, "__all", "publishstate", RoomState.isAudioOnly ? 1 : 3);
						TKRoomManager.getInstance().changeUserProperty(model.peerId, "__all", "raisehand", false);
					} else if (!model.disableaudio) {
						TKRoomManager.getInstance().changeUserProperty(model.peerId, "__all", "publishstate", 1);
						if (model.role == 2) {
							TKRoomManager.getInstance().changeUserProperty(model.peerId, "__all", "candraw", false);
							TKRoomManager.getInstance().changeUserProperty(model.peerId, "__all", "raisehand", false);
						}
					} else if (!model.disablevideo) {
						TKRoomManager.getInstance().changeUserProperty(model.peerId, "__all", "publishstate", 2);
					} else if (model.disableaudio || model.disablevideo) {
						ToastUtil.show(getContext(OnStageUsers.this), getContext(OnStageUsers.this).getString(R.string.device_disable), Toast.LENGTH_SHORT);
					}

				}
			}
		});

		//发言状态
		audio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Runs the same capacity check as the stage button, but with no class-begun check.
				RoomState.getInstance().refreshOnStageUsers();
				if (RoomState.onStageUsers.size() >= RoomConfig.getInstance().getMaxVideoCount()
						&& model.getPublishState() <= 1) {
					ToastUtil.show(getContext(OnStageUsers.this), getContext(OnStageUsers.this).getString(R.string.member_overload), Toast.LENGTH_SHORT);
					return;
				}
				// These are separate ifs, each re-reading getPublishState(). 0 and 4 go to 1, 1
				// goes to 4, 2 to 3 and 3 to 2, so the audio part toggles while the video part
				// stays as it was.
				if (model.getPublishState() == 0 || model.getPublishState() == 4) {
					TKRoomManager.getInstance().changeUserProperty(model.peerId, "__all", "publishstate", 1);
					TKRoomManager.getInstance().changeUserProperty(model.peerId, "__all", "raisehand", false);
				}
				if (model.getPublishState() == 1) {
					TKRoomManager.getInstance().changeUserProperty(model.peerId, "__all", "publishstate", 4);
				}
				if (model.getPublishState() == 2) {
					TKRoomManager.getInstance().changeUserProperty(model.peerId, "__all", "publishstate", 3);
					TKRoomManager.getInstance().changeUserProperty(model.peerId, "__all", "raisehand", false);
				}
				if (model.getPublishState() == 3) {
					TKRoomManager.getInstance().changeUserProperty(model.peerId, "__all", "publishstate", 2);
				}
			}
		});

		//画笔
		brush.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An old client version only triggers a warning; the click still continues.
				if (!VersionJudgeUtil.versionTip(model, "3")) {
					ToastUtil.show(getContext(OnStageUsers.this), getContext(OnStageUsers.this).getString(R.string.old_version_up_and_page_tip), Toast.LENGTH_LONG);
				}
				if (model.properties.containsKey("candraw")) {
					// Revoking the pen also sets raisehand true and flips only the pen icon.
					if (DialogUtils.toBoolean(model.properties.get("candraw"))) {
						TKRoomManager.getInstance().changeUserProperty(model.peerId, "__all", "candraw", false);
						brush.setImageResource(R.drawable.tk_button_close_draw);
						TKRoomManager.getInstance().changeUserProperty(model.peerId, "__all", "raisehand", true);
					} else {
						// Granting the pen runs the capacity check first. An off-stage user at
						// state 0 is then moved to state 4 before candraw is set true, and the
						// stage icon switches to its on-stage form.
						RoomState.getInstance().refreshOnStageUsers();
						if (RoomState.onStageUsers.size() >= RoomConfig.getInstance().getMaxVideoCount()
								&& model.getPublishState() <= 1) {
							ToastUtil.show(getContext(OnStageUsers.this), getContext(OnStageUsers.this).getString(R.string.member_overload), Toast.LENGTH_SHORT);
							return;
						}
						if (model.getPublishState() == 0) {
							TKRoomManager.getInstance().changeUserProperty(model.peerId, "__all", "publishstate", 4);
							TKRoomManager.getInstance().changeUserProperty(model.peerId, "__all", "raisehand", true);
						}
						TKRoomManager.getInstance().changeUserProperty(model.peerId, "__all", "candraw", true);
						brush.setImageResource(R.drawable.tk_button_open_draw);
						TKRoomManager.getInstance().changeUserProperty(model.peerId, "__all", "raisehand", true);

						up.setImageResource(R.drawable.tk_button_shangjiangtai);
					}
				} else {
					// A missing candraw key is handled as no permission: the same capacity check
					// and 0 to 4 move apply, then raisehand and candraw are set true.
					RoomState.getInstance().refreshOnStageUsers();
					if (RoomState.onStageUsers.size() >= RoomConfig.getInstance().getMaxVideoCount()
							&& model.getPublishState() <= 1) {
						ToastUtil.show(getContext(OnStageUsers.this), getContext(OnStageUsers.this).getString(R.string.member_overload), Toast.LENGTH_SHORT);
						return;
					}
					if (model.getPublishState() == 0) {
						TKRoomManager.getInstance().changeUserProperty(model.peerId, "__all", "publishstate", 4);
					}

					TKRoomManager.getInstance().changeUserProperty(model.peerId, "__all", "raisehand", true);
					TKRoomManager.getInstance().changeUserProperty(model.peerId, "__all", "candraw", true);
					brush.setImageResource(R.drawable.tk_button_open_draw);
				}
			}
		});
	}

	/**
	 * A missing key means no total authority; otherwise the value goes through
	 * DialogUtils.toBoolean.
	 */
	private boolean hasTotalAuthority(RoomUser roomUser) {
		if (!roomUser.properties.containsKey("totalauthority")) {
			return false;
		}
		return DialogUtils.toBoolean(roomUser.properties.get("totalauthority"));
	}

	/**
	 * Static accessor that lets the anonymous listeners reach the adapter's context.
	 */
	public static Context getContext(OnStageUsers cls) {
		return cls.context;
	}



}
