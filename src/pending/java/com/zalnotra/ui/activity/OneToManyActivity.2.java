package com.zalnotra.ui.activity;

import android.os.Build;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.classroomsdk.Config;
import com.classroomsdk.bean.ShareDoc;
import com.classroomsdk.interfaces.FragmentUserVisibleHint;
import com.classroomsdk.interfaces.IWBStateCallBack;
import com.classroomsdk.manage.WhiteBoradConfig;
import com.zalnotra.R;
import com.zalnotra.ui.view.guide.FunctionControlGuide;
import com.zalnotra.ui.view.guide.StudentVideoGuide;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;
import app.callback.ActionListener;
import app.callback.CustomerServiceHelper;
import app.callback.MessageListener;
import app.classroom.popup2.AllActionPopup;
import app.classroom.popup2.ColorUtils;
import app.classroom.helper.MorePopup;
import app.classroom.popup2.OverlayHelper;
import app.classroom.popup2.ShareWindowHelper;
import app.classroom.helper.ToolsPopup;
import app.classroom.popup2.VideoLayoutHelper;
import app.classroom.popup.ChatPopup;
import app.classroom.popup.SpeedModePopup;
import app.classroom.FeatureFlags;
import app.classroom.session.GiftCountManager;
import app.classroom.session.RoomSession;
import app.classroom.RoomSettings;
import app.ui.dialog.CourseDialogFragment;
import app.classroom.view.PadClassroomHolder;
import app.classroom.view.VideoItem;
import app.classroom.ui.IsolationPopup;
import app.classroom.ui.ShareMediaController;
import app.videopager.VideoPagerManager;
import app.util.DensityUtils;
import app.util.DialogUtils;
import app.util.RoomMessageListener;
import app.util.VideoViewFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.tkwebrtc.RendererCommon;

/**
 * This is the classroom screen for one-to-many lessons. It drives the shared-media controls and
 * keeps each user's video tile in step with that user's properties and publish state.
 */
