package com.zalnotra.ui.activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.classroomsdk.common.RoomControler;
import com.classroomsdk.interfaces.FragmentUserVisibleHint;
import com.classroomsdk.interfaces.IWBStateCallBack;
import com.classroomsdk.tools.VersionJudgeUtil;
import com.zalnotra.R;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import app.main.ControlReporter;
import app.callback.ActionListener;
import app.callback.CloseListener;
import app.callback.MessageListener;
import sdk.core.callback.StatusCallbacks;
import app.classroom.popup.ChatListener;
import sdk.core.model.OnStageUsers;
import app.classroom.popup2.AllActionPopup;
import app.classroom.popup2.ChatInputListener;
import app.classroom.popup2.MemberListPopup;
import sdk.core.room.ClassSession;
import app.classroom.FeatureFlags;
import app.classroom.PageState;
import app.classroom.RoomConfig;
import app.data.UserActionTracker;
import app.ui.dialog.CourseDialogFragment;
import app.classroom.view.VideoItemHolder;
import app.classroom.view.WebClassroomHolder;
import app.util.DialogUtils;
import app.util.RoomMessageListener;
import app.util.ToastUtil;
import app.util.VideoDragHelper;
import java.util.HashMap;
import java.util.TimerTask;

public class OneToOneActivity extends TKBaseActivity implements View.OnClickListener, IWBStateCallBack, CompoundButton.OnCheckedChangeListener, ChatInputListener.InputCallback, CourseDialogFragment.CourseDialogListener, MemberListPopup.DismissCallback, MessageListener, ActionListener, FragmentUserVisibleHint, AllActionPopup.AllActionListener, ChatListener.Callback, RoomMessageListener.CaptureCallback, StatusCallbacks.OnStatusListener, CloseListener {
    private View rootView;
    private RoomUser selectedUser;
    public WebClassroomHolder binding;
    private boolean hasPageFlip;
    private boolean hasPendingAction = false;

    private AllActionPopup controlBar;
    private long lastTickTime;
    public RelativeLayout.LayoutParams backBarLayoutParams;
    private long backgroundTimestamp;
    private int currentPage = 0;
    private VideoItemHolder teacherVideoHolder;
    private VideoItemHolder studentVideoHolder;
    public int centerOffset;
    /**
     * These values equal RelativeLayout's ALIGN_PARENT_LEFT, ALIGN_PARENT_TOP, ALIGN_PARENT_RIGHT
     * and ALIGN_PARENT_BOTTOM rule constants.
     */
    public int[] alignmentRules = new int[]{9, 10, 11, 12};

    /**
     * In this class it acts as a skip-once flag for showStudentControlPopup: the popup's touch
     * interceptor clears it, and the next call restores it without opening anything.
     */
    public boolean isAudioEnabled = true;
    private boolean isFirstLayout = true;

    /**
     * Ticks are counted even before class starts; only the onTickElapsed callback waits for
     * PageState.classStarted. When scheduled on a java.util.Timer, run executes on the timer's
     * thread, not the UI thread. elapsedTime is tickCount minus startTick: startTick 100 and
     * tickCount 105 give 5.
     */
    public class ElapsedTimerTask extends TimerTask {
        @Override
        public void run() {
            ClassSession.tickCount++;
            ClassSession.elapsedTime = ClassSession.tickCount - ClassSession.startTick;
            if (PageState.classStarted) {
                OneToOneActivity.onTickElapsed(OneToOneActivity.this);
            }
        }
    }

