/*
 * Base activity for a classroom screen that connects the room SDK's notification bus to
 * overridable hook methods and ties shared resources to the activity lifecycle. onCreate registers
 * broadcast receivers, detects notch devices, computes scale values, creates a wake lock, sets
 * stream volumes and fills role labels. onStart subscribes to 28 notification ids and acquires the
 * wake lock, onStop releases and unsubscribes, and onDestroy unregisters receivers and resets many
 * shared singletons and static flags. didReceivedNotification moves each event to the UI thread,
 * unpacks its positional args and calls a matching hook, sometimes updating RoomState or
 * ClassroomLauncher first. The hooks are empty here, and role checks read the local user's role
 * from TKRoomManager.
 */
package com.zalnotra.ui.activity;

import androidx.fragment.app.FragmentActivity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import app.data.BlacklistManager;
import app.data.DateUtils;
import app.data.StringListStore;
import app.classroom.popup.ChatListener;
import app.classroom.popup.ClassroomState;
import app.classroom.popup.NetworkStatusPopup;
import app.classroom.popup.ToolsPopup;
import app.classroom.receiver.LocaleChangeReceiver;
import app.classroom.receiver.PhoneStateReceiver;
import app.classroom.ClassroomLauncher;
import app.classroom.FeatureFlags;
import app.classroom.PageState;
import app.classroom.room.RoomCache;
import app.classroom.RoomConfig;
import app.classroom.RoomInfo;
import app.classroom.RoomSettings;
import app.classroom.RoomState;
import app.classroom.room.SdkInitializer;
import app.ui.dialog.CourseDialogFragment;
import app.util.AudioVolumeManager;
import app.classroom.util.ClassroomListenerRegistry;
import app.util.NotchUtils;
import app.util.DialogUtils;
import app.util.TranslateHelper;
import app.classroom.popup2.ChatInputListener;
import app.classroom.popup2.DragViewHelper;
import app.classroom.popup2.MemberListPopup;
import app.classroom.popup2.PhotoControlPopup;
import app.classroom.popup2.PlaybackSeekPopup;
import app.classroom.popup2.ThumbnailGrid;

import com.classroomsdk.common.JSWhitePadInterface;
import com.classroomsdk.common.RoomControler;
import com.classroomsdk.manage.ProLoadingDoc;
import com.classroomsdk.manage.SharePadMgr;
import com.classroomsdk.manage.WBSession;
import com.classroomsdk.manage.WhiteBoradConfig;
import com.classroomsdk.manage.WhiteBoradManager;
import com.classroomsdk.tools.ScreenScale;
import com.classroomsdk.utils.NotificationCenter;
import com.classroomsdk.utils.PPTRemarkUtil;
import com.zalnotra.R;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.TkVideoStatsReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as a NotificationCenter delegate only between onStart and onStop, because the observer is
 * added and removed in those callbacks. The public fields are left for subclasses to fill and
 * read.
 */
