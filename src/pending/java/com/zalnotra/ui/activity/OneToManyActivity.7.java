package com.zalnotra.ui.activity;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import app.callback.CustomerServiceHelper;
import app.callback.MessageListener;
import app.classroom.FeatureFlags;
import app.classroom.PageState;
import app.classroom.RoomConfig;
import app.classroom.RoomState;
import app.core.model.TrophyInfo;
import app.core.order.CellOrderManager;
import app.classroom.popup2.AllActionPopup;
import app.classroom.popup2.ChatInputListener;
import app.classroom.popup2.MemberListPopup;
import app.classroom.popup.ChatListener;
import app.classroom.popup.RaiseHandTipPopup;
import app.classroom.popup.SpeedModePopup;
import app.core.presenter.MediaPresenter;
import app.data.UserActionTracker;
import app.adapter.ChatListAdapter;
import app.ui.dialog.CourseDialogFragment;
import app.classroom.view.PadClassroomHolder;
import app.classroom.view.VideoItem;
import app.classroom.ui.IsolationPopup;
import app.videopager.VideoPagerManager;
import app.util.DensityUtils;
import app.data.LayoutHelper;
import app.util.RoomMessageListener;
import app.util.ToastUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简介：一对多Activity
 */

public class OneToManyActivity extends TKBaseActivity implements
        View.OnClickListener,
        IWBStateCallBack,
        CompoundButton.OnCheckedChangeListener,
        ChatInputListener.Callback,
        CourseDialogFragment.CourseDialogListener,
        AllActionPopup.AllActionListener,
        MemberListPopup.DismissCallback,
        ChatListener.Callback,
        SpeedModePopup.SpeedModeListener,
        MessageListener,
        ActionListener,
        FragmentUserVisibleHint,
        RoomMessageListener.CaptureCallback,
        CustomerServiceHelper.OnStatusListener {
    private Map<String, Object> attributes;

    private int displayMode2;
    private MediaPresenter chatFragment;
    private int pageIndex;
    public PadClassroomHolder binding;//布局
    private ChatListAdapter chatAdapter;
    public ArrayList<VideoItem> audioViews = new ArrayList<VideoItem>();
    private float mScaleY;
    private ArrayList<VideoItem> videoItems = new ArrayList<VideoItem>();
    private long giftCount;
    // 是否按了popup区域 防止弹出和消失快速切换
    public boolean isCameraEnabled = true;
    private String currentUserId;
    private String controlledPeerId;

    private IsolationPopup callbackHelper;

    /**
     * Builds and shows the per-video control popup for the user in slot index of videoItems,
     * anchored near view. Each button's visibility is set by several blocks in turn and later
     * blocks win, so keep their order: the totalauthority block near the end overrides everything
     * above it. index must be a valid position in videoItems, since it is read before any bounds
     * check.
     */
    private void showStudentControl(final View view, final RoomUser user, final int index) {
        // isCameraEnabled is false only when the touch that closed the previous popup landed on
        // this same anchor view. That tap then only clears the flag and hides the highlight, so
        // tapping the video again closes the popup instead of reopening it at once.
        if (!isCameraEnabled) {
            isCameraEnabled = true;
            videoItems.get(index).controlLayout.setVisibility(View.GONE);
            return;
        }
        if (TKRoomManager.getInstance().getMySelf() == null) {
            return;
        }
        if (user == null || TKRoomManager.getInstance().getMySelf().peerId == null) {
            return;
        }
        // Before class starts, a role 0 user gets no popup at all.
        if (!RoomState.classStarted && TKRoomManager.getInstance().getMySelf().role == 0) {
            videoItems.get(index).controlLayout.setVisibility(View.GONE);
            return;
        }
        // Any role other than 0 may only open the popup on a video whose peer id ends with its own
        // peer id.
        if (TKRoomManager.getInstance().getMySelf().role != 0 && !user.peerId.endsWith(TKRoomManager.getInstance().getMySelf().peerId)) {
            videoItems.get(index).controlLayout.setVisibility(View.GONE);
            return;
        }
        // 音频、视频开关都关闭时，不能对自己的音画进行操作
        if (user.peerId.endsWith(TKRoomManager.getInstance().getMySelf().peerId)) {
            if (!RoomControler.isAlowdCloseAudio()) {
                if (!RoomControler.isAlowdCloseVideo()) {
                    videoItems.get(index).controlLayout.setVisibility(View.GONE);
                    return;
                }
            }
        }
        // The whole popup is also suppressed before class unless the control-before-class feature
        // is on.
        if (!RoomState.classStarted && !FeatureFlags.isControlBeforeClassEnabled()) {
            videoItems.get(index).controlLayout.setVisibility(View.GONE);
            return;
        }

        // Remembered as the peer the open popup acts on.
        controlledPeerId = user.peerId;
        videoItems.get(index).controlLayout.setVisibility(View.VISIBLE);

        final View controlView;
        if (LayoutHelper.isLargeScreen(this)) {
            controlView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tk_popup_student_control, null);
        } else {
            controlView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tk_popup_student_control_phone, null);
        }


        final ImageView up_arr = controlView.findViewById(R.id.up_arr);                //向上小三角
        final ImageView down_arr = controlView.findViewById(R.id.down_arr);              //向下小三角
        final ImageView right_arr = controlView.findViewById(R.id.right_arr);             //向右小三角
        final ImageView left_arr = controlView.findViewById(R.id.left_arr);             //向左小三角
        final LinearLayout lin_candraw = controlView.findViewById(R.id.lin_candraw);
        final LinearLayout lin_up_sd = controlView.findViewById(R.id.lin_up_sd);
        final LinearLayout lin_audio = controlView.findViewById(R.id.lin_audio);
        final LinearLayout lin_gift = controlView.findViewById(R.id.lin_gift);
        final ImageView img_gift_del = controlView.findViewById(R.id.img_gift_del);
        final TextView txt_gift_del = controlView.findViewById(R.id.txt_gift_del);
        final LinearLayout lin_gift_del = controlView.findViewById(R.id.lin_gift_del);
        final LinearLayout lin_change = controlView.findViewById(R.id.lin_change);
        final ImageView img_candraw = controlView.findViewById(R.id.img_candraw);
        final ImageView img_up_sd = controlView.findViewById(R.id.img_up_sd);
        final ImageView img_audio = controlView.findViewById(R.id.img_audio);
        final TextView txt_candraw = controlView.findViewById(R.id.txt_candraw);
        final TextView txt_up_sd = controlView.findViewById(R.id.txt_up_sd);
        final TextView txt_audio = controlView.findViewById(R.id.txt_audio);
        // 桌面共享
        final LinearLayout lin_share = controlView.findViewById(R.id.lin_share);
        final ImageView img_share = controlView.findViewById(R.id.img_share);
        final TextView txt_share = controlView.findViewById(R.id.txt_share);
        // 摄像头
        final LinearLayout lin_video_control = controlView.findViewById(R.id.lin_video_control);
        final ImageView img_camera = controlView.findViewById(R.id.img_camera);
        final TextView txt_camera = controlView.findViewById(R.id.txt_camera);

        if (!user.disableaudio && user.hasAudio) {
            lin_audio.setVisibility(View.VISIBLE);
            // Audio counts as on only in publish states 1 and 3; 0, 2 and 4 show the "open audio"
            // action.
            if (user.getPublishState() == 0 || user.getPublishState() == 2 || user.getPublishState() == 4) {
                img_audio.setImageResource(R.drawable.tk_button_close_audio);
                txt_audio.setText(R.string.open_audio);
            } else {
                img_audio.setImageResource(R.drawable.tk_button_open_audio);
                txt_audio.setText(R.string.close_audio);
            }
        } else {
            lin_audio.setVisibility(View.GONE);
        }

        // 开关控制逻辑
        if (TKRoomManager.getInstance().getMySelf().role == 2) {
            // For role 2 the room switches decide the audio and video buttons, replacing the
            // visibility set above.
            if (RoomControler.isAlowdCloseAudio()) {
                lin_audio.setVisibility(View.VISIBLE);
            } else {
                lin_audio.setVisibility(View.GONE);
            }

            if (RoomControler.isAlowdCloseVideo()) {
                lin_video_control.setVisibility(View.VISIBLE);
            } else {
                lin_video_control.setVisibility(View.GONE);
            }
        }

        // A missing devicetype becomes "" so the comparisons below need no null check.
        if (user.properties.containsKey("devicetype")) {
            currentUserId = (String) user.properties.get("devicetype");
        } else {
            currentUserId = "";
        }
        // 仅 Windows、Mac 设备在上课后可桌面共享
        if (!currentUserId.equals("WindowClient") && !currentUserId.equals("WindowPC") &&
                !currentUserId.equals("MacClient") && !currentUserId.equals("MacPC") ||
                !RoomState.classStarted || !FeatureFlags.isDesktopShareEnabled()) {
            // The && chain groups before the ||, so the button is hidden when the device is none
            // of the four desktop types, or class has not started, or the feature is off.
            lin_share.setVisibility(View.GONE);
        } else {
            lin_share.setVisibility(View.VISIBLE);
        }

        if (user.properties.containsKey("canshare")) {
            if (LayoutHelper.toBoolean(user.properties.get("canshare"))) {
                img_share.setImageResource(R.drawable.allow_desktop_sharing_click);
                txt_share.setText(R.string.prohibit_esktop_sharing);
            } else {
                img_share.setImageResource(R.drawable.disable_desktop_sharing_click);
                txt_share.setText(R.string.can_esktop_sharing);
            }
        } else {
            boolean canShare = RoomControler.isDesktopSharing();
            if (canShare) {
                img_share.setImageResource(R.drawable.disable_desktop_sharing_click);
                txt_share.setText(R.string.can_esktop_sharing);
            } else {
                img_share.setImageResource(R.drawable.allow_desktop_sharing_click);
                txt_share.setText(R.string.prohibit_esktop_sharing);
            }
        }

        // 桌面共享
        lin_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!VersionJudgeUtil.versionTip(user, "3")) {//versionTip返回false
                    ToastUtil.show(OneToManyActivity.this, R.string.old_version_speaker_tip, 1);
                    return;
                }
                UserActionTracker.reportUserAction("android_tool_009");
                boolean canShare = false;
                // A canshare value that is not a Boolean throws here and is caught, leaving
                // canShare false, so the click then grants sharing.
                try {
                    if (user.properties.containsKey("canshare")) {
                        canShare = (Boolean) user.properties.get("canshare");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (canShare) {
                    TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "canshare", false);
                } else {
                    TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "canshare", true);
                }
                firstPopup.dismiss();
            }
        });

        final LinearLayout lin_single_fuwe = controlView.findViewById(R.id.lin_single_fuwe);
        // Single-video reset is offered only to role 0, and only for a video that is fixed or on
        // stage.
        if (TKRoomManager.getInstance().getMySelf().role == 0) {
            if (videoItems.get(index).isFixed || videoItems.get(index).isOnStage) {
                lin_single_fuwe.setVisibility(View.VISIBLE);
            } else {
                lin_single_fuwe.setVisibility(View.GONE);
            }
        } else {
            lin_single_fuwe.setVisibility(View.GONE);
        }

        // 第一个视频不执行切换操作，且为老师界面才可切换视频位置
        if (videoMode == 2 && index != 0 && TKRoomManager.getInstance().getMySelf().role == 0) {
            // Sends the peer id of the holder at index as doubleId to everyone; index 0 never gets
            // this button.
            lin_change.setVisibility(View.VISIBLE);
            lin_change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    firstPopup.dismiss();
                    ControlReporter.getInstance().reportVideoListIconClick("click_video_videochange","视频交换");
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("doubleId", ((VideoItem) getVideoHolders(OneToManyActivity.this).get(index)).peerId);
                        TKRoomManager.getInstance().pubMsg("MainPeopleExchangeVideo", "MainPeopleExchangeVideo", "__all", jsonObject.toString(), true, "ClassBegin", null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            lin_change.setVisibility(View.GONE);
        }

        // The draw-permission button appears only for off-stage videos of users whose role is not
        // 1, and only when the local role is 0.
        if (index >= 0) {
            if (videoItems.get(index).isOnStage) {
                lin_candraw.setVisibility(View.GONE);
            } else {
                if (user.role != 1) {
                    if (TKRoomManager.getInstance().getMySelf().role == 0) {
                        lin_candraw.setVisibility(View.VISIBLE);
                    } else {
                        lin_candraw.setVisibility(View.GONE);
                    }
                } else {
                    lin_candraw.setVisibility(View.GONE);
                }
            }
        }


        // 复位按钮的点击操作
        lin_single_fuwe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ControlReporter.getInstance().reportVideoListIconClick("click_video_videoreset","单个视频复位");
                firstPopup.dismiss();
                ((VideoItem) getVideoHolders(OneToManyActivity.this).get(index)).isFixed = false;
                ((VideoItem) getVideoHolders(OneToManyActivity.this).get(index)).isSpotlight = false;

                // Clears the fixed and spotlight flags and drops the peer from the id list, so the
                // video no longer counts as placed.
                if (getUserIdList(OneToManyActivity.this).contains(((VideoItem) getVideoHolders(OneToManyActivity.this).get(index)).peerId)) {
                    getUserIdList(OneToManyActivity.this).remove(((VideoItem) getVideoHolders(OneToManyActivity.this).get(index)).peerId);
                }
                // Leaving the stage also frees the peer's cell in CellOrderManager.
                if (((VideoItem) getVideoHolders(OneToManyActivity.this).get(index)).isOnStage) {
                    ((VideoItem) getVideoHolders(OneToManyActivity.this).get(index)).isOnStage = false;
                    CellOrderManager.getInstance().removeCell(((VideoItem) getVideoHolders(OneToManyActivity.this).get(index)).peerId);
                }

                // With the pager the video is put back in its own grid cell and that cell's
                // placeholder is hidden; otherwise the whole layout is rebuilt.
                if (VideoPagerManager.getInstance().canUseVideo()) {
                    if (VideoPagerManager.getInstance().canUseVideo()) {
                        VideoPagerManager.getInstance().setPlaceholderVisibility(((VideoItem) getVideoHolders(OneToManyActivity.this).get(index)).gridRow, ((VideoItem) getVideoHolders(OneToManyActivity.this).get(index)).gridCol, View.GONE);
                        VideoPagerManager.getInstance().attachVideo((VideoItem) getVideoHolders(OneToManyActivity.this).get(index), ((VideoItem) getVideoHolders(OneToManyActivity.this).get(index)).gridRow, ((VideoItem) getVideoHolders(OneToManyActivity.this).get(index)).gridCol);
                    }
                } else {
                    layoutVideos();
                }

                // Removing and re-adding the drag view makes it the last child, so it draws above
                // the videos even while hidden.
                binding.studentsLayout.removeView(binding.videoDragView);
                binding.studentsLayout.addView(binding.videoDragView);
                binding.videoDragView.setVisibility(View.GONE);

                // Cell order is refreshed last, after the holder flags and layout have been
                // updated.
                CellOrderManager.getInstance().refreshCells(getVideoHolders(OneToManyActivity.this), false, binding.whiteboardLayout);
            }
        });


        // Role 1 users get no trophy buttons or share button; the local user gets no trophy or
        // stage buttons on their own video.
        if (user.role == 1) {
            lin_gift.setVisibility(View.GONE);
            lin_gift_del.setVisibility(View.GONE);
            lin_share.setVisibility(View.GONE);
            lin_up_sd.setVisibility(View.VISIBLE);
        } else if (user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
            lin_gift.setVisibility(View.GONE);
            lin_gift_del.setVisibility(View.GONE);
            lin_up_sd.setVisibility(View.GONE);
        } else {
            lin_gift.setVisibility(View.VISIBLE);
            lin_up_sd.setVisibility(View.VISIBLE);
            // tk_version may be stored as any type, so it is parsed from its string form; it must
            // hold an integer.
            if (user.properties.containsKey("tk_version") &&
                    Integer.parseInt(user.properties.get("tk_version").toString()) > 1) {
                lin_gift_del.setVisibility(View.VISIBLE);
            } else {
                lin_gift_del.setVisibility(View.GONE);
            }

        }

        if (user.getPublishState() == 0 || user.getPublishState() == 1 || user.getPublishState() == 4) {
            img_camera.setImageResource(R.drawable.tk_button_close_video);
            txt_camera.setText(R.string.video_on);
        } else {
            img_camera.setImageResource(R.drawable.tk_button_open_video);
            txt_camera.setText(R.string.video_off);
        }
        if (user.properties.containsKey("candraw")) {
            if (LayoutHelper.toBoolean(user.properties.get("candraw"))) {
                img_candraw.setImageResource(R.drawable.tk_button_open_draw);
                txt_candraw.setText(R.string.no_candraw);
            } else {
                img_candraw.setImageResource(R.drawable.tk_button_close_draw);
                txt_candraw.setText(R.string.candraw);
            }
        } else {
            img_candraw.setImageResource(R.drawable.tk_button_close_draw);
            txt_candraw.setText(R.string.candraw);
        }
        if (user.getPublishState() > 0) {
            img_up_sd.setImageResource(R.drawable.tk_button_shangjiangtai);
            txt_up_sd.setText(R.string.step_down);
        } else {
            img_up_sd.setImageResource(R.drawable.tk_button_xiajiangtai);
            txt_up_sd.setText(R.string.step_up);
        }

        // 当前奖杯数量是否为0
        if (user.properties.containsKey("giftnumber")) {
            // giftnumber may be held as Integer or Long; both are widened into the long field.
            if (user.properties.get("giftnumber") instanceof Integer) {
                giftCount = (Integer) user.properties.get("giftnumber");
            } else {
                giftCount = (Long) user.properties.get("giftnumber");
            }

            // A count of zero or less, or no count at all, greys out and disables the
            // remove-trophy button.
            if (giftCount <= 0) {
                img_gift_del.setImageDrawable(getResources().getDrawable(R.drawable.tk_icon_delete_trophy_no));
                lin_gift_del.setEnabled(false);
                txt_gift_del.setTextColor(getResources().getColor(R.color.tk_4DFFFFFF));
            } else {
                img_gift_del.setImageDrawable(getResources().getDrawable(R.drawable.tk_icon_delete_trophy));
                lin_gift_del.setEnabled(true);
                txt_gift_del.setTextColor(getResources().getColor(R.color.white));
            }
        } else {
            img_gift_del.setImageDrawable(getResources().getDrawable(R.drawable.tk_icon_delete_trophy_no));
            lin_gift_del.setEnabled(false);
            txt_gift_del.setTextColor(getResources().getColor(R.color.tk_4DFFFFFF));
        }

        // This overrides the remove-trophy visibility chosen above: it shows only during class,
        // when the version check passes, for role 2 targets, and for a local role of 0.
        if (VersionJudgeUtil.allStudentUpdateNewVersion(1) && RoomState.classStarted) {
            if (user.role == 2) {
                if (TKRoomManager.getInstance().getMySelf().role == 0) {
                    lin_gift_del.setVisibility(View.VISIBLE);
                } else {
                    lin_gift_del.setVisibility(View.GONE);
                }
            } else {
                lin_gift_del.setVisibility(View.GONE);
            }
        } else {
            lin_gift_del.setVisibility(View.GONE);
        }

        //开启关闭音频
        lin_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserActionTracker.reportUserAction("android_tool_027");
                if (user.getPublishState() != 0 && user.getPublishState() != 2 && user.getPublishState() != 4) {
                    img_audio.setImageResource(R.drawable.tk_button_close_audio);
                    txt_audio.setText(R.string.close_audio);
                    // Turning audio off keeps video as it was: state 3 becomes 2 and state 1
                    // becomes 4.
                    TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "publishstate", user.getPublishState() == 3 ? 2 : 4);
                    ControlReporter.getInstance().reportVideoListIconClick("click_video_mic_authorizatio","关闭麦克风");
                } else {
                    img_audio.setImageResource(R.drawable.tk_button_open_audio);
                    txt_audio.setText(R.string.open_audio);
                    // When the local user's own audio is opened, the hand-up button switches to
                    // its inactive look and the raise-hand tip closes.
                    if (user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                        binding.handUpBackground.setBackgroundResource(R.drawable.tk_shape_hand_up_can_not_click);
                        binding.handUpIcon.setImageResource(R.drawable.tk_commom_btn_hand_no_click);
                        binding.handUpText.setText(R.string.raise);
                        binding.handUpText.setTextColor(getResources().getColor(R.color.color_80ffffff));
                        RaiseHandTipPopup.getInstance().dismiss();
                    }
                    // Turning audio on keeps video as it was: 0 or 4 becomes 1, and 2 becomes 3. A
                    // pending raised hand is cleared along with it.
                    TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "publishstate", user.getPublishState() == 0 || user.getPublishState() == 4 ? 1 : 3);
                    TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "raisehand", false);
                    ControlReporter.getInstance().reportVideoListIconClick("click_video_mic_authorizatio","打开麦克风");
                }
                firstPopup.dismiss();
            }
        });
        lin_candraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserActionTracker.reportUserAction("android_tool_025");
                if (user.properties.containsKey("candraw")) {
                    if (LayoutHelper.toBoolean(user.properties.get("candraw"))) {
                        img_candraw.setImageResource(R.drawable.tk_button_close_draw);
                        txt_candraw.setText(R.string.no_candraw);
                        TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "candraw", false);
                        ControlReporter.getInstance().reportVideoListIconClick("pencil_authorization","取消画笔授权");
                    } else {
                        // On an old client only a toast is shown; permission is still granted
                        // below.
                        if (!VersionJudgeUtil.versionTip(user, "3")) {
                            ToastUtil.show(OneToManyActivity.this, R.string.old_version_up_and_page_tip, 1);
                        }
                        img_candraw.setImageResource(R.drawable.tk_button_open_draw);
                        txt_candraw.setText(R.string.candraw);
                        // The current page is sent before the candraw change goes out.
                        sendCurrentPage();
                        TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "candraw", true);
                        ControlReporter.getInstance().reportVideoListIconClick("pencil_authorization","画笔授权");
                    }
                } else {
                    if (!VersionJudgeUtil.versionTip(user, "3")) {
                        ToastUtil.show(OneToManyActivity.this, R.string.old_version_up_and_page_tip, 1);
                    }
                    img_candraw.setImageResource(R.drawable.tk_button_open_draw);
                    txt_candraw.setText(R.string.candraw);
                    sendCurrentPage();
                    TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "candraw", true);
                    ControlReporter.getInstance().reportVideoListIconClick("pencil_authorization","画笔授权");
                }
                firstPopup.dismiss();
            }
        });

        lin_gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ControlReporter.getInstance().reportVideoListIconClick("click_video_add_awardcup","奖励奖杯");
                UserActionTracker.reportUserAction("android_tool_029");
                HashMap<String, RoomUser> rewardMap = new HashMap<>();
                rewardMap.put(user.peerId, user);
                // With exactly one room user that entry is the trophy source. With several, the
                // trophy is placed at the middle of the whiteboard's width and nine tenths of its
                // height. With none, it is added directly.
                int num = RoomConfig.getInstance().getRoomUsers().size();
                if (num == 1) {
                    getRoomController(OneToManyActivity.this).rewardUser((TrophyInfo) RoomConfig.getInstance().getRoomUsers().get(0), rewardMap);
                } else if (num > 1) {
                    // The integer division comes first, so a width of 1005 gives 100 * 5 = 500 and
                    // a height of 600 gives 540.
                    getRoomController(OneToManyActivity.this).rewardUserAt(binding.whiteboardLayout.getWidth() / 10 * 5,
                            binding.whiteboardLayout.getHeight() / 10 * 9, binding.whiteboardLayout, rewardMap, false, 0);
                } else {
                    PageState.getInstance().addTrophy(rewardMap, null, OneToManyActivity.this);
                }
                firstPopup.dismiss();
            }
        });

        lin_gift_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ControlReporter.getInstance().reportVideoListIconClick("click_video_reduce_awardcup","减少奖杯");
                UserActionTracker.reportUserAction("android_tool_030");
                HashMap<String, RoomUser> rewardMap = new HashMap<>();
                rewardMap.put(user.peerId, user);
                PageState.getInstance().reduceTrophy(rewardMap, null, OneToManyActivity.this);
                firstPopup.dismiss();
            }
        });

        lin_up_sd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                UserActionTracker.reportUserAction("android_tool_026");
                // Any state above 0 counts as on stage. Stepping down sets state 0 and removes
                // drawing rights, except for role 1.
                if (user.getPublishState() > 0) {//学生状态变为下台
                    img_up_sd.setImageResource(R.drawable.tk_button_xiajiangtai);
                    txt_up_sd.setText(R.string.down_std);
                    TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "publishstate", 0);
                    ControlReporter.getInstance().reportVideoListIconClick("click_video_updownfloor","下台");
                    if (user.role != 1) {
                        TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "candraw", false);
                    }
                } else {//学生状态变为上台
                    img_up_sd.setImageResource(R.drawable.tk_button_shangjiangtai);
                    txt_up_sd.setText(R.string.up_std);
                    // Stepping up publishes both audio and video (state 3) and clears the raised
                    // hand.
                    TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "publishstate", 3);
                    ControlReporter.getInstance().reportVideoListIconClick("click_video_updownfloor","上台");
                    TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "raisehand", false);
                }
                firstPopup.dismiss();

            }
        });
        lin_video_control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 视频开关被全局禁用后不能点击操作
                if (RoomState.videoLocked) {
                    return;
                }

                // When video is locked the click does nothing and the popup stays open.
                UserActionTracker.reportUserAction("android_tool_028");
                // Video counts as on only in states 2 and 3.
                if (user.getPublishState() != 0 && user.getPublishState() != 1 && user.getPublishState() != 4) {
                    img_camera.setImageResource(R.drawable.tk_button_close_video);
                    txt_camera.setText(R.string.video_off);
                    // Turning video off keeps audio: 3 becomes 1 and 2 becomes 4.
                    TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "publishstate", user.getPublishState() != 2 ? 1 : 4);
                    ControlReporter.getInstance().reportVideoListIconClick("click_video_camera_authorizatio","关闭摄像头");
                } else {
                    img_camera.setImageResource(R.drawable.tk_button_open_video);
                    txt_camera.setText(R.string.video_on);
                    // Turning video on keeps audio: 1 becomes 3, and 0 or 4 becomes 2.
                    TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "publishstate", user.getPublishState() != 0 && user.getPublishState() != 4 ? 3 : 2);
                    ControlReporter.getInstance().reportVideoListIconClick("click_video_camera_authorizatio","打开摄像头");
                }
                firstPopup.dismiss();
            }
        });

        // Only one control popup is open at a time; the old one is closed before this one replaces
        // the field.
        if (firstPopup != null && firstPopup.isShowing()) {
            firstPopup.dismiss();
        }
        // Fixed width of 180 dp, with the height following the content.
        firstPopup = new PopupWindow(DensityUtils.dpToPx(OneToManyActivity.this, 180.0F), ViewGroup.LayoutParams.WRAP_CONTENT);

        firstPopup.setContentView(controlView);
        // Slots may have been reordered or removed while the popup was open, so the highlight is
        // cleared only if slot index still exists and still holds this user.
        firstPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (getVideoHolders(OneToManyActivity.this).size() > index) {
                    if (((VideoItem) getVideoHolders(OneToManyActivity.this).get(index)).peerId.equals(user.peerId)) {
                        ((VideoItem) getVideoHolders(OneToManyActivity.this).get(index)).controlLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Records whether the touch hit the anchor video, for the reopen check at the top of this
        // method. Returning false lets the popup handle the touch as usual.
        firstPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                isCameraEnabled = !LayoutHelper.isTouchInsideView(motionEvent, view);
                return false;
            }
        });
        //如果不设置PopupWindow的背景，则无法响应touch事件（切记！）
        firstPopup.setBackgroundDrawable(new BitmapDrawable());
        //设置false，点击PopupWindow外部无法消失
        firstPopup.setFocusable(false);
        //设置true，点击PopupWindow外部可以消失，但是内部touch无法响应（几乎无法用）
        firstPopup.setOutsideTouchable(true);

        // 当全体开启本地设置标记时
        ConcurrentHashMap<String, Object> properties = user.properties;
        // When totalauthority is set, only the audio and video buttons can remain. Role 0 always
        // gets both; others get them only if the room allows closing audio or video.
        if (null != properties && properties.containsKey("totalauthority") && LayoutHelper.toBoolean(user.properties.get("totalauthority"))) {
            lin_candraw.setVisibility(View.GONE);
            lin_up_sd.setVisibility(View.GONE);
            lin_gift.setVisibility(View.GONE);
            lin_gift_del.setVisibility(View.GONE);
            lin_change.setVisibility(View.GONE);
            lin_share.setVisibility(View.GONE);
            if (TKRoomManager.getInstance().getMySelf().role == 0) {
                lin_audio.setVisibility(View.VISIBLE);
                lin_video_control.setVisibility(View.VISIBLE);
            } else {
                if (RoomControler.isAlowdCloseAudio()) {
                    lin_audio.setVisibility(View.VISIBLE);
                } else {
                    lin_audio.setVisibility(View.GONE);
                }
                if (RoomControler.isAlowdCloseVideo()) {
                    lin_video_control.setVisibility(View.VISIBLE);
                } else {
                    lin_video_control.setVisibility(View.GONE);
                }
            }
        }

        // Placement and the arrow choice are done last, after every button's visibility is final.
        layoutPopupWindow(up_arr, down_arr, left_arr, right_arr, index, firstPopup);

    }

}
