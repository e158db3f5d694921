package com.zalnotra.ui.activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import com.classroomsdk.fragment.FaceShareFragment;
import com.classroomsdk.interfaces.FragmentUserVisibleHint;
import com.classroomsdk.interfaces.IWBStateCallBack;
import com.classroomsdk.tools.VersionJudgeUtil;
import com.velmeren.room.TKRoomManager;

import app.callback.ActionListener;
import app.callback.MessageListener;
import app.classroom.callback.ScreenCapture;
import app.classroom.popup.ChatListener;
import app.classroom.panel.PopupPanel;
import app.classroom.popup2.AllActionPopup;
import app.classroom.popup2.ChatInputListener;
import app.classroom.popup2.CountdownPopup;
import app.callback.CustomerServiceHelper;
import app.classroom.popup.ObserverHolder;
import app.classroom.state.ClassClock;
import app.classroom.state.ClassStatus;
import app.classroom.state.ClassroomConfig;
import app.classroom.state.RoomStatus;
import app.ui.dialog.CourseDialogFragment;
import app.videopager.VideoPagerManager;
import app.classroom.view.PadClassroomHolder;
import app.classroom.view.VideoItem;
import app.classroom.popup.SpeedModePopup;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

/**
 * Activity for the one-to-many classroom; the timer tasks below read shared static class and clock
 * state.
 */
public class OneToManyActivity extends TKBaseActivity implements View.OnClickListener,
        IWBStateCallBack, CompoundButton.OnCheckedChangeListener, ChatInputListener.SendListener,
        CourseDialogFragment.CourseDialogListener, AllActionPopup.AllActionListener,
        CustomerServiceHelper.OnStatusListener,
        PopupPanel.OnDismissCallBack, ChatListener.Callback, MessageListener, ActionListener,
        FragmentUserVisibleHint, SpeedModePopup.SpeedModeListener, ScreenCapture.CaptureCallback {

    private boolean audioMuted;
    public boolean audioOnlyRoom = false;
    private boolean isActivityVisible = true;
    private boolean isDragging;

    public PadClassroomHolder binding;
    private FaceShareFragment faceShareFragment;
    private CountdownPopup boardHelper;

    private ObserverHolder pollTimer = null;
    private long lastPollTime;

    public boolean isFullScreen = false;
    /**
     * Static, so every instance of this activity shares one seat list; onRoomConnected empties it.
     */
    public static List<VideoItem> allSeats = new ArrayList<>();
    private f.d.a.r.q.g.c_2 imageLoader = null;
    private ArrayList<VideoItem> videoItems = new ArrayList<>();

    private Map<String, Float> volumeMap = new HashMap<>();

    private int assemblyState = 0;

    public boolean chatEnabled = false;

    private String displayMode = "only";

    /**
     * When visible and not full screen, this tears the room down and closes every classroom
     * activity. Otherwise it drops the video surfaces and opens TransparentActivity.
     */
    public void onRoomConnected() {
        if(VersionJudgeUtil.mapVersion!=null) {
            VersionJudgeUtil.mapVersion.clear();
        }
        stopDocumentShare();
        showFileFragment();
        showDocFragment();
        // An index of -1 leaves no course entry selected.
        CourseDialogFragment.getInstance().getOrCreateAdapter(this).setSelectedIndex(-1L);
        volumeMap.clear();
        allSeats.clear();
        if (imageLoader != null){
            imageLoader.stop();
        }
        if (binding.loadingIcon != null){
            binding.loadingIcon.clearAnimation();
        }

        if (isActivityVisible ){
            if (!isFullScreen){
                TKRoomManager.getInstance().destroy();
                ClassroomConfig.getInstance().setState(0);
                ClassroomConfig.getInstance().setLevel(0);
                TKRoomManager.getInstance().unPlayVideo(TKRoomManager.getInstance().getMySelf().peerId);
                TKRoomManager.getInstance().unPlayAudio(TKRoomManager.getInstance().getMySelf().peerId);
                releaseResources2();
                // This closes all four classroom activity types, this one included.
                FinishActivityManager.getInstance().finishActivitiesByClass(OneToOneActivity.class);
                FinishActivityManager.getInstance().finishActivitiesByClass(OneToManyActivity.class);
                FinishActivityManager.getInstance().finishActivitiesByClass(TransparentActivity.class);
                FinishActivityManager.getInstance().finishActivitiesByClass(LargeClassRoomActivity.class);
            }
        }else {
            if (videoItems != null && videoItems.size() > 0){
                for (VideoItem videoItem : videoItems){
                    if (videoItem.surfaceView != null){
                        videoItem.surfaceView.setZOrderMediaOverlay(false);
                        videoItem.parentLayout.removeView(videoItem.surfaceView);
                        TKRoomManager.getInstance().unPlayVideo(videoItem.peerId);
                        // The item at position 0 never keeps its view.
                        if (VideoPagerManager.getInstance().canUseVideo() && videoItem.position != 0){
                            // keep the item view in these states
                            if (retryCount == 1 || retryCount == 0 || retryCount == 5 || retryCount == 6) {
                                continue;
                            }
                        }
                        // Only items that were not skipped above leave studentsLayout.
                        binding.studentsLayout.removeView(videoItem.itemView);
                    }
                }
                // Items skipped by the continue keep their view in studentsLayout, but are still
                // dropped from this list.
                videoItems.clear();
            }

            if (allSeats != null && allSeats.size() > 0){
                allSeats.clear();
            }
            // Once this is true, a later call while visible skips the teardown branch.
            isFullScreen = true;
            isActivityVisible = true;
            Intent toTransparent = new Intent(this, TransparentActivity.class);
            // The receiving activity gets the current assemblyState under the "statuetype" key.
            toTransparent.putExtra("statuetype", assemblyState);
            toTransparent.putExtra("transition", "explode");
            this.startActivity(toTransparent);
        }

        // Cleared on both branches.
        isReconnecting = false;
    }

    private void noOp() {}

    /**
     * It only acts once the room is joined. Before class begins it sends state 0 on every run.
     * After that it cancels its own task and sends state 1 one time.
     */
    public class ClassStateTask extends TimerTask {
        @Override
        public void run() {
            if (RoomStatus.isJoined()) {
                if (!ClassStatus.classBegun) {
                    OneToManyActivity.sendClassState(OneToManyActivity.this, 0);
                } else {
                    OneToManyActivity.getClassStateTask(OneToManyActivity.this).cancel();
                    OneToManyActivity.sendClassState(OneToManyActivity.this, 1);
                }
            }
        }
    }

    public class ClassTimeTask extends TimerTask {
        @Override
        public void run() {
            // advance the clock by one tick and recompute the elapsed class time
            ClassClock.elapsedTime = (ClassClock.currentTime += 1L) - ClassClock.startTime;
            // The clock keeps advancing before class begins; only the display refresh waits for
            // it.
            if (ClassStatus.classBegun) {
                OneToManyActivity.refreshClassTime(OneToManyActivity.this);
            }
        }
    }

}
