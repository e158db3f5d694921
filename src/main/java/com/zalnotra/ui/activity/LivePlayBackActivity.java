/*
 * Shows the recorded MP4 playbacks of the current room and plays them full screen, with controls
 * to leave, share, open a playback list and toggle an eye-protection overlay. onCreate builds the
 * views in initView, which also fetches the record list from the server and binds all listeners;
 * restored instance state is applied afterwards. The fetched RecordPage, the selected index
 * currentItem, the path mp4Path and the saved position savedPosition are shared by the list popup,
 * the tip view, the play/pause listener and the lifecycle callbacks, so playback can resume after
 * pause or recreation. Leaving either returns a result to the calling classroom screen or tears
 * down the whole room session first.
 */
package com.zalnotra.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.classroomsdk.Config;
import com.classroomsdk.http.HttpHelp;
import com.classroomsdk.http.ResponseCallBack;
import com.classroomsdk.manage.WBSession;
import com.classroomsdk.tools.ScreenScale;
import com.zalnotra.R;
import com.zalnotra.viewutils.CustomVideoView;
import com.velmeren.room.TKRoomManager;

import app.model.LiveDetail;
import app.model.RecordPage;
import app.classroom.ClassroomLauncher;
import app.classroom.RoomConfig;
import app.classroom.RoomInfo;
import app.classroom.RoomState;
import app.classroom.toolbar.ToolbarStyler;
import app.classroom.popup2.OverlayHelper;
import app.classroom.popup2.PlaybackTipPopup;
import app.util.AudioVolumeManager;
import app.util.NotchUtils;
import app.util.ScreenUtils;
import app.classroom.common.ActivityRegistry;
import app.data.PlaybackListPopup;
import app.data.ChatPrefs;
import app.share.ShareContent;
import app.share.ShareImage;
import app.share.ShareManager;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds view references and playback state; the static accessors below read and write the given
 * instance's fields, and the prepared listener in playVideo reads layouts through them.
 */
public class LivePlayBackActivity extends Activity {
    public RelativeLayout.LayoutParams layoutParams;
    private ImageView backImage, closeButton, backgroundView;
    private LinearLayout listPanel;
    private RelativeLayout playPanel;
    private CustomVideoView videoView;
    private String fromActivity;
    private boolean eyeProtection, exitFromClass;
    private Intent intent;
    private RelativeLayout playBackContainer, totalContainer;
    public RelativeLayout.LayoutParams containerParams;
    private LinearLayout exitLayout;
    private TextView titleView;
    private CheckBox listCheckBox, shareCheckBox, eyeProtectionCheckBox;
    private TextView listTipView, emptyTipView;
    private PlaybackListPopup playbackListPopup;
    private PlaybackTipPopup guideWindow;
    private Gson jsonParser;
    private RecordPage recordList;
    private MediaController mediaController;
    private LiveDetail.ShareInfo shareBean;
    /**
     * Restarted on every tap on the video; while it runs the list checkbox is disabled.
     */
    private CountDownTimer debounceTimer;
    private View rootView;
    /**
     * Horizontal gap between the outer container and the video, used as the media controller's
     * right margin; stays 0 until the first-item tip is tapped and its post runs.
     */
    private int marginOffset;
    /**
     * Index into recordList's items of the video being played; -1 means none has been chosen yet.
     */
    private int currentItem = -1;
    private int index2 = -1;
    /**
     * Path of the last video passed to playVideo, saved and restored so onResume can restart it.
     */
    private String mp4Path;
    /**
     * Built once at class initialisation, so it uses the default host value current at that
     * moment.
     */
    private static final String MP4_LIST_PATH = Config.REQUEST_HEADERS + ClassroomLauncher.defaultHost + "/ClientAPI/getmp4recordlist";

    public static String getFromActivity(LivePlayBackActivity activity) {
        return activity.fromActivity;
    }

    public static CheckBox getEyeProtectionCheckBox(LivePlayBackActivity activity) {
        return activity.eyeProtectionCheckBox;
    }

