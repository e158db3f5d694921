/*
 * Binds each room member to a list row of permission icons and turns clicks on those icons into
 * room property changes. getView reorders the stored users so raised hands come first and reuses a
 * MemberViewHolder per row. It then sets each icon's image and enabled state from the user's
 * properties, role and publish state, together with the class-begun flag. While class is running
 * and the local user's role is not 4, the pen, audio and speaker icons get click handlers. These
 * call changeUserProperty to grant or revoke drawing, audio publishing and the speaker role, and
 * refuse when the on-stage users have reached the configured maximum. The speaker handler relies
 * on switchSpeaker and the shared speakerUser field, and the current document page is broadcast
 * after drawing or the speaker role is granted.
 */
package app.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.classroomsdk.bean.ShareDoc;
import com.classroomsdk.common.Packager;
import com.classroomsdk.common.RoomControler;
import com.classroomsdk.manage.WhiteBoradManager;
import com.classroomsdk.tools.ScreenScale;
import com.classroomsdk.tools.VersionJudgeUtil;
import com.zalnotra.R;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import app.main.ControlReporter;
import app.callback.ThrottledClickListener;
import app.classroom.FeatureFlags;
import app.classroom.RoomConfig;
import app.classroom.RoomState;
import app.data.RaiseHandSorter;
import app.data.UserActionTracker;
import app.util.DialogUtils;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 头像列表用户列表图标控制Adapter
 */
public class MemberListAdapter2 extends BaseAdapter {

    /**
     * Backing list read by getCount and getView. The constructor and setUsers take the caller's
     * list as is, and the speaker handler also scans it to find the users who currently hold
     * totalauthority.
     */
    public ArrayList<RoomUser> users = new ArrayList<>();
    private MoreClickListener moreListener;
    private Context context;
    /**
     * Last user this adapter made speaker through switchSpeaker. It is cleared when the speaker
     * role is revoked from a row's user, and it is used to revoke the previous speaker's rights
     * before a new speaker is chosen.
     */
    private RoomUser speakerUser;
    /**
     * Text matched by highlightKeyword; the empty default leaves every name unhighlighted.
     */
    private String searchKey = "";
    /**
     * Decides on every bind whether the speaker icon is shown (VISIBLE) or removed from the layout
     * (GONE).
     */
    private boolean speakerEnabled;

    public MemberListAdapter2(Context context, ArrayList<RoomUser> users, MoreClickListener moreListener, boolean speakerEnabled) {
        this.context = context;
        this.users = users;
        this.moreListener = moreListener;
        this.speakerEnabled = speakerEnabled;
    }

    /**
     * Caches a row's views so a recycled row skips the findViewById lookups; it is stored as the
     * row view's tag.
     */
    public class MemberViewHolder {
        public TextView nameText;
        public TextView deviceText;
        public ImageView penIcon;
        public ImageView audioIcon;
        public ImageView speakerIcon;
        public ImageView moreIcon;
        public ImageView handUpIcon;
        public ImageView sdIcon;
        public ImageView videoIcon;
        public ImageView typeIcon;
        public ImageView noSpeakIcon;
        public ImageView outRoomIcon;
    }

    /**
     * 更多面板点击Listener
     */
    public interface MoreClickListener {
        /**
         * Called from the more icon with the icon view and the user bound to that row.
         */
        public void onMoreClick(View view, RoomUser user);
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so rows have no stable ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The sorted list is rebuilt on every call and indexed by position, so row order follows
        // raised hands while getCount still uses the size of users.
        List<RoomUser> showUsers = RaiseHandSorter.sortRaisedHandsFirst(users);