public class OneToManyActivity extends TKBaseActivity
        implements View.OnClickListener,
        IWBStateCallBack,
        CompoundButton.OnCheckedChangeListener,
        ToolsPopup.ToolsListener,
        CourseDialogFragment.CourseDialogListener,
        AllActionPopup.AllActionListener,
        MorePopup.DismissCallback,
        SpeedModePopup.SpeedModeListener,
        ChatPopup.ChatListener,
        MessageListener,
        ActionListener,
        FragmentUserVisibleHint,
        RoomMessageListener.CaptureCallback, CustomerServiceHelper.OnStatusListener {
    public PadClassroomHolder binding;
    private RelativeLayout.LayoutParams videoLayoutParams2;
    /**
     * These tiles are matched against users by peerId in updateUserState.
     */
    private ArrayList<VideoItem> videoItems = new ArrayList<>();
    public ArrayList<VideoItem> allVideoHolders = new ArrayList<>();
    public ArrayList<VideoItem> audioViews = new ArrayList<>();

    private ArrayList<VideoItem> attachedStreamItems = new ArrayList<>();
    private String currentUserId;
    private boolean isSharing = false;
    private double defaultScale = 0.5;
    private int displayMode2;
    private boolean backBarInflated;
    private View contentView;
    private IsolationPopup callbackHelper;

    private ShareMediaController drawToolbar;
    private CountDownTimer countDownTimer;
    private String activeUserId;
    private FunctionControlGuide functionGuide;
    private int lastSize;
    private f.d.a.r.q.g.c_2 imageLoader;
    private StudentVideoGuide studentVideoGuide = null;
    public boolean isMicEnabled = true;
    // 每个视频窗口对应的礼物数量
    private Map<String, Long> giftCounts = new HashMap<>();
    private ShareWindowHelper mShareHelper;
    private boolean audioMuted;
    private Map<String, Object> attributes;
    public boolean autoPlay = true;
    private float lastX;
    private float lastY;

    /**
     * This wires the shared-media bar: stop, play or start, seek, mute, volume and the
     * floating-window switch.
     */
    private void bindShareControls() {
        binding.stopShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TKRoomManager.getInstance().stopShareMedia();
                binding.mediaControlLayout.setVisibility(View.INVISIBLE);
                binding.mediaInfoLayout.setVisibility(View.INVISIBLE);
            }
        });
        binding.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (OneToManyActivity.getMediaAttributes(OneToManyActivity.this) != null) {
                    if (RoomSession.isMediaPlaying) {
                        // While media is playing, the stored "pause" attribute is passed on, with
                        // false when the key is absent.
                        TKRoomManager.getInstance().playMedia(OneToManyActivity.getMediaAttributes(OneToManyActivity.this).get("pause") != null
                                ? (Boolean) OneToManyActivity.getMediaAttributes(OneToManyActivity.this).get("pause") : false);
                    } else {
                        ShareDoc shareDoc = WhiteBoradConfig.getsInstance().getCurrentMediaDoc();
                        String swfpath = shareDoc.getSwfpath();
                        int index = swfpath.lastIndexOf('.');
                        // This inserts "-1" before the last '.', so "/doc/clip.mp4" becomes
                        // "/doc/clip-1.mp4". The path must contain a '.' for the substring calls
                        // to work.
                        swfpath = String.format("%s-%d%s", swfpath.substring(0, index), 1, swfpath.substring(index));
                        String url = Config.REQUEST_HEADERS + WhiteBoradConfig.getsInstance().getFileServierUrl() + ":" + WhiteBoradConfig.getsInstance().getFileServierPort() + swfpath;

                        HashMap<String, Object> mediaFileInfo = new HashMap<>();
                        mediaFileInfo.put("filename", shareDoc.getFilename());
                        mediaFileInfo.put("fileid", shareDoc.getFileid());
                        // Before class begins, the media is shared only to this user's own peerId;
                        // after that, it goes to "__all".
                        if (RoomSession.isClassBegin) {
                            TKRoomManager.getInstance().startShareMedia(url, false, "__all", mediaFileInfo);
                        } else {
                            TKRoomManager.getInstance().startShareMedia(url, false, TKRoomManager.getInstance().getMySelf().peerId, mediaFileInfo);
                        }
                    }
                }
            }
        });

        binding.mediaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public int lastProgress = 0;
            public boolean change = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are recorded, so progress pushed by playback does not turn into
                // a seek on release.
                if (fromUser) {
                    lastProgress = progress;
                    change = fromUser;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (change) {
                    if (OneToManyActivity.getMediaAttributes(OneToManyActivity.this) != null) {
                        // The seek target is the bar fraction times the "duration" attribute,
                        // which must be held as an Integer. Progress 250 of 1000 with duration
                        // 120000 seeks to 30000.
                        double number = (double) lastProgress / seekBar.getMax();
                        double progress = number * (Integer) OneToManyActivity.getMediaAttributes(OneToManyActivity.this).get("duration");
                        TKRoomManager.getInstance().seekMedia((long) progress);
                    }
                }
            }
        });

        binding.volumeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The muted flag is read here and flipped only at the end. Muted means restore the
                // stored volume; unmuted means drop to 0.
                if (OneToManyActivity.isMediaMuted(OneToManyActivity.this)) {
                    TKRoomManager.getInstance().setRemoteAudioVolume(OneToManyActivity.getMediaVolume(OneToManyActivity.this),
                            OneToManyActivity.getMediaPeerId(OneToManyActivity.this), 2);
                    binding.volumeIcon.setImageResource(R.drawable.tk_icon_voice);
                    // Volume is kept between 0 and 1 while the bar is set in hundredths, so a
                    // stored 0.6 shows as 60. This call reenters the volume bar listener with
                    // fromUser false.
                    binding.volumeSeekBar.setProgress((int) (OneToManyActivity.getMediaVolume(OneToManyActivity.this) * 100));
                } else {
                    TKRoomManager.getInstance().setRemoteAudioVolume(0.0, OneToManyActivity.getMediaPeerId(OneToManyActivity.this), 2);
                    binding.volumeIcon.setImageResource(R.drawable.tk_icon_no_voice);
                    binding.volumeSeekBar.setProgress(0);
                }
                OneToManyActivity.setMediaMuted(OneToManyActivity.this, !OneToManyActivity.isMediaMuted(OneToManyActivity.this));
            }
        });
        binding.volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Volume is the fraction of the bar, so progress 30 on a bar with max 100 gives
                // 0.3.
                float volume = (float) progress / seekBar.getMax();
                if (volume > 0f) {
                    binding.volumeIcon.setImageResource(R.drawable.tk_icon_voice);
                } else {
                    binding.volumeIcon.setImageResource(R.drawable.tk_icon_no_voice);
                }
                TKRoomManager.getInstance().setRemoteAudioVolume(volume, OneToManyActivity.getMediaPeerId(OneToManyActivity.this), 2);
                // This listener also runs for programmatic setProgress calls, such as the mute
                // toggle setting 0. Only user drags update the stored volume, so unmuting can
                // restore the level from before the mute.
                if (fromUser) {
                    OneToManyActivity.setMediaVolume(OneToManyActivity.this, volume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        binding.floatWindowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Settings.canDrawOverlays exists from API 23. Below that no runtime check is
                // made, and the overlay follows the switch directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // 没有悬浮窗权限时先去申请
                    if (!Settings.canDrawOverlays(OneToManyActivity.this)) {
                        // The switch is turned back off before the permission dialog, so it never
                        // stays checked without the permission.
                        binding.floatWindowSwitch.setChecked(false);
                        OverlayHelper.showPermissionDialog(OneToManyActivity.this);
                    } else {
                        OverlayHelper.showCountdownOverlay(OneToManyActivity.this, isChecked);
                    }
                } else {
                    OverlayHelper.showCountdownOverlay(OneToManyActivity.this, isChecked);
                }
            }
        });
    }

    private void adjustVideoMargin(boolean isLessRight) {
        // This applies only on screens that are not large and only when retryCount is 1. Otherwise
        // the layout params stay as they are.
        if (!DialogUtils.isLargeScreen(this) && retryCount == 1) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) binding.videoLayout.getLayoutParams();
            VideoLayoutHelper.clearLayoutRules(params);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            int h = (screenHeight - topMargin) / 2;
            if (isLessRight) {
                params.leftMargin = 0;
            } else {
                // Integer division runs before the multiply. With screenHeight 1080 and topMargin
                // 80, h is 500 and the margin is 500 / 3 * 4 = 664, not 666.
                params.leftMargin = h / 3 * 4;
            }
            binding.videoLayout.setLayoutParams(params);
        }
    }

    public static ShareWindowHelper getRoomController(OneToManyActivity activity) {
        return activity.mShareHelper;
    }

    private void enableControlButtons() {
        binding.menuButton.setEnabled(true);
        binding.allActionButton.setEnabled(true);
        binding.userListButton.setEnabled(true);
        binding.fileListButton.setEnabled(true);
        binding.mediaListButton.setEnabled(true);
        binding.toolsButton.setEnabled(true);
        binding.settingsButton.setEnabled(true);
    }

    public static void setVideoLayoutEnabled(OneToManyActivity activity, boolean enabled) {
        activity.resetAllStreams(enabled);
    }

    private void updateUserState(RoomUser user) {
        if (user == null) {
            return;
        }
        if (user.properties.containsKey("raisehand")) {
            // 自己在举手且未上台时，显示举手中状态
            if (DialogUtils.toBoolean(user.properties.get("raisehand"))
                    && TKRoomManager.getInstance().getMySelf().peerId.equals(user.peerId)
                    && TKRoomManager.getInstance().getMySelf().publishState != 1
                    && TKRoomManager.getInstance().getMySelf().publishState != 3) {
                binding.raiseHandLayout.setBackgroundResource(R.drawable.tk_hand_click);
                binding.raiseHandIcon.setImageResource(R.drawable.tk_rase_hand);
                binding.raiseHandText.setTextColor(getResources().getColor(R.color.color_BA4803_));
                binding.raiseHandText.setText(R.string.raiseing);
            }
        }
        // Users are matched to tiles by peerId. With no match, only the click listeners are
        // refreshed.
        for (int i = 0; i < videoItems.size(); i++) {
            if (user.peerId.equals(videoItems.get(i).peerId)) {
                if (user.properties.containsKey("candraw")) {
                    if (DialogUtils.toBoolean(user.properties.get("candraw"))) {
                        videoItems.get(i).drawIcon.setImageResource(R.drawable.tk_button_open_draw);

                        if (RoomSession.isClassBegin) {

                            videoItems.get(i).drawIcon.setVisibility(View.VISIBLE);
                            videoItems.get(i).drawIconBackground.setVisibility(View.VISIBLE);

                            // 自己 是否有权显示"工具"按钮
                            if (user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                                if (drawToolbar != null) {
                                    drawToolbar.setToolsVisible(true);
                                    drawToolbar.setToolsLeft(binding.toolsLayout.getLeft());
                                }
                            }
                        } else {
                            videoItems.get(i).drawIcon.setVisibility(View.GONE);
                            videoItems.get(i).drawIconBackground.setVisibility(View.GONE);
                            // 自己 是否有权显示"工具"按钮
                            if (user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                                if (drawToolbar != null) {
                                    drawToolbar.setToolsVisible(false);
                                }
                            }
                        }
                    } else {
                        videoItems.get(i).drawIcon.setImageResource(R.drawable.tk_button_close_draw);
                        videoItems.get(i).drawIcon.setVisibility(View.GONE);
                        videoItems.get(i).drawIconBackground.setVisibility(View.GONE);
                        // 自己 是否有权显示"工具"按钮
                        if (user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                            if (drawToolbar != null) {
                                drawToolbar.setToolsVisible(false);
                            }
                        }
                    }
                } else {
                    videoItems.get(i).drawIcon.setVisibility(View.GONE);
                    videoItems.get(i).drawIconBackground.setVisibility(View.GONE);
                    videoItems.get(i).drawIcon.setImageResource(R.drawable.tk_button_close_draw);
                    if (user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                        if (drawToolbar != null) {
                            drawToolbar.setToolsVisible(false);
                        }
                    }
                }

                // 是否显示摄像头关闭标志
                if (!DialogUtils.toBoolean(user.properties.get("hasvideo"))) {
                    videoItems.get(i).cameraIcon.setImageResource(R.drawable.tk_icon_no_camera);
                } else {
                    videoItems.get(i).cameraIcon.setImageResource(R.drawable.tk_icon_camera_close);
                }
                if (user.properties.containsKey("primaryColor")) {
                    String color = (String) user.properties.get("primaryColor");
                    if (!TextUtils.isEmpty(color)) {
                        ColorUtils.tintImageView(videoItems.get(i).drawIcon, color);
                        drawToolbar.refreshPenColor();
                    }
                } else {
                    // A user with no primaryColor gets one assigned here, and no tint is applied
                    // in this pass.
                    RoomSettings.getInstance().assignPrimaryColor(user);
                }


                // 显示隐藏举手标志
                if (user.properties.containsKey("raisehand")) {
                    if (DialogUtils.toBoolean(user.properties.get("raisehand"))) {
                        // Only users with role 2 get the hand icon, and it stays hidden while
                        // their publishState is 1 or 3. For other roles, a raised hand leaves the
                        // icon as it was.
                        if (user.role == 2) {
                            videoItems.get(i).raiseHandIcon.setVisibility((user.publishState == 1 || user.publishState == 3) ? View.INVISIBLE : View.VISIBLE);
                        }
                    } else {
                        videoItems.get(i).raiseHandIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    videoItems.get(i).raiseHandIcon.setVisibility(View.INVISIBLE);
                }
                // 记录用户的礼物数量
                if (user.properties.containsKey("giftnumber")) {
                    // giftnumber may arrive as an Integer or a Long; any other type fails the
                    // cast.
                    long number = 0;
                    if (user.properties.get("giftnumber") instanceof Integer) {
                        number = (int) user.properties.get("giftnumber");
                    } else {
                        number = (long) user.properties.get("giftnumber");
                    }
                    // After either branch the map holds the latest count for this tile's key, and
                    // 0 when the user has no giftnumber.
                    if (giftCounts.get(videoItems.get(i).getKey()) == null) {
                        giftCounts.put(videoItems.get(i).getKey(), number);
                    } else {
                        giftCounts.remove(videoItems.get(i).getKey());
                        giftCounts.put(videoItems.get(i).getKey(), number);
                    }

                } else {
                    if (giftCounts.get(videoItems.get(i).getKey()) == null) {
                        giftCounts.put(videoItems.get(i).getKey(), (long) 0);
                    } else {
                        giftCounts.remove(videoItems.get(i).getKey());
                        giftCounts.put(videoItems.get(i).getKey(), (long) 0);
                    }
                }
                if (user.properties.containsKey("giftnumber")) {
                    long number = 0;
                    if (user.properties.get("giftnumber") instanceof Integer) {
                        number = (int) user.properties.get("giftnumber");
                    } else {
                        number = (long) user.properties.get("giftnumber");
                    }
                    videoItems.get(i).giftCountText.setText(String.valueOf(number));
                    if (user.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                        // The cast to int keeps only the low 32 bits of a larger count.
                        GiftCountManager.getInstance().setGiftCount((int) number);
                    }
                } else {
                    videoItems.get(i).giftCountText.setText("0");
                }
                if (user.properties.containsKey("isInBackGround")) {
                    updateVideoBackground(DialogUtils.toBoolean(user.properties.get("isInBackGround")), user);
                }

            }
        }
        // Click listeners are set again after every update, whether or not any tile matched.
        setVideoClickListeners();
    }

    public static FunctionControlGuide getFunctionGuide(OneToManyActivity activity) {
        return activity.functionGuide;
    }

    // 更新视频窗口和摄像头图标
    private void updateUserVideo(VideoItem videoItem) {
        if (videoItem == null) {
            return;
        }
        // Tiles with no peerId, or whose peer TKRoomManager does not return, are left unchanged.
        if (videoItem.peerId == null) {
            return;
        } else if (videoItem.peerId.isEmpty()) {
            return;
        }
        final RoomUser user = TKRoomManager.getInstance().getUser(videoItem.peerId);
        if (user == null) {
            return;
        }

        videoItem.loadingView.setVisibility(View.GONE);
        if (videoItem.surfaceView == null) {
            // videoType 0 uses the fixed "teacher-video" view; other tiles are keyed by peerId.
            // Corners are 12dp on large screens and 10dp otherwise.
            if (videoItem.videoType == 0) {
                float sRadius = DialogUtils.isLargeScreen(this) ? 12 : 10;
                videoItem.surfaceView = VideoViewFactory.getInstance().createTeacherView(this, "teacher-video", DensityUtils.dip2px(this, sRadius));
            } else {
                float sRadius = DialogUtils.isLargeScreen(this) ? 12 : 10;
                videoItem.surfaceView = VideoViewFactory.getInstance().createUserView(this, user.peerId, DensityUtils.dip2px(this, sRadius));
            }
            // Index 1 places the surface directly above the container's first child, so the
            // container must already hold at least one child or addView throws.
            videoItem.videoContainer.addView(videoItem.surfaceView, 1);


            // 老师视频在布局 5、6 下置于媒体层之上
            if (videoItem.videoType == 0 && VideoPagerManager.getInstance().canUseVideo() && DialogUtils.isLargeScreen(this)) {
                if (retryCount == 5 || retryCount == 6) {
                    videoItem.surfaceView.setZOrderMediaOverlay(true);
                } else {
                    videoItem.surfaceView.setZOrderMediaOverlay(false);
                }
            } else {
                videoItem.surfaceView.setZOrderMediaOverlay(false);
            }
            // Every path keeps the surface below the window. Only a videoType 0 tile on a large
            // screen, with the pager usable and retryCount 5 or 6, is raised over other media
            // surfaces.
            videoItem.surfaceView.setZOrderOnTop(false);

        } else {
            // A reused surface is rebound to this peer and moved into this container if it sits in
            // another parent.
            VideoViewFactory.getInstance().bindPeer(videoItem.surfaceView, user.peerId);
            if (videoItem.videoContainer.indexOfChild(videoItem.surfaceView) == -1) {
                VideoViewFactory.getInstance().detachFromParent(videoItem.surfaceView);
                videoItem.videoContainer.addView(videoItem.surfaceView, 1);
            }

            if (videoItem.videoType == 0 && VideoPagerManager.getInstance().canUseVideo() && DialogUtils.isLargeScreen(this)) {
                if (retryCount == 5 || retryCount == 6) {
                    videoItem.surfaceView.setZOrderMediaOverlay(true);
                } else {
                    videoItem.surfaceView.setZOrderMediaOverlay(false);
                }
            } else {
                videoItem.surfaceView.setZOrderMediaOverlay(false);
            }
            videoItem.surfaceView.setZOrderOnTop(false);
        }

        // While RoomSession.isCourseBegin is set, every tile shows the audio placeholder and no
        // playback starts, whatever the user's video state.
        if (RoomSession.isCourseBegin) {
            videoItem.placeholderLayout.setVisibility(View.VISIBLE);
            videoItem.cameraIcon.setVisibility(View.VISIBLE);
            videoItem.loadingView.setVisibility(View.GONE);
            if (videoItem.surfaceView != null) {
                videoItem.surfaceView.setVisibility(View.INVISIBLE);
            }
            videoItem.cameraIcon.setImageResource(R.drawable.tk_zhanwei_audio);
            return;
        }

        videoItem.cameraIcon.setImageResource(R.drawable.tk_icon_camera_close);
        if (!user.disablevideo && user.hasVideo) {
            // 用户没有关闭视频
            if (user.getPublishState() > 1 && user.getPublishState() < 4) {
                // 可以显示视频
                if (videoItem.surfaceView != null) {
                    videoItem.surfaceView.setVisibility(View.VISIBLE);
                    if (videoItem.videoType == 0 && VideoPagerManager.getInstance().canUseVideo() && DialogUtils.isLargeScreen(this)) {
                        if (retryCount == 5 || retryCount == 6) {
                            videoItem.surfaceView.setZOrderMediaOverlay(true);
                        } else {
                            videoItem.surfaceView.setZOrderMediaOverlay(false);
                        }
                    } else {
                        videoItem.surfaceView.setZOrderMediaOverlay(false);
                    }
                    videoItem.surfaceView.setZOrderOnTop(false);
                }
                videoItem.cameraIcon.setVisibility(View.GONE);
                videoItem.loadingView.setVisibility(View.GONE);
                // Only tiles in the video list, main view or split screen are played. Any other
                // tile has the user's video stopped.
                if (videoItem.inVideoList || videoItem.inMainView || videoItem.inSplitScreen) {
                    // 共享时，不能播放视频
                    final boolean isShareDesktopOrMedia = RoomSession.isClassBegin && isSharing && FeatureFlags.isFlag50Enabled() && RoomSession.videoPlaying;
                    if (!isShareDesktopOrMedia) {
                        // The empty branch skips playback for other users' tiles of videoType
                        // other than 0 while isVideoLimited is set. Type 0 tiles and the own tile
                        // still play.
                        if (isVideoLimited && videoItem.videoType != 0 && !videoItem.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                        } else {
                            // Mirroring is set only for other users' video; the own tile keeps its
                            // current setting.
                            if (!TKRoomManager.getInstance().getMySelf().peerId.equals(user.peerId)) {
                                if (FeatureFlags.isFlag21Enabled()) {
                                    // flag21, 其他人的视频镜像显示
                                    videoItem.surfaceView.setMirror(true);
                                } else {
                                    videoItem.surfaceView.setMirror(false);
                                }
                            }
                            // With retryCount 2 or 3, an unusable pager, or a role 0 user, video
                            // plays straight through TKRoomManager. Other cases go through the
                            // pager unless the tile is in split screen.
                            if (retryCount == 3 || retryCount == 2 || !VideoPagerManager.getInstance().canUseVideo() || user.role == 0) {
                                TKRoomManager.getInstance().playVideo(user.peerId, videoItem.surfaceView, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
                            } else {
                                if (!videoItem.inSplitScreen) {
                                    VideoPagerManager.getInstance().playVideoInPage(videoItem.pageIndex, user.peerId, videoItem.surfaceView);
                                } else {
                                    if (videoItem.inSplitScreen) {
                                        TKRoomManager.getInstance().playVideo(user.peerId, videoItem.surfaceView, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
                                    }
                                }

                            }
                        }
                    }
                } else {
                    TKRoomManager.getInstance().unPlayVideo(user.peerId);
                }
            } else {
                // When publishState is not 2 or 3, the placeholder is shown if class has begun,
                // flag 41 is on or the state is 4. Otherwise the surface is shown and playback is
                // still attempted.
                if (RoomSession.isClassBegin || FeatureFlags.isFlag41Enabled() || user.getPublishState() == 4) {
                    if (videoItem.surfaceView != null) {
                        videoItem.surfaceView.setVisibility(View.INVISIBLE);
                    }
                    videoItem.placeholderLayout.setVisibility(View.VISIBLE);
                    videoItem.cameraIcon.setVisibility(View.VISIBLE);
                    videoItem.loadingView.setVisibility(View.GONE);

                } else {
                    if (videoItem.surfaceView != null) {
                        videoItem.surfaceView.setVisibility(View.VISIBLE);

                        if (videoItem.videoType == 0 && VideoPagerManager.getInstance().canUseVideo() && DialogUtils.isLargeScreen(this)) {
                            if (retryCount == 5 || retryCount == 6) {
                                videoItem.surfaceView.setZOrderMediaOverlay(true);
                            } else {
                                videoItem.surfaceView.setZOrderMediaOverlay(false);
                            }
                        } else {
                            videoItem.surfaceView.setZOrderMediaOverlay(false);
                        }
                        videoItem.surfaceView.setZOrderOnTop(false);
                    }
                    videoItem.cameraIcon.setVisibility(View.GONE);
                    videoItem.loadingView.setVisibility(View.GONE);
                    if (videoItem.inVideoList || videoItem.inMainView || videoItem.inSplitScreen) {
                        // 共享时，不能播放视频
                        final boolean isShareDesktopOrMedia = RoomSession.isClassBegin && isSharing && FeatureFlags.isFlag50Enabled() && RoomSession.videoPlaying;
                        if (!isShareDesktopOrMedia) {
                            if (isVideoLimited && videoItem.videoType != 0 && !videoItem.peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                            } else {
                                if (!TKRoomManager.getInstance().getMySelf().peerId.equals(user.peerId)) {
                                    if (FeatureFlags.isFlag21Enabled()) {
                                        // flag21, 其他人的视频镜像显示
                                        videoItem.surfaceView.setMirror(true);
                                    } else {
                                        videoItem.surfaceView.setMirror(false);
                                    }
                                }
                                if (VideoPagerManager.getInstance().canUseVideo() && user.role != 0 && (retryCount != 3 && retryCount != 2)) {
                                    if (!videoItem.inSplitScreen) {
                                        VideoPagerManager.getInstance().playVideoInPage(videoItem.pageIndex, user.peerId, videoItem.surfaceView);
                                    }
                                } else {
                                    TKRoomManager.getInstance().playVideo(user.peerId, videoItem.surfaceView, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
                                }
                                // Split-screen tiles always play directly, since the pager branch
                                // above skips them.
                                if (videoItem.inSplitScreen) {
                                    TKRoomManager.getInstance().playVideo(user.peerId, videoItem.surfaceView, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);

                                }
                            }
                        }
                    } else {
                        TKRoomManager.getInstance().unPlayVideo(user.peerId);
                    }
                }
            }
        } else {
            // Disabled or absent video always shows the no-camera placeholder.
            if (videoItem.surfaceView != null) {
                videoItem.surfaceView.setVisibility(View.INVISIBLE);
            }
            videoItem.placeholderLayout.setVisibility(View.VISIBLE);
            videoItem.cameraIcon.setVisibility(View.VISIBLE);
            videoItem.loadingView.setVisibility(View.GONE);
            videoItem.cameraIcon.setImageResource(R.drawable.tk_icon_no_camera);
        }
    }

}