    /**
     * Each setter returns the value it stored, so a caller can assign and use it in one
     * expression.
     */
    public static boolean setExitFromClass(LivePlayBackActivity activity, boolean boo) {
        activity.exitFromClass = boo;
        return boo;
    }

    public static CheckBox getListCheckBox(LivePlayBackActivity activity) {
        return activity.listCheckBox;
    }

    public static int getCurrentItem(LivePlayBackActivity activity) {
        return activity.currentItem;
    }

    public static int setCurrentItem(LivePlayBackActivity activity, int item) {
        activity.currentItem = item;
        return item;
    }

    public static CheckBox getShareCheckBox(LivePlayBackActivity activity) {
        return activity.shareCheckBox;
    }

    public static LinearLayout getListPanel(LivePlayBackActivity activity) {
        return activity.listPanel;
    }

    public static RelativeLayout getPlayPanel(LivePlayBackActivity activity) {
        return activity.playPanel;
    }

    public static int getMarginOffset(LivePlayBackActivity activity) {
        return activity.marginOffset;
    }

    public static int setMarginOffset(LivePlayBackActivity activity, int offset) {
        activity.marginOffset = offset;
        return offset;
    }

    public static RelativeLayout getTotalContainer(LivePlayBackActivity activity) {
        return activity.totalContainer;
    }

    public static CustomVideoView getVideoView(LivePlayBackActivity activity) {
        return activity.videoView;
    }

    public static RecordPage getRecordList(LivePlayBackActivity activity) {
        return activity.recordList;
    }

    public static MediaController getMediaController(LivePlayBackActivity activity) {
        return activity.mediaController;
    }

    public static RecordPage setRecordList(LivePlayBackActivity activity, RecordPage data) {
        activity.recordList = data;
        return data;
    }

    public static PlaybackTipPopup getGuideWindow(LivePlayBackActivity activity) {
        return activity.guideWindow;
    }

    public static Gson getJsonParser(LivePlayBackActivity activity) {
        return activity.jsonParser;
    }

    public static LiveDetail.ShareInfo getShareBean(LivePlayBackActivity activity) {
        return activity.shareBean;
    }

    public static Gson setJsonParser(LivePlayBackActivity activity, Gson parser) {
        activity.jsonParser = parser;
        return parser;
    }

    public static TextView getListTipView(LivePlayBackActivity activity) {
        return activity.listTipView;
    }

    public static TextView getEmptyTipView(LivePlayBackActivity activity) {
        return activity.emptyTipView;
    }

    public static String getMp4Path(LivePlayBackActivity activity) {
        return activity.mp4Path;
    }

    /**
     * Playback position in milliseconds taken in onPause; 0 means there is nothing to resume,
     * which onResume checks and the close button enforces.
     */
    private int savedPosition = 0;

    public static int getSavedPosition(LivePlayBackActivity activity) {
        return activity.savedPosition;
    }

