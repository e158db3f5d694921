package com.zalnotra.ui.activity;

import a.p.a.k_2;
import a.p.a.s;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.classroomsdk.Config;
import com.classroomsdk.fragment.WBFragment;
import com.classroomsdk.http.HttpHelp;
import com.classroomsdk.http.ResponseCallBack;
import com.classroomsdk.interfaces.FragmentUserVisibleHint;
import com.classroomsdk.interfaces.IWBStateCallBack;
import com.classroomsdk.manage.WhiteBoradConfig;
import com.classroomsdk.tools.VersionJudgeUtil;
import com.zalnotra.R;
import com.zalnotra.ui.view.guide.FunctionControlGuide;
import com.zalnotra.ui.view.guide.GuideTeacher;
import com.loopj.android.http.RequestParams;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import app.classroom.adapter.UserListAdapter;
import app.classroom.callback.MediaStateCallback;
import app.classroom.callback.RoomCallback;
import app.classroom.callback.ShareStateCallback;
import app.classroom.listener.StreamEventManager;
import app.classroom.listener.UserEventManager;
import app.classroom.model.VideoPosition;
import app.classroom.popup2.AllActionPopup;
import app.classroom.popup2.MemberListPopup;
import app.classroom.popup2.RaiseHandPopup;
import app.classroom.popup2.RoomViewHelper;
import app.classroom.popup.SpeedModePopup;
import app.classroom.popup.ToolboxPopup;
import app.classroom.FeatureFlags;
import app.classroom.RoomConfig;
import app.classroom.RoomInfo;
import app.classroom.RoomState;
import app.data.ChatPrefs;
import app.classroom.tools.ChatState;
import app.classroom.tools.HandsUpIndicator;
import app.data.RaiseHandChecker;
import app.ui.dialog.CourseDialogFragment;
import app.classroom.ui.fragment.FilePresenter;
import app.classroom.ui.fragment.MediaPresenter;
import app.classroom.ui.fragment.ScreenPresenter;
import app.classroom.view.BaseClassroomHolder;
import app.classroom.view.PadClassroomHolder;
import app.classroom.view.VideoItem;
import app.classroom.ui.view.DrawToolbarView;
import app.classroom.ui.view.SettingPopup;
import app.classroom.ui.view.layout.VideoLayoutPopup;
import app.videopager.VideoPagerManager;
import app.util.DensityUtils;
import app.util.DialogUtils;
import app.classroom.util.EventHelper;
import app.classroom.util.RoomModeManager;
import app.util.ToastUtil;
import app.util.VideoViewFactory;
import app.classroom.video.CellOrderManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

