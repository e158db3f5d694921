/*
 * Builds a full-screen popup of class-wide actions (mute all, unmute all, send a gift, reset,
 * page-flip permission, and opening or closing drawing) and runs them either directly, through
 * TKRoomManager messages and user-property changes, or by calling back to an AllActionListener.
 * The constructor inflates and wires the view once, and it fixes which rows are shown and
 * clickable from the room state at that moment. show() hides local video surfaces, runs the hook
 * methods, sets a bitmap of the window's decor view as the backdrop and displays the window.
 * dismiss() closes it and restores the surfaces from the list that show() stored, so show() has to
 * run before dismiss(). Every action click dismisses the popup first and then performs the action.
 */
package app.classroom.popup2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.classroom.FeatureFlags;
import app.classroom.RoomConfig;
import app.classroom.RoomState;
import app.classroom.ui.BasePopup;
import app.classroom.view.VideoItem;
import app.util.RoomMessageListener;
import app.classroom.cell.CellOrderManager;
import app.classroom.popup.ToolsPopup;
import app.data.UserActionTracker;
import app.main.ControlReporter;
import app.util.DialogUtils;
import app.util.ToastUtil;

import com.classroomsdk.bean.ShareDoc;
import com.classroomsdk.common.Packager;
import com.classroomsdk.common.RoomControler;
import com.classroomsdk.manage.WhiteBoradManager;
import com.classroomsdk.tools.ScreenScale;
import com.classroomsdk.tools.VersionJudgeUtil;
import com.zalnotra.R;
import com.zalnotra.ui.activity.TKBaseActivity;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 全部动作弹窗
 */
public class AllActionPopup implements View.OnClickListener {
    /**
     * Created in initViews as a BasePopup and set up there as a focusable full-screen window that
     * can be touched outside.
     */
    public PopupWindow popupWindow;
    /**
     * The touch interceptor from show() rewrites this on every touch to say whether the event fell
     * inside the touchView given to show(). It stays true until the first touch.
     */
    public boolean touchInside = true;
    private Activity activity;
    private View contentView;
    /**
     * Icons, labels and rows are looked up once in initViews. Only the flip and draw ones change
     * later, through setFlipButtonState and setDrawButtonsEnabled.
     */
    private ImageView muteIcon, unmuteIcon, sendGiftIcon, recoveryIcon, audioIcon, upArrow, flippingIcon;
    private ImageView drawIcon, drawCloseIcon;
    private TextView muteText, unmuteText, sendGiftText, recoveryText, audioText, flippingText;
    private TextView drawText, drawCloseText;
    private LinearLayout muteLayout, unmuteLayout, sendGiftLayout, recoveryLayout, flippingLayout;
    private LinearLayout drawLayout, drawCloseLayout;
    /**
     * Full-screen root of the content: tapping it dismisses the popup, and show() paints the
     * captured screen bitmap onto it.
     */
    private RelativeLayout contentLayout;
    /**
     * Set near the end of each show() call and walked by dismiss() to make the hidden surfaces
     * visible again; it is null until show() first runs.
     */
    private List<VideoItem> videoViews;
    private AllActionListener listener;
    private Bitmap background;
    /**
     * Last keepOpen value passed to show(), which also forwards it to onTeacherOverrideChanged.
     */
    private boolean keepOpen;

    /**
     * Builds all views at once. Row visibility and click listeners depend on
     * RoomState.isClassBegin at construction time and are not recomputed by show().
     */
    public AllActionPopup(Activity activity, AllActionListener listener) {
        this.activity = activity;
        this.listener = listener;
        initViews();
    }

    /**
     * Static accessor that the anonymous dismiss listener in initViews uses to reach the listener
     * field.
     */
    public static AllActionListener getListener(AllActionPopup popup) {
        return popup.listener;
    }