    /**
     * The message is sent only when OK is pressed, and the dialog is dismissed after sending.
     */
    public void showAssembleDialog() {
        DialogUtils.showSimpleDialog(this, R.string.remind, getString(R.string.assemble_students), new DialogUtils.DialogCallback() {
            @Override
            public void onOk(Dialog dialog) {
                OneToOneActivity.this.sendBigClassroomMsg(1, RoomConfig.getInstance().sessionId, true);
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds the control popup for one user and places it beside the student video. Which entries
     * show depends on one's own role, the student's role and properties, and room switches. Each
     * entry writes a user property through TKRoomManager and closes the popup, except page flip
     * and a locked video toggle.
     */
    public void showStudentControlPopup(final RoomUser student) {
        // The touch interceptor clears this flag when a tap lands on the primary video while the
        // popup is open. The next call is then skipped and the flag is restored.
        if (this.isAudioEnabled) {
            if (this.firstPopup == null || !this.firstPopup.isShowing()) {
                // Before class starts, only a user whose own role is not 0 passes here. The next
                // check then limits that user to their own entry, and isFlag41Enabled must also be
                // true.
                if (PageState.classStarted || TKRoomManager.getInstance().getMySelf().role != 0) {
                    // The student counts as oneself when its peerId ends with one's own peerId.
                    // The reward check below uses an exact equals instead.
                    if (TKRoomManager.getInstance().getMySelf().role == 0 || student.peerId.endsWith(TKRoomManager.getInstance().getMySelf().peerId)) {
                        // For one's own entry, the room must allow closing audio or video;
                        // otherwise no popup is built.
                        if (!student.peerId.endsWith(TKRoomManager.getInstance().getMySelf().peerId) || RoomControler.isAlowdCloseAudio() || RoomControler.isAlowdCloseVideo()) {
                            if (!PageState.classStarted && !FeatureFlags.isFlag41Enabled()) {
                                return;
                            }
                            View inflate = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tk_popup_student_control_one_to_one, null);
                            final ImageView imageView = (ImageView) inflate.findViewById(R.id.img_audio);
                            final TextView textView = (TextView) inflate.findViewById(R.id.txt_audio);
                            LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.lin_audio);
                            final LinearLayout linearLayout2 = (LinearLayout) inflate.findViewById(R.id.lin_candraw);
                            LinearLayout linearLayout3 = (LinearLayout) inflate.findViewById(R.id.lin_gift);
                            LinearLayout linearLayout4 = (LinearLayout) inflate.findViewById(R.id.lin_change);
                            LinearLayout linearLayout5 = (LinearLayout) inflate.findViewById(R.id.lin_up_sd);
                            final LinearLayout page_flip_lin = (LinearLayout) inflate.findViewById(R.id.lin_page_flip);
                            final ImageView page_flip_img = (ImageView) inflate.findViewById(R.id.img_page_flip);
                            final TextView page_flip_txt = (TextView) inflate.findViewById(R.id.txt_page_flip);
                            final ImageView imageView2 = (ImageView) inflate.findViewById(R.id.img_candraw);
                            final TextView textView2 = (TextView) inflate.findViewById(R.id.txt_candraw);
                            ImageView imageView3 = (ImageView) inflate.findViewById(R.id.right_arr);
                            ImageView imageView4 = (ImageView) inflate.findViewById(R.id.left_arr);
                            final LinearLayout del_lin_gift = (LinearLayout) inflate.findViewById(R.id.del_lin_gift);
                            final ImageView delete_img_gift = (ImageView) inflate.findViewById(R.id.del_img_gift);
                            final TextView del_txt_gift = (TextView) inflate.findViewById(R.id.del_txt_gift);
                            final LinearLayout control_video_lin = (LinearLayout) inflate.findViewById(R.id.lin_video_control);
                            final ImageView controlling_img = (ImageView) inflate.findViewById(R.id.img_camera);
                            final TextView controlling_txt = (TextView) inflate.findViewById(R.id.txt_camera);
                            // The up_sd entry writes publishstate 0 for the student and appears
                            // only when one's own role is 0.
                            if (TKRoomManager.getInstance().getMySelf().role == 0) {
                                linearLayout5.setVisibility(View.VISIBLE);
                            } else {
                                linearLayout5.setVisibility(View.GONE);
                            }
                            if (student.disableaudio) {
                                linearLayout.setVisibility(View.GONE);
                            } else {
                                linearLayout.setVisibility(View.VISIBLE);
                                // States 0, 2 and 4 count as audio off, both here and in the audio
                                // click handler. Keep the two lists equal, or the label and the
                                // state written on click will disagree.
                                if (student.getPublishState() == 0 || student.getPublishState() == 2 || student.getPublishState() == 4) {
                                    imageView.setImageResource(R.drawable.tk_button_close_audio);
                                    textView.setText(R.string.open_audio);
                                } else {
                                    imageView.setImageResource(R.drawable.tk_button_open_audio);
                                    textView.setText(R.string.close_audio);
                                }
                            }
                            // For own role 2 this overrides the audio visibility set above. The
                            // audio entry follows isAlowdCloseAudio even when disableaudio is set,
                            // and the video entry follows isAlowdCloseVideo.
                            if (TKRoomManager.getInstance().getMySelf().role == 2) {
                                linearLayout2.setVisibility(View.GONE);
                                if (RoomControler.isAlowdCloseAudio()) {
                                    linearLayout.setVisibility(View.VISIBLE);
                                } else {
                                    linearLayout.setVisibility(View.GONE);
                                }
                                if (RoomControler.isAlowdCloseVideo()) {
                                    control_video_lin.setVisibility(View.VISIBLE);
                                } else {
                                    control_video_lin.setVisibility(View.GONE);
                                }
                            } else {
                                linearLayout2.setVisibility(View.VISIBLE);
                            }
                            // tk_version must hold numeric text, or parseInt throws
                            // NumberFormatException. The reduce entry needs student role 2, own
                            // role 0, a version above 1 and a started class.
                            if (student.role == 2 && TKRoomManager.getInstance().getMySelf().role == 0 && student.properties.containsKey("tk_version") && Integer.parseInt(student.properties.get("tk_version").toString()) > 1 && PageState.classStarted) {
                                del_lin_gift.setVisibility(View.VISIBLE);
                            } else {
                                del_lin_gift.setVisibility(View.GONE);
                            }
                            // The reward entry is hidden for role 1 users and for one's own entry.
                            if (student.role == 1) {
                                linearLayout3.setVisibility(View.GONE);
                            } else if (student.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                                linearLayout3.setVisibility(View.GONE);
                            } else {
                                linearLayout3.setVisibility(View.VISIBLE);
                            }
                            // States 0, 1 and 4 count as video off. Keep this list equal to the
                            // one in the video click handler.
                            if (student.getPublishState() == 0 || student.getPublishState() == 1 || student.getPublishState() == 4) {
                                controlling_img.setImageResource(R.drawable.tk_button_close_video);
                                controlling_txt.setText(R.string.video_on);
                            } else {
                                controlling_img.setImageResource(R.drawable.tk_button_open_video);
                                controlling_txt.setText(R.string.video_off);
                            }
                            if (TKRoomManager.getInstance().getMySelf().role == 2) {
                                page_flip_lin.setVisibility(View.GONE);
                            } else if (RoomControler.isHiddenPageFlipButton()) {
                                page_flip_lin.setVisibility(View.GONE);
                            } else {
                                page_flip_lin.setVisibility(View.VISIBLE);
                            }
                            // A missing canTurnPage key is treated the same as false.
                            if (student.properties.containsKey("canTurnPage")) {
                                if (DialogUtils.toBoolean(student.properties.get("canTurnPage"))) {
                                    page_flip_img.setImageResource(R.drawable.tk_no_turn_pages);
                                    page_flip_txt.setText(R.string.forbid_page_flip);
                                } else {
                                    page_flip_img.setImageResource(R.drawable.tk_turn_page);
                                    page_flip_txt.setText(R.string.allow_page_flip);
                                }
                            } else {
                                page_flip_img.setImageResource(R.drawable.tk_turn_page);
                                page_flip_txt.setText(R.string.allow_page_flip);
                            }
                            // A missing candraw key is treated the same as false.
                            if (student.properties.containsKey("candraw")) {
                                if (DialogUtils.toBoolean(student.properties.get("candraw"))) {
                                    imageView2.setImageResource(R.drawable.tk_button_open_draw);
                                    textView2.setText(R.string.no_candraw);
                                } else {
                                    imageView2.setImageResource(R.drawable.tk_button_close_draw);
                                    textView2.setText(R.string.candraw);
                                }
                            } else {
                                imageView2.setImageResource(R.drawable.tk_button_close_draw);
                                textView2.setText(R.string.candraw);
                            }
                            // giftnumber must be an Integer or a Long. Any other type, or a null
                            // stored under the key, throws from the cast or unboxing. A missing
                            // key or a count of 0 or less greys out and disables the reduce entry.
                            if (student.properties.containsKey("giftnumber")) {
                                long giftNumber;
                                if (student.properties.get("giftnumber") instanceof Integer) {
                                    giftNumber = ((Integer) student.properties.get("giftnumber")).intValue();
                                } else {
                                    giftNumber = (Long) student.properties.get("giftnumber");
                                }
                                this.lastTickTime = giftNumber;
                                if (giftNumber <= 0) {
                                    delete_img_gift.setImageDrawable(getResources().getDrawable(R.drawable.tk_icon_delete_trophy_no));
                                    del_lin_gift.setEnabled(false);
                                    del_txt_gift.setTextColor(getResources().getColor(R.color.tk_4DFFFFFF));
                                } else {
                                    delete_img_gift.setImageDrawable(getResources().getDrawable(R.drawable.tk_icon_delete_trophy));
                                    del_lin_gift.setEnabled(true);
                                    del_txt_gift.setTextColor(getResources().getColor(R.color.white));
                                }
                            } else {
                                delete_img_gift.setImageDrawable(getResources().getDrawable(R.drawable.tk_icon_delete_trophy_no));
                                del_lin_gift.setEnabled(false);
                                del_txt_gift.setTextColor(getResources().getColor(R.color.tk_4DFFFFFF));
                            }
                            // The change entry appears only when watchStudentState is 2.
                            if (watchStudentState == 2) {
                                linearLayout4.setVisibility(View.VISIBLE);
                            } else {
                                linearLayout4.setVisibility(View.GONE);
                            }
                            // Measuring with spec 0 (UNSPECIFIED, size 0) gives the content its
                            // natural size before it is shown. The placement code below reads
                            // getMeasuredWidth and getMeasuredHeight from this result.
                            inflate.measure(0, 0);
                            // -2 is WRAP_CONTENT for both width and height.
                            this.firstPopup = new PopupWindow(inflate, -2, -2);
                            // A tap on the primary video while the popup is open makes the next open request be skipped.
                            this.firstPopup.setTouchInterceptor(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View rawView, MotionEvent event) {
                                    if (DialogUtils.isTouchInsideView(event, OneToOneActivity.getPrimaryVideo(OneToOneActivity.this).itemView)) {
                                        OneToOneActivity.this.isAudioEnabled = false;
                                    } else {
                                        OneToOneActivity.this.isAudioEnabled = true;
                                    }
                                    return false;
                                }
                            });
                            page_flip_lin.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    // When versionTip returns false, the user only gets a toast
                                    // and the property is left unchanged. This entry also leaves
                                    // the popup open.
                                    if (VersionJudgeUtil.versionTip(student, "3")) {
                                        if (student.properties.containsKey("canTurnPage")) {
                                            if (DialogUtils.toBoolean(student.properties.get("canTurnPage"))) {
                                                page_flip_img.setImageResource(R.drawable.tk_turn_page);
                                                page_flip_txt.setText(R.string.allow_page_flip);
                                                OneToOneActivity.this.sendCurrentDocPage();
                                                // The current page is sent first, and canTurnPage is
                                                // cleared 1500 ms later. The Handler is bound to the
                                                // clicking thread's looper, and nothing cancels the
                                                // posted write, so it still runs if the popup has
                                                // been dismissed meanwhile.
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        TKRoomManager.getInstance().changeUserProperty(student.peerId, "__allExceptAuditor", "canTurnPage", Boolean.valueOf(false));
                                                    }
                                                }, 1500);
                                            } else {
                                                page_flip_img.setImageResource(R.drawable.tk_no_turn_pages);
                                                page_flip_txt.setText(R.string.forbid_page_flip);
                                                TKRoomManager.getInstance().changeUserProperty(student.peerId, "__allExceptAuditor", "canTurnPage", Boolean.valueOf(true));
                                            }
                                        } else {
                                            page_flip_img.setImageResource(R.drawable.tk_no_turn_pages);
                                            page_flip_txt.setText(R.string.forbid_page_flip);
                                            TKRoomManager.getInstance().changeUserProperty(student.peerId, "__allExceptAuditor", "canTurnPage", Boolean.valueOf(true));
                                        }
                                    } else {
                                        ToastUtil.showToast(OneToOneActivity.this, (int) R.string.old_version_speaker_tip, 1);
                                    }
                                }
                            });
                            // This block runs after the canTurnPage block and replaces its icon.
                            // While the student can draw, the page-flip entry is greyed and
                            // disabled whatever canTurnPage says. Only the text set above
                            // survives.
                            if (student.properties.containsKey("candraw")) {
                                if (DialogUtils.toBoolean(student.properties.get("candraw"))) {
                                    page_flip_img.setImageDrawable(getResources().getDrawable(R.drawable.tk_no_turn_pages_unclick));
                                    page_flip_lin.setEnabled(false);
                                    page_flip_txt.setTextColor(getResources().getColor(R.color.tk_4DFFFFFF));
                                } else {
                                    page_flip_img.setImageDrawable(getResources().getDrawable(R.drawable.tk_no_turn_pages));
                                    page_flip_lin.setEnabled(true);
                                    page_flip_txt.setTextColor(getResources().getColor(R.color.white));
                                }
                            } else {
                                page_flip_img.setImageDrawable(getResources().getDrawable(R.drawable.tk_turn_page));
                                page_flip_lin.setEnabled(true);
                                page_flip_txt.setTextColor(getResources().getColor(R.color.white));
                            }
                            linearLayout5.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    TKRoomManager.getInstance().changeUserProperty(student.peerId, "__all", "publishstate", Integer.valueOf(0));
                                }
                            });
                            linearLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UserActionTracker.reportUserAction("android_tool_027");
                                    if (student.getPublishState() == 0 || student.getPublishState() == 2 || student.getPublishState() == 4) {
                                        imageView.setImageResource(R.drawable.tk_button_open_audio);
                                        textView.setText(R.string.close_audio);
                                        TKRoomManager instance = TKRoomManager.getInstance();
                                        String str = student.peerId;
                                        String str2 = "__all";
                                        String str3 = "publishstate";
                                        // Turning audio on maps 0 or 4 to 1 and 2 to 3. The video
                                        // handler below uses the same scheme, so a user at 1 who
                                        // is then given video reaches 3.
                                        Integer valueOf = Integer.valueOf(student.getPublishState() == 0 || student.getPublishState() == 4 ? 1 : 3);
                                        instance.changeUserProperty(str, str2, str3, valueOf);
                                        ControlReporter.getInstance().reportVideoListIconClick("click_video_mic_authorizatio", "打开麦克风");
                                    } else {
                                        imageView.setImageResource(R.drawable.tk_button_close_audio);
                                        textView.setText(R.string.open_audio);
                                        TKRoomManager instance = TKRoomManager.getInstance();
                                        String str = student.peerId;
                                        String str2 = "__all";
                                        String str3 = "publishstate";
                                        // Turning audio off maps 3 to 2 and 1 to 4, never back to
                                        // 0. Both the audio and video checks treat 4 as an off
                                        // state, just like 0.
                                        Integer valueOf = Integer.valueOf(student.getPublishState() == 3 ? 2 : 4);
                                        instance.changeUserProperty(str, str2, str3, valueOf);
                                        ControlReporter.getInstance().reportVideoListIconClick("click_video_mic_authorizatio", "关闭麦克风");
                                    }
                                    OneToOneActivity.this.firstPopup.dismiss();
                                }
                            });
                            linearLayout2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UserActionTracker.reportUserAction("android_tool_025");
                                    if (student.properties.containsKey("candraw")) {
                                        if (DialogUtils.toBoolean(student.properties.get("candraw"))) {
                                            imageView2.setImageResource(R.drawable.tk_button_close_draw);
                                            textView2.setText(R.string.no_candraw);
                                            TKRoomManager.getInstance().changeUserProperty(student.peerId, "__all", "candraw", Boolean.valueOf(false));
                                            ControlReporter.getInstance().reportVideoListIconClick("pencil_authorization", "取消画笔授权");
                                        } else {
                                            // When versionTip returns false this only shows a
                                            // toast. Drawing is still granted and the page is
                                            // still sent.
                                            if (!VersionJudgeUtil.versionTip(student, "3")) {
                                                ToastUtil.showToast(OneToOneActivity.this, (int) R.string.old_version_up_and_page_tip, 1);
                                            }
                                            imageView2.setImageResource(R.drawable.tk_button_open_draw);
                                            textView2.setText(R.string.candraw);
                                            TKRoomManager.getInstance().changeUserProperty(student.peerId, "__all", "candraw", Boolean.valueOf(true));
                                            ControlReporter.getInstance().reportVideoListIconClick("pencil_authorization", "画笔授权");
                                            OneToOneActivity.this.sendCurrentDocPage();
                                        }
                                    } else {
                                        if (!VersionJudgeUtil.versionTip(student, "3")) {
                                            ToastUtil.showToast(OneToOneActivity.this, (int) R.string.old_version_up_and_page_tip, 1);
                                        }
                                        imageView2.setImageResource(R.drawable.tk_button_open_draw);
                                        textView2.setText(R.string.candraw);
                                        TKRoomManager.getInstance().changeUserProperty(student.peerId, "__all", "candraw", Boolean.valueOf(true));
                                        ControlReporter.getInstance().reportVideoListIconClick("pencil_authorization", "画笔授权");
                                        OneToOneActivity.this.sendCurrentDocPage();
                                    }
                                    OneToOneActivity.this.firstPopup.dismiss();
                                }
                            });
                            linearLayout3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UserActionTracker.reportUserAction("android_tool_029");
                                    ControlReporter.getInstance().reportVideoListIconClick("click_video_add_awardcup", "奖励奖杯");
                                    HashMap<String, RoomUser> map = new HashMap<>();
                                    map.put(student.peerId, student);
                                    // Routing by on-stage count: exactly one user goes to
                                    // showRewardToUser with that entry, more than one goes to
                                    // showRewardToGroup at 60% of the board size, and zero adds
                                    // the cup directly.
                                    int size = RoomConfig.getInstance().getOnStageUsers().size();
                                    if (size == 1) {
                                        OneToOneActivity.getToolbarHelper(OneToOneActivity.this).showRewardToUser((OnStageUsers) RoomConfig.getInstance().getOnStageUsers().get(0), map);
                                    } else if (size > 1) {
                                        if (OneToOneActivity.this.isSpecialDevice) {
                                            // The division happens before the multiply, so a width
                                            // of 1285 gives 128 * 6 = 768 rather than 771.
                                            // isSpecialDevice is only passed through.
                                            OneToOneActivity.getToolbarHelper(OneToOneActivity.this).showRewardToGroup((OneToOneActivity.this.binding.webLayout.getWidth() / 10) * 6, (OneToOneActivity.this.binding.whiteboardContainer.getHeight() / 10) * 6, OneToOneActivity.this.binding.whiteboardContainer, map, true, OneToOneActivity.this.centerOffset);
                                        } else {
                                            OneToOneActivity.getToolbarHelper(OneToOneActivity.this).showRewardToGroup((OneToOneActivity.this.binding.webLayout.getWidth() / 10) * 6, (OneToOneActivity.this.binding.whiteboardContainer.getHeight() / 10) * 6, OneToOneActivity.this.binding.whiteboardContainer, map, false, OneToOneActivity.this.centerOffset);
                                        }
                                    } else {
                                        ClassSession.getInstance().addAwardCup(map, null, OneToOneActivity.this);
                                    }
                                    OneToOneActivity.this.firstPopup.dismiss();
                                }
                            });
                            del_lin_gift.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UserActionTracker.reportUserAction("android_tool_030");
                                    ControlReporter.getInstance().reportVideoListIconClick("click_video_reduce_awardcup", "减少奖杯");
                                    HashMap<String, RoomUser> map = new HashMap<>();
                                    map.put(student.peerId, student);
                                    ClassSession.getInstance().reduceAwardCup(map, null, OneToOneActivity.this);
                                    OneToOneActivity.this.firstPopup.dismiss();
                                }
                            });
                            control_video_lin.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // While VideoLocked is set the click does nothing, and unlike
                                    // the other entries it leaves the popup open.
                                    if (PageState.VideoLocked) {
                                        return;
                                    }
                                    UserActionTracker.reportUserAction("android_tool_028");
                                    if (student.getPublishState() == 0 || student.getPublishState() == 1 || student.getPublishState() == 4) {
                                        controlling_img.setImageResource(R.drawable.tk_button_open_video);
                                        controlling_txt.setText(R.string.video_off);
                                        TKRoomManager instance = TKRoomManager.getInstance();
                                        String str = student.peerId;
                                        String str2 = "__all";
                                        String str3 = "publishstate";
                                        // Turning video on maps 0 or 4 to 2 and 1 to 3.
                                        Integer valueOf = Integer.valueOf(student.getPublishState() == 0 || student.getPublishState() == 4 ? 2 : 3);
                                        instance.changeUserProperty(str, str2, str3, valueOf);
                                        ControlReporter.getInstance().reportVideoListIconClick("click_video_camera_authorizatio", "打开摄像头");
                                    } else {
                                        controlling_img.setImageResource(R.drawable.tk_button_close_video);
                                        controlling_txt.setText(R.string.video_on);
                                        TKRoomManager instance = TKRoomManager.getInstance();
                                        String str = student.peerId;
                                        String str2 = "__all";
                                        String str3 = "publishstate";
                                        // Turning video off maps 2 to 4 and 3 to 1. So from 3,
                                        // turning off video and then audio gives 1 and then 4.
                                        Integer valueOf = Integer.valueOf(student.getPublishState() == 2 ? 4 : 1);
                                        instance.changeUserProperty(str, str2, str3, valueOf);
                                        ControlReporter.getInstance().reportVideoListIconClick("click_video_camera_authorizatio", "关闭摄像头");
                                    }
                                    OneToOneActivity.this.firstPopup.dismiss();
                                }
                            });
                            linearLayout4.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The layout is reset and the pending action run before the
                                    // popup is dismissed. The swap touch is attached last, with
                                    // topMargin + 20 and a flag that is true when the main view's
                                    // retractLayout is VISIBLE (0).
                                    OneToOneActivity.resetLayout2(OneToOneActivity.this);
                                    OneToOneActivity.runPendingAction(OneToOneActivity.this);
                                    OneToOneActivity.this.firstPopup.dismiss();
                                    VideoDragHelper.attachSwapTouch(getMainUserView(OneToOneActivity.this).retractLayout.getVisibility() == 0, getMainUserView(OneToOneActivity.this), getPrimaryVideo(OneToOneActivity.this), OneToOneActivity.this.topMargin + 20, OneToOneActivity.this, getSpeakerUser(OneToOneActivity.this));
                                }
                            });
                            this.firstPopup.setFocusable(false);
                            this.firstPopup.setOutsideTouchable(true);
                            // On older Android releases a PopupWindow dismisses on outside touches
                            // only when it has a background, hence the empty BitmapDrawable.
                            // Because the popup is not focusable, outside touches also reach the
                            // views behind it.
                            this.firstPopup.setBackgroundDrawable(new BitmapDrawable());
                            if (RoomConfig.getInstance().getPageMode() == 0) {
                                if (watchStudentState == 3) {
                                    imageView3.setVisibility(View.GONE);
                                    // Centres the popup on the student video. showAsDropDown
                                    // offsets from the anchor's bottom-left corner. For a 400x300
                                    // view and a 200x100 popup, x = 200 - 100 = 100 and y = -150 -
                                    // 50 = -200, so the popup spans x 100 to 300 and y 100 to 200
                                    // inside the view.
                                    this.firstPopup.showAsDropDown(studentVideoHolder.itemView, (studentVideoHolder.itemView.getWidth() / 2) - (this.firstPopup.getContentView().getMeasuredWidth() / 2), (-(studentVideoHolder.itemView.getHeight() / 2)) - (this.firstPopup.getContentView().getMeasuredHeight() / 2));
                                } else if (watchStudentState == 0) {
                                    int[] intArray2 = new int[2];
                                    studentVideoHolder.itemView.getLocationOnScreen(intArray2);
                                    imageView4.setVisibility(View.VISIBLE);
                                    imageView3.setVisibility(View.GONE);
                                    // With gravity 0, x and y are absolute screen coordinates. The
                                    // popup's right edge meets the video's left edge: a video at x
                                    // 500 with a 200-wide popup gives x 300.
                                    this.firstPopup.showAtLocation(studentVideoHolder.itemView, 0, intArray2[0] - this.firstPopup.getContentView().getMeasuredWidth(), intArray2[1]);
                                } else {
                                    imageView3.setVisibility(View.VISIBLE);
                                    imageView4.setVisibility(View.GONE);
                                    int[] intArray2 = new int[2];
                                    studentVideoHolder.itemView.getLocationOnScreen(intArray2);
                                    // Puts the popup's left edge on the video's right edge: a
                                    // video at x 500 that is 400 wide gives x 900.
                                    this.firstPopup.showAtLocation(studentVideoHolder.itemView, 0, intArray2[0] + studentVideoHolder.itemView.getMeasuredWidth(), intArray2[1]);
                                }
                            }
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView3.getLayoutParams();
                            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) imageView4.getLayoutParams();
                            // Sets the arrow's top margin. A popup 240 high gives 80 with a third
                            // or 30 with an eighth. The eighth applies only when watchStudentState
                            // is 2 and the student video is not taller than the teacher video. The
                            // margins are set after the popup has already been shown.
                            if (watchStudentState == 2) {
                                if (studentVideoHolder.itemView.getMeasuredHeight() > teacherVideoHolder.itemView.getMeasuredHeight()) {
                                    layoutParams.setMargins(0, this.firstPopup.getContentView().getMeasuredHeight() / 3, 0, 0);
                                    layoutParams1.setMargins(0, this.firstPopup.getContentView().getMeasuredHeight() / 3, 0, 0);
                                } else {
                                    layoutParams.setMargins(0, this.firstPopup.getContentView().getMeasuredHeight() / 8, 0, 0);
                                    layoutParams1.setMargins(0, this.firstPopup.getContentView().getMeasuredHeight() / 8, 0, 0);
                                }
                            } else {
                                layoutParams.setMargins(0, this.firstPopup.getContentView().getMeasuredHeight() / 3, 0, 0);
                                layoutParams1.setMargins(0, this.firstPopup.getContentView().getMeasuredHeight() / 3, 0, 0);
                            }
                        }
                    }
                }
            }
        } else {
            this.isAudioEnabled = true;
        }
    }

}
