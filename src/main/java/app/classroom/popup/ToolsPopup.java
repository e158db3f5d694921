/*
 * Builds and shows a drop-down tools menu for the classroom screen through one shared instance.
 * attachActivity supplies the context and builds the views. showAt only works after that: it
 * records the display mode, then rebuilds the whole view tree and PopupWindow on every show.
 * Because of the rebuild, each tool's checked state is read again from CellOrderManager and
 * ResponderPopup each time rather than kept in the views. A tap goes to onClick, which starts the
 * chosen tool through CellOrderManager or the room manager and then closes the menu, while the
 * select and deselect methods let other code mark a tool as running or free on the current views.
 */
package app.classroom.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.classroomsdk.tools.ScreenScale;
import com.classroomsdk.tools.VersionJudgeUtil;
import com.classroomsdk.utils.KeyBoardUtil;
import com.zalnotra.R;
import com.velmeren.room.TKRoomManager;

import app.util.ToastUtil;
import app.classroom.RoomState;
import app.classroom.RoomConfig;
import app.classroom.FeatureFlags;
import app.classroom.ui.BasePopup;
import app.data.UserActionTracker;
import app.classroom.cell.CellOrderManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ToolsPopup implements View.OnClickListener {


    /**
     * Replaced by a new BasePopup on each initView call, so a reference taken earlier points at
     * the previous window rather than the one now shown.
     */
    public PopupWindow popupWindow;

    private LinearLayout whiteboardLayout, homeLayout, rootLayout, cameraLayout, answerLayout, wheelLayout, wheelVideoLayout, timerLayout, grabLayout, rollCallLayout, bottomLayout;
    private LinearLayout onlyAudioLayout;
    private CheckBox checkAnswer, checkWheel, checkWheelVideo, checkTimer, checkGrab, checkWhiteboard;
    private CheckBox checkOnlyAudio;
    private TextView textAnswer, textZhuanpan, textZhuanpanVideo, textTimer, textGrab, textWhiteboard;
    private Context context;
    /**
     * Value passed to the next selectCameraPosition call; it starts false and flips after each
     * call, so successive taps pass false, true, false.
     */
    private boolean cameraFront = false;
    private ImageView arrowImage;
    private View contentView;
    private boolean isLayoutCompact;
    private RelativeLayout.LayoutParams arrowLayoutParams;
    private View anchorView;

    /**
     * Set only by showAt, just before it rebuilds the views. initView reads it to decide the
     * bottom bar, where 0 to 3 have their own branches and any other value falls to the last
     * branch.
     */
    private int displayMode = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_SIX = 6;

    public static final int MODE_THREE = 3;
    public static final int MODE_FOUR = 4;
    public static final int MODE_FIVE = 5;
    private ToolsPopup() {
        // Refuses a second construction while an instance exists, so the private constructor
        // cannot create a parallel object beside getInstance.
        if (instance != null) throw new RuntimeException("instance is exist!");
    }

    private static volatile ToolsPopup instance;

    /**
     * Double-checked locking: the volatile field plus the second null check inside the lock make
     * concurrent first calls share one instance.
     */
    public static ToolsPopup getInstance() {
        if (instance == null) {
            synchronized (ToolsPopup.class) {
                if (instance == null) {
                    instance = new ToolsPopup();
                }
            }
        }
        return instance;
    }

    private void setNormalTextColor(TextView textView) {
        textView.setTextColor(context.getResources().getColor(R.color.color_4a4b4e));
    }

    private void setHintTextColor(TextView textView) {
        textView.setTextColor(context.getResources().getColor(R.color.three_color_chat_input_hint));
    }

    /**
     * Only a window that is currently showing is dismissed, so calling this before any show or
     * twice in a row does nothing.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    //初始化
    public void initView() {

        // Without attachActivity nothing is built, and every select/deselect call below stays a
        // no-op because its checkbox field is still null.
        if (context == null) {
            return;
        }

        // Class state picks the layout; both layouts must contain every id looked up below, since
        // the lookups are unguarded.
        if (RoomState.isClassBegin) {
            contentView = LayoutInflater.from(context).inflate(R.layout.tk_layout_tools_pop, null);
            isLayoutCompact = true;
        } else {
            isLayoutCompact = false;
            contentView = LayoutInflater.from(context).inflate(R.layout.tk_tools_pop_class, null);
        }

        // Scaling is applied to the freshly inflated tree before it is measured further down.
        ScreenScale.scaleView(contentView, "AllActionUtils");


        homeLayout = contentView.findViewById(R.id.ll_tools_home_layout);


        rootLayout = contentView.findViewById(R.id.tools_lin_root);
        arrowImage = contentView.findViewById(R.id.up_arr);
        arrowLayoutParams = (RelativeLayout.LayoutParams) arrowImage.getLayoutParams();

        cameraLayout = contentView.findViewById(R.id.ll_tools_camera);
        answerLayout = contentView.findViewById(R.id.ll_tools_datiqi);
        wheelLayout = contentView.findViewById(R.id.ll_tools_zhuanpan);
        wheelVideoLayout = contentView.findViewById(R.id.ll_tools_zhuanpan_video);
        timerLayout = contentView.findViewById(R.id.ll_tools_jishiqi);
        grabLayout = contentView.findViewById(R.id.ll_tools_qiangda);
        rollCallLayout = contentView.findViewById(R.id.ll_tools_roll_call);
        bottomLayout = contentView.findViewById(R.id.llyt_buttom);

        // Room type 0 hides roll call here and the grab entry further down.
        if (RoomConfig.getInstance().getRoomType() == 0) {
            rollCallLayout.setVisibility(View.GONE);
        }


        whiteboardLayout = contentView.findViewById(R.id.ll_tools_xiaobaiban);

        onlyAudioLayout = contentView.findViewById(R.id.ll_tools_only_audio);
        checkOnlyAudio = contentView.findViewById(R.id.iv_only_audio);

        // Every entry routes to onClick, which dispatches by view id; a tap on the only-audio
        // entry matches no branch there and just dismisses the popup.
        homeLayout.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);
        answerLayout.setOnClickListener(this);
        wheelLayout.setOnClickListener(this);
        wheelVideoLayout.setOnClickListener(this);
        timerLayout.setOnClickListener(this);
        grabLayout.setOnClickListener(this);
        rollCallLayout.setOnClickListener(this);
        whiteboardLayout.setOnClickListener(this);
        onlyAudioLayout.setOnClickListener(this);

        checkAnswer = contentView.findViewById(R.id.cb_tools_datiqi);
        checkWheel = contentView.findViewById(R.id.cb_tools_zhuanpan);
        checkWheelVideo = contentView.findViewById(R.id.cb_tools_zhuanpan_video);
        checkTimer = contentView.findViewById(R.id.cb_tools_jishiqi);
        checkGrab = contentView.findViewById(R.id.cb_tools_qiangda);
        checkWhiteboard = contentView.findViewById(R.id.cb_tools_xiaobaiban);

        textAnswer = contentView.findViewById(R.id.tv_tools_datiqi);
        textZhuanpan = contentView.findViewById(R.id.tv_tools_zhuanpan);
        textZhuanpanVideo = contentView.findViewById(R.id.tv_tools_zhuanpan_video);
        textTimer = contentView.findViewById(R.id.tv_tools_jishiqi);
        textGrab = contentView.findViewById(R.id.tv_tools_qiangda);
        textWhiteboard = contentView.findViewById(R.id.tv_tools_xiaobaiban);

        popupWindow = new BasePopup(context);
        // Measuring with 0, 0 means unspecified, giving the content's natural width; that width
        // sizes the popup and is what showAt uses to centre it.
        contentView.measure(0, 0);
        popupWindow.setWidth(contentView.getMeasuredWidth());
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Not focusable, so focus and the keyboard stay with the activity; the background drawable
        // together with outside-touchable lets a tap outside close the window.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);

        // The views were just inflated with nothing checked, so tools already running are marked
        // again from CellOrderManager; grab uses whether ResponderPopup is showing instead.
        if (CellOrderManager.getInstance().isRunning(CellOrderManager.TOOL_ANSWER)) {
            selectAnswerTool();
        }

        if (CellOrderManager.getInstance().isRunning(CellOrderManager.TOOL_WHITEBOARD)) {
            selectWhiteboardTool();
        }

        if (CellOrderManager.getInstance().isRunning(CellOrderManager.TOOL_WHEEL)) {
            selectWheelTool();
        }

        if (CellOrderManager.getInstance().isRunning(CellOrderManager.TOOL_TIMER)) {
            selectTimerTool();
        }

        if (ResponderPopup.getInstance().isPopupShowing()) {
            selectGrabTool();
        }
        if (CellOrderManager.getInstance().isRunning(CellOrderManager.TOOL_VIDEO_WHEEL)) {
            selectWheelVideoTool();
        }
        // bottom bar visibility depends on the display mode and room type
        if ((displayMode == MODE_THREE || displayMode == MODE_TWO) && RoomState.isClassBegin) {
            // Class begun with mode two or three: the bar shows only for room type 0 in mode two,
            // so mode 3 with room type 0 hides it.
            if (RoomConfig.getInstance().getRoomType() == 0 && displayMode == MODE_TWO) {
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                bottomLayout.setVisibility(View.GONE);
            }
        } else if ((displayMode == 0 || displayMode == MODE_ONE) && RoomState.isClassBegin) {
            // Class begun with mode 0 or 1: the bar shows for any room type other than 0, and
            // otherwise keeps the visibility from the inflated layout.
            if (RoomConfig.getInstance().getRoomType() != 0) {
                bottomLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Reached when the class has not begun or the mode is not 0 to 3; only the former
            // hides the bar, the latter keeps the layout's default.
            if (!RoomState.isClassBegin) {
                bottomLayout.setVisibility(View.GONE);
            }

        }
        if (RoomConfig.getInstance().getRoomType() == 0) {
            grabLayout.setVisibility(View.GONE);
        }

        // Feature flags run after the room-type rules, so grab is hidden if either room type 0 or
        // its flag says so.
        if (!FeatureFlags.isOnlyAudioToolEnabled()) {
            onlyAudioLayout.setVisibility(View.GONE);
        }

        if (!FeatureFlags.isAnswerToolEnabled()) {
            answerLayout.setVisibility(View.GONE);
        }
        if (!FeatureFlags.isWheelToolEnabled()) {
            wheelLayout.setVisibility(View.GONE);
        }
        if (!FeatureFlags.isTimerToolEnabled()) {
            timerLayout.setVisibility(View.GONE);
        }
        if (!FeatureFlags.isGrabToolEnabled()) {
            grabLayout.setVisibility(View.GONE);
        }
        if (!FeatureFlags.isWhiteboardToolEnabled()) {
            whiteboardLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Clears only the static reference; the current popup is not dismissed, and the next
     * getInstance builds a fresh object with no context.
     */
    public void releaseInstance() {
        instance = null;
    }

    /**
     * Must run before showAt, which returns early while no content view exists.
     */
    public void attachActivity(Activity activity) {
        context = activity;
        initView();
    }

    /**
     * Marks the answer tool as running: checked, checkbox disabled, row no longer clickable, label
     * in the hint colour.
     */
    public void selectAnswerTool() {
        if (checkAnswer != null) {
            checkAnswer.setChecked(true);
            checkAnswer.setEnabled(false);
            answerLayout.setClickable(false);
            setHintTextColor(textAnswer);
        }
    }

    /**
     * Reverses selectAnswerTool so the row can be tapped again.
     */
    public void deselectAnswerTool() {
        if (checkAnswer != null) {
            checkAnswer.setChecked(false);
            checkAnswer.setEnabled(true);
            answerLayout.setClickable(true);
            setNormalTextColor(textAnswer);
        }
    }

    public void selectWheelTool() {
        if (checkWheel != null) {
            checkWheel.setChecked(true);
            checkWheel.setEnabled(false);
            wheelLayout.setClickable(false);
            setHintTextColor(textZhuanpan);
        }
    }

    public void deselectWheelTool() {
        if (checkWheel != null) {
            checkWheel.setChecked(false);
            checkWheel.setEnabled(true);
            wheelLayout.setClickable(true);
            setNormalTextColor(textZhuanpan);
        }
    }

    /**
     * Unlike the other tools, the video-wheel row is also disabled, and its deselect below enables
     * it again.
     */
    public void selectWheelVideoTool() {
        if (checkWheelVideo != null) {
            checkWheelVideo.setChecked(true);
            checkWheelVideo.setEnabled(false);
            wheelVideoLayout.setEnabled(false);
            wheelVideoLayout.setClickable(false);
            setHintTextColor(textZhuanpanVideo);
        }
    }

    public void deselectWheelVideoTool() {
        if (checkWheelVideo != null) {
            checkWheelVideo.setChecked(false);
            checkWheelVideo.setEnabled(true);
            wheelVideoLayout.setEnabled(true);
            setNormalTextColor(textZhuanpanVideo);
            wheelVideoLayout.setClickable(true);
        }
    }

    /**
     * Called from initView when ResponderPopup is showing, and usable from outside while the
     * current views exist.
     */
    public void selectGrabTool() {
        if (checkGrab != null) {
            checkGrab.setChecked(true);
            checkGrab.setEnabled(false);
            grabLayout.setClickable(false);
            setHintTextColor(textGrab);
        }
    }

    public void deselectGrabTool() {
        if (checkGrab != null) {
            checkGrab.setChecked(false);
            checkGrab.setEnabled(true);
            grabLayout.setClickable(true);
            setNormalTextColor(textGrab);
        }
    }

    @Override
    public void onClick(View view) {
        // Each tool branch reports a user action, marks its row, starts the tool and falls through
        // to the dismiss at the end.
        int i = view.getId();
        if (i == R.id.ll_tools_home_layout) {
            UserActionTracker.reportUserAction("android__menu_006");
            // Opens the chat popup at the anchor stored by showAt, then hides the soft keyboard.
            ChatListener.getInstance().show(anchorView);
            KeyBoardUtil.hideInputMethod(context);

        } else if (i == R.id.ll_tools_camera) {
            // Switches cameras only while the local user has video, otherwise shows a tip toast;
            // cameraFront toggles only after a switch.
            if (TKRoomManager.getInstance().getMySelf().hasVideo) {

                TKRoomManager.getInstance().selectCameraPosition(cameraFront);
                cameraFront = !cameraFront;
            } else {
                ToastUtil.show(context, context.getResources().getString(R.string.tips_camera), 0);
            }
        } else if (i == R.id.ll_tools_datiqi) {
            UserActionTracker.reportUserAction("android_tool_004");
            checkAnswer.setChecked(true);
            // Here the row is disabled with setEnabled, whereas selectAnswerTool uses
            // setClickable; the popup closes right after either way.
            answerLayout.setEnabled(false);
            CellOrderManager.getInstance().startAnswering();
            setHintTextColor(textAnswer);
        } else if (i == R.id.ll_tools_zhuanpan) {
            UserActionTracker.reportUserAction("android_tool_005");
            checkWheel.setChecked(true);
            wheelLayout.setEnabled(false);
            setHintTextColor(textZhuanpan);
            CellOrderManager.getInstance().startWheel();
        } else if (i == R.id.ll_tools_zhuanpan_video) {
            // Only a user whose role is 0 can start the video wheel; for others the branch does
            // nothing except dismiss.
            if (TKRoomManager.getInstance().getMySelf().role == 0) {

                String lowerVersionStudent = VersionJudgeUtil.isAllStudentUpdateNewVersion(2);
                String lowConsumeStudent = VersionJudgeUtil.isAllStudentLowConsumen();
                // If either check returns text, an error toast is shown and the early return keeps
                // the popup open.
                if (!lowerVersionStudent.equals("") || !lowConsumeStudent.equals("")) {
                    // The version message is preferred when both checks return text, and the
                    // chosen text is passed with its last character dropped, so a 5-character
                    // result becomes its first 4.
                    ToastUtil.showError(context, context.getString(!lowerVersionStudent.equals("") ? R.string.tk_lotteryvideo_err1 : R.string.tk_lotteryvideo_err2, !lowerVersionStudent.equals("") ? lowerVersionStudent.substring(0, lowerVersionStudent.length() - 1) : lowConsumeStudent.substring(0, lowConsumeStudent.length() - 1)));
                    return;
                }

                if (TKRoomManager.getInstance().getMySelf().role == 0) {
                    checkWheelVideo.setChecked(true);
                    wheelVideoLayout.setEnabled(false);

                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("isStart", false);
                    // Broadcasts a videoDisk message whose JSON body is {"isStart":false} to the
                    // __allExceptAuditor target.
                    TKRoomManager.getInstance().pubMsg("videoDisk", "videoDisk", "__allExceptAuditor", new JSONObject(map).toString(), true, "ClassBegin", "");
                    // Recording the tool as running makes the next initView show it checked.
                    CellOrderManager.getInstance().markRunning(CellOrderManager.TOOL_VIDEO_WHEEL);
                }
            }
        } else if (i == R.id.ll_tools_jishiqi) {
            UserActionTracker.reportUserAction("android_tool_006");
            checkTimer.setChecked(true);
            timerLayout.setEnabled(false);
            setHintTextColor(textTimer);
            CellOrderManager.getInstance().startTimer();
        } else if (i == R.id.ll_tools_qiangda) {
            UserActionTracker.reportUserAction("android_tool_008");
            // The grab branch leaves the label colour unchanged, unlike the other tool branches.
            checkGrab.setChecked(true);
            grabLayout.setEnabled(false);
            CellOrderManager.getInstance().startGrab();
        } else if (i == R.id.ll_tools_xiaobaiban) {
            UserActionTracker.reportUserAction("android_tool_010");
            checkWhiteboard.setChecked(true);
            whiteboardLayout.setEnabled(false);
            setHintTextColor(textWhiteboard);
            CellOrderManager.getInstance().startWhiteboard();
        } else if (i == R.id.ll_tools_roll_call) {
            // Shows a fixed-text error toast and starts nothing.
            ToastUtil.showError(context, "点名");
        }

        // Every path except the early return in the video-wheel branch ends here.
        dismiss();
    }

    /**
     * Same pattern as the answer tool, applied to the timer row.
     */
    public void selectTimerTool() {
        if (checkTimer != null) {
            checkTimer.setChecked(true);
            checkTimer.setEnabled(false);
            timerLayout.setClickable(false);
            setHintTextColor(textTimer);
        }
    }

    public void deselectTimerTool() {
        if (checkTimer != null) {
            checkTimer.setChecked(false);
            checkTimer.setEnabled(true);
            timerLayout.setClickable(true);
            setNormalTextColor(textTimer);
        }
    }

    /**
     * Same pattern applied to the whiteboard row, and also called from initView when that tool is
     * running.
     */
    public void selectWhiteboardTool() {
        if (checkWhiteboard != null) {
            checkWhiteboard.setChecked(true);
            checkWhiteboard.setEnabled(false);
            whiteboardLayout.setClickable(false);
            setHintTextColor(textWhiteboard);
        }
    }

    public void deselectWhiteboardTool() {
        if (checkWhiteboard != null) {
            checkWhiteboard.setChecked(false);
            checkWhiteboard.setEnabled(true);
            whiteboardLayout.setClickable(true);
            setNormalTextColor(textWhiteboard);
        }
    }

    /**
     * Shows the menu below target, with anchor kept for the chat popup that the home entry opens.
     */
    public void showAt(View target, View anchor, int displayMode) {
        this.anchorView = anchor;
        // The anchor is stored even when showing is skipped because attachActivity has not built
        // the views.
        if (contentView == null) {
            return;
        }
        this.displayMode = displayMode;
        // Rebuilding here applies the new display mode and refreshes every tool's state before
        // showing.
        initView();
        // The video wheel appears only when its feature flag is on, the room type is not 0, and
        // both VersionJudgeUtil checks return an empty string.
        if (FeatureFlags.isVideoWheelToolEnabled() && RoomConfig.getInstance().getRoomType() != 0 && VersionJudgeUtil.isAllStudentUpdateNewVersion(2).equals("") && VersionJudgeUtil.isAllStudentLowConsumen().equals("")) {
            if (checkWheelVideo == null || wheelVideoLayout.getVisibility() == View.GONE) {
                wheelVideoLayout.setVisibility(View.VISIBLE);
            }
        } else {
            wheelVideoLayout.setVisibility(View.GONE);
        }

        int targetWidth = target.getMeasuredWidth();
        // Before class begins the video wheel is hidden regardless of the check above.
        if (!RoomState.isClassBegin) {
            wheelVideoLayout.setVisibility(View.GONE);
        }

        if (popupWindow != null) {
            // The x offset centres the popup under target: a popup 400 wide under a target 100
            // wide gives -200 + 50 = -150.
            popupWindow.showAsDropDown(target, -popupWindow.getWidth() / 2 + targetWidth / 2, ScreenScale.getScaleValueByHeight(10));
        }


    }
}