    /**
     * 修改全体涂鸦权限
     */
    private void setGraffitiEnabled(boolean enable) {
        // Publishes an AllGraffitiPermissions message of type openGraffiti or closeGraffiti to
        // everyone except auditors, then updates each user's candraw property, then publishes the
        // current document's page data as a ShowPage message to all. A failure while building the
        // JSON is only printed, and the property loop and page message still run.
        try {
            JSONObject jsonObject = new JSONObject();
            if (enable) {
                jsonObject.put("type", "openGraffiti");
            } else {
                jsonObject.put("type", "closeGraffiti");
            }
            TKRoomManager.getInstance().pubMsg("AllGraffitiPermissions", " ", "__allExceptAuditor",
                    jsonObject.toString(), false, "AllGraffitiPermissions", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // RoomState.userList is read right after refreshUsers(), so the loop sees the list as that
        // call leaves it.
        RoomState.getInstance().refreshUsers();

        for (int i = 0; i < RoomState.userList.size(); i++) {
            RoomUser roomUser = RoomState.userList.get(i);
            if (enable) {
                // Enabling sets candraw to true for every user, of any role, whose candraw is
                // missing or false. Disabling touches only users with role 2 and sets false
                // whatever their current value.
                if (!roomUser.properties.containsKey("candraw")
                        || (roomUser.properties.containsKey("candraw") && !DialogUtils.toBoolean(roomUser.properties.get("candraw")))) {
                    TKRoomManager.getInstance().changeUserProperty(roomUser.peerId, "__allExceptAuditor", "candraw", true);
                }
            } else {
                if (roomUser.role == 2) {
                    TKRoomManager.getInstance().changeUserProperty(roomUser.peerId, "__allExceptAuditor", "candraw", false);
                }
            }
        }

        // The page message is sent after both enabling and disabling.
        ShareDoc shareDoc = WhiteBoradManager.getInstance().getCurrentFileDoc();
        JSONObject pageData = Packager.pageSendData(shareDoc);
        TKRoomManager.getInstance().pubMsg("ShowPage", "DocumentFilePage_ShowPage", "__all", pageData.toString(), true, null, null);
    }

    //全体静音
    private void muteAllUsers() {
        // Publishes an allMute message to all, then moves each role-2 user's publishstate from 3
        // to 2 or from 1 to 4, leaving other states alone. For example, a user in state 3 ends in
        // 2 and a user in state 2 is untouched.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("allMute", false);
                    TKRoomManager.getInstance().pubMsg("allMute", "allMute", "__all", jsonObject.toString(), true, "allMute", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RoomState.getInstance().refreshUsers();
        for (int i = 0; i < RoomState.userList.size(); i++) {
            RoomUser roomUser = RoomState.userList.get(i);
            // Only a totalauthority value that reads as true exempts a user; a missing or false
            // property does not.
            if (roomUser.properties.containsKey("totalauthority")) {

                if (DialogUtils.toBoolean(roomUser.properties.get("totalauthority"))) {
                    continue;
                }
            }
            if (roomUser.role == 2) {
                if (roomUser.getPublishState() == 3) {
                    TKRoomManager.getInstance().changeUserProperty(roomUser.peerId, "__all", "publishstate", 2);
                } else if (roomUser.getPublishState() == 1) {
                    TKRoomManager.getInstance().changeUserProperty(roomUser.peerId, "__all", "publishstate", 4);
                }
            }
        }

    }

    //全体取消静音
    private void unmuteAllUsers() {
        // Reverses the mute mapping for role-2 users: publishstate 2 becomes 3 and 4 becomes 1.
        // Unlike muting, there is no totalauthority exemption here.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("allMute", true);
                    TKRoomManager.getInstance().pubMsg("allMute", "allMute", "__all", jsonObject.toString(), true, "allMute", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RoomState.getInstance().refreshUsers();
        for (int i = 0; i < RoomState.userList.size(); i++) {
            RoomUser roomUser = RoomState.userList.get(i);
            if (roomUser.role == 2) {
                if (roomUser.getPublishState() == 2) {
                    TKRoomManager.getInstance().changeUserProperty(roomUser.peerId, "__all", "publishstate", 3);
                } else if (roomUser.getPublishState() == 4) {
                    TKRoomManager.getInstance().changeUserProperty(roomUser.peerId, "__all", "publishstate", 1);
                }
            }
        }
    }

    //初始化视图
    private void initViews() {
        // Inflated with no parent, so the popup window itself supplies the layout container.
        contentView = LayoutInflater.from(activity).inflate(R.layout.tk_layout_all_action_pop, null);
        ScreenScale.scaleView(contentView, "AllActionUtils");
        popupWindow = new BasePopup(activity);
        muteLayout = (LinearLayout) contentView.findViewById(R.id.ll_mute);
        unmuteLayout = (LinearLayout) contentView.findViewById(R.id.ll_unmute);
        sendGiftLayout = (LinearLayout) contentView.findViewById(R.id.ll_send_gift);
        recoveryLayout = (LinearLayout) contentView.findViewById(R.id.ll_all_recovery);
        flippingLayout = (LinearLayout) contentView.findViewById(R.id.ll_all_flipping);

        drawLayout = (LinearLayout) contentView.findViewById(R.id.ll_all_draw);
        drawCloseLayout = (LinearLayout) contentView.findViewById(R.id.ll_all_draw_close);

        contentLayout = (RelativeLayout) contentView.findViewById(R.id.rlyt_content);
        upArrow = (ImageView) contentView.findViewById(R.id.up_arr);
        muteIcon = (ImageView) contentView.findViewById(R.id.iv_mute);
        unmuteIcon = (ImageView) contentView.findViewById(R.id.iv_unmute);
        sendGiftIcon = (ImageView) contentView.findViewById(R.id.iv_send_gift);
        recoveryIcon = (ImageView) contentView.findViewById(R.id.iv_all_recovery);
        audioIcon = (ImageView) contentView.findViewById(R.id.iv_all_audio);

        flippingIcon = (ImageView) contentView.findViewById(R.id.iv_all_flipping);

        drawIcon = (ImageView) contentView.findViewById(R.id.iv_all_draw);
        drawCloseIcon = (ImageView) contentView.findViewById(R.id.iv_all_draw_close);

        muteText = (TextView) contentView.findViewById(R.id.txt_mute);
        unmuteText = (TextView) contentView.findViewById(R.id.txt_unmute);
        sendGiftText = (TextView) contentView.findViewById(R.id.txt_send_gift);
        recoveryText = (TextView) contentView.findViewById(R.id.txt_all_recovery);
        audioText = (TextView) contentView.findViewById(R.id.txt_all_audio);

        flippingText = (TextView) contentView.findViewById(R.id.txt_all_flipping);

        drawText = (TextView) contentView.findViewById(R.id.txt_all_draw);
        drawCloseText = (TextView) contentView.findViewById(R.id.txt_all_draw_close);
        audioText.setText(R.string.audio_teaching);
        // The flip button's label names the action a tap will take. With syncTurnPage set, it
        // offers "no flipping" when students can already turn pages. Otherwise, it offers "no
        // flipping" when isHiddenPageFlipButton() is true.
        if (RoomState.syncTurnPage) {
            if (RoomControler.isStudentCanTurnPage()) {
                setFlipButtonState(true);
            } else {
                setFlipButtonState(false);
            }
        } else {
            if (RoomControler.isHiddenPageFlipButton()) {
                setFlipButtonState(true);
            } else {
                setFlipButtonState(false);
            }
        }

        // Before class begins, five rows are hidden and no row gets a click listener. The draw
        // rows keep whatever visibility the layout gives them.
        if (!RoomState.isClassBegin) {
            muteLayout.setVisibility(View.GONE);
            unmuteLayout.setVisibility(View.GONE);
            sendGiftLayout.setVisibility(View.GONE);
            recoveryLayout.setVisibility(View.GONE);
            flippingLayout.setVisibility(View.GONE);
        } else {
            muteLayout.setVisibility(View.VISIBLE);
            unmuteLayout.setVisibility(View.VISIBLE);
            sendGiftLayout.setVisibility(View.VISIBLE);
            recoveryLayout.setVisibility(View.VISIBLE);
            // Even during class, the flipping row is hidden when the room hides the page-flip
            // button.
            if (RoomControler.isHiddenPageFlipButton()) {
                flippingLayout.setVisibility(View.GONE);
            } else {
                flippingLayout.setVisibility(View.VISIBLE);
            }

            // Both draw rows appear or hide together, according to FeatureFlags.
            if (FeatureFlags.isAllDrawButtonsShown()) {
                drawLayout.setVisibility(View.VISIBLE);
                drawCloseLayout.setVisibility(View.VISIBLE);
            } else {
                drawLayout.setVisibility(View.GONE);
                drawCloseLayout.setVisibility(View.GONE);
            }

            // Listeners are registered only in the class-begun branch, so rows are inert if the
            // popup was built before class.
            flippingLayout.setOnClickListener(this);
            muteLayout.setOnClickListener(this);
            unmuteLayout.setOnClickListener(this);
            sendGiftLayout.setOnClickListener(this);
            recoveryLayout.setOnClickListener(this);

            drawLayout.setOnClickListener(this);
            drawCloseLayout.setOnClickListener(this);
        }

        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(contentView);
        // An empty BitmapDrawable background together with setOutsideTouchable lets touches
        // outside the window and the back key dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Runs on every dismissal path (backdrop tap, action click, outside touch or back key) and
        // forwards it to onDismissed when a listener is set.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (AllActionPopup.getListener(AllActionPopup.this) != null) {
                    AllActionPopup.getListener(AllActionPopup.this).onDismissed();
                }
            }
        });
        // A tap on the backdrop that no clickable row consumes closes the popup.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Closes the window, then makes each stored video surface visible again. When the activity's
     * isMuted is set, surfaces of items whose role is not 0 are skipped, which mirrors the hiding
     * rule in show(). The activity must be a TKBaseActivity for the cast.
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        for (VideoItem videoView : videoViews) {
            if (((TKBaseActivity)activity).isMuted && videoView.role != 0){

            }else {
                if (videoView.surfaceView != null) {
                    videoView.surfaceView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Toggles the two draw rows' clickability and swaps their icons between the normal and
     * "_unclick" drawables. It does nothing if the rows were not found.
     */
    public void setDrawButtonsEnabled(boolean enable) {
        if (enable) {
            if (drawLayout == null || drawCloseLayout == null) return;

            drawLayout.setClickable(true);
            drawCloseLayout.setClickable(true);
            drawCloseIcon.setImageResource(R.drawable.tk_close_the_draw);
            drawIcon.setImageResource(R.drawable.tk_open_the_draw);
        } else {
            if (drawLayout == null || drawCloseLayout == null) return;

            drawLayout.setClickable(false);
            drawCloseLayout.setClickable(false);
            drawCloseIcon.setImageResource(R.drawable.tk_close_the_draw_unclick);
            drawIcon.setImageResource(R.drawable.tk_open_the_draw_unclick);
        }
    }

    /**
     * true shows the no_turning_pages icon and the no_flipping label. onClick chooses between
     * allowing and forbidding by comparing this label text, so the two string resources decide the
     * branch.
     */
    public void setFlipButtonState(boolean disabled) {
        if (disabled) {
            flippingIcon.setImageResource(R.drawable.no_turning_pages);
            flippingText.setText(R.string.no_flipping);
        } else {
            flippingIcon.setImageResource(R.drawable.tk_turn_the_page);
            flippingText.setText(R.string.turn_the_page);
        }
    }

    /**
     * Order of work: hide surfaces, run the layout hooks, store keepOpen and run its hook, install
     * the touch interceptor, run the content-ready hook, capture the backdrop, store the videos,
     * then show the window. videos must be non-null.
     */
    public void show(View view, final View touchView, boolean showLayout, boolean keepLayout, boolean keepOpen, ArrayList<VideoItem> videos) {
        if (contentView == null) return;

        for (VideoItem video : videos) {
            // Uses the same skip rule as dismiss(), so every surface hidden here is the one made
            // visible again there.
            if (((TKBaseActivity)activity).isMuted && video.role != 0){

            }else {
                if (video.surfaceView != null) {
                    video.surfaceView.setVisibility(View.GONE);
                }
            }
        }

        if (showLayout) {
            onShowLayout();
        } else {
            onHideLayout();
        }
        if (!keepLayout) {
            onLayoutDismiss();
        }
        this.keepOpen = keepOpen;
        onTeacherOverrideChanged(keepOpen);
        // Returns false so touches still reach the popup normally; the interceptor only records
        // touchInside.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchInside = DialogUtils.isTouchInsideView(event, touchView);
                return false;
            }
        });
        // onContentReady runs only if RoomState.contentReady is already true when show() is
        // called.
        if (RoomState.contentReady) {
            onContentReady();
        }

        // The bitmap is taken after the video surfaces are hidden and before the popup appears.
        contentLayout.setBackground(new BitmapDrawable(activity.getResources(), RoomMessageListener.captureView(activity.getWindow().getDecorView())));

        videoViews = videos;
        // The y offset of the status bar height places the full-screen window just below the
        // status bar.
        popupWindow.showAtLocation(view, Gravity.LEFT | Gravity.TOP, 0, ScreenScale.getStatusBarHeight());
    }


    @Override
    public void onClick(View v) {
        //关闭pop
        dismiss();

        // The mute, unmute, gift and reset branches report the action through UserActionTracker
        // and ControlReporter before acting. Gift and reset only call the listener.
        if (v.getId() == R.id.ll_mute) {
            UserActionTracker.reportUserAction("android_tool_011"); // 上报用户动作
            ControlReporter.getInstance().reportAllControl("click_close_allmic", "全体关麦");

            muteAllUsers();
            dismiss();
        } else if (v.getId() == R.id.ll_unmute) {
            UserActionTracker.reportUserAction("android_tool_012");

            ControlReporter.getInstance().reportAllControl("click_open_allmic", "全体开麦");

            unmuteAllUsers();
            dismiss();
        } else if (v.getId() == R.id.ll_send_gift) {
            UserActionTracker.reportUserAction("android_tool_013");

            ControlReporter.getInstance().reportAllControl("click_allaward", "全体奖励");

            if (listener != null) {
                listener.onSendGiftRequested();
            }
        } else if (v.getId() == R.id.ll_all_recovery) {
            UserActionTracker.reportUserAction("android_tool_014");

            ControlReporter.getInstance().reportAllControl("click_allreset", "全体复位");

            if (listener != null) {
                listener.onResetRequested();
            }
        } else if (v.getId() == R.id.ll_all_flipping) {
            if (listener != null) {
                // A label equal to turn_the_page means "grant permission". An old student version
                // changes only the toast text, and the listener is still called with true.
                if (flippingText.getText().toString().equals(activity.getResources().getString(R.string.turn_the_page))) { // 允许翻页
                    if (!VersionJudgeUtil.allStudentUpdateNewVersion(3)) {
                        ToastUtil.show(activity, activity.getString(R.string.old_version_unuse_tip), Toast.LENGTH_SHORT);
                    } else {
                        ToastUtil.show(activity, activity.getString(R.string.turn_the_page), Toast.LENGTH_SHORT);
                    }
                    listener.onFlipPermissionChanged(true);
                    //打点操作
                    ControlReporter.getInstance().reportAllControl("click_allow_allpaging", "全体翻页");

                } else { // 禁止翻页
                    // Forbidding calls the listener with false and shows a toast. When the local
                    // user can draw, it then publishes the current document page to all as
                    // ShowPage.
                    listener.onFlipPermissionChanged(false);
                    ToastUtil.show(activity, activity.getResources().getString(R.string.no_flipping), Toast.LENGTH_SHORT);
                    ShareDoc sharedDoc = WhiteBoradManager.getInstance().getCurrentFileDoc();
                    JSONObject jsonObject = new JSONObject();
                    JSONObject attrs = Packager.pageSendData(sharedDoc);
                    if (TKRoomManager.getInstance().getMySelf().canDraw) {
                        TKRoomManager.getInstance().pubMsg("ShowPage", "DocumentFilePage_ShowPage", "__all", attrs.toString(), true, null, null);
                    }
                    //打点操作
                    ControlReporter.getInstance().reportAllControl("click_forbid_allpaging", "禁止全体翻页");

                }
            }
        } else if (v.getId() == R.id.ll_all_draw) {
            // The draw rows act directly through setGraffitiEnabled, without the listener or any
            // reporting.
            setGraffitiEnabled(true);
        } else if (v.getId() == R.id.ll_all_draw_close) {
            setGraffitiEnabled(false);
        }
    }

    //空实现
    public void onShowLayout(){}
    /**
     * Each show() call runs exactly one of onShowLayout and onHideLayout, chosen by showLayout,
     * and then onLayoutDismiss when keepLayout is false.
     */
    public void onHideLayout(){}
    /**
     * Called from show() only when RoomState.contentReady is true at that moment.
     */
    public void onContentReady(){}
    public void onLayoutDismiss(){}
    /**
     * Called from show() on every showing with that call's keepOpen argument.
     */
    public void onTeacherOverrideChanged(boolean overrideEnabled){}

    /** The video roulette started (false) or ended (true); the tools popup's video wheel follows. */
    public void setRouletteStopped(boolean stopped) {
        // Updates CellOrderManager's video-wheel state and the ToolsPopup singleton's wheel
        // selection together, so the two stay matched.
        if (stopped) {
            CellOrderManager.getInstance().markStopped(CellOrderManager.TOOL_VIDEO_WHEEL);
            ToolsPopup.getInstance().deselectWheelVideoTool();
        } else {
            CellOrderManager.getInstance().markRunning(CellOrderManager.TOOL_VIDEO_WHEEL);
            ToolsPopup.getInstance().selectWheelVideoTool();
        }
    }

    /**
     * onDismissed fires for every dismissal through the window's dismiss listener. The other three
     * fire only from their rows while class has begun.
     */
    public interface AllActionListener {
        void onSendGiftRequested(); //发送奖励
        void onFlipPermissionChanged(boolean allow); //改变翻页状态
        void onResetRequested(); //复位
        void onDismissed();
    }
}
