package com.zalnotra.ui.activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.classroomsdk.interfaces.FragmentUserVisibleHint;
import com.classroomsdk.interfaces.IWBStateCallBack;
import com.zalnotra.R;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import app.callback.ActionListener;
import app.callback.CloseListener;
import app.callback.CustomerServiceHelper;
import app.callback.MessageListener;
import app.classroom.popup.ChatListener;
import app.classroom.popup2.ChatInputListener;
import app.classroom.presenter.MediaPresenter;
import app.classroom.view.VideoItemHolder;
import app.classroom.view.WebClassroomHolder;
import app.data.ClassDataManager;
import app.classroom.popup2.AllActionPopup;
import app.ui.dialog.CourseDialogFragment;
import app.classroom.popup2.MemberListPopup;
import app.classroom.popup2.ShareWindowHelper;
import app.classroom.PageState;
import app.classroom.RoomState;
import app.util.RoomMessageListener;
import app.util.ScreenUtils;
import app.util.VideoDragHelper;
import java.util.TimerTask;

/**
 * Activity for the one-to-one classroom. It hosts two video tiles, the whiteboard and system
 * messages, and receives the room, chat, popup and dialog callbacks listed here.
 */
public class OneToOneActivity extends TKBaseActivity implements View.OnClickListener,
        IWBStateCallBack, CompoundButton.OnCheckedChangeListener, CourseDialogFragment.Callback,
        ChatInputListener.Callback, MemberListPopup.DismissCallback, MessageListener, ActionListener, FragmentUserVisibleHint,
        AllActionPopup.AllActionListener, ChatListener.Callback, RoomMessageListener.Callback, CustomerServiceHelper.OnStatusListener, CloseListener {

    // Advances the class clock by one tick and refreshes the elapsed time display.
    public class ElapsedTimerTask extends TimerTask {
        /**
         * TimerTask.run executes on the Timer's own thread, not the UI thread.
         */
        @Override
        public void run() {
            // Pre-increments the shared tick counter, so it advances even before class begins.
            // Only the display waits for class start. Example: startTime 100 and currentTime 159
            // gives currentTime 160 and elapsedTime 60.
            PageState.elapsedTime = ++PageState.currentTime - PageState.startTime;
            if (RoomState.isClassBegin) {
                updateElapsedDisplay(OneToOneActivity.this);
            }
        }
    }
    private String callerName, callMode = "call";
    private boolean audioOn = false,
            hasPendingAction = false,
            isFirstLayout = true;
    private double scaleRatio = 0.5;
    private int joinedUserCount = 0;
    private int layoutState = 0;
    private Animation fadeAnimation;
    private RelativeLayout.LayoutParams studentLayoutParams, teacherLayoutParams;
    private android.os.CountDownTimer countDownTimer;

    private RoomUser selectedUser;
    private View rootView;
    private a.p.a.s fragmentManager2;
    private AllActionPopup allActionPopup;
    private ShareWindowHelper exitHelper;
    private ClassDataManager classDataManager;
    private int lastWidth, alternateHeight;
    private boolean audioOnlyRoom = false;
    public boolean cameraPausedByUser = false;
    private boolean cameraPausedForResult = false;
    private VideoItemHolder studentVideoHolder;
    private MediaPresenter videoFragment;

    public WebClassroomHolder binding;

    private void showSystemMessage(String text) {
        // Cancelling the previous timer stops its onFinish from hiding the new message early when
        // messages arrive less than 3 seconds apart.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            binding.systemMsgFlipper.setVisibility(View.GONE);
            countDownTimer = null;
        }
        // Stop and clear the flipper so it holds only the newest message.
        binding.systemMsgFlipper.stopFlipping();
        binding.systemMsgFlipper.removeAllViews();

        View chatItem = LayoutInflater.from(this).inflate(R.layout.tk_system_msg_item, null);
        ((TextView) chatItem.findViewById(R.id.txt_ch_msg)).setText(text);
        binding.systemMsgFlipper.addView(chatItem);
        binding.systemMsgFlipper.startFlipping();
        binding.systemMsgFlipper.setVisibility(View.VISIBLE);
        // The first onTick arrives right after start(), so flipping stops almost at once and the
        // single message stays shown. onFinish hides it after about 3000 ms.
        countDownTimer = new android.os.CountDownTimer(3000, 1500) {

            @Override
            public void onTick(long arg0) {
                binding.systemMsgFlipper.stopFlipping();
            }

            @Override
            public void onFinish() {
                binding.systemMsgFlipper.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * Stores params as teacherLayoutParams and returns the same object unchanged, so the call can
     * be used inline.
     */
    public static RelativeLayout.LayoutParams setPinnedViewParams(OneToOneActivity activity, RelativeLayout.LayoutParams params) {
        activity.teacherLayoutParams = params;
        return params;
    }

    private void relayoutVideos() {
        // View and layout-param changes must run on the UI thread. This lets relayoutVideos be
        // called from any thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                synchronized (this) {
                    resetLayout(OneToOneActivity.this);
                    binding.videoChangeLayout.setVisibility(View.GONE);

                    // Whiteboard width left after both margins and the video column. It relies on
                    // webLayout already being measured. Example: 1920 - 20 - 400 = 1500.
                    int  w = binding.webLayout.getMeasuredWidth() - scaleValue * 2 - getVideoHeight(OneToOneActivity.this);
                    int h = screenHeight - titleBarHeight - scaleValue * 2;
                    RelativeLayout.LayoutParams menuParams = (RelativeLayout.LayoutParams) binding.menuLayout.getLayoutParams();
                    menuParams.width = getVideoHeight(OneToOneActivity.this);
                    menuParams.height = getHalfWidth(OneToOneActivity.this);
                    menuParams.leftMargin = 0;
                    menuParams.topMargin = -scaleValue;
                    binding.menuLayout.setLayoutParams(menuParams);
                    // Role 0 puts the primary video in the large top slot and the main user view
                    // in the small bottom slot. Every other role uses the reverse.
                    if ((TKRoomManager.getInstance().getMySelf()).role == 0) {
                        // Clears earlier children. On a repeat call the two video roots are still
                        // attached here, and adding a child that already has a parent throws
                        // IllegalStateException.
                        binding.menuLayout.removeAllViews();

                        // Keeps the primary video's own params in teacherLayoutParams before the
                        // sub-user params are edited and applied.
                        setPinnedViewParams(OneToOneActivity.this, (RelativeLayout.LayoutParams) getPrimaryVideo(OneToOneActivity.this).rootLayout.getLayoutParams());
                        getSubUserParams(OneToOneActivity.this).width = getVideoHeight(OneToOneActivity.this);
                        getSubUserParams(OneToOneActivity.this).height = getHalfWidth(OneToOneActivity.this);
                        applyUserParams(OneToOneActivity.this, getSubUserParams(OneToOneActivity.this));
                        getSubUserParams(OneToOneActivity.this).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        getSubUserParams(OneToOneActivity.this).addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        getPrimaryVideo(OneToOneActivity.this).rootLayout.setLayoutParams(getSubUserParams(OneToOneActivity.this));

                        getPrimaryVideo(OneToOneActivity.this).leftPartition.setVisibility(View.GONE);
                        getPrimaryVideo(OneToOneActivity.this).rightPartition.setVisibility(View.GONE);
                        getPrimaryVideo(OneToOneActivity.this).infoLayout.setVisibility(View.GONE);

                        getMainUserView(OneToOneActivity.this).leftPartition.setVisibility(View.VISIBLE);
                        getMainUserView(OneToOneActivity.this).infoLayout.setVisibility(View.VISIBLE);
                        getMainUserView(OneToOneActivity.this).rightPartition.setVisibility(View.GONE);
                        LinearLayout.LayoutParams partition1Params = (LinearLayout.LayoutParams) getMainUserView(OneToOneActivity.this).leftPartition.getLayoutParams();
                        // Partitions are a fixed 20 dp wide and one sixth of the video height
                        // tall.
                        partition1Params.width = ScreenUtils.dpToPx(20);
                        partition1Params.rightMargin = scaleValue;
                        partition1Params.height = getVideoHeight(OneToOneActivity.this) / 6;
                        getMainUserView(OneToOneActivity.this).leftPartition.setLayoutParams(partition1Params);

                        LinearLayout.LayoutParams partition2Params = (LinearLayout.LayoutParams) getMainUserView(OneToOneActivity.this).rightPartition.getLayoutParams();
                        partition2Params.leftMargin = scaleValue;
                        partition2Params.width = ScreenUtils.dpToPx(20);
                        partition2Params.height = getVideoHeight(OneToOneActivity.this) / 6;
                        getMainUserView(OneToOneActivity.this).rightPartition.setLayoutParams(partition2Params);

                        setMainUserParams(OneToOneActivity.this, (RelativeLayout.LayoutParams) getMainUserView(OneToOneActivity.this).rootLayout.getLayoutParams());
                        // Small tile size is partition width plus one third of the usable video
                        // area plus both margins. Integer division truncates. Example: partition
                        // 60, videoHeight 400, scaleValue 10 gives 60 + 126 + 20 = 206 wide.
                        // halfWidth 300 gives 20 + 93 = 113 high.
                        getMainUserParams(OneToOneActivity.this).width = partition1Params.width + ((getVideoHeight(OneToOneActivity.this) - scaleValue * 2) / 3) + scaleValue * 2;
                        getMainUserParams(OneToOneActivity.this).height = scaleValue * 2 + (getHalfWidth(OneToOneActivity.this) - scaleValue * 2) / 3;
                        applyUserParams(OneToOneActivity.this, getMainUserParams(OneToOneActivity.this));

                        getMainUserParams(OneToOneActivity.this).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        getMainUserParams(OneToOneActivity.this).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        getMainUserView(OneToOneActivity.this).rootLayout.setLayoutParams(getMainUserParams(OneToOneActivity.this));

                        // Both tiles are SurfaceViews that overlap in menuLayout. Only the small
                        // bottom tile is marked as a media overlay so its surface draws above the
                        // large one.
                        getMainUserView(OneToOneActivity.this).surfaceView.setZOrderMediaOverlay(true);
                        getPrimaryVideo(OneToOneActivity.this).surfaceView.setZOrderMediaOverlay(false);
                        // Add order matches the z-order above: the large tile first, then the
                        // small tile on top.
                        binding.menuLayout.addView(getPrimaryVideo(OneToOneActivity.this).rootLayout);
                        binding.menuLayout.addView(getMainUserView(OneToOneActivity.this).rootLayout);
                        applyVideoWidth(OneToOneActivity.this, getMainUserView(OneToOneActivity.this), getMainUserView(OneToOneActivity.this).itemWidth);
                        if (RoomState.isClassBegin) {
                            // Each time this condition holds, the room-started flag flips.
                            // Repeated relayouts during class therefore alternate it rather than
                            // setting it.
                            if ((TKRoomManager.getInstance().getMySelf()).publishState != 2 && (TKRoomManager.getInstance().getMySelf()).publishState != 3 && getMainUserView(OneToOneActivity.this).infoLayout.getVisibility()==View.VISIBLE) {
                                applyVideoSize(OneToOneActivity.this, getMainUserView(OneToOneActivity.this), getMainUserParams(OneToOneActivity.this).width, 0);
                                setRoomStarted(OneToOneActivity.this, !isRoomStarted(OneToOneActivity.this));
                            }
                        } else {
                            // Posted to run after the current pass, so INVISIBLE overrides the
                            // VISIBLE set above. INVISIBLE keeps the partition's space, so the
                            // tile size is unchanged.
                            getMainUserView(OneToOneActivity.this).leftPartition.post(new Runnable() {
                                @Override
                                public void run() {
                                    getMainUserView(OneToOneActivity.this).leftPartition.setVisibility(View.INVISIBLE);
                                }
                            });
                        }
                    } else {
                        setMainUserParams(OneToOneActivity.this, (RelativeLayout.LayoutParams) getMainUserView(OneToOneActivity.this).rootLayout.getLayoutParams());
                        getMainUserParams(OneToOneActivity.this).width = getVideoHeight(OneToOneActivity.this);
                        getMainUserParams(OneToOneActivity.this).height = getHalfWidth(OneToOneActivity.this);
                        applyUserParams(OneToOneActivity.this, getMainUserParams(OneToOneActivity.this));
                        getMainUserParams(OneToOneActivity.this).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        getMainUserParams(OneToOneActivity.this).addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        getMainUserView(OneToOneActivity.this).rootLayout.setLayoutParams(getMainUserParams(OneToOneActivity.this));
                        getMainUserView(OneToOneActivity.this).leftPartition.setVisibility(View.GONE);
                        getMainUserView(OneToOneActivity.this).infoLayout.setVisibility(View.INVISIBLE);
                        getMainUserView(OneToOneActivity.this).rightPartition.setVisibility(View.GONE);

                        getPrimaryVideo(OneToOneActivity.this).leftPartition.setVisibility(View.VISIBLE);
                        getPrimaryVideo(OneToOneActivity.this).rightPartition.setVisibility(View.GONE);
                        getPrimaryVideo(OneToOneActivity.this).infoLayout.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams _partition1Params = (LinearLayout.LayoutParams) getPrimaryVideo(OneToOneActivity.this).leftPartition.getLayoutParams();
                        _partition1Params.width = ScreenUtils.dpToPx(20);
                        _partition1Params.rightMargin = scaleValue;
                        _partition1Params.height = getHalfWidth(OneToOneActivity.this) / 6;
                        getPrimaryVideo(OneToOneActivity.this).leftPartition.setLayoutParams(_partition1Params);

                        LinearLayout.LayoutParams _partition2Params = (LinearLayout.LayoutParams) getPrimaryVideo(OneToOneActivity.this).rightPartition.getLayoutParams();
                        _partition2Params.width = ScreenUtils.dpToPx(20);
                        _partition2Params.leftMargin = scaleValue;
                        _partition2Params.height = getVideoHeight(OneToOneActivity.this) / 6;
                        getPrimaryVideo(OneToOneActivity.this).rightPartition.setLayoutParams(_partition2Params);

                        setPinnedViewParams(OneToOneActivity.this, (RelativeLayout.LayoutParams) getPrimaryVideo(OneToOneActivity.this).rootLayout.getLayoutParams());
                        // Same small-tile formula as the other branch, with the two views swapped.
                        getSubUserParams(OneToOneActivity.this).width = _partition1Params.width + ((getVideoHeight(OneToOneActivity.this) - scaleValue * 2) / 3) + scaleValue * 2;
                        getSubUserParams(OneToOneActivity.this).height = scaleValue * 2 + (getHalfWidth(OneToOneActivity.this) - scaleValue * 2) / 3;
                        applyUserParams(OneToOneActivity.this, getSubUserParams(OneToOneActivity.this));

                        getSubUserParams(OneToOneActivity.this).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        getSubUserParams(OneToOneActivity.this).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        getPrimaryVideo(OneToOneActivity.this).rootLayout.setLayoutParams(getSubUserParams(OneToOneActivity.this));

                        getMainUserView(OneToOneActivity.this).surfaceView.setZOrderMediaOverlay(false);
                        // Mirror of the other branch: here the primary video is the small bottom
                        // tile, so its surface is the overlay.
                        getPrimaryVideo(OneToOneActivity.this).surfaceView.setZOrderMediaOverlay(true);
                        applyVideoWidth(OneToOneActivity.this, getPrimaryVideo(OneToOneActivity.this), getSubUserParams(OneToOneActivity.this).width);
                        if (RoomState.isClassBegin) {
                            if ((TKRoomManager.getInstance().getMySelf()).publishState != 2 && (TKRoomManager.getInstance().getMySelf()).publishState != 3 && getPrimaryVideo(OneToOneActivity.this).infoLayout.getVisibility()==View.VISIBLE) {
                                applyVideoSize(OneToOneActivity.this, getPrimaryVideo(OneToOneActivity.this), getSubUserParams(OneToOneActivity.this).width, 0);
                                setRoomStarted(OneToOneActivity.this, !isRoomStarted(OneToOneActivity.this));
                            }
                        } else {
                            getPrimaryVideo(OneToOneActivity.this).leftPartition.post(new Runnable() {
                                @Override
                                public void run() {
                                    getPrimaryVideo(OneToOneActivity.this).leftPartition.setVisibility(View.INVISIBLE);
                                }
                            });
                        }
                    }
                    // Both toolbar widths come off the whiteboard width only when toolbars are
                    // shown.
                    resizePanels(OneToOneActivity.this, w - (hasToolbars.booleanValue() ? toolbarWidth * 2 : 0), h, false, false);
                    // Both tiles are laid out at the larger of the two param widths, with that
                    // param's height.
                    if (getMainUserParams(OneToOneActivity.this).width > getSubUserParams(OneToOneActivity.this).width) {
                        layoutUserView(OneToOneActivity.this, getMainUserView(OneToOneActivity.this), getMainUserParams(OneToOneActivity.this).width, getMainUserParams(OneToOneActivity.this).height);
                        layoutUserView(OneToOneActivity.this, getPrimaryVideo(OneToOneActivity.this), getMainUserParams(OneToOneActivity.this).width, getMainUserParams(OneToOneActivity.this).height);
                    } else {
                        layoutUserView(OneToOneActivity.this, getMainUserView(OneToOneActivity.this), getSubUserParams(OneToOneActivity.this).width, getSubUserParams(OneToOneActivity.this).height);
                        layoutUserView(OneToOneActivity.this, getPrimaryVideo(OneToOneActivity.this), getSubUserParams(OneToOneActivity.this).width, getSubUserParams(OneToOneActivity.this).height);
                    }

                    layoutStudentView(OneToOneActivity.this, getPrimaryVideo(OneToOneActivity.this), getSubUserParams(OneToOneActivity.this).width, getSubUserParams(OneToOneActivity.this).height);
                    applyLayoutSize(OneToOneActivity.this, getVideoHeight(OneToOneActivity.this) - scaleValue * 2, getHalfWidth(OneToOneActivity.this) - scaleValue * 2);
                    // Read before the runnable posted in the not-begun branch runs, so that view
                    // still counts as VISIBLE here. It is false whenever the other branch set it
                    // GONE.
                    boolean isFirst = getMainUserView(OneToOneActivity.this).leftPartition.getVisibility() == View.VISIBLE;
                    // Touch offset is the title bar height plus 20 px. isFirst tells the helper
                    // which tile currently holds the visible partition.
                    VideoDragHelper.attachSwapTouch(isFirst, getMainUserView(OneToOneActivity.this), getPrimaryVideo(OneToOneActivity.this), titleBarHeight + 20, OneToOneActivity.this, getSpeakerUser(OneToOneActivity.this));
                }
            }
        });
    }

    private void setDocumentVisible(boolean visible) {
        if (visible) {
            binding.slideLineLayout.setVisibility(View.VISIBLE);
        } else {
            binding.slideLineLayout.setVisibility(View.GONE);
        }
    }

    public static VideoItemHolder getPrimaryVideo(OneToOneActivity activity) {
        return activity.studentVideoHolder;
    }

}