public class TKBaseActivity extends FragmentActivity implements NotificationCenter.NotificationCenterDelegate {
    /**
     * This string goes into the same IntentFilter as the locale-change action, so both receivers
     * get both broadcasts.
     */
    public static final String PHONE_STATE_ACTION = "android.intent.action.PHONE_STATE";
    public static final int REQUEST_CODE_101 = 101;
    public static final int REQUEST_CODE_102 = 102;
    public static final int REQUEST_CODE_PERMISSION = 103;
    public int pendingCode;
    public AudioManager audioManager;
    public PopupWindow firstPopup;
    public PopupWindow secondPopup;
    public MemberListPopup chatPopupManager;
    public ChatInputListener roomPopupManager;
    public PlaybackSeekPopup timeListener;
    /**
     * A boxed Boolean set to true in onCreate when any of the four notch checks passes. Nothing in
     * this class sets it back to false.
     */
    public Boolean isSpecialDevice = false;
    public int screenWidth;
    public int screenHeight;
    public int toolbarWidth;
    public int statusBarHeight;
    /**
     * Zero means the display metrics have not been captured yet. onWindowFocusChanged fills the
     * screen fields only while this is zero, then stores the width here.
     */
    public int lastWindowWidth;
    public int leftMargin;
    public int topMargin;
    public boolean isMuted = false;
    public int teacherRoleValue = 4;
    public int assistantRoleValue = 3;
    /**
     * Holds the result of only one of the four notch checks, while isSpecialDevice combines all
     * four.
     */
    public boolean hasSpecialDevice;
    public int scaleWidthLevel;
    public int scaleValue;
    /**
     * Keyed by role code as a string ("0", "1", "2", "4"), so callers must convert an int role
     * with String.valueOf before lookup.
     */
    public HashMap<String, String> roleNames = new HashMap<String, String>();
    public int roomLayoutMode = 0;
    /**
     * While false, every onStart calls setMuteAllStream(false) and unmutes all streams. Setting it
     * true makes onStart skip that call.
     */
    public boolean isMuteAllStream = false;
    public boolean isReconnecting = false;
    public PhoneStateReceiver phoneReceiver;
    public LocaleChangeReceiver localeReceiver;
    private Context appContext;
    private PowerManager powerManager;
    /**
     * Created once in onCreate, acquired in each onStart and released in each onStop, so the
     * screen stays awake only while the activity is visible.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Creates both receivers and registers each with one shared filter at the highest priority.
     * Called once from onCreate and paired with unregisterPhoneReceivers in onDestroy.
     */
    private void registerPhoneReceivers() {
        phoneReceiver = new PhoneStateReceiver();
        localeReceiver = new LocaleChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(PHONE_STATE_ACTION);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(phoneReceiver, filter);
        registerReceiver(localeReceiver, filter);
    }

    private void unregisterPhoneReceivers() {
        // Each receiver is unregistered only if it was created, so calling this before
        // registerPhoneReceivers does not throw on a null field.
        if (localeReceiver != null) this.unregisterReceiver(localeReceiver);
        if (phoneReceiver != null) this.unregisterReceiver(phoneReceiver);
    }

    /**
     * Returns the activity itself, stored in onCreate. It is null until onCreate runs, and the
     * dialogs and RoomSettings calls below use it as their Context.
     */
    public static Context getAppContext(TKBaseActivity activity) {
        return activity.appContext;
    }

    /**
     * Stores the level in ClassroomState first, then calls onVolumeApplied, which does nothing
     * here, so subclasses can react after the shared state already holds the new level.
     */
    public void applyVolumeLevel(int level) {
        ClassroomState.getInstance().setVolumeLevel(level);
        onVolumeApplied(level);
    }

    public void onVolumeApplied(int level) {
    }