        if (showUsers.size() > 0) {
            MemberViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new MemberViewHolder();

                // Inflated without a parent, so the layout params of the item layout root are not
                // resolved against the list.
                view = LayoutInflater.from(context).inflate(R.layout.tk_layout_member_list_item, null);

                holder.nameText = ((TextView) view.findViewById(R.id.tv_student_name));
                holder.deviceText = ((TextView) view.findViewById(R.id.tv_student_equipment));
                holder.penIcon = ((ImageView) view.findViewById(R.id.iv_student_pen));
                holder.audioIcon = ((ImageView) view.findViewById(R.id.iv_student_audio));
                holder.speakerIcon = ((ImageView) view.findViewById(R.id.iv_student_speaker));
                holder.moreIcon = ((ImageView) view.findViewById(R.id.iv_student_more));
                holder.handUpIcon = ((ImageView) view.findViewById(R.id.img_hand_up));
                holder.sdIcon = ((ImageView) view.findViewById(R.id.img_up_sd));
                holder.videoIcon = ((ImageView) view.findViewById(R.id.img_video));
                holder.typeIcon = ((ImageView) view.findViewById(R.id.im_type));
                holder.noSpeakIcon = ((ImageView) view.findViewById(R.id.iv_no_speak));
                holder.outRoomIcon = ((ImageView) view.findViewById(R.id.iv_out_room));

                // Scaling runs once per inflated row, and recycled rows keep the scaled sizes.
                ScreenScale.scaleView(view, "MemberListAdapter");
                view.setTag(holder);
            } else {
                holder = (MemberViewHolder) convertView.getTag();
                view = convertView;
            }
            if (speakerEnabled) {
                holder.speakerIcon.setVisibility(View.VISIBLE);
            } else {
                holder.speakerIcon.setVisibility(View.GONE);
            }
            // INVISIBLE keeps the icon's space, so the other icons in the row don't shift.
            if (FeatureFlags.isOutRoomIconHidden()) {
                holder.outRoomIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.outRoomIcon.setVisibility(View.VISIBLE);
            }
            // The position indexes the sorted list built above, not users directly.
            final RoomUser user = showUsers.get((position));
            if (user != null) {

                String username = user.nickName;

                if (username != null) {
                    // A null nickname leaves whatever name the recycled row showed before.
                    holder.nameText.setText(highlightKeyword(username));
                }
                if (user.properties.containsKey("devicetype")) {
                    Map<String, Object> status = user.properties;
                    if (status.get("devicetype") instanceof String) {
                        status = user.properties;
                    } else {
                        status = user.properties;
                    }
                    // String.valueOf renders whatever object is stored, so a non-string device
                    // type still shows as text and a stored null shows as "null".
                    String value = String.valueOf(status.get("devicetype"));
                    holder.deviceText.setText(value);
                } else {
                    holder.deviceText.setText("");
                }
                // A missing raisehand key is treated the same as false.
                if (user.properties.containsKey("raisehand")) {
                    boolean raisehand = DialogUtils.toBoolean(user.properties.get("raisehand"));
                    if (raisehand) {
                        holder.handUpIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.handUpIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.handUpIcon.setVisibility(View.INVISIBLE);
                }

                // Role 1 rows never get an active pen; the image only shows whether class has
                // begun.
                if (user.role == 1) {
                    holder.penIcon.setEnabled(false);
                    if (RoomState.isClassBegin) {
                        holder.penIcon.setImageResource(R.drawable.tk_button_open_draw_disable);
                    } else {
                        holder.penIcon.setImageResource(R.drawable.tk_button_close_draw_disable);
                    }
                } else {
                    // For other roles the pen is enabled only while class runs, and a missing
                    // candraw key shows the closed pen.
                    if (RoomState.isClassBegin) {

                        holder.penIcon.setEnabled(true);
                        if (user.properties.containsKey("candraw")) {
                            boolean candraw = DialogUtils.toBoolean(user.properties.get("candraw"));
                            if (candraw) {
                                holder.penIcon.setImageResource(R.drawable.tk_button_open_draw);
                            } else {
                                holder.penIcon.setImageResource(R.drawable.tk_button_close_draw);
                            }
                        } else {
                            holder.penIcon.setImageResource(R.drawable.tk_button_close_draw);
                        }
                    } else {
                        holder.penIcon.setEnabled(false);
                        holder.penIcon.setImageResource(R.drawable.tk_button_close_draw_disable);
                    }
                }

                // Audio is locked when the user's audio is disabled, when the user has role 1 and
                // the flag that lets that role on stage is off, or before class begins. Only in
                // the remaining case does the publish state pick the image.
                if (user.disableaudio || (user.role == 1 && !FeatureFlags.isAssistantOnStageAllowed()) || !RoomState.isClassBegin) {
                    holder.audioIcon.setImageResource(R.drawable.tk_button_close_audio_disable);
                    holder.audioIcon.setEnabled(false);
                } else  {
                    holder.audioIcon.setEnabled(true);
                    // States 1 and 3 count as audio on. The audio click handler moves 0 or 4 to 1,
                    // 1 to 4, 2 to 3 and 3 to 2, so this image follows that toggle.
                    if (user.getPublishState() == 1 || user.getPublishState() == 3) {
                        holder.audioIcon.setImageResource(R.drawable.tk_button_open_audio);
                    } else {
                        holder.audioIcon.setImageResource(R.drawable.tk_button_close_audio);
                    }
                }
                // Runs after the pen block, so for the current speaker it overrides the pen with
                // the disabled open-draw image and turns the pen off.
                if (RoomState.isClassBegin) {
                    holder.speakerIcon.setEnabled(true);
                    if (user.properties.containsKey("totalauthority")) {
                        boolean totalauthority = DialogUtils.toBoolean(user.properties.get("totalauthority"));
                        if (totalauthority) {
                            //主讲人
                            holder.speakerIcon.setImageResource(R.drawable.tk_speaker_selected);
                            holder.penIcon.setImageResource(R.drawable.tk_button_open_draw_disable);
                            holder.penIcon.setEnabled(false);
                            holder.audioIcon.setEnabled(true);
                            holder.moreIcon.setImageResource(R.drawable.tk_button_more);
                            holder.moreIcon.setEnabled(true);
                        } else {
                            holder.speakerIcon.setImageResource(R.drawable.tk_speaker_default);
                            holder.moreIcon.setImageResource(R.drawable.tk_button_more);
                            holder.moreIcon.setEnabled(true);
                        }
                    } else {
                        //不是主讲人
                        holder.speakerIcon.setImageResource(R.drawable.tk_speaker_default);
                        holder.moreIcon.setImageResource(R.drawable.tk_button_more);
                        holder.moreIcon.setEnabled(true);
                    }
                } else {
                    // Before class only the speaker icon is reset; the more icon keeps whatever
                    // state the recycled row had.
                    holder.speakerIcon.setEnabled(false);
                    holder.speakerIcon.setImageResource(R.drawable.tk_speaker_disable);

                }
                // Runs last among the icon rules, so a role 1 row always ends with a disabled
                // speaker icon whatever the totalauthority branch set. Its more icon then depends
                // on isShowAssistantAV.
                if (user.role == 1) {
                    holder.speakerIcon.setEnabled(false);
                    holder.speakerIcon.setImageResource(R.drawable.tk_speaker_disable);
                    if (!RoomControler.isShowAssistantAV()) {
                        holder.moreIcon.setEnabled(false);
                        holder.moreIcon.setImageResource(R.drawable.tk_button_more_disable);
                    } else {
                        holder.moreIcon.setEnabled(true);
                        holder.moreIcon.setImageResource(R.drawable.tk_button_more);
                    }
                }

                // Handlers are attached only when the local user's role is not 4 and class has
                // begun. The row's user must also not have role 1, unless that role is allowed on
                // stage.
                if (TKRoomManager.getInstance().getMySelf().role != 4 && RoomState.isClassBegin && (user.role != 1 || FeatureFlags.isAssistantOnStageAllowed())) {

                    holder.penIcon.setOnClickListener(new ThrottledClickListener() {
                        @Override
                        public void onThrottledClick(View v) {
                            // Each click is reported as a user action before any property change.
                            UserActionTracker.reportUserAction("android_tool_025");
                            // With candraw true the click revokes drawing and lowers the hand.
                            // Otherwise it grants drawing, first moving a user at publish state 0
                            // to state 4.
                            if (user.properties.containsKey("candraw")) {
                                boolean candraw = DialogUtils.toBoolean(user.properties.get("candraw"));
                                if (candraw) {
                                    TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "candraw", false);
                                    ControlReporter.getInstance().reportUserListIconClick("pencil_authorization", "\u53d6\u6d88\u753b\u7b14\u6388\u6743");
                                    TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "raisehand", false);
                                } else {
                                    // The on-stage list is refreshed before it is compared with
                                    // the video limit, and a user at state 0 or 1 is refused when
                                    // the stage is full. For example, with a limit of 6 and 6
                                    // users on stage, a user in state 1 gets the overload toast
                                    // and nothing changes.
                                    RoomState.getInstance().refreshOnStageUsers();
                                    if (RoomState.onStageUsers.size() >= RoomConfig.getInstance().getMaxVideoCount() && user.getPublishState() <= 1) {
                                        ToastUtil.show(context, context.getString(R.string.member_overload), Toast.LENGTH_SHORT);
                                        return;
                                    }
                                    if (user.getPublishState() == 0) {
                                        TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "publishstate", 4);
                                        TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "raisehand", false);
                                    }
                                    // An old client version only triggers a warning here; drawing
                                    // is still granted.
                                    if (!VersionJudgeUtil.versionTip(user, "3")) {
                                        ToastUtil.show(context, context.getString(R.string.old_version_up_and_page_tip), Toast.LENGTH_LONG);
                                    }
                                    // The current page is broadcast to everyone before candraw is
                                    // set to true.
                                    sendPageToAll();
                                    TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "candraw", true);
                                    ControlReporter.getInstance().reportUserListIconClick("pencil_authorization", "\u753b\u7b14\u6388\u6743");
                                    TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "raisehand", false);
                                }
                            } else {
                                // Same grant path for a user with no candraw key yet. Here
                                // raisehand is cleared even when the state was not 0, and the page
                                // is broadcast after candraw is set.
                                RoomState.getInstance().refreshOnStageUsers();
                                if (RoomState.onStageUsers.size() >= RoomConfig.getInstance().getMaxVideoCount() && user.getPublishState() <= 1) {
                                    ToastUtil.show(context, context.getString(R.string.member_overload), Toast.LENGTH_SHORT);
                                    return;
                                }
                                if (user.getPublishState() == 0) {
                                    TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "publishstate", 4);
                                }
                                TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "raisehand", false);
                                if (!VersionJudgeUtil.versionTip(user, "3")) {
                                    ToastUtil.show(context, context.getString(R.string.old_version_up_and_page_tip), Toast.LENGTH_LONG);
                                }
                                TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "candraw", true);
                                ControlReporter.getInstance().reportUserListIconClick("pencil_authorization", "\u753b\u7b14\u6388\u6743");
                                sendPageToAll();
                            }
                        }
                    });

                    holder.audioIcon.setOnClickListener(new ThrottledClickListener() {
                        @Override
                        public void onThrottledClick(View v) {
                            UserActionTracker.reportUserAction("android_tool_027");
                            // Refreshed so the stage count reflects the current publishers before
                            // the limit check.
                            RoomState.getInstance().refreshOnStageUsers();
                            // Only users at state 0 are refused when publishers are full, so a
                            // publishing user can still turn audio off.
                            if (RoomState.onStageUsers.size() >= RoomConfig.getInstance().getMaxVideoCount() && user.getPublishState() < 1) {
                                ToastUtil.show(context, context.getString(R.string.member_overload), Toast.LENGTH_SHORT);
                                return;
                            }
                            // Turning audio on from state 0 or 4 moves the user to 1 and lowers
                            // the hand, while turning it off leaves raisehand alone.
                            if (user.getPublishState() == 0 || user.getPublishState() == 4) {
                                TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "publishstate", 1);
                                TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "raisehand", false);
                                ControlReporter.getInstance().reportUserListIconClick("click_video_mic_authorizatio", "\u6253\u5f00\u9ea6\u514b\u98ce");

                            }
                            if (user.getPublishState() == 1) {
                                TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "publishstate", 4);
                                ControlReporter.getInstance().reportUserListIconClick("click_video_mic_authorizatio", "\u5173\u95ed\u9ea6\u514b\u98ce");

                            }
                            // States 2 and 3 toggle into each other in the same way as the 4 and 1
                            // pair above, and switching to 3 also lowers the hand.
                            if (user.getPublishState() == 2) {
                                TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "publishstate", 3);
                                TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "raisehand", false);
                                ControlReporter.getInstance().reportUserListIconClick("click_video_mic_authorizatio", "\u6253\u5f00\u9ea6\u514b\u98ce");

                            }
                            if (user.getPublishState() == 3) {
                                TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "publishstate", 2);
                                ControlReporter.getInstance().reportUserListIconClick("click_video_mic_authorizatio", "\u5173\u95ed\u9ea6\u514b\u98ce");

                            }
                        }
                    });
                    //设置主讲人
                    holder.speakerIcon.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Unlike in the pen handler, an old client version blocks the speaker
                            // change completely.
                            if (!VersionJudgeUtil.versionTip(user, "3")) {
                                ToastUtil.show(context, context.getString(R.string.old_version_speaker_tip), Toast.LENGTH_LONG);
                                return;
                            }
                            HashMap<String, Object> sendMap = new HashMap<String, Object>();
                            if (user.properties.containsKey("totalauthority")) {
                                boolean totalauthority = DialogUtils.toBoolean(user.properties.get("totalauthority"));
                                // Revoking clears the speaker, drawing and upload rights in one
                                // property change. It also forgets speakerUser, so the next grant
                                // does not revoke anyone first.
                                if (totalauthority) {
                                    //取消主讲人
                                    speakerUser = null;
                                    sendMap.put("totalauthority", false);
                                    sendMap.put("candraw", false);
                                    sendMap.put("canupload", false);
                                    TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", sendMap);
                                    ControlReporter.getInstance().reportUserListIconClick("click_compere_authorizatio", "\u53d6\u6d88\u4e3b\u8bb2\u4eba");
                                } else {
                                    //设为主讲
                                    if (RoomState.onStageUsers.size() >= RoomConfig.getInstance().getMaxVideoCount() && user.getPublishState() < 1) {
                                        ToastUtil.show(context, context.getString(R.string.unable_to_set_speaker), Toast.LENGTH_SHORT);
                                        return;
                                    }
                                    // switchSpeaker revokes the previously remembered speaker and
                                    // records this user. It returns false when this user is
                                    // already the remembered speaker, which ends the click without
                                    // any change.
                                    if (!switchSpeaker(user)) {
                                        return;
                                    }
                                    // Any other user still holding totalauthority loses it, so one
                                    // speaker remains after the grant. The same sendMap is reused,
                                    // and the puts below overwrite its false values with true.
                                    for (int i = 0; i < users.size(); i++) {
                                        if (users.get(i).properties.containsKey("totalauthority")) {
                                            if (DialogUtils.toBoolean(users.get(i).properties.get("totalauthority"))) {
                                                sendMap.put("totalauthority", false);
                                                sendMap.put("candraw", false);
                                                sendMap.put("canupload", false);
                                                TKRoomManager.getInstance().changeUserProperty(users.get(i).peerId, "__all", sendMap);
                                            }
                                        }
                                    }


                                    // A speaker not yet at state 3 is also moved to publish state
                                    // 3 in the same change, and one already at 3 keeps it.
                                    if (user.getPublishState() != 3) {
                                        sendMap.put("totalauthority", true);
                                        sendMap.put("candraw", true);
                                        sendMap.put("canupload", true);
                                        sendMap.put("raisehand", false);
                                        sendMap.put("publishstate", 3);
                                        sendMap.put("raisehand", false);
                                        TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", sendMap);
                                    } else {
                                        sendMap.put("totalauthority", true);
                                        sendMap.put("candraw", true);
                                        sendMap.put("canupload", true);
                                        sendMap.put("raisehand", false);
                                        TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", sendMap);
                                    }

                                    ControlReporter.getInstance().reportUserListIconClick("click_compere_authorizatio", "\u8bbe\u4e3a\u4e3b\u8bb2\u4eba");
                                    // After the speaker is set, the page goes to every participant
                                    // except auditors.
                                    sendPageExceptAuditor();
                                }
                            } else {

                                // A user with no totalauthority key takes the same grant path.
                                // Here the on-stage list is refreshed first, and a refusal shows
                                // the overload message instead of the speaker message.
                                RoomState.getInstance().refreshOnStageUsers();
                                //设为主讲
                                if (RoomState.onStageUsers.size() >= RoomConfig.getInstance().getMaxVideoCount() && user.getPublishState() < 1) {
                                    ToastUtil.show(context, context.getString(R.string.member_overload), Toast.LENGTH_SHORT);
                                    return;
                                }
                                if (!switchSpeaker(user)) {
                                    return;
                                }
                                for (int i = 0; i < users.size(); i++) {
                                    if (users.get(i).properties.containsKey("totalauthority")) {
                                        if (DialogUtils.toBoolean(users.get(i).properties.get("totalauthority"))) {
                                            sendMap.put("totalauthority", false);
                                            sendMap.put("candraw", false);
                                            sendMap.put("canupload", false);
                                            TKRoomManager.getInstance().changeUserProperty(users.get(i).peerId, "__all", sendMap);
                                        }
                                    }
                                }


                                if (user.getPublishState() != 3) {
                                    sendMap.put("totalauthority", true);
                                    sendMap.put("candraw", true);
                                    sendMap.put("canupload", true);
                                    sendMap.put("raisehand", false);
                                    sendMap.put("publishstate", 3);
                                    TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", sendMap);
                                } else {
                                    sendMap.put("totalauthority", true);
                                    sendMap.put("candraw", true);
                                    sendMap.put("canupload", true);
                                    sendMap.put("raisehand", false);
                                    TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", sendMap);
                                }
                                ControlReporter.getInstance().reportUserListIconClick("click_compere_authorizatio", "\u8bbe\u4e3a\u4e3b\u8bb2\u4eba");

                                sendPageExceptAuditor();
                            }

                        }
                    });


                }
            }

            // Set for every row, even when the user is null, and it does nothing when no listener
            // was given.
            holder.moreIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (moreListener != null) {
                        moreListener.onMoreClick(v, user);
                        ControlReporter.getInstance().reportUserListIconClick("click_more", "\u66f4\u591a");
                    }
                }
            });

            // The tag carries the row position for code that reads the view in onMoreClick.
            holder.moreIcon.setTag(position);

            // A local user with role 4 sees only the name and device; every control icon is hidden
            // after the rules above have run.
            if (TKRoomManager.getInstance().getMySelf().role == 4) {
                holder.sdIcon.setVisibility(View.INVISIBLE);
                holder.videoIcon.setVisibility(View.INVISIBLE);
                holder.audioIcon.setVisibility(View.INVISIBLE);
                holder.penIcon.setVisibility(View.INVISIBLE);
                holder.speakerIcon.setVisibility(View.INVISIBLE);
                holder.handUpIcon.setVisibility(View.INVISIBLE);
                holder.noSpeakIcon.setVisibility(View.INVISIBLE);
                holder.outRoomIcon.setVisibility(View.INVISIBLE);
                holder.outRoomIcon.setVisibility(View.INVISIBLE);
                holder.moreIcon.setVisibility(View.INVISIBLE);
            }

            return view;
        }
        return convertView;
    }


    /**
     * 切换主讲人
     */
    private boolean switchSpeaker(RoomUser user) {
        // The null check guards the peerId comparison below.
        if (user == null) {
            return false;
        }
        // For example, with A remembered and B passed in, A's speaker, drawing and upload rights
        // are revoked, B is remembered and true is returned. Passing A again returns false and
        // sends nothing.
        if (speakerUser == null || !speakerUser.peerId.equals(user.peerId)) {
            if (speakerUser != null) {
                HashMap<String, Object> sendMap = new HashMap<String, Object>();
                sendMap.put("totalauthority", false);
                sendMap.put("candraw", false);
                sendMap.put("canupload", false);
                TKRoomManager.getInstance().changeUserProperty(speakerUser.peerId, "__all", sendMap);
            }
            speakerUser = user;
            return true;
        }
        return false;
    }

    /**
     * Does nothing when no document is open. Otherwise it publishes the current page of the
     * whiteboard document to every participant as a ShowPage message.
     */
    public void sendPageToAll() {
        ShareDoc doc = WhiteBoradManager.getInstance().getCurrentFileDoc();
        if (doc != null) {
            JSONObject pageInfo = Packager.pageSendData(doc);
            TKRoomManager.getInstance().pubMsg("ShowPage", "DocumentFilePage_ShowPage", "__all", pageInfo.toString(), true, null, null);
        }
    }

    /**
     * Same as sendPageToAll, but addressed to every participant except auditors.
     */
    private void sendPageExceptAuditor() {
        ShareDoc doc = WhiteBoradManager.getInstance().getCurrentFileDoc();
        if (doc != null) {
            JSONObject pageInfo = Packager.pageSendData(doc);
            TKRoomManager.getInstance().pubMsg("ShowPage", "DocumentFilePage_ShowPage", "__allExceptAuditor", pageInfo.toString(), true, null, null);
        }
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    /**
     * Only the first occurrence is colored; for example, text "Alice" with key "li" colors indexes
     * 1 to 3. With an empty text, an empty key or no match, the text comes back unstyled.
     */
    public SpannableString highlightKeyword(String text) {
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(searchKey) && text.contains(searchKey)) {
            SpannableString spannableString = new SpannableString(text);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.tk_course_state));
            // SPAN_EXCLUSIVE_INCLUSIVE extends the color to text inserted right after the match.
            spannableString.setSpan(colorSpan, text.indexOf(searchKey), text.indexOf(searchKey) + searchKey.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            return spannableString;
        }
        return new SpannableString(text);
    }

    public void setUsers(ArrayList<RoomUser> users) {
        this.users = users;
    }

    /**
     * Returning false keeps whole rows from being clicked or selected, so interaction goes only
     * through the icon listeners.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

}