    /**
     * Returns false for a null context or when there is no active network, otherwise whether the
     * active network reports itself available.
     */
    public boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = mgr.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK for request 100 checks the eye-protection box; that change runs its
        // listener, which shows the overlay if drawing over other apps is now allowed.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                eyeProtectionCheckBox.setChecked(true);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Coming from the large classroom, the room stays alive: only the eye-protection state is
        // returned with result code 100, and exitFromClass makes onStop skip hiding the overlay.
        if ("largeClassRoomActivity".equals(fromActivity)) {
            Intent intent = new Intent();
            intent.putExtra("isEye", eyeProtectionCheckBox.isChecked());
            setResult(100, intent);
            exitFromClass = true;
            finish();
        } else {
            // Otherwise the whole room session is torn down in this order (leave, drop the
            // observer, reset room state and observers, release the whiteboard, destroy the
            // manager) before returning the same result.
            TKRoomManager.getInstance().leaveRoom();
            TKRoomManager.getInstance().registerRoomObserver(null);
            RoomState.getInstance().reset();
            RoomState.getObserver().resetObservers();
            WBSession.getInstance().onRelease();
            TKRoomManager.getInstance().destroy();
            Intent intent = new Intent();
            intent.putExtra("isEye", eyeProtectionCheckBox.isChecked());
            setResult(100, intent);
            finish();
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window _window = getWindow();
        _window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // If the task was only brought to the front, this new instance closes itself before
        // inflating anything.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        rootView = LayoutInflater.from(this).inflate(R.layout.activity_live_play_back, null);
        setContentView(rootView);

        ActivityRegistry.getInstance().setCurrentActivity(LivePlayBackActivity.this);
        eyeProtection = getIntent().getBooleanExtra("isEye", false);

        // initView reads the fields below and starts the record list request, so it must run after
        // the layout is set.
        initView();

        // Restored values overwrite the defaults after initView; the list itself is re-fetched, so
        // recordList may still be null when onResume uses currentItem.
        if (savedInstanceState != null) {
            mp4Path = savedInstanceState.getString("mMP4Path");
            savedPosition = savedInstanceState.getInt("videoCurrentPosition");
            currentItem = savedInstanceState.getInt("playVideoItem");
        }

        // Clears the list checkbox's selected state shortly after creation, so the first click on
        // it selects it and opens the list.
        listCheckBox.postDelayed(new Runnable() {
            @Override
            public void run() {
                listCheckBox.setSelected(false);
            }
        }, 50);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityRegistry.getInstance().setCurrentActivity(null);
        // Stops and releases the player and closes any popup still showing, so no window outlives
        // the activity.
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.suspend();
        }
        if (playbackListPopup != null && playbackListPopup.isShowing()) {
            playbackListPopup.dismiss();
        }
        if (guideWindow != null && guideWindow.isShowing()) {
            guideWindow.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The position is only captured while playing; a paused video keeps the previous value.
        if (videoView != null && videoView.isPlaying()) {
            savedPosition = videoView.getCurrentPosition();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only when something was played and not closed: the play panel is shown and,
        // after a 1 s delay, the saved path restarts at the saved position, with the item marked
        // as playing if its index is valid.
        if (videoView != null && !videoView.isPlaying() && savedPosition != 0) {
            listPanel.setVisibility(View.GONE);
            playPanel.setVisibility(View.VISIBLE);
            videoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (recordList != null && recordList.getItems() != null && recordList.getItems().size() > currentItem && currentItem != -1) {
                        recordList.getItems().get(currentItem).setPlayState(1);
                    }
                    playVideo(mp4Path, savedPosition);
                }
            }, 1000);
        }
        // Shows the overlay again when the box is checked, since onStop hides it when leaving the
        // screen.
        if (eyeProtectionCheckBox.isChecked()) {
            OverlayHelper.showCountdownOverlay(LivePlayBackActivity.this, true);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("mMP4Path", mp4Path);
        outState.putInt("playVideoItem", currentItem);
        outState.putInt("videoCurrentPosition", savedPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the overlay while the screen is not visible, except when returning to the large
        // classroom, which keeps the overlay state it is given back.
        if (eyeProtectionCheckBox.isChecked() && !exitFromClass)
            OverlayHelper.showCountdownOverlay(LivePlayBackActivity.this, false);
        if (videoView != null) {
            videoView.pause();
        }
    }


    /**
     * Called when the list checkbox is deselected; a missing network only raises a toast and the
     * popup is still closed and the box unchecked after 50 ms.
     */
    private void resetPlaybackList() {
        boolean isNetConnection = isNetworkAvailable(this);
        if (!isNetConnection) {
            Toast.makeText(this, getString(R.string.udp_alert), Toast.LENGTH_LONG).show();
        }
        listCheckBox.postDelayed(new Runnable() {
            @Override
            public void run() {
                listCheckBox.setChecked(false);
            }
        }, 50);
        if (playbackListPopup != null && playbackListPopup.isShowing()) {
            playbackListPopup.dismissIfShowing();
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The playback container height is recomputed on every focus change, not only the first.
        adjustContainerHeight();
    }

    private void bindListeners() {
        // Keeps the current item's play state in step with the player: 1 when playing, 2 when
        // paused.
        videoView.setPlayPauseListener(new CustomVideoView.PlayPauseListener() {
            @Override
            public void onPlay() {
                if (recordList != null && recordList.getItems() != null && recordList.getItems().size() > currentItem) {
                    recordList.getItems().get(currentItem).setPlayState(1);
                }
            }

            @Override
            public void onPause() {
                if (recordList != null && recordList.getItems() != null && recordList.getItems().size() > currentItem && currentItem != -1) {
                    recordList.getItems().get(currentItem).setPlayState(2);
                }
            }
        });
        // Same two exit paths as onBackPressed, triggered from the title area.
        exitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //离开教室
                if ("largeClassRoomActivity".equals(fromActivity)) {
                    Intent intent = new Intent();
                    intent.putExtra("isEye", eyeProtectionCheckBox.isChecked());
                    setResult(100, intent);
                    exitFromClass = true;
                    finish();
                } else {
                    TKRoomManager.getInstance().leaveRoom();
                    TKRoomManager.getInstance().registerRoomObserver(null);
                    RoomState.getInstance().reset();
                    RoomState.getObserver().resetObservers();
                    WBSession.getInstance().onRelease();
                    TKRoomManager.getInstance().destroy();
                    Intent intent = new Intent();
                    intent.putExtra("isEye", eyeProtectionCheckBox.isChecked());
                    setResult(100, intent);
                    finish();
                }
            }
        });
        // Sharing reads shareBean taken from the launching intent's extras.
        shareCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ShareManager.INSTANCE.share(LivePlayBackActivity.this, new ShareContent(shareBean.getLink(), shareBean.getTitle(), shareBean.getDescription(), new ShareImage(shareBean.getPicture())));
                    // Unchecking once the share sheet is handed over lets the next tap check the
                    // box again and share again.
                    shareCheckBox.setChecked(false);
                }
            }
        });
        eyeProtectionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // From Android 6.0 the overlay needs the draw-over-apps permission. Without it,
                // checking the box unchecks it first and the permission dialog is shown.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    // When permission is missing and the box was checked, unchecking it re-enters
                    // this listener with isChecked false, which then does nothing, and the
                    // permission dialog is shown.
                    if (Settings.canDrawOverlays(LivePlayBackActivity.this)) {
                        OverlayHelper.showCountdownOverlay(LivePlayBackActivity.this, isChecked);
                    } else if (isChecked) {
                        eyeProtectionCheckBox.setChecked(false);
                        OverlayHelper.showPermissionDialog(LivePlayBackActivity.this);
                    }
                } else {
                    // Android 6.0 以下直接显示
                    OverlayHelper.showCountdownOverlay(LivePlayBackActivity.this, isChecked);
                }
            }
        });
        listCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the view's selected flag itself and uses it, not the checked state, to
                // choose between opening and closing the list.
                view.setSelected(!view.isSelected());
                if (view.isSelected()) {
                    openPlaybackList(recordList);
                } else {
                    resetPlaybackList();
                }
            }
        });
        listTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the tip plays the first record from the start; nothing happens while the
                // list is missing or empty.
                if (recordList != null && recordList.getItems() != null && recordList.getItems().size() > 0) {
                    listPanel.setVisibility(View.GONE);
                    playPanel.setVisibility(View.VISIBLE);
                    //计算播放控制条的边距
                    videoView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Measured after layout: for example a 2000 px container and a 1600 px
                            // video give (2000 - 1600) / 2 = 200.
                            marginOffset = (totalContainer.getMeasuredWidth() - videoView.getMeasuredWidth()) / 2;
                        }
                    });
                    currentItem = 0;
                    playVideo(recordList.getItems().get(0).getHttpsPlaypathMp4(), 0);
                    recordList.getItems().get(0).setPlayState(1);
                }
            }
        });
        // Returns to the list panel and clears savedPosition so onResume does not restart the
        // closed video.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listPanel.setVisibility(View.VISIBLE);
                playPanel.setVisibility(View.GONE);
                if (videoView != null) {
                    videoView.suspend();
                    savedPosition = 0;
                }
            }
        });

        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDebounceTimer();
            }
        });

    }


    /**
     * Posts the room serial to the record-list endpoint and shows either the play tip or the empty
     * tip depending on the response.
     */
    private void loadRecordList() {
        boolean isNetConnection = isNetworkAvailable(this);
        if (!isNetConnection) {
            Toast.makeText(this, getString(R.string.udp_alert), Toast.LENGTH_LONG).show();
            return;
        }
        RequestParams params = new RequestParams();
        try {
            // With no serial the request is skipped and neither tip view changes.
            if (StringUtils.isEmpty(RoomInfo.serial)) {
                return;
            }
            params.put("serial", RoomInfo.serial);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpHelp.getInstance().post(MP4_LIST_PATH, params, new ResponseCallBack() {
            @Override
            public void failure(int statusCode, Throwable error, JSONObject response) {
                emptyTipView.setVisibility(View.VISIBLE);
                listTipView.setVisibility(View.GONE);
            }

            @Override
            public void success(int statusCode, JSONObject response) {
                try {
                    // recordList is assigned before result is checked, so it holds the parsed page
                    // even when result is non-zero; a missing result key ends in the catch with
                    // the tip views unchanged.
                    int result = response.getInt("result");
                    if (jsonParser == null)
                        jsonParser = new Gson();
                    recordList = jsonParser.fromJson(response.toString(), RecordPage.class);
                    // The play tip appears only for result 0 with at least one item; every other
                    // case shows the empty tip.
                    if (result == 0 && recordList != null && recordList.getItems() != null && recordList.getItems().size() > 0) {
                        listTipView.setVisibility(View.VISIBLE);
                        emptyTipView.setVisibility(View.GONE);
                    } else {
                        emptyTipView.setVisibility(View.VISIBLE);
                        listTipView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores the path for later resume, attaches the shared media controller, seeks to the start
     * position and starts; the view size is fixed once the player is prepared.
     */
    private void playVideo(String mp4Path, int position) {
        this.mp4Path = mp4Path;
        videoView.setVideoPath(mp4Path);
        videoView.setMediaController(mediaController);
        //开始位置
        videoView.seekTo(position);
        videoView.requestFocus();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                int videoWidth = mp.getVideoWidth();
                int videoHeight = mp.getVideoHeight();
                // Videos shorter than the play panel are scaled up: for a 640x360 video and a
                // 1000x600 list panel, width becomes 640 * 600 / 360 = 1066 and height 600; since
                // 1066 > 1000, height becomes 600 * 1000 / 1066 = 562 and width 1000.
                if (videoHeight < getPlayPanel(LivePlayBackActivity.this).getMeasuredHeight()) {
                    videoWidth = videoWidth * getListPanel(LivePlayBackActivity.this).getMeasuredHeight() / videoHeight;
                    videoHeight = (int) (getListPanel(LivePlayBackActivity.this).getMeasuredHeight());
                    if (videoWidth > getListPanel(LivePlayBackActivity.this).getMeasuredWidth()) {
                        videoHeight = videoHeight * getListPanel(LivePlayBackActivity.this).getMeasuredWidth() / videoWidth;
                        videoWidth = (int) (getListPanel(LivePlayBackActivity.this).getMeasuredWidth());
                    }
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getVideoView(LivePlayBackActivity.this).getLayoutParams();
                params.width = videoWidth;
                params.height = videoHeight;
                getVideoView(LivePlayBackActivity.this).setLayoutParams(params);

                // The controller bar is sized to the video width and centred, with marginOffset as
                // its right margin.
                FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) getMediaController(LivePlayBackActivity.this).getLayoutParams();
                params2.width = videoWidth;

                params2.rightMargin = getMarginOffset(LivePlayBackActivity.this);
                params2.gravity = Gravity.CENTER_HORIZONTAL;
                getMediaController(LivePlayBackActivity.this).setLayoutParams(params2);
            }
        });
        videoView.start();
    }

    private void startDebounceTimer() {
        // Cancelling the previous timer first means repeated taps extend the disabled period
        // instead of letting an older timer re-enable the box early.
        if (debounceTimer != null) {
            debounceTimer.cancel();
            debounceTimer = null;
        }
        // Single 3 s period: the tick disables the list checkbox and the finish re-enables it.
        debounceTimer = new CountDownTimer(3000, 3000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getListCheckBox(LivePlayBackActivity.this).setEnabled(false);
            }

            @Override
            public void onFinish() {
                getListCheckBox(LivePlayBackActivity.this).setEnabled(true);
            }
        };
        debounceTimer.start();
    }

    private void adjustContainerHeight() {
        containerParams = (RelativeLayout.LayoutParams) playBackContainer.getLayoutParams();
        // -1 is MATCH_PARENT; the height uses integer steps before the final halving, e.g. a 2100
        // px wide screen gives 2100 / 7 = 300, * 3 = 900, / 4 = 225, * 0.5 = 112.5, cast to 112.
        containerParams.width = -1;
        int height = (int) (ScreenUtils.getScreenWidth() / 7 * 3 / 4 * 0.5);
        containerParams.height = height;
        playBackContainer.setLayoutParams(containerParams);
    }

    private void initView() {
        exitLayout = (LinearLayout) findViewById(R.id.play_back_ll);
        titleView = (TextView) findViewById(R.id.play_back_title);
        playBackContainer = (RelativeLayout) findViewById(R.id.play_back_rl);
        totalContainer = (RelativeLayout) findViewById(R.id.play_back_total);
        videoView = (CustomVideoView) findViewById(R.id.play_back_vv);
        listCheckBox = (CheckBox) findViewById(R.id.playback_list);
        shareCheckBox = (CheckBox) findViewById(R.id.playback_share);
        listTipView = (TextView) findViewById(R.id.play_back_tv);
        emptyTipView = (TextView) findViewById(R.id.play_back_noting_tv);
        eyeProtectionCheckBox = (CheckBox) findViewById(R.id.playback_eye_protection);
        listPanel = (LinearLayout) findViewById(R.id.play_back_ll2);
        playPanel = (RelativeLayout) findViewById(R.id.play_back_rl2);
        backgroundView = findViewById(R.id.iv_background);
        backImage = findViewById(R.id.iv_back);
        // 刘海屏适配
        boolean notchHuawei = NotchUtils.hasHuaweiNotch(this);
        boolean notchOppo = NotchUtils.hasOppoNotch(this);
        boolean notchFt = NotchUtils.hasFtNotchFeature(this);
        // On any of these notched devices the play panel's right margin is set to the status bar
        // height.
        if (notchHuawei || notchOppo || notchFt) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playPanel.getLayoutParams();
            layoutParams.rightMargin = ScreenScale.getStatusBarHeight();
        }
        closeButton = (ImageView) findViewById(R.id.play_back_close);

        // Share is only offered when audio is muted.
        if (AudioVolumeManager.getInstance().isMuted()) {
            shareCheckBox.setVisibility(View.VISIBLE);
        }

        mediaController = new MediaController(this);
        intent = getIntent();
        // The extra key is read as "formActivity"; its value decides both the title text and which
        // exit path is taken.
        fromActivity = intent.getStringExtra("formActivity");
        shareBean = (LiveDetail.ShareInfo) intent.getSerializableExtra("shareBean");
        if ("largeClassRoomActivity".equals(fromActivity)) {
            titleView.setText(R.string.back_to_classroom);
        } else {
            titleView.setText(R.string.leave_the_classroom);
        }
        // A background image URL takes priority; otherwise a non-empty configured colour string is
        // parsed and applied.
        String bgurl = RoomConfig.getInstance().getBackgroundImageUrl();
        if (TextUtils.isEmpty(bgurl)) {
            if (!TextUtils.isEmpty(RoomConfig.getInstance().getBackgroundColor())) {
                backgroundView.setBackgroundColor(Color.parseColor(RoomConfig.getInstance().getBackgroundColor()));
            }
        } else {
            Glide.with(backgroundView)
                    .load(bgurl)
                    .into(backgroundView);
        }
        // Default theme uses white icons and text; any other theme uses the black variants.
        if (ToolbarStyler.getInstance().isDefaultTheme()) {
            backImage.setImageResource(R.drawable.icon_back_white);
            titleView.setTextColor(getColor(R.color.white));
            listCheckBox.setBackgroundResource(R.drawable.tk_selector_playback_list);
            shareCheckBox.setBackgroundResource(R.drawable.tk_selector_share);
            eyeProtectionCheckBox.setBackgroundResource(R.drawable.tk_selector_eye_protection);
        } else {
            backImage.setImageResource(R.drawable.icon_back_black);
            titleView.setTextColor(getColor(R.color.color_ff232325));
            listCheckBox.setBackgroundResource(R.drawable.tk_selector_playback_list_black);
            shareCheckBox.setBackgroundResource(R.drawable.tk_selector_share_black);
            eyeProtectionCheckBox.setBackgroundResource(R.drawable.tk_selector_eye_protection_black);
        }
        // Setting the initial state here, before bindListeners, means the eye-protection listener
        // does not fire for it.
        eyeProtectionCheckBox.setChecked(eyeProtection);
        // The request is started before listeners are bound; the tip views it updates are already
        // found above.
        loadRecordList();
        bindListeners();

        //回放列表引导，1s触发
        new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                showGuideOnce();
            }
        }.start();
    }

    /**
     * A new popup is built on every open from the data passed in, screen-sized, and anchored to
     * the playback container unless the activity is finishing.
     */
    private void openPlaybackList(final RecordPage data) {
        int width = ScreenScale.getScreenWidth();
        int height = ScreenScale.getScreenHeight();
        playbackListPopup = new PlaybackListPopup(this, data, width, height) {
            @Override
            public void onDismissed() {
                // On dismissal the list checkbox is unchecked and deselected after 50 ms so the
                // next click opens the list again.
                listCheckBox.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listCheckBox.setChecked(false);
                        listCheckBox.setSelected(false);
                    }
                }, 50);
            }

            @Override
            public void onItemClicked(int position) {
                // Only checks that the list is non-empty; the clicked position is used directly as
                // the new currentItem.
                if (data != null && data.getItems() != null && data.getItems().size() > 0) {
                    listPanel.setVisibility(View.GONE);
                    playPanel.setVisibility(View.VISIBLE);
                    currentItem = position;
                    playVideo(data.getItems().get(position).getHttpsPlaypathMp4(), 0);
                }
            }
        };

        if (!isFinishing()) {
            playbackListPopup.showAt(playBackContainer);
        }
    }

    private void showGuideOnce() {
        // The preference flag makes the guide appear on the first visit only.
        if (ChatPrefs.getBooleanPref(LivePlayBackActivity.this, "firstIntoLivePlayBack", Boolean.FALSE)){
            return;
        }

        if (this.isFinishing()) {
            return;
        }

        // The flag is written before showing, so the guide is not repeated even if this show is
        // interrupted.
        ChatPrefs.putBooleanPref(LivePlayBackActivity.this, "firstIntoLivePlayBack", Boolean.TRUE);

        if (guideWindow == null) {
            guideWindow = new PlaybackTipPopup(LivePlayBackActivity.this);
        }
        guideWindow.showAt(listCheckBox, getString(R.string.play_back_list));
        // Hides the guide after 3 s; the 1 s ticks do nothing.
        new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                guideWindow.hide();
            }
        }.start();
    }

}