//一对多
public class OneToManyActivity extends TKBaseActivity implements View.OnClickListener, IWBStateCallBack,
        CompoundButton.OnCheckedChangeListener, SpeedModePopup.SpeedModeListener,
        CourseDialogFragment.CourseListener, AllActionPopup.AllActionListener, MemberListPopup.DismissCallback,
        UserEventManager.UserListener, StreamEventManager.StreamListener,
        ShareStateCallback, MediaStateCallback, FragmentUserVisibleHint, EventHelper.Callback,
        RoomCallback.Listener {
    private ToolboxPopup toolboxPopup;
    private UserListAdapter userAdapter;
    private WBFragment whiteboardFragment;
    private k_2 fragmentManager;
    private s fragmentTransaction;
    private MediaPresenter mediaFragment;
    private Map<String, Object> mediaAttributes;
    private SettingPopup settingPopup;
    private String mediaPeerId;
    private FunctionControlGuide functionControlGuide;
    private VideoLayoutPopup videoLayoutPopup;
    private ScreenPresenter screenFragment;
    private GuideTeacher guideTeacher;
    private FilePresenter fileFragment;
    private float touchX;
    private double videoRatio;
    private float touchY;
    private float scaleFactor;
    private int videoCount;
    public PadClassroomHolder binding;
    private DrawToolbarView drawToolbar;
    private boolean needRelayout;
    private CountDownTimer countDownTimer;
    private boolean skipRestore;
    private GifDrawable audioGif;
    private RelativeLayout.LayoutParams videoLayoutParams2;
    private int currentPage;
    /**
     * One VideoItem per shown peer. onUserLeft removes only the first item that matches.
     */
    private ArrayList<VideoItem> videoItems = new ArrayList<>();
    private ArrayList<VideoItem> attachedStreamItems = new ArrayList<>();
    private String mediaType = "call";
    private boolean isSharing = false;
    /**
     * Default volume, which is reset to 0.5 each time a media share starts.
     */
    private double mediaVolume = 0.5;
    private boolean mediaFinished = false;
    private Map<String, VideoPosition> movedVideoMap = new HashMap<>();
    private Map<String, Float> volumeMap = new HashMap<>();
    private ArrayList<String> splitScreenIds = new ArrayList<>();
    private String currentFileId = "";
    public boolean isMicEnabled = true;
    public int layoutMode = 0;
    public double customRatio = 0.0;
    private Map<String, Long> lastClickTimes = new HashMap<>();
    public boolean autoPlay = true;
    public boolean isDragging = false;
    public boolean isZooming = false;
    private String lastMessageId = "";
    // 隐藏提示文字
    public Handler clearTipHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            TextView view = OneToManyActivity.this.binding.tipTextView;
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    };

    // 恢复所有视频控件的默认状态
    private void clearVideoStates(boolean relayout) {
        // Split and dragged cells go back to their pager slot only outside layouts 2 and 3, and
        // only when the item is paged, paging is on and the item is publishing. 8 is the value of
        // View.GONE.
        for (int i = 0; i < videoItems.size(); i++) {
            if (videoItems.get(i).isSplitScreen) {
                CellOrderManager.getInstance().resetItem(videoItems.get(i).peerId);
            }
            if (videoItems.get(i).isDragged || videoItems.get(i).isSplitScreen) {
                int layoutType = roomLayoutType;
                if (layoutType != 3 && layoutType != 2 && videoItems.get(i).isInPager
                        && VideoPagerManager.getInstance().isEnabled() && videoItems.get(i).publishState != 0) {
                    VideoPagerManager.getInstance()
                            .setCellVisibility(videoItems.get(i).pageIndex, videoItems.get(i).cellIndex, 8);
                    VideoPagerManager.getInstance()
                            .putBack(videoItems.get(i), videoItems.get(i).pageIndex, videoItems.get(i).cellIndex);
                }
            }
            videoItems.get(i).isSplitScreen = false;
            videoItems.get(i).isDragged = false;
            videoItems.get(i).isFullScreen = false;
            // In audio-only mode, the audio of every other publishing user is stopped. The local
            // user's own audio is left alone.
            if (audioOnly && videoItems.get(i).publishState != 0
                    && !videoItems.get(i).peerId.equals(TKRoomManager.getInstance().getMySelf().peerId)) {
                TKRoomManager.getInstance().unPlayAudio(videoItems.get(i).peerId);
            }
        }
        // Per-peer volumes, split-screen ids and moved positions are dropped together, after every
        // item's flags are reset.
        volumeMap.clear();
        splitScreenIds.clear();
        movedVideoMap.clear();
        // This only raises the flag. A false argument leaves an earlier relayout request in place.
        if (relayout) {
            needRelayout = true;
        }
        layoutVideos();
        // skipRestore suppresses a single restore pass. It is cleared below whatever its value
        // was.
        if (!skipRestore) {
            CellOrderManager.getInstance().applyScale(videoItems, false, videoRatio);
            CellOrderManager.getInstance().arrangeVideos(videoItems, false, binding.videoLayout);
        }
        skipRestore = false;
    }

    @Override
    public void onUserListChanged(int type, ArrayList<RoomUser> users) {
        // Only list type 0 refreshes the member list, and it goes back to page 0.
        if (type == 0) {
            memberListPopup.refreshList();
            memberListPopup.refreshPage(0);
        }
    }

    @Override
    public void onAllTurnPageChanged(boolean allTurnPage) {
        try {
            // This broadcasts to "__all". If building the JSON throws, the exception is only
            // printed and nothing is sent.
            TKRoomManager.getInstance()
                    .pubMsg("allTurnPage", "allTurnPage", "__all",
                            new JSONObject().put("allTurnPage", allTurnPage).toString(),
                            true, "ClassBegin", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserCountChanged(int type, int count) {
        // The page is refreshed only while the member list popup is showing.
        if (type == 0) {
            MemberListPopup popup = memberListPopup;
            if (popup != null && popup.isShowing()) {
                memberListPopup.refreshPage(0);
            }
        }
    }

    @Override
    public void onShareFileStateChanged(String fileId, int state) {
        if (state == 0) {
            showDocFragment();
            refreshUsers();
            // && binds tighter than ||, so role 0 always gets the tools layout. Any other role
            // gets it only if it is not role 4, the room is in group mode, and its "candraw"
            // property reads true.
            if (TKRoomManager.getInstance().getMySelf().role != 4 && RoomState.groupMode
                    && TKRoomManager.getInstance().getMySelf().properties.contains("candraw")
                    && DialogUtils.toBoolean(TKRoomManager.getInstance().getMySelf().properties.get("candraw"))
                    || TKRoomManager.getInstance().getMySelf().role == 0) {
                binding.toolsIncludeLayout.setVisibility(View.VISIBLE);
            }
            binding.whiteboardOriginLayout.setVisibility(View.VISIBLE);
            TKRoomManager.getInstance().unPlayFile(fileId);
            binding.shareScreenLayout.setVisibility(View.GONE);
            WhiteBoradConfig.getsInstance().hideWalkView(false);
            binding.messageLayout.setVisibility(View.VISIBLE);
        } else if (state == 1) {
            binding.fullscreenVideoLayout.findViewById(R.id.fullscreen_sf_video).setVisibility(View.GONE);
            (fileFragment = FilePresenter.getInstance()).attachLayout(videoLayoutParams2);
            fragmentTransaction = (fragmentManager = O()).j();
            // 先释放掉其它的资源
            releaseResources();
            // 恢复默认画笔
            drawToolbar.reset();
            WhiteBoradConfig.getsInstance().hideWalkView(true);
            if (isSharing && FeatureFlags.isFullScreenVideoEnabled()) {
                RoomViewHelper.updateFullScreenVideo(binding.fullscreenVideoLayout, null, false);
            }
            if (whiteboardFragment != null) {
                WhiteBoradConfig.getsInstance().closeNewPptVideo();
            }
            fileFragment.openFile(fileId);
            // The file is opened on every share. The fragment and its container are set up only
            // the first time.
            if (!fileFragment.isAdded()) {
                binding.shareScreenLayout.setVisibility(View.VISIBLE);
                fragmentTransaction.D(R.id.fl_share_screen, fileFragment);
                fragmentTransaction.r();
                setToolbarVisibility(View.GONE);
            }
        }
    }

    public void removeMediaFragment() {
        setToolbarVisibility(View.VISIBLE);
        FrameLayout shareScreenLayout = binding.shareScreenLayout;
        if (shareScreenLayout != null) {
            shareScreenLayout.setVisibility(View.GONE);
        }
        mediaFragment = MediaPresenter.getInstance();
        fragmentTransaction = (fragmentManager = O()).j();
        // -1 is passed as the selected document id while the media fragment is taken down.
        CourseDialogFragment.getInstance().getOrCreateAdapter(this).setSelectedDocId(-1L);
        fragmentTransaction.C(mediaFragment);
        fragmentTransaction.r();
        // The field is nulled after the transaction. onMediaProgress reads null as no media
        // fragment shown.
        mediaFragment = null;
    }

    @Override
    public void onDone() {
        // The permission result comes back with request code 102.
        checkCameraPermission(102);
    }

    @Override
    public void onShareMediaStateChanged(String peerId, int state, Map<String, Object> map) {
        mediaAttributes = map;
        mediaPeerId = peerId;
        CourseDialogFragment.getInstance().getOrCreateAdapter(this).setMediaAttributes(map);
        // The drawable is read once and kept for later calls. The cast throws if the image view
        // does not hold a GifDrawable.
        if (audioGif == null) {
            audioGif = (GifDrawable) binding.audioGifImage.getDrawable();
        }
        if (state == 0) {
            stopMedia(peerId, map);
        } else if (state == 1) {
            if (whiteboardFragment != null) {
                WhiteBoradConfig.getsInstance().closeNewPptVideo();
            }
            // The containsKey check runs first, so a missing "video" key counts as no video. A key
            // present with a null value would still fail to unbox.
            if (TKRoomManager.getInstance().getMySelf().role == 0 && map.containsKey("video")
                    && (Boolean) map.get("video")) {
                binding.mediaToolsLayout.setVisibility(View.GONE);
            }
            drawToolbar.reset();
            mediaFinished = false;
            if (map.containsKey("video") && (Boolean) map.get("video")) {
                mediaType = "mp4";
                // On non-pad screens the player keeps its left margin, loses its top and right
                // margins, and gets a 100 dp bottom margin.
                if (!DialogUtils.isPad(this)) {
                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) binding.videoPlayerLayout.getLayoutParams();
                    layoutParams.setMargins(layoutParams.leftMargin, 0, 0, DensityUtils.dip2px(this, 100.0F));
                    binding.videoPlayerLayout.setLayoutParams(layoutParams);
                }
            } else {
                mediaType = "mp3";
            }
            CourseDialogFragment.getInstance().getOrCreateAdapter(this)
                    .setSelectedDocId(Long.parseLong(map.get("fileid").toString()));
            if (RoomState.mediaInWhiteboard) {
                releaseResources();
                WhiteBoradConfig.getsInstance().hideWalkView(true);
                showMediaInWhiteboard(peerId, map);
                setPageControlVisibility(View.GONE);
                if (TKRoomManager.getInstance().getMySelf().role == 2) {
                    binding.sideToolsLayout.setVisibility(View.GONE);
                }
            } else {
                BaseClassroomHolder holder = binding;
                if (holder == null || holder.audioGifImage != null) {
                    holder.audioGifImage.setImageDrawable(audioGif);
                    binding.audioGifImage.setVisibility(View.VISIBLE);
                }
                binding.audioPlayerLayout.setVisibility(View.VISIBLE);
                // In group mode, roles other than 0 get no close or play control. INVISIBLE keeps
                // the space they take up in the layout.
                if (TKRoomManager.getInstance().getMySelf().role != 0 && RoomState.groupMode) {
                    binding.audioCloseImage.setVisibility(View.INVISIBLE);
                    binding.playPauseImage.setVisibility(View.INVISIBLE);
                } else {
                    binding.audioCloseImage.setVisibility(View.VISIBLE);
                    binding.playPauseImage.setVisibility(View.VISIBLE);
                }
                // When the map marks the media as paused, the animation is started and then
                // stopped at once.
                audioGif.start();
                if (map.containsKey("pause") && (Boolean) map.get("pause")) {
                    audioGif.stop();
                }
                // Volume goes back to 0.5 on every new media share. The seek bar shows it as 50 on
                // a 0–100 scale.
                mediaVolume = 0.5;
                binding.volumeSeekBar.setProgress((int) (0.5 * 100.0));
                // "duration" must be stored as an Integer. A missing key fails on unboxing.
                int duration = (Integer) map.get("duration");
                // The "mm:ss " pattern shows only the minutes and seconds of the duration, read as
                // milliseconds in the default time zone. Hours are dropped, so 3725000 ms shows as
                // "02:05 ". The trailing space in the pattern ends up in the text.
                String durationText = new SimpleDateFormat("mm:ss ").format(new Date(duration));
                binding.audioTimeText.setText("00:00/" + durationText);
                TextView view = binding.audioNameText;
                if (view != null) {
                    view.setText((String) map.get("filename"));
                }
            }
        }
    }

    @Override
    public void onPopupDismiss() {
        binding.popupToggle.setChecked(false);
        // Re-enabling the toggle waits 100 ms, so it stays disabled for that span after the popup
        // closes.
        binding.popupToggle.postDelayed(new Runnable() {
            @Override
            public void run() {
                OneToManyActivity.this.binding.popupToggle.setEnabled(true);
            }
        }, 100L);
    }

    @Override
    public void onShareScreenStateChanged(String screenId, int state) {
        if (state == 0) {
            showFileFragment();
            TKRoomManager.getInstance().unPlayScreen(screenId);
            binding.shareScreenLayout.setVisibility(View.GONE);
        } else if (state == 1) {
            binding.fullscreenVideoLayout.findViewById(R.id.fullscreen_sf_video).setVisibility(View.GONE);
            screenFragment = ScreenPresenter.getInstance();
            fragmentTransaction = (fragmentManager = O()).j();
            if (whiteboardFragment != null) {
                WhiteBoradConfig.getsInstance().closeNewPptVideo();
            }
            // 先释放掉其它的资源
            releaseResources();
            // 恢复默认画笔
            drawToolbar.reset();
            screenFragment.openScreen(screenId);
            if (!screenFragment.isAdded()) {
                binding.shareScreenLayout.setVisibility(View.VISIBLE);
                fragmentTransaction.D(R.id.fl_share_screen, screenFragment);
                fragmentTransaction.r();
                setToolbarVisibility(View.GONE);
            }
        }
    }

    /**
     * This returns the cell to its empty look: placeholder background and overlay icons shown,
     * video surface and draw and speak icons hidden.
     */
    public void resetVideoItem(VideoItem item) {
        item.hasVideo = false;
        item.peerId = "";
        item.publishState = -1;
        item.isDragged = false;
        item.hasVideo = false;
        item.isSplitScreen = false;
        item.defaultBgImage.setVisibility(View.VISIBLE);
        item.videoSurfaceLayout.setVisibility(View.GONE);
        item.nameText.setVisibility(View.VISIBLE);
        item.micImage.setVisibility(View.VISIBLE);
        item.cupImage.setVisibility(View.VISIBLE);
        item.handImage.setVisibility(View.VISIBLE);
        item.drawStateImage.setVisibility(View.GONE);
        item.speakImage.setVisibility(View.GONE);
    }

    @Override
    public void onMediaProgress(String peerId, long position, boolean paused, Map<String, Object> map) {
        if (map.containsKey("video") && (Boolean) map.get("video")) {
            // A null mediaFragment means no media fragment is shown. removeMediaFragment nulls the
            // field for this reason. In that case only the selection and the finished flag are
            // synced.
            if (mediaFragment == null) {
                if (whiteboardFragment != null) {
                    WhiteBoradConfig.getsInstance().closeNewPptVideo();
                }
                mediaFinished = false;
                CourseDialogFragment.getInstance().getOrCreateAdapter(this)
                        .setSelectedDocId(Long.parseLong(map.get("fileid").toString()));
            } else if (TKRoomManager.getInstance().getMySelf().role != 0
                    && (RoomState.groupMode || TKRoomManager.getInstance().getMySelf().role != 2)) {
                mediaFragment.updateMediaState(paused, position);
            } else {
                mediaFragment.setMediaInfo(map, position, paused);
            }
        } else {
            if (binding.audioProgressSeekBar != null) {
                // Position is cast to double before dividing, so the share is not cut to 0 by
                // integer division. For example, 30000 ms of a 120000 ms duration gives 0.25,
                // which becomes 25. A zero duration gives NaN when position is 0, and NaN becomes
                // 0 in the int cast. A zero duration with any later position gives Infinity, which
                // becomes Integer.MAX_VALUE.
                int progress = (int) ((double) position / ((Integer) map.get("duration")).intValue() * 100.0);
                binding.audioProgressSeekBar.setProgress(progress);
            }
            ImageView view = binding.playPauseImage;
            if (view != null) {
                if (!paused) {
                    view.setImageResource(R.drawable.tk_play);
                    // audioGif is set only in onShareMediaStateChanged, so this branch relies on
                    // that call having run first.
                    audioGif.start();
                } else {
                    view.setImageResource(R.drawable.tk_pause);
                    audioGif.stop();
                }
            }
            if (binding.audioTimeText != null) {
                SimpleDateFormat format = new SimpleDateFormat("mm:ss ");
                Date date = new Date(position);
                Date durationDate = new Date(((Integer) map.get("duration")).intValue());
                String positionText = format.format(date);
                String durationText = format.format(durationDate);
                // Both halves keep the pattern's trailing space, so the text looks like "00:30
                // /02:05 ". The start text set in onShareMediaStateChanged is "00:00/02:05 ", with
                // no space before the slash.
                binding.audioTimeText.setText(positionText + "/" + durationText);
            }
            TextView nameView = binding.audioNameText;
            if (nameView != null) {
                nameView.setText((String) map.get("filename"));
            }
        }
    }

    @Override
    public void onUserPublishStateChanged(String peerId, int publishState) {
        refreshSpeakers();
        // A publishing role 2 user clears its own "raisehand" property for everyone. This happens
        // even when the user lookup below fails.
        if (TKRoomManager.getInstance().getMySelf().role == 2
                && peerId.equals(TKRoomManager.getInstance().getMySelf().peerId) && publishState > 0) {
            TKRoomManager.getInstance()
                    .changeUserProperty(TKRoomManager.getInstance().getMySelf().peerId, "__all", "raisehand",
                            Boolean.FALSE);
        }
        // For an unknown user, the video cells, member list and popup are left as they are.
        if (TKRoomManager.getInstance().getUser(peerId) == null) {
            return;
        }
        if (publishState > 0) {
            addVideoItem(peerId);
        } else {
            removeVideoItem(peerId);
            // The single-room unpublish handler runs only when the local role 0 user stopped its
            // own stream.
            if (!RoomState.groupMode && TKRoomManager.getInstance().getMySelf().role == 0
                    && TKRoomManager.getInstance().getUser(peerId).role == 0
                    && TKRoomManager.getInstance().getMySelf().peerId.equals(peerId)) {
                onTeacherUnpublished();
            }
        }
        refreshUserState(TKRoomManager.getInstance().getUser(peerId));
        memberListPopup.refreshList();
        // Any open popup window is closed after a publish change.
        PopupWindow window = popupWindow;
        if (window != null) {
            window.dismiss();
        }
    }

    @Override
    public void onUserJoined(RoomUser user, boolean inList) {
        int role;
        // In a big room, joins by roles 2, 4 and 27 are not announced to a local user of role 2 or
        // 4. Outside a big room, or for a role 4 user, only roles other than 27 and 4 are
        // announced. In both cases role 1 is silent while the assistant-hidden flag is set.
        if (RoomModeManager.getInstance().isBigRoom() && (role = user.role) != 4) {
            if ((role != 2 && role != 4 && role != 27 || TKRoomManager.getInstance().getMySelf().role != 2
                    && TKRoomManager.getInstance().getMySelf().role != 4)
                    && (!FeatureFlags.isAssistantHidden() || user.role != 1)) {
                showTipMessage(user.nickName + " (" + (String) roleNames.get(String.valueOf(user.role)) + ") "
                        + getResources().getString(R.string.join));
            }
        } else {
            int userRole = user.role;
            if (userRole != 27 && userRole != 4 && (!FeatureFlags.isAssistantHidden() || user.role != 1)) {
                showTipMessage(user.nickName + " (" + (String) roleNames.get(String.valueOf(user.role)) + ") "
                        + getResources().getString(R.string.join));
            }
        }
        VersionJudgeUtil.mapDataChangeAdd(user);
        refreshUserState(user);
        userAdapter.notifyDataSetChanged();
        memberListPopup.refreshList();
        memberListPopup.refreshPage(0);
        // The global chat-disabled flag is read before the property change below.
        boolean allChatDisabled = ChatState.allChatDisabled;
        // A stored "disablechatkey" is pushed as the new role 2 user's "disablechat" property.
        // Nothing is pushed when no value is stored.
        if (user.role == 2 && ChatPrefs.contains(this, "disablechatkey")) {
            boolean disableChat = ChatPrefs.getBoolean(this, "disablechatkey", false);
            TKRoomManager.getInstance()
                    .changeUserProperty(TKRoomManager.getInstance().getMySelf().peerId, user.peerId, "disablechat",
                            Boolean.valueOf(disableChat));
        }
        int userRole = user.role;
        // The no-teacher cover is hidden when a role 0 user joins while publishing or while the
        // room is in group mode.
        if (userRole == 0 && user.publishState > 0
                || userRole == 0 && (RoomState.groupMode || user.publishState > 0 && FeatureFlags.isPublishHideCover())) {
            binding.noTeacherLayout.setVisibility(View.GONE);
        }
        // The property is set only on the local copy, for a role 2 user who joined live rather
        // than from the existing list.
        if (user.role == 2 && TKRoomManager.getInstance().getMySelf().role == 0 && allChatDisabled && !inList) {
            user.properties.put("disablechat", "true");
        }
    }

    @Override
    public void onUserLeft(RoomUser user) {
        boolean bigRoom = RoomModeManager.getInstance().isBigRoom();
        int teacherValue = 1;
        int role;
        // This uses the same announcement rules as onUserJoined, with the leave string.
        if (bigRoom && (role = user.role) != 4) {
            if ((role != 2 && role != 4 && role != 27 || TKRoomManager.getInstance().getMySelf().role != 2
                    && TKRoomManager.getInstance().getMySelf().role != 4)
                    && (!FeatureFlags.isAssistantHidden() || user.role != 1)) {
                showTipMessage(user.nickName + " (" + (String) roleNames.get(String.valueOf(user.role)) + ") "
                        + getResources().getString(R.string.leave));
            }
        } else {
            int userRole = user.role;
            if (userRole != 27 && userRole != 4 && (!FeatureFlags.isAssistantHidden() || user.role != 1)) {
                showTipMessage(user.nickName + " (" + (String) roleNames.get(String.valueOf(user.role)) + ") "
                        + getResources().getString(R.string.leave));
            }
        }
        VersionJudgeUtil.mapDataChangeDel(user);
        movedVideoMap.remove(user.peerId);
        userAdapter.notifyDataSetChanged();
        memberListPopup.refreshList();
        memberListPopup.refreshPage(0);
        // Layouts 0, 1, 5 and 6 use the first raise-hand indicator pair. All other layouts use the
        // "2" pair.
        if (TKRoomManager.getInstance().getMySelf().role == 0 && RaiseHandChecker.hasRaisedHands()
                && RoomState.handsUpUsers.size() != 0 && !memberListPopup.isShowing()) {
            int layoutType = roomLayoutType;
            if (layoutType != 0 && layoutType != 1 && layoutType != 5 && layoutType != 6) {
                BaseClassroomHolder holder = binding;
                HandsUpIndicator.update(true, holder.raiseHandImage2, holder.raiseHandDot2);
            } else {
                BaseClassroomHolder holder = binding;
                HandsUpIndicator.update(true, holder.raiseHandImage, holder.raiseHandDot);
            }
        } else {
            int layoutType = roomLayoutType;
            if (layoutType != 0 && layoutType != 1 && layoutType != 5 && layoutType != 6) {
                BaseClassroomHolder holder = binding;
                HandsUpIndicator.update(false, holder.raiseHandImage2, holder.raiseHandDot2);
            } else {
                BaseClassroomHolder holder = binding;
                HandsUpIndicator.update(false, holder.raiseHandImage, holder.raiseHandDot);
            }
            // With no raised hands left to show, the raise-hand popup and button are hidden as
            // well.
            RaiseHandPopup.getInstance().dismiss();
            setRaiseHandVisible(false);
        }
        if (TKRoomManager.getInstance().getMySelf().role != 0 && isSharing && user.role == 0
                && FeatureFlags.isFullScreenVideoEnabled() && RoomState.groupMode) {
            RoomViewHelper.updateFullScreenVideo(binding.fullscreenVideoLayout, null, false);
        }
        int index = 0;
        while (index < videoItems.size()) {
            if (!videoItems.get(index).peerId.equals(user.peerId)) {
                index++;
                continue;
            }
            // isDragged is read here because resetVideoItem below clears it. The value still
            // decides the extra removal and the rearrangement afterwards.
            boolean wasDragged = videoItems.get(index).isDragged;
            videoItems.get(index).parentLayout.removeView(videoItems.get(index).surfaceView);
            VideoViewFactory.getInstance().releaseView(videoItems.get(index).surfaceView);
            // With paging on, in layouts 0, 1, 5 and 6, a user who is not role 0 is taken out
            // through the pager. The root view is also removed from videoLayout when the item was
            // split or dragged. Every other case removes the root view from videoLayout directly.
            if (VideoPagerManager.getInstance().isEnabled() && user.role != 0) {
                int layoutType = roomLayoutType;
                if (layoutType == 1 || layoutType == 0 || layoutType == 5 || layoutType == 6) {
                    VideoPagerManager.getInstance().removeItem(videoItems.get(index));
                    if (videoItems.get(index).isSplitScreen || wasDragged) {
                        binding.videoLayout.removeView(videoItems.get(index).rootView);
                    }
                } else {
                    binding.videoLayout.removeView(videoItems.get(index).rootView);
                }
            } else {
                binding.videoLayout.removeView(videoItems.get(index).rootView);
            }
            removeVideoStream(videoItems.get(index));
            resetVideoItem(videoItems.get(index));
            // The surface was released above, so the reference is dropped.
            videoItems.get(index).surfaceView = null;
            int isTeacher = user.role != 0 ? 0 : teacherValue;
            videoItems.remove(index);
            // The check groups as (non-role-0 user in layout 5) or (layout 6). The pager refreshes
            // only when it is full and exactly six stream items are attached.
            if ((isTeacher == 0 && roomLayoutType == 5 || roomLayoutType == 6)
                    && VideoPagerManager.getInstance().isFull() && attachedStreamItems.size() == 6) {
                VideoPagerManager.getInstance().refresh(binding.videoLayout);
            }
            // A dragged item leaves a gap, so the remaining items are rearranged in
            // secondaryVideoLayout.
            if (wasDragged) {
                CellOrderManager.getInstance().arrangeVideos(videoItems, false, binding.secondaryVideoLayout);
            }
            // Only the first item with this peer id is removed.
            break;
        }
        // The user count and layouts are refreshed even when no item matched the peer.
        RoomState.getInstance().updateUserCount();
        layoutVideos();
        refreshVideoLayout();
    }

    // 向大教室发送消息
    public void sendBigRoomMessage(int msgType, String serial, boolean appoint) {
        String url = Config.REQUEST_HEADERS + RoomInfo.host + ":443/ClientAPI/sendBigClassroomMsg";
        RequestParams params = new RequestParams();
        try {
            params.put("msgType", msgType);
            // When appoint is set, the room serial and the main serial go as a list, and the
            // serial argument is not sent.
            if (appoint) {
                List list = new ArrayList<>();
                list.add(RoomConfig.getInstance().getRoomSerial());
                list.add(RoomConfig.getInstance().mainSerial);
                params.put("isAppoint", 1);
                params.put("appointSerial", list);
            } else {
                params.put("serial", serial);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpHelp.getInstance().post(url, params, new ResponseCallBack() {
            @Override
            public void failure(int statusCode, Throwable throwable, JSONObject response) {
                // Any failed request shows a plain "failure" toast.
                ToastUtil.showToast(OneToManyActivity.this, "failure");
            }

            @Override
            public void success(int statusCode, JSONObject response) {
                try {
                    response.getInt("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