    /**
     * Students hide the view when FeatureFlags.isStudentViewHidden is set, and otherwise follow
     * the class-begun rule. Role 4 always hides it. Every other role shows it once the class has
     * begun or when isShownBeforeClass is set. For example, a student before class begins, with
     * both flags off, gets GONE.
     */
    public void setViewVisibleByRole(View view) {
        if (isStudentRole()) {
            if (FeatureFlags.isStudentViewHidden()) {
                view.setVisibility(View.GONE);
            } else {
                if (RoomState.isClassBegin || FeatureFlags.isShownBeforeClass()) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        } else if (isPatrolRole()) {
            view.setVisibility(View.GONE);
        } else {
            if (RoomState.isClassBegin || FeatureFlags.isShownBeforeClass()) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows a confirm dialog. On OK, it acts only for role 0, or for role 4 when patrol end-class
     * is not disabled. For any other role, OK leaves the dialog open.
     */
    public void showDismissClassDialog() {
        DialogUtils.showExitStyleDialog(appContext, R.string.remind, getString(R.string.make_sure_class_dissmiss), new DialogUtils.DialogCallback() {
            @Override
            public void onOk(Dialog dialog) {
                if (TKRoomManager.getInstance().getMySelf().role == 0 || (!FeatureFlags.isPatrolEndClassDisabled() && TKRoomManager.getInstance().getMySelf().role == 4)) {
                    // Deletes the "ClassBegin" message for "__all" and finishes the activity only
                    // when delMsg returns a non-zero code. The dialog is dismissed in both cases.
                    if (TKRoomManager.getInstance().delMsg("ClassBegin", "ClassBegin", "__all", new HashMap<String, Object>()) != 0) {
                        finish();
                    }
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Uses the same role check and delMsg flow as showDismissClassDialog. Only the message string
     * resource differs.
     */
    public void showClassEndDialog() {
        DialogUtils.showExitStyleDialog(appContext, R.string.remind, getString(R.string.tk_remind_classend_desc), new DialogUtils.DialogCallback() {
            @Override
            public void onOk(Dialog dialog) {
                if (TKRoomManager.getInstance().getMySelf().role == 0 || (!FeatureFlags.isPatrolEndClassDisabled() && TKRoomManager.getInstance().getMySelf().role == 4)) {
                    if (TKRoomManager.getInstance().delMsg("ClassBegin", "ClassBegin", "__all", new HashMap<String, Object>()) != 0) {
                        finish();
                    }
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void didReceivedNotification(final int id, final Object... args) {
        // A null args array drops the notification for every id, including ids whose case reads no
        // args.
        if (args == null) return;
        // SDK callbacks can arrive off the main thread, so all handling, hooks and view changes
        // run on the UI thread. The id and args are final so the Runnable can capture them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (id) {
                    case 1:
                        // init must run before load, and both must finish before onRoomReady so
                        // the hook sees loaded settings.
                        RoomSettings.getInstance().init(TKBaseActivity.getAppContext(TKBaseActivity.this));
                        RoomSettings.getInstance().load(TKBaseActivity.getAppContext(TKBaseActivity.this));
                        if (RoomControler.isRetainHistoricalMsg()) {
                            RoomState.reloadHistory();
                        }
                        onRoomReady();
                        SharedPreferences prefs = TKBaseActivity.this.getSharedPreferences("RoomNuberAndNick", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        // Writes the record only if no userId is stored yet, and only for role 2
                        // or 98. Later joins do not overwrite the first record.
                        if (prefs.getString("userId", "").isEmpty()) {
                            if (TKRoomManager.getInstance().getMySelf().role == 2 || TKRoomManager.getInstance().getMySelf().role == 98) {
                                editor.putLong("time", DateUtils.currentTimeMillis());
                                editor.putString("userId", TKRoomManager.getInstance().getMySelf().peerId);
                                editor.putString("roomId", RoomInfo.serial);
                                // Stores role 2 even when the local role is 98. commit writes
                                // synchronously on the UI thread.
                                editor.putInt("role", 2);
                                editor.commit();
                            }
                        }
                        // The launcher is paused after the hook and the preference write, and case
                        // 2 resumes it before onRoomConnected.
                        ClassroomLauncher.getInstance().pause();
                        break;
                    case 2:
                        ClassroomLauncher.getInstance().resume();
                        onRoomConnected();
                        break;
                    case 3: {
                        // Every case casts args by position. A missing index throws
                        // ArrayIndexOutOfBoundsException and a wrong type throws
                        // ClassCastException on the UI thread, so senders must keep this order.
                        int type = (int) args[0];
                        String message = (String) args[1];
                        onRoomMessage(type, message);
                        ClassroomLauncher.getInstance().onRoomStatus(type, message);
                        break;
                    }
                    case 4: {
                        int code = (int) args[0];
                        onSelfEvent(code);
                        break;
                    }
                    case 5: {
                        RoomUser self = (RoomUser) args[0];
                        boolean joined = (boolean) args[1];
                        // RoomState is updated only when both the local user and the event's user
                        // have role 0. The hook is called for every user.
                        if (TKRoomManager.getInstance().getMySelf().role == 0 && self.role == 0) {
                            RoomState.getInstance().updateUser(self);
                        }
                        onUserStateChanged(self, joined);
                        break;
                    }
                    case 6: {
                        RoomUser u = (RoomUser) args[0];
                        onUserJoined(u);
                        break;
                    }
                    case 7: {
                        RoomUser target = (RoomUser) args[0];
                        Map<String, Object> changedMap = (Map<String, Object>) args[1];
                        String requester = (String) args[2];
                        onUserPropertyChanged(target, changedMap, requester);
                        break;
                    }
                    case 8: {
                        String act = (String) args[0];
                        int mode = (int) args[1];
                        onMediaEvent(act, mode);
                        break;
                    }
                    case 9:
                        RoomState.getInstance().reset();
                        break;
                    case 10: {
                        RoomUser leaver = (RoomUser) args[0];
                        onUserLeft(leaver);
                        break;
                    }
                    case 11: {
                        String pubId = (String) args[0];
                        String owner = (String) args[1];
                        long atUtc = (long) args[2];
                        Object durationSec = args[3];
                        boolean negotiate = (boolean) args[4];
                        String codec = (String) args[5];
                        onPublishEvent(pubId, owner, atUtc, durationSec, negotiate, codec);
                        break;
                    }
                    case 12: {
                        // This case reads from index 1 onward and never reads args[0].
                        // onSignalEvent receives the values in a different order from the array:
                        // name, content, recalled, recvAt, fromUser.
                        String msgName = (String) args[1];
                        long recvAt = (long) args[2];
                        Object content = args[3];
                        boolean recalled = (boolean) args[4];
                        String fromUser = (String) args[5];
                        onSignalEvent(msgName, content, recalled, recvAt, fromUser);
                        break;
                    }
                    case 13: {
                        String eventName = (String) args[0];
                        long time = (long) args[1];
                        boolean ok = (boolean) args[2];
                        Map<String, Object> params = (Map<String, Object>) args[3];
                        onTimedEvent(eventName, time, ok, params);
                        break;
                    }
                    case 14:
                        onClassBegin();
                        break;
                    case 15: {
                        long dur = (long) args[0];
                        onDurationEvent(dur);
                        break;
                    }
                    case 16: {
                        long elapsed = (long) args[0];
                        long total = (long) args[1];
                        onTimeUpdate(elapsed, total);
                        break;
                    }
                    case 17:
                        onClassEnd();
                        break;
                    case 18: {
                        String shapeId = (String) args[0];
                        int pageNo = (int) args[1];
                        Object modifyMap = args[2];
                        // The third arg is cast to a raw Map, so the key and value types are not
                        // checked at this point.
                        onMapEvent(shapeId, pageNo, (Map) modifyMap);
                        break;
                    }
                    case 19: {
                        String chatAction = (String) args[0];
                        int curStatus = (int) args[1];
                        onStatusEvent(chatAction, curStatus);
                        break;
                    }
                    case 20: {
                        String chatApply = (String) args[0];
                        int resultCode = (int) args[1];
                        onStringIntEvent(chatApply, resultCode);
                        break;
                    }
                    case 21: {
                        String txt = (String) args[0];
                        int msgState = (int) args[1];
                        onChatEvent(txt, msgState);
                        break;
                    }
                    case 22: {
                        int online = (int) args[0];
                        ArrayList<RoomUser> members = (ArrayList<RoomUser>) args[1];
                        // Replaces the shared list's contents in place rather than the list
                        // object, so anything holding RoomState.userList sees the new members
                        // before onUserListUpdated runs.
                        RoomState.userList.clear();
                        RoomState.userList.addAll(members);
                        onUserListUpdated(online, members);
                        break;
                    }
                    case 23: {
                        int canSend = (int) args[0];
                        int flag = (int) args[1];
                        onIntPairEvent(canSend, flag);
                        break;
                    }
                    case 24:
                        onRoomReset();
                        break;
                    case 25:
                        String updateScoreDoc = (String) args[0];
                        onDocEvent(updateScoreDoc);
                        break;
                    case 26:
                        String callback = (String) args[0];
                        int wmLeftOffset = (int) args[1];
                        onDeviceEvent(callback, wmLeftOffset);
                        break;
                    // Id 27 has no case here, and onStart does not subscribe to it.
                    case 28: {
                        String userPeerId = (String) args[0];
                        TkVideoStatsReport report = (TkVideoStatsReport) args[1];
                        onVideoStats(userPeerId, report);
                        break;
                    }
                    case 29:
                        int pageIfo = (int) args[0];
                        String pageCount = (String) args[1];
                        onPageEvent(pageIfo, pageCount);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Any touch anywhere first dismisses the course dialog if it is showing. The event is then
     * still dispatched normally, so the touch also reaches the views beneath.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (CourseDialogFragment.getInstance() != null
                && CourseDialogFragment.getInstance().getDialog() != null
                && CourseDialogFragment.getInstance().getDialog().isShowing())
            CourseDialogFragment.getInstance().dismiss();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Removes the two keys in two separate edits, each applied asynchronously. Other keys in
     * "RoomNuberAndNick", such as userId, stay.
     */
    public void clearRoomSerials() {
        getSharedPreferences("RoomNuberAndNick", Context.MODE_PRIVATE).edit().remove("parentSerial").apply();
        getSharedPreferences("RoomNuberAndNick", Context.MODE_PRIVATE).edit().remove("serial").apply();
    }

    /**
     * Dismisses the network popup, both PopupWindow fields, the course dialog, the chat popup, the
     * chat input and the tools popup. Null fields are skipped. The chat input is closed before its
     * text is cleared.
     */
    public void releaseResources() {
        NetworkStatusPopup.getInstance().dismiss();

        if (firstPopup != null) firstPopup.dismiss();
        if (secondPopup != null) secondPopup.dismiss();
        if (CourseDialogFragment.getInstance().getDialog() != null
                && CourseDialogFragment.getInstance().getDialog().isShowing())
            CourseDialogFragment.getInstance().dismiss();

        if (chatPopupManager != null) chatPopupManager.dismissPopup();
        if (roomPopupManager != null) {
            roomPopupManager.close();
            roomPopupManager.clearInput();
        }
        ToolsPopup.getInstance().dismiss();
    }

    /**
     * isPatrolRole, isStudentRole and isTeacherRole each compare the local user's role from
     * TKRoomManager with a fixed code: 4, 2 and 0.
     */
    public boolean isPatrolRole() {
        return TKRoomManager.getInstance().getMySelf().role == 4;
    }

    public boolean isStudentRole() {
        return TKRoomManager.getInstance().getMySelf().role == 2;
    }

    public boolean isTeacherRole() {
        return TKRoomManager.getInstance().getMySelf().role == 0;
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity leaves the room and closes itself
        if (savedInstanceState != null) {
            // finish() does not stop onCreate, so the rest of the setup still runs and onDestroy
            // later finds the receivers and listeners to unregister.
            TKRoomManager.getInstance().leaveRoom();
            this.finish();
        }
        // Keeps the screen on while this window is visible. The wake lock acquired in onStart
        // covers the same need at the power-manager level.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ClassroomListenerRegistry.getInstance().register(this);
        RoomState.getInstance().addListener(this);
        appContext = this;
        registerPhoneReceivers();
        FinishActivityManager.getInstance().addActivity(this);
        boolean specialModel = NotchUtils.hasHuaweiNotch(this);
        boolean specialVendor = NotchUtils.hasOppoNotch(this);
        hasSpecialDevice = NotchUtils.hasFtNotchFeature(this);
        boolean specialSystem = NotchUtils.hasMiuiNotch(this);
        if (specialModel || specialVendor || hasSpecialDevice || specialSystem)
            isSpecialDevice = true;

        // Chooses level 5 on large screens and 4 otherwise. ScreenScale turns that level into
        // scaleValue.
        scaleWidthLevel = DialogUtils.isLargeScreen(this) ? 5 : 4;
        scaleValue = ScreenScale.getScaleValueByWidth(scaleWidthLevel);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK is created unreferenced by default, so each acquire in onStart needs a
        // matching release in onStop.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Sets voice-call and music volume to the stream maximum times the shared scale, truncated
        // to an int. For example, with a maximum of 15 and a scale of 0.5, the volume becomes 7.
        // The flag 0 shows no volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) * AudioVolumeManager.getInstance().getScale()), 0);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * AudioVolumeManager.getInstance().getScale()), 0);
        roleNames.put("0", getString(R.string.teacher));
        roleNames.put("1", getString(R.string.assistant));
        roleNames.put("2", getString(R.string.student));
        roleNames.put("4", getString(R.string.lass_patrol));
    }

    @Override
    public void onDestroy() {
        // Clears three static flags first so the next room does not inherit this session's
        // blacklist or chat state.
        super.onDestroy();
        BlacklistManager.selfBlacklisted = false;
        StringListStore.selfChatDisabled = false;
        StringListStore.flagThird = false;
        unregisterPhoneReceivers();
        RoomState.getInstance().removeListener(this);
        RoomInfo.getInstance().clear();
        ChatListener.getInstance().release();
        ClassroomState.getInstance().setActive(false);
        ClassroomState.getInstance().reset();
        ToolsPopup.getInstance().releaseInstance();

        PhotoControlPopup.getInstance().releaseInstance();
        // Resets the whiteboard, document, session and pad singletons so a later activity builds
        // new instances instead of reusing this room's.
        WhiteBoradManager.getInstance().resetInstance();
        WhiteBoradConfig.getsInstance().resetInstance();
        WBSession.getInstance().resetInstance();
        ChatListener.getInstance().clear();
        ProLoadingDoc.getInstance().resetInstance();
        SharePadMgr.getInstance().resetInstance();
        PPTRemarkUtil.getInstance().resetInstance();
        RoomCache.getInstance().clear();
        RoomConfig.getInstance().reset();
        RoomSettings.getInstance().release();
        PageState.getInstance().reset();
        RoomInfo.getInstance().release();
        ClassroomListenerRegistry.getInstance().release();
        TranslateHelper.getInstance().release();
        DragViewHelper.getInstance().release();
        ThumbnailGrid.getInstance().release();
        JSWhitePadInterface.getInstance().resetInstance();
        // NotificationCenter is reset last, after every other manager has been released.
        NotificationCenter.getInstance().resetInstance();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribes to 28 ids, every id that didReceivedNotification handles. onStop removes them
        // all with one call.
        NotificationCenter.getInstance().addObserver(this, 1);
        NotificationCenter.getInstance().addObserver(this, 2);
        NotificationCenter.getInstance().addObserver(this, 24);
        NotificationCenter.getInstance().addObserver(this, 3);
        NotificationCenter.getInstance().addObserver(this, 4);
        NotificationCenter.getInstance().addObserver(this, 5);
        NotificationCenter.getInstance().addObserver(this, 6);
        NotificationCenter.getInstance().addObserver(this, 7);
        NotificationCenter.getInstance().addObserver(this, 9);
        NotificationCenter.getInstance().addObserver(this, 10);
        NotificationCenter.getInstance().addObserver(this, 11);
        NotificationCenter.getInstance().addObserver(this, 12);
        NotificationCenter.getInstance().addObserver(this, 13);
        NotificationCenter.getInstance().addObserver(this, 14);
        NotificationCenter.getInstance().addObserver(this, 15);
        NotificationCenter.getInstance().addObserver(this, 16);
        NotificationCenter.getInstance().addObserver(this, 17);
        NotificationCenter.getInstance().addObserver(this, 18);
        NotificationCenter.getInstance().addObserver(this, 19);
        NotificationCenter.getInstance().addObserver(this, 20);
        NotificationCenter.getInstance().addObserver(this, 21);
        NotificationCenter.getInstance().addObserver(this, 25);
        NotificationCenter.getInstance().addObserver(this, 26);
        NotificationCenter.getInstance().addObserver(this, 8);
        NotificationCenter.getInstance().addObserver(this, 22);
        NotificationCenter.getInstance().addObserver(this, 23);
        NotificationCenter.getInstance().addObserver(this, 28);
        NotificationCenter.getInstance().addObserver(this, 29);
        // Enables sending the local voice only when the local role is not 4 and publishState is 1
        // or 3.
        if (TKRoomManager.getInstance().getMySelf().role != 4
                && (TKRoomManager.getInstance().getMySelf().publishState == 1 || TKRoomManager.getInstance().getMySelf().publishState == 3))
            TKRoomManager.getInstance().enableSendMyVoice(true);

        if (RoomState.isClassBegin) {
            // When the class has already begun, each start publishes an "UpdateTime" message tied
            // to the local peer id.
            TKRoomManager.getInstance().pubMsg("UpdateTime", "UpdateTime", TKRoomManager.getInstance().getMySelf().peerId, null, false, null, null);
        }
        // SDK initialisation uses the application context, not the activity, and runs on every
        // start.
        SdkInitializer.init(getApplicationContext());
        if (!isMuteAllStream) {
            TKRoomManager.getInstance().setMuteAllStream(false);
        }
        RoomState.getInstance().start();
        // Acquired last, after RoomState.start, so a throw earlier in onStart leaves the lock
        // unacquired.
        wakeLock.acquire();
    }

    @Override
    public void onStop() {
        super.onStop();
        // release throws a RuntimeException if the lock is not held, for example when onStart did
        // not reach acquire. It is caught so that RoomState.stop and the observer removal still
        // run.
        try {
            wakeLock.release();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        RoomState.getInstance().stop();
        // Removing the observer stops all notification delivery until the next onStart.
        NotificationCenter.getInstance().removeObserver(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 防止多次调用以获取其初始宽高
        if (lastWindowWidth == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            // Adds 96 pixels to the reported height on this one model before the size is passed to
            // DragViewHelper.
            if ("MI PAD 4".equals(Build.MODEL))
                screenHeight += 96;
            DragViewHelper.getInstance().setContainerSize(screenWidth, screenHeight);
            lastWindowWidth = screenWidth;
            leftMargin = 0;
            // Integer division runs until the final multiply. For a width of 1920: 1920/7 = 274,
            // 274*3 = 822, 822/4 = 205, and 205*0.5 = 102.5, which the cast makes 102.
            topMargin = (int) (lastWindowWidth / 7 * 3 / 4 * 0.5);
            statusBarHeight = ScreenScale.getStatusBarHeight();
            getWindow().getAttributes();
        }

    }

    /**
     * Reached from notification 16 and forwards elapsed and total to the seek popup only if one is
     * set. Without a listener the update is dropped.
     */
    public void onTimeUpdate(long d, long t) {
        if (timeListener != null)
            timeListener.setRange(d, t);
    }

    /**
     * The hooks from here down are empty here. didReceivedNotification calls them on the UI thread
     * after any shared-state updates for the same id.
     */
    public void onRoomReady() {
    }

    public void onRoomConnected() {
    }

    public void onRoomMessage(int status, String d) {
    }

    public void onSelfEvent(int s) {
    }

    public void onUserJoined(RoomUser u) {
    }

    public void onUserPropertyChanged(RoomUser u, Map<String, Object> p, String from) {
    }

    public void onUserLeft(RoomUser u) {
    }

    public void onUserStateChanged(RoomUser u, boolean online) {
    }

    public void onClassBegin() {
    }

    public void onClassEnd() {
    }

    public void onRoomReset() {
    }

    public void onDurationEvent(long dur) {
    }

    public void onDocEvent(String doc) {
    }

    public void onPageEvent(int p, String doc) {
    }

    /**
     * Receives the six values of notification 11 in array order: ids, a timestamp, the raw fourth
     * arg, a boolean and a string.
     */
    public void onPublishEvent(String uid, String peerId, long timeDelta, Object pubs, boolean muted, String flag) {
    }

    /**
     * Called with args 1 to 5 of notification 12, in the order name, content, recalled flag,
     * receive time and sender.
     */
    public void onSignalEvent(String topic, Object msg, boolean pub, long ts, String from) {
    }

    public void onTimedEvent(String eventName, long time, boolean ok, Map<String, Object> pub) {
    }

    public void onMediaEvent(String uid, int r) {
    }

    public void onVideoStats(String uid, TkVideoStatsReport report) {
    }

    public void onDeviceEvent(String uid, int ability) {
    }

    public void onChatEvent(String h, int r) {
    }

    public void onStringIntEvent(String h, int r) {
    }

    public void onStatusEvent(String h, int r) {
    }

    public void onMapEvent(String h, int r, Map<String, Object> pub) {
    }

    public void onIntPairEvent(int uid, int peerId) {
    }

    /**
     * RoomState.userList already holds the same members when this runs. The count comes from
     * args[0] and can differ from the list size.
     */
    public void onUserListUpdated(int n, ArrayList<RoomUser> users) {
    }

}
