/*
 * Builds and drives a dropdown popup of class-wide controls (reward, reset, microphones, brush
 * permission, page flipping, and two isolation switches) that the current user applies to the
 * whole room. The constructor must inflate views first, then configure the window, then set
 * visibility from room mode, then bind clicks, because each later step uses the view fields the
 * first one fills. Clicks arrive in onClick, which either calls the host through AllActionCallback
 * or publishes room messages and user-property changes through TKRoomManager, usually over a
 * freshly refreshed RoomState.userList. The page-flip and isolation switches keep their on/off
 * state in boolean fields that decide which icon is shown.
 */
package app.classroom.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.classroomsdk.bean.ShareDoc;
import com.classroomsdk.common.Packager;
import com.classroomsdk.common.RoomControler;
import com.classroomsdk.manage.WhiteBoradManager;
import com.classroomsdk.tools.VersionJudgeUtil;
import com.classroomsdk.utils.TKLog;
import com.zalnotra.R;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import app.main.ControlReporter;
import app.data.UserActionTracker;
import app.classroom.FeatureFlags;
import app.classroom.RoomConfig;
import app.classroom.RoomState;
import app.util.DialogUtils;
import com.classroomsdk.tools.ScreenScale;
import app.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AllActionPopup extends PopupWindow implements View.OnClickListener {
    
    
    // === 视图持有者 ===
    public LinearLayout rewardContainer;
    public LinearLayout resetContainer;
    public LinearLayout micContainer;
    public ImageView micOffIcon;
    public ImageView micOnIcon;
    public LinearLayout brushContainer;
    public ImageView brushOffIcon;
    public ImageView brushOnIcon;
    public LinearLayout pageFlipContainer;
    public ImageView pageFlipIcon;
    public LinearLayout videoIsolationContainer;
    public ImageView videoIsolationIcon;
    public LinearLayout audioIsolationContainer;
    public ImageView audioIsolationIcon;
    /**
     * Inflated content of the popup, also measured in showAtAnchor to work out the horizontal
     * offset.
     */
    private View rootView;
    
    // === 状态 ===
    private boolean pageFlipAllowed;
    /**
     * Both isolation flags start false and flip on each tap of their icon.
     */
    private boolean videoIsolated;
    private boolean audioIsolated;
    
    // === 业务 ===
    private Context context;
    /**
     * Optional; reward and reset clicks check it for null, so they still dismiss the popup when it
     * is unset.
     */
    private AllActionCallback callback;
    
    public AllActionPopup(Context context) {
        super(context);
        this.context = context;
        
        initViews();
        setupPopup();
        updateButtonVisibility();
        bindClickListeners();
    }
    
    // === 初始化 ===
    
    private void initViews() {
        // Inflating with a null parent means the root's own layout_ parameters are not applied;
        // the window height is set in setupPopup instead.
        rootView = LayoutInflater.from(context).inflate(R.layout.tk_layout_all_action, null);
        ScreenScale.scaleView(rootView, "AllActionPopup");
        
        rewardContainer = rootView.findViewById(R.id.ll_aa_jiangli_container);
        resetContainer = rootView.findViewById(R.id.ll_aa_fuwei_container);
        micContainer = rootView.findViewById(R.id.ll_aa_microphone_container);
        micOffIcon = rootView.findViewById(R.id.iv_aa_microphone_off);
        micOnIcon = rootView.findViewById(R.id.iv_aa_microphone_open);
        brushContainer = rootView.findViewById(R.id.ll_aa_brush_container);
        brushOffIcon = rootView.findViewById(R.id.iv_aa_brush_off);
        brushOnIcon = rootView.findViewById(R.id.iv_aa_brush_open);
        pageFlipContainer = rootView.findViewById(R.id.ll_aa_fanye);
        pageFlipIcon = rootView.findViewById(R.id.iv_aa_fanye);
        videoIsolationContainer = rootView.findViewById(R.id.ll_aa_video_isolation);
        videoIsolationIcon = rootView.findViewById(R.id.iv_aa_video_isolation);
        audioIsolationContainer = rootView.findViewById(R.id.ll_aa_audio_isolation);
        audioIsolationIcon = rootView.findViewById(R.id.iv_aa_audio_isolation);
        
        TextView tvCoursewareFlipDesc = rootView.findViewById(R.id.tv_courseware_flip_desc);
        // Caps the page-flip description at 298 units scaled to screen width so long text wraps
        // instead of widening the popup.
        tvCoursewareFlipDesc.setMaxWidth(ScreenScale.getScaleValueByWidth(298));
    }
    
    private void setupPopup() {
        setContentView(rootView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background drawable is set so that outside touches can dismiss the window,
        // which older Android releases require.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setAnimationStyle(android.R.style.Animation_Dialog);
    }
    
    /**
     * 根据房间模式控制按钮显示/隐藏。
     */
    private void updateButtonVisibility() {
        // Mode 0 hides mic, reward, reset and page flip and leaves brush and isolation at their
        // layout defaults; any other mode hides both isolation rows and shows the rest.
        if (RoomConfig.getInstance().getRoomMode() == 0) {
            micContainer.setVisibility(View.GONE);
            rewardContainer.setVisibility(View.GONE);
            resetContainer.setVisibility(View.GONE);
            pageFlipContainer.setVisibility(View.GONE);
        } else {
            videoIsolationContainer.setVisibility(View.GONE);
            audioIsolationContainer.setVisibility(View.GONE);
            micContainer.setVisibility(View.VISIBLE);
            rewardContainer.setVisibility(View.VISIBLE);
            resetContainer.setVisibility(View.VISIBLE);
            
            if (RoomControler.isHiddenPageFlipButton()) {
                pageFlipContainer.setVisibility(View.GONE);
            } else {
                pageFlipContainer.setVisibility(View.VISIBLE);
            }
            
            if (FeatureFlags.isBrushEnabled()) {
                brushContainer.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the brush row's space, so the other rows do not
                // shift when the feature is off.
                brushContainer.setVisibility(View.INVISIBLE);
            }
        }
        
        // Only when page turning is synced is the switch loaded from the room setting; otherwise
        // pageFlipAllowed stays false and the icon keeps its layout image.
        if (RoomState.syncTurnPage) {
            if (RoomControler.isStudentCanTurnPage()) {
                setPageFlipAllowed(true);
            } else {
                setPageFlipAllowed(false);
            }
        }
    }
    
    private void bindClickListeners() {
        // Mic and brush are bound on their on/off icons rather than their containers, so onClick
        // must match the icon ids for them.
        rewardContainer.setOnClickListener(this);
        resetContainer.setOnClickListener(this);
        micOffIcon.setOnClickListener(this);
        micOnIcon.setOnClickListener(this);
        brushOffIcon.setOnClickListener(this);
        brushOnIcon.setOnClickListener(this);
        pageFlipIcon.setOnClickListener(this);
        videoIsolationIcon.setOnClickListener(this);
        audioIsolationIcon.setOnClickListener(this);
    }
    
    // === 业务方法 ===
    
    /**
     * 开启/关闭全体画笔权限。
     */
    private void setAllGraffitiPermission(boolean open) {
        try {
            JSONObject jsb = new JSONObject();
            // The message type is the only difference between opening and closing; both go to
            // everyone except auditors.
            if (open) {
                jsb.put("type", "openGraffiti");
            } else {
                jsb.put("type", "closeGraffiti");
            }
            TKRoomManager.getInstance().pubMsg("AllGraffitiPermissions", " ",
                    "__allExceptAuditor", jsb.toString(), false,
                    "AllGraffitiPermissions", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // The list is refreshed first so the loop sees users who joined since the last refresh.
        RoomState.getInstance().refreshUsers();
        for (int i = 0; i < RoomState.userList.size(); i++) {
            RoomUser user = RoomState.userList.get(i);
            if (open) {
                // Equivalent to candraw missing or false; users already able to draw are skipped,
                // so no redundant property change is sent for them.
                if (!user.properties.containsKey("candraw") || (user.properties.containsKey("candraw")
                        && !DialogUtils.toBoolean(user.properties.get("candraw")))) {
                    TKRoomManager.getInstance().changeUserProperty(user.peerId,
                            "__allExceptAuditor", "candraw", true);
                }
            } else {
                // Closing only touches role 2 users, while opening applies to every user in the
                // list regardless of role.
                if (user.role == 2) {
                    TKRoomManager.getInstance().changeUserProperty(user.peerId,
                            "__allExceptAuditor", "candraw", false);
                }
            }
        }
        
        // After the permission change the current document page is re-published to all users,
        // built by Packager from the whiteboard's current file.
        ShareDoc currentDoc = WhiteBoradManager.getInstance().getCurrentFileDoc();
        JSONObject attrObj = new JSONObject();
        attrObj = Packager.pageSendData(currentDoc);
        TKRoomManager.getInstance().pubMsg(
                "ShowPage",
                "DocumentFilePage_ShowPage",
                "__all",
                attrObj.toString(), true, null, null);
    }
    
    /** 发送 allMute=false，并关闭学生的音频发布（跳过拥有 totalauthority 的用户） */
    private void unmuteAllStudents() {
        try {
            JSONObject jsb = new JSONObject();
            jsb.put("allMute", false);
            TKRoomManager.getInstance().pubMsg("allMute", "allMute", "__all",
                    jsb.toString(), true, "allMute", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RoomState.getInstance().refreshUsers();
        for (int i = 0; i < RoomState.userList.size(); i++) {
            RoomUser user = RoomState.userList.get(i);
            // Users whose totalauthority property is true are skipped before the role check,
            // whatever their role.
            if (user.properties.containsKey("totalauthority")
                    && DialogUtils.toBoolean(user.properties.get("totalauthority"))) {
                continue;
            }
            if (user.role == 2) {
                if (user.getPublishState() == 3) {
                    TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all",
                            "publishstate", 2);
                } else if (user.getPublishState() == 1) {
                    TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all",
                            "publishstate", 4);
                }
            }
        }
    }
    
    /** 发送 allMute=true，并打开学生的音频发布 */
    private void muteAllStudents() {
        try {
            JSONObject jsb = new JSONObject();
            jsb.put("allMute", true);
            TKRoomManager.getInstance().pubMsg("allMute", "allMute", "__all",
                    jsb.toString(), true, "allMute", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RoomState.getInstance().refreshUsers();
        for (int i = 0; i < RoomState.userList.size(); i++) {
            RoomUser user = RoomState.userList.get(i);
            // Unlike unmuteAllStudents this loop has no totalauthority exemption.
            if (user.role == 2) {
                if (user.getPublishState() == 2) {
                    TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all",
                            "publishstate", 3);
                } else if (user.getPublishState() == 4) {
                    TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all",
                            "publishstate", 1);
                }
            }
        }
    }
    
    /** 发送全体翻页控制信令。 */
    public void sendAllTurnPage(boolean allTurnPage) {
        try {
            JSONObject jsb = new JSONObject();
            jsb.put("allTurnPage", allTurnPage);
            TKRoomManager.getInstance().pubMsg("allTurnPage", "allTurnPage", "__all",
                    jsb.toString(), true, "ClassBegin", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * If either brush icon is null nothing changes, so both icons always share the same clickable
     * state.
     */
    public void setBrushClickable(boolean clickable) {
        if (clickable) {
            if (brushOffIcon != null && brushOnIcon != null) {
                brushOffIcon.setClickable(true);
                brushOnIcon.setClickable(true);
            }
        } else {
            if (brushOffIcon != null && brushOnIcon != null) {
                brushOffIcon.setClickable(false);
                brushOnIcon.setClickable(false);
            }
        }
    }
    
    /**
     * Sets the flag and swaps the switch icon together; onClick's page-flip branch does the same
     * directly.
     */
    public void setPageFlipAllowed(boolean v) {
        this.pageFlipAllowed = v;
        if (this.pageFlipAllowed) {
            pageFlipIcon.setImageResource(R.drawable.tk_allaction_switch_open_icon);
        } else {
            pageFlipIcon.setImageResource(R.drawable.tk_allaction_switch_close_icon);
        }
    }
    
    public void setCallback(AllActionCallback callback) {
        this.callback = callback;
    }
    
    /**
     * Implemented by the host for actions the popup cannot perform itself; each is called just
     * before the popup dismisses.
     */
    public interface AllActionCallback {
        void onReward();
        void onReset();
    }
    
    /** 测量内容后在锚点下方弹出 */
    public void showAtAnchor(View anchorView) {
        // Posting to the anchor delays the work until after layout, so anchorView.getWidth()
        // returns its real width instead of 0.
        anchorView.post(new Runnable() {
            @Override
            public void run() {
                // A measure spec of 0 is UNSPECIFIED, so the content reports its natural width
                // before it is ever shown.
                rootView.measure(0, 0);
                TKLog.d("goyw", "mView:" + rootView.getMeasuredWidth()
                        + " parent :" + anchorView.getWidth() / 2);
                // For example, with a measured width of 410, a scaled margin of 10 and an anchor
                // 60 wide, dx is 400 * 3 / 4 - 30 = 270, and the popup is shifted 270 left.
                int dx = (int) ((rootView.getMeasuredWidth() - ScreenScale.getScaleValueByWidth(10)) * 3 / 4 - anchorView.getWidth() / 2);
                // Guards against a second show when this is called again before the popup is
                // dismissed.
                if (!isShowing()) {
                    showAsDropDown(anchorView, -dx,
                            ScreenScale.getScaleValueByHeight(14), Gravity.CENTER);
                }
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        // Actions are dispatched by view id; reward, reset, mic and brush close the popup, while
        // page flip and isolation leave it open so the switch can be seen changing.
        if (v.getId() == R.id.ll_aa_jiangli_container) {
            UserActionTracker.reportUserAction("android_tool_013");
            if (callback != null) {
                callback.onReward();
            }
            dismiss();
        } else if (v.getId() == R.id.ll_aa_fuwei_container) {
            UserActionTracker.reportUserAction("android_tool_014");
            ControlReporter.getInstance().reportAllControl("click_allreset", "全体复位");
            // The reset toast is shown before the host's onReset runs.
            ToastUtil.show(context, context.getString(R.string.reset_all_ready), Toast.LENGTH_SHORT);
            if (callback != null) {
                callback.onReset();
            }
            dismiss();
        } else if (v.getId() == R.id.iv_aa_microphone_off) {
            UserActionTracker.reportUserAction("android_tool_011");
            ControlReporter.getInstance().reportAllControl("click_close_allmic", "全体关麦");
            // The mic-off icon runs unmuteAllStudents, which sends allMute=false, and the mic-open
            // icon runs muteAllStudents, which sends allMute=true.
            unmuteAllStudents();
            dismiss();
        } else if (v.getId() == R.id.iv_aa_microphone_open) {
            UserActionTracker.reportUserAction("android_tool_012");
            ControlReporter.getInstance().reportAllControl("click_open_allmic", "全体开麦");
            muteAllStudents();
            dismiss();
        } else if (v.getId() == R.id.iv_aa_brush_off) {
            setAllGraffitiPermission(false);
            dismiss();
        } else if (v.getId() == R.id.iv_aa_brush_open) {
            setAllGraffitiPermission(true);
            dismiss();
        } else if (v.getId() == R.id.iv_aa_fanye) {
            // If the version check fails, only a toast is shown; the switch, its icon and the room
            // stay unchanged and the popup stays open.
            if (!VersionJudgeUtil.allStudentUpdateNewVersion(3)) {
                ToastUtil.show(context, context.getString(R.string.old_version_unuse_tip), Toast.LENGTH_SHORT);
                return;
            }
            if (pageFlipAllowed != true) {
                pageFlipAllowed = true;
                ToastUtil.show(context, context.getString(R.string.turn_the_page), Toast.LENGTH_SHORT);
                sendAllTurnPage(true);
                pageFlipIcon.setImageResource(R.drawable.tk_allaction_switch_open_icon);
                ControlReporter.getInstance().reportAllControl("click_allow_allpaging", "全体翻页");
            } else {
                pageFlipAllowed = false;
                ToastUtil.show(context, context.getString(R.string.no_flipping), Toast.LENGTH_SHORT);
                sendAllTurnPage(false);
                pageFlipIcon.setImageResource(R.drawable.tk_allaction_switch_close_icon);
                // When turning pages is forbidden and the local user can draw, the current page is
                // republished to all users after the flag goes out.
                if (TKRoomManager.getInstance().getMySelf().canDraw) {
                    JSONObject attrObj = Packager.pageSendData(WhiteBoradManager.getInstance().getCurrentFileDoc());
                    TKRoomManager.getInstance().pubMsg(
                            "ShowPage",
                            "DocumentFilePage_ShowPage",
                            "__all", attrObj.toString(), true, null, null);
                }
                ControlReporter.getInstance().reportAllControl("click_forbid_allpaging", "禁止全体翻页");
            }
        } else if (v.getId() == R.id.iv_aa_video_isolation) {
            // Each isolation tap inverts its flag, swaps the icon to match, and passes the new
            // value on.
            if (videoIsolated == true) {
                videoIsolated = false;
                videoIsolationIcon.setImageResource(R.drawable.tk_allaction_switch_close_icon);
                setVideoIsolation(false);
            } else {
                videoIsolated = true;
                videoIsolationIcon.setImageResource(R.drawable.tk_allaction_switch_open_icon);
                setVideoIsolation(true);
            }
        } else if (v.getId() == R.id.iv_aa_audio_isolation) {
            if (audioIsolated == true) {
                audioIsolated = false;
                audioIsolationIcon.setImageResource(R.drawable.tk_allaction_switch_close_icon);
                setAudioIsolation(false);
            } else {
                audioIsolated = true;
                audioIsolationIcon.setImageResource(R.drawable.tk_allaction_switch_open_icon);
                setAudioIsolation(true);
            }
        }
    }

    private void setVideoIsolation(boolean b) {
    }
    private void setAudioIsolation(boolean b) {
    }
}
