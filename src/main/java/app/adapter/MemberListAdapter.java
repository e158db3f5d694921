/*
 * Binds each room member row in a list: icon visibility and images come from the member's role,
 * publish state and properties, and from the local user's own role. Click handlers are attached
 * only when the local user has role 0. Each handler asks TKRoomManager to change one of the
 * member's room-wide properties, such as chat permission, audio, drawing, stage state, or removal
 * from the room. Handlers that put a member on stage first refresh RoomState's on-stage list and
 * compare it with RoomConfig's maximum video count. Removal confirms through a dialog before
 * evicting the member and dropping the row.
 */
package app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalnotra.R;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import app.callback.ThrottledClickListener;
import app.classroom.FeatureFlags;
import app.classroom.RoomConfig;
import app.classroom.RoomState;
import app.data.ChatPrefs;
import app.main.ControlReporter;
import app.util.DialogUtils;
import app.util.ToastUtil;

import java.util.List;

/**
 * Rows with role -1 use view type 0, and bindItem skips their name and device text, so the same
 * layout class serves two row kinds.
 */
public class MemberListAdapter extends BaseRecyclerAdapter<RoomUser> {
    public MemberListAdapter(Context context, List<RoomUser> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    public void bindItem(BaseRecyclerAdapter<RoomUser>.BaseViewHolder helper, RoomUser user, int position) {
        // Publish state 0 makes the remove and mute icons visible. When the local user has role 4
        // they stay hidden whatever the member's state.
        boolean isLive = user.getPublishState() == 0;
        if (TKRoomManager.getInstance().getMySelf().role == 4) isLive = false;
        helper.findImageView(R.id.iv_out_room).setVisibility(isLive ? View.VISIBLE : View.GONE);
        helper.findImageView(R.id.iv_no_speak).setVisibility(isLive ? View.VISIBLE : View.GONE);
        // Role 1 members get a disabled remove image, but the icon is still clickable, and its
        // listener below does not check the role.
        helper.findImageView(R.id.iv_out_room).setImageResource(user.role == 1 ? R.drawable.tk_remove_disable : R.drawable.tk_button_remove);
        boolean disablechat = false;
        // A missing disablechat key leaves the flag false. When present, the value is cast
        // straight to boolean.
        if (user.properties.containsKey("disablechat")) {
            disablechat = (boolean) user.properties.get("disablechat");
        }
        // Role 1 always shows the disabled speak image. For anyone else, disablechat true shows
        // the can-speak image and false shows the not-speak image.
        helper.findImageView(R.id.iv_no_speak).setImageResource(user.role == 1 ? R.drawable.tk_button_speak_disable : disablechat ? R.drawable.tk_button_can_speak : R.drawable.tk_button_not_speak);

        // For a local role of 4, isLive is forced true so the more, audio and draw icons below are
        // hidden for every row. The stage icon is also hidden for that role.
        boolean isPatrol = TKRoomManager.getInstance().getMySelf().role == 4;
        if (isPatrol) isLive = true;
        helper.findImageView(R.id.iv_student_more).setVisibility(user.role == 1 || isLive ? View.GONE : View.VISIBLE);
        helper.findImageView(R.id.img_audio).setVisibility(user.role == 1 || isLive ? View.GONE : View.VISIBLE);
        helper.findImageView(R.id.img_draw).setVisibility(user.role == 1 || isLive ? View.GONE : View.VISIBLE);
        helper.findImageView(R.id.img_up_sd).setVisibility(TKRoomManager.getInstance().getMySelf().role == 4 ? View.GONE : View.VISIBLE);
        // Publish states 1 and 3 are the ones drawn as audio on. States 0, 2 and 4 show audio off.
        helper.findImageView(R.id.img_audio).setImageResource(user.publishState == 1 || user.publishState == 3 ? R.drawable.tk_button_open_audio : R.drawable.tk_button_close_audio);
        helper.findImageView(R.id.img_draw).setImageResource(DialogUtils.toBoolean(user.properties.get("candraw")) ? R.drawable.tk_button_open_draw : R.drawable.tk_button_close_draw);
        helper.findImageView(R.id.img_up_sd).setImageResource(user.publishState > 0 ? R.drawable.tk_button_shangjiangtai : R.drawable.tk_button_xiajiangtai);
        // This repeats the previous assignment, adding the disabled image for role 1. Being set
        // later, it is the image that ends up shown.
        helper.findImageView(R.id.img_up_sd).setImageResource(user.role == 1 ? R.drawable.tk_button_xiajiangtai_disable : user.publishState > 0 ? R.drawable.tk_button_shangjiangtai : R.drawable.tk_button_xiajiangtai);
        // Role -1 rows keep whatever name and device text their view already holds.
        if (user.role != -1) {
            helper.findTextView(R.id.tv_student_name).setText(user.nickName);
            // INVISIBLE rather than GONE keeps the device label's space in the layout when the
            // member has no devicetype.
            helper.findTextView(R.id.tv_student_equipment).setVisibility((!user.properties.containsKey("devicetype")) ? View.INVISIBLE : View.VISIBLE);
            if (user.properties.containsKey("devicetype")) {
                String equip = "";
                // A devicetype that is not a String is shown through String.valueOf.
                if (user.properties.get("devicetype") instanceof String) {
                    equip = (String) user.properties.get("devicetype");
                } else {
                    equip = String.valueOf(user.properties.get("devicetype"));
                }
                helper.findTextView(R.id.tv_student_equipment).setText(equip);
            }
        }
        // Only a local role of 0 gets the click handlers. All other roles see a display-only row.
        if (TKRoomManager.getInstance().getMySelf().role != 0) {
            return;
        }
        helper.findImageView(R.id.iv_out_room).setOnClickListener(new RemoveUserClickListener(this, user, position));
        helper.findImageView(R.id.iv_no_speak).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                try {
                    boolean isDisableChat = false;
                    // The current disablechat value is read again at click time rather than
                    // captured at bind time, so a change since binding is seen. The icon shows the
                    // state being switched to.
                    if (user.properties.containsKey("disablechat"))
                        isDisableChat = (boolean) user.properties.get("disablechat");
                    ((ImageView) v).setImageResource(isDisableChat ? R.drawable.tk_button_not_speak : R.drawable.tk_button_can_speak);
                    if (isDisableChat) {
                        // Lifting the ban stores "yes" under selfIsOrNotChat, and imposing it
                        // stores "no". Any exception here is only printed, which can leave the
                        // icon changed without the property change.
                        TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "disablechat", false);
                        ChatPrefs.putStringPref(context, "selfIsOrNotChat", "yes");
                    } else {
                        TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "disablechat", true);
                        ChatPrefs.putStringPref(context, "selfIsOrNotChat", "no");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        helper.findImageView(R.id.img_audio).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // 发言人达到上限
                RoomState.getInstance().refreshOnStageUsers();
                // The stage limit is checked against a freshly refreshed stageUsers list and
                // blocks only users at publishstate 0, so a publishing user can still turn audio off.
                if (RoomState.onStageUsers.size() >= RoomConfig.getInstance().getMaxVideoCount() && user.getPublishState() < 1) {
                    // Example: with a maximum video count of 6 and six users on stage, a member at
                    // publish state 0 gets this toast and nothing is sent.
                    ToastUtil.show(context, context.getString(R.string.member_overload), Toast.LENGTH_SHORT);
                    return;
                }
                // Turning audio on maps 0 to 1, 4 to 1 and 2 to 3, and also clears raisehand.
                if (user.getPublishState() == 0 || user.getPublishState() == 4 || user.getPublishState() == 2) {
                    TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "publishstate", user.getPublishState() == 2 ? 3 : 1);
                    TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "raisehand", false);
                }
                // 1 becomes 4 and 3 becomes 2
                if (user.getPublishState() == 1 || user.getPublishState() == 3)
                    TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "publishstate", 5 - user.getPublishState());
                ((ImageView) v).setImageResource(user.publishState == 1 || user.publishState == 3 ? R.drawable.tk_button_close_audio : R.drawable.tk_button_open_audio);
            }
        });
        helper.findImageView(R.id.img_draw).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // couldDraw captures the permission before any change. The icon below flips from
                // this captured value, so it shows the new state even if the property map has not
                // yet been updated.
                final boolean couldDraw = DialogUtils.toBoolean(user.properties.get("candraw"));
                // The two branches differ only in whether the candraw key exists. A missing key is
                // treated as no permission and goes straight to granting.
                if (user.properties.containsKey("candraw")) {
                    if (DialogUtils.toBoolean(user.properties.get("candraw"))) {
                        TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "candraw", false);
                        TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "raisehand", false);
                    } else {
                        // 发言人达到上限
                        RoomState.getInstance().refreshOnStageUsers();
                        // The draw limit uses <= 1, so a member at publish state 1 is blocked when
                        // the stage is full, unlike the audio and stage checks, which only block
                        // state 0.
                        if (RoomState.onStageUsers.size() >= RoomConfig.getInstance().getMaxVideoCount() && user.getPublishState() <= 1) {
                            ToastUtil.show(context, context.getString(R.string.member_overload), Toast.LENGTH_SHORT);
                            return;
                        }
                        if (user.getPublishState() == 0) {
                            // Granting drawing to someone at state 0 first moves them to state 4,
                            // putting them on stage without audio.
                            TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "publishstate", 4);
                            TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "raisehand", false);
                        }
                        TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "candraw", true);
                        TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "raisehand", false);
                    }
                } else {
                    // 发言人达到上限
                    RoomState.getInstance().refreshOnStageUsers();
                    if (RoomState.onStageUsers.size() >= RoomConfig.getInstance().getMaxVideoCount() && user.getPublishState() <= 1) {
                        ToastUtil.show(context, context.getString(R.string.member_overload), Toast.LENGTH_SHORT);
                        return;
                    }
                    if (user.getPublishState() == 0)
                        TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "publishstate", 4);
                    TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "raisehand", false);
                    TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "candraw", true);
                }
                ((ImageView) v).setImageResource(!couldDraw ? R.drawable.tk_button_open_draw : R.drawable.tk_button_close_draw);
                // The reported label is chosen from the candraw value read after the property
                // changes were requested.
                ControlReporter.getInstance().reportUserListIconClick("pencil_authorization", !DialogUtils.toBoolean(user.properties.get("candraw")) ? "\u753b\u7b14\u6388\u6743" : "\u53d6\u6d88\u753b\u7b14\u6388\u6743");
            }
        });
        helper.findImageView(R.id.img_up_sd).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Before the class has begun, the stage icon does nothing.
                if (!RoomState.isClassBegin) return;
                // 发言人达到上限
                RoomState.getInstance().refreshOnStageUsers();
                if (RoomState.onStageUsers.size() >= RoomConfig.getInstance().getMaxVideoCount() && user.getPublishState() < 1) {
                    ToastUtil.show(context, context.getString(R.string.member_overload), Toast.LENGTH_SHORT);
                    return;
                }
                // Role 1 members can be moved only when FeatureFlags allows assistants on stage.
                // This check comes after the capacity check, so a full stage shows the toast
                // first.
                if (user.role == 1 && !FeatureFlags.isAssistantOnStageAllowed())
                    return;
                // A member at state 0 whose isInBackGround is true cannot be brought on stage. The
                // toast prefixes the member's nickname.
                if (user.getPublishState() == 0 && user.properties.containsKey("isInBackGround") && DialogUtils.toBoolean(user.properties.get("isInBackGround"))) {
                    ToastUtil.show(context, user.nickName + context.getResources().getString(R.string.select_back_hint), Toast.LENGTH_LONG);
                    return;
                }

                // passivityPublish is set only in the local property map, before either branch
                // runs, so it is marked even when the device check below sends nothing.
                user.properties.put("passivityPublish", true);
                if (user.getPublishState() >= 1) {
                    // Any nonzero state takes the member off stage. Members with role 2 also lose
                    // drawing.
                    TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "publishstate", 0);
                    if (user.role == 2)
                        TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "candraw", false);
                    TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "raisehand", false);
                } else {
                    // With one device disabled, the member is published on the other one only.
                    // Tracing the cases: audio allowed and video disabled gives state 1, and video
                    // allowed gives state 2.
                    if (user.disablevideo || user.disableaudio) {
                        // 判断有一个权限
                        if (!user.disableaudio && user.disablevideo) {
                            TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "publishstate", 1);
                            if (user.role == 2) {
                                TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "candraw", false);
                                TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "raisehand", false);
                            }
                        } else if (!user.disablevideo) {
                            TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "publishstate", 2);
                        } else if (user.disableaudio || user.disablevideo) {
                            // This is reached only when both audio and video are disabled, since
                            // each of the earlier conditions fails exactly then. A toast is shown
                            // and nothing is changed.
                            ToastUtil.show(context, context.getString(R.string.device_disable), Toast.LENGTH_SHORT);
                        }
                    } else {
                        // With both devices available, RoomState.isAudioOnly picks state 1 (audio)
                        // or 3, and raisehand is cleared.
                        TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "publishstate", (RoomState.isAudioOnly ? 1 : 3));
                        TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "raisehand", false);
                    }
                }
            }
        });
        // The position tag lets the adapter's own click handler find which row's more icon was
        // tapped.
        helper.findImageView(R.id.iv_student_more).setTag(position);
        helper.findImageView(R.id.iv_student_more).setOnClickListener(this);
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).role == -1 ? 0 : 1;
    }

    /**
     * The listener holds the adapter, member and position captured at bind time. The later removal
     * uses that position, not the row's position at confirm time.
     */
    private class RemoveUserClickListener extends ThrottledClickListener {
        private final MemberListAdapter adapter;
        private final RoomUser user;
        private final int position;

        public RemoveUserClickListener(MemberListAdapter adapter, RoomUser user, int position) {
            this.adapter = adapter;
            this.user = user;
            this.position = position;
        }

        @Override
        public void onThrottledClick(View v) {
            DialogUtils.showExitStyleDialog(adapter.context, R.string.remind, adapter.context.getString(R.string.sure_get_out_the_people),
                    new RemoveConfirmListener(this));
        }

        private class RemoveConfirmListener implements DialogUtils.DialogCallback {
            private final RemoveUserClickListener clickListener;

            public RemoveConfirmListener(RemoveUserClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onOk(Dialog dialog) {
                // Eviction is requested with argument 1 before the dialog closes.
                TKRoomManager.getInstance().evictUser(clickListener.user.peerId, 1);
                dialog.dismiss();
                // The row is removed from items at the stored position, and the whole list is
                // refreshed rather than a single-item removal.
                clickListener.adapter.items.remove(clickListener.position);
                clickListener.adapter.notifyDataSetChanged();
            }
        }
    }
}
