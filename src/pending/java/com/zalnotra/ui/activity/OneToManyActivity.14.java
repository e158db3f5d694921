package com.zalnotra.ui.activity;

import a.p.a.k_2;
import a.p.a.s;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import app.callback.ActionListener;
import app.callback.CustomerServiceHelper;
import app.callback.MessageListener;
import app.ui.dialog.CourseDialogFragment;
import app.classroom.popup.ChatPopup;
import app.classroom.popup.PopupManager;
import app.classroom.popup.SpeedModePopup;
import app.classroom.popup2.AllActionPopup;
import app.classroom.popup2.ChatInputPopup;
import app.classroom.popup2.MemberListPopup;
import app.classroom.presenter.MediaPresenter;
import app.classroom.ui.PageFlipController;
import app.classroom.ui.ShareMediaController;
import app.classroom.ui.layout.VideoLayoutConfig;
import app.classroom.view.PadClassroomHolder;
import app.classroom.view.VideoItem;
import app.data.RoomFlags;
import app.data.LayoutHelper;
import app.util.CaptureHelper;
import app.util.ScreenUtils;
import com.classroomsdk.fragment.WBFragment;
import com.classroomsdk.interfaces.FragmentUserVisibleHint;
import com.classroomsdk.interfaces.IWBStateCallBack;
import com.classroomsdk.manage.WBSession;
import com.classroomsdk.manage.WhiteBoradConfig;
import com.zalnotra.R;
import com.velmeren.room.TKRoomManager;
import java.util.ArrayList;
import java.util.List;

public class OneToManyActivity extends TKBaseActivity implements View.OnClickListener, IWBStateCallBack,
        CompoundButton.OnCheckedChangeListener, ChatInputPopup.InputCallback,
        CourseDialogFragment.CourseDialogListener, AllActionPopup.AllActionListener,
        MemberListPopup.DismissCallback, ChatPopup.ChatCallback, SpeedModePopup.SpeedModeListener,
        MessageListener, ActionListener, FragmentUserVisibleHint, CaptureHelper.CaptureCallback,
        CustomerServiceHelper.OnStatusListener {

    /**
     * This is static, so it is shared by every instance and outlives any single activity.
     */
    public static List<VideoItem> allSeats = new ArrayList<>();
    private boolean whiteboardHeightChanged;
    private int lastWhiteboardHeight;
    private WBFragment whiteboardFragment;
    private k_2 fragmentManager;
    private s fragmentTransaction;
    private MediaPresenter chatFragment;
    private float mScaleFactor;
    private boolean pageSwitcherSized;
    private float heightRatio;
    private float widthRatio;
    public PadClassroomHolder binding;
    private int lastSize;
    private ShareMediaController drawToolbar;
    private PageFlipController pageSwitcher;
    private CountDownTimer countDownTimer;
    private View selectedView;
    private ArrayList<VideoItem> videoItems = new ArrayList<>();
    public ArrayList<VideoItem> allVideoHolders = new ArrayList<>();
    public ArrayList<VideoItem> audioViews = new ArrayList<>();
    private ArrayList<VideoItem> attachedStreamItems = new ArrayList<>();
    private boolean isSharing = false;
    public float offsetX = 0.0F;
    public float offsetY = 0.0F;

    /**
     * Items with slotType 0 look up their user at click time, from the holder list at the same
     * index. Other items use a position-based listener.
     */
    public void setVideoClickListeners() {
        for (int i = 0; i < videoItems.size(); i++) {
            View view = videoItems.get(i).view;
            if (videoItems.get(i).slotType == 0) {
                final int index = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OneToManyActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                OneToManyActivity.refreshUser(OneToManyActivity.this,
                                        TKRoomManager.getInstance().getUser(
                                                ((VideoItem) OneToManyActivity.getVideoHolders(OneToManyActivity.this)
                                                        .get(index)).userId),
                                        index);
                            }
                        });
                    }
                });
            } else {
                view.setOnClickListener(new PositionClickListener(this, i, view));
            }
        }
    }

    /**
     * This only acts when layoutMode is neither 2 nor 3. It sizes the whiteboard, video list,
     * cover and floating bars, and records the whiteboard height. resizeFloatingViews allows
     * floating items and bars to move when that height changes.
     */
    public void setWhiteboardLayout(boolean resizeFloatingViews, boolean topVideoMode, boolean fullWhiteboardMode) {
        int mode = layoutMode;
        if (3 != mode && 2 != mode) {
            if (!isSharing) {
                binding.videoListContainer.setVisibility(View.VISIBLE);
                binding.videoListLayout.setVisibility(View.VISIBLE);
            }
            RelativeLayout.LayoutParams videoContainerParams =
                    (RelativeLayout.LayoutParams) binding.videoListContainer.getLayoutParams();
            RelativeLayout.LayoutParams videoListParams =
                    (RelativeLayout.LayoutParams) binding.videoListLayout.getLayoutParams();
            RelativeLayout.LayoutParams contentParams =
                    (RelativeLayout.LayoutParams) binding.whiteboardContentLayout.getLayoutParams();
            int titleBarHeight = binding.titleBar.getLayoutParams().height;
            final RelativeLayout.LayoutParams wbParams =
                    (RelativeLayout.LayoutParams) binding.whiteboardLayout.getLayoutParams();
            // The height below the toolbar, minus six gaps, is split into 5.5 rows plus one gap.
            // With screenHeight 1200, toolBarHeight 90 and spacing 10, (1050 / 5.5) truncates to
            // 190, plus 10 gives 200.
            int videoRowHeight = (int) ((screenHeight - toolBarHeight - spacing * 6) / 5.5) + spacing;
            wbParams.setMargins(spacing, spacing, spacing, spacing);
            // This uses the same formula and value as videoRowHeight; only the whiteboard height
            // subtraction uses it.
            int videoRowSize = (int) ((screenHeight - toolBarHeight - spacing * 6) / 5.5) + spacing;
            int hasVideoRow;
            // A video row counts as present by three rules. In split screen outside top and full
            // modes, the top-video layout needs attached streams, and the other layout needs a
            // first holder whose slotType is not 0. Outside split screen, either of the first two
            // holders must have a non-zero slotType. In top or full mode, any holder counts, or
            // the isAlwaysShowVideo setting alone.
            if (VideoLayoutConfig.getInstance().isSplitScreen() && !topVideoMode && !fullWhiteboardMode
                    ? ScreenUtils.isTopVideoLayout(this) ? attachedStreamItems.size() <= 0
                    : allVideoHolders.size() <= 0 || allVideoHolders.get(0).slotType == 0
                    : !topVideoMode && !fullWhiteboardMode
                    ? (allVideoHolders.size() <= 0 || allVideoHolders.get(0).slotType == 0)
                    && (allVideoHolders.size() <= 1 || allVideoHolders.get(1).slotType == 0)
                    : !VideoLayoutConfig.getInstance().isAlwaysShowVideo() && allVideoHolders.size() <= 0) {
                hasVideoRow = 0;
            } else {
                hasVideoRow = 1;
            }
            // Only the top-video layout overrides the uniform margins set just above.
            if (ScreenUtils.isTopVideoLayout(this)) {
                if (topVideoMode) {
                    wbParams.setMargins(spacing, hasVideoRow != 0 ? videoRowHeight : spacing, spacing, spacing);
                } else if (fullWhiteboardMode) {
                    wbParams.setMargins(spacing, spacing, spacing, spacing);
                }
            }
            // The whiteboard fills the whole screen with no margins or padding, and colour 0 makes
            // the background transparent. The video list visibility is not changed while sharing.
            if (isSharing) {
                binding.whiteboardBackground.setBackgroundColor(0);
                binding.whiteboardPaddingLayout.setPadding(0, 0, 0, 0);
                wbParams.setMargins(0, 0, 0, 0);
                contentParams.setMargins(0, 0, 0, 0);
                wbParams.width = screenWidth;
                wbParams.height = screenHeight;
                // This device reserves 96px at the bottom of the screen
                if ("MI PAD 4".equals(Build.MODEL)) {
                    wbParams.height = screenHeight - 96;
                }
            } else {
                contentParams.setMargins(spacing, spacing, spacing, spacing);
                binding.whiteboardBackground.setBackgroundResource(R.drawable.shape_wb_bg);
                binding.whiteboardPaddingLayout.setPadding(spacing, spacing, spacing, spacing);
                if (!ScreenUtils.isTopVideoLayout(this)) {
                    // Videos are shown in a column beside the whiteboard
                    int halfHeight = (screenHeight - toolBarHeight) / 2;
                    int videoHeight = halfHeight - spacing * 2;
                    // The width is 4:3 of the inner video height plus side padding. With
                    // halfHeight 555 and spacing 10, videoHeight is 535. Then 515 / 3 truncates to
                    // 171, times 4 plus 20 gives 704.
                    int videoWidth = (videoHeight - spacing * 2) / 3 * 4 + spacing * 2;
                    int index = 0;
                    // This is 1 when any floating item has slotType 0.
                    int foundSlotZero;
                    while (true) {
                        if (index >= audioViews.size()) {
                            foundSlotZero = 0;
                            break;
                        }
                        if (audioViews.get(index).slotType == 0) {
                            foundSlotZero = 1;
                            break;
                        }
                        index++;
                    }
                    // For role 4 the column is dropped only when hideEmptyVideoArea is set and
                    // nothing would fill it. Other roles drop it when a slotType 0 item exists and
                    // the list is empty, ignoring hideEmptyVideoArea.
                    if (TKRoomManager.getInstance().getMySelf().role == 4) {
                        wbParams.width = screenWidth - spacing * 4 - ((VideoLayoutConfig.getInstance().isSplitScreen()
                                ? attachedStreamItems.size() == 0 && allVideoHolders.size() == 0 && RoomFlags.hideEmptyVideoArea
                                : allVideoHolders.size() == 0 && RoomFlags.hideEmptyVideoArea) ? 0 : videoWidth);
                    } else {
                        wbParams.width = screenWidth - spacing * 4
                                - (foundSlotZero != 0 && (VideoLayoutConfig.getInstance().isSplitScreen()
                                ? attachedStreamItems.size() == 0 : allVideoHolders.size() == 0) ? 0 : videoWidth);
                    }
                    // This always uses videoWidth, even when the column was not subtracted, so it
                    // can scale left margins both into and out of the column layout. With
                    // screenWidth 2000 and videoWidth 704 it is 0.648.
                    this.widthRatio = (float) (screenWidth - videoWidth) / screenWidth;
                    wbParams.height = screenHeight - titleBarHeight - spacing * 2;
                    videoContainerParams.width = videoWidth;
                    videoContainerParams.height = videoHeight;
                    videoListParams.width = videoWidth;
                    videoListParams.height = videoHeight;
                    // In layoutMode 0 the column sits right of the whiteboard; otherwise it sits
                    // at the left edge.
                    videoListParams.leftMargin = layoutMode == 0 ? wbParams.width + spacing * 2 : 0;
                    videoContainerParams.leftMargin = layoutMode == 0 ? wbParams.width + spacing * 2 : 0;
                    videoContainerParams.bottomMargin = spacing;
                    videoListParams.bottomMargin = spacing;
                } else {
                    // Videos are shown in a row above the whiteboard
                    if (topVideoMode) {
                        contentParams.setMargins(spacing, hasVideoRow != 0 ? videoRowHeight : spacing, spacing, spacing);
                        wbParams.width = screenWidth - spacing * 2;
                    } else if (fullWhiteboardMode) {
                        contentParams.setMargins(spacing, spacing, spacing, spacing);
                        wbParams.width = screenWidth - spacing * 2;
                    } else {
                        // The whiteboard takes three quarters of the inner width minus two gaps.
                        // With screenWidth 2000 and spacing 10 this is 1485 - 20 = 1465.
                        wbParams.width = (screenWidth - spacing * 2) * 3 / 4 - spacing * 2;
                    }
                    int videoAreaHeight;
                    if (hasVideoRow != 0) {
                        // Each tile is a quarter of the row width, scaled by videoRatioHeight /
                        // videoRatioWidth. With 1465, spacing 10 and a 4:3 ratio, (371 - 20) * 3 /
                        // 4 = 263, plus 20 gives 283.
                        videoAreaHeight = ((wbParams.width + spacing * 2) / 4 - spacing * 2)
                                * videoRatioHeight / videoRatioWidth + spacing * 2;
                    } else {
                        videoAreaHeight = 0;
                    }
                    int wbHeight;
                    int ratioBase;
                    if (!topVideoMode && !fullWhiteboardMode) {
                        wbHeight = screenHeight - titleBarHeight - videoAreaHeight;
                        // This uses the same row height as videoAreaHeight, but it is kept even
                        // when no row is shown.
                        ratioBase = screenHeight - (((wbParams.width + spacing * 2) / 4 - spacing * 2)
                                * videoRatioHeight / videoRatioWidth + spacing * 2);
                    } else {
                        wbHeight = screenHeight - titleBarHeight
                                - (RoomFlags.hideEmptyVideoArea && hasVideoRow == 0 ? 0 : videoRowSize);
                        ratioBase = screenHeight - (int) ((screenHeight - toolBarHeight - spacing * 6) / 5.5) - spacing * 2;
                    }
                    wbParams.height = wbHeight - spacing * 4;
                    // This is the share of usable height left once a video row is shown. ratioBase
                    // always includes the row, even when none is shown, so the ratio is the same
                    // in both directions.
                    this.heightRatio = (float) (ratioBase - titleBarHeight - spacing * 5)
                            / (screenHeight - titleBarHeight - spacing * 5);
                    // This device reserves 96px at the bottom of the screen
                    if ("MI PAD 4".equals(Build.MODEL)) {
                        int padWbHeight;
                        int padRatioBase;
                        if (!topVideoMode && !fullWhiteboardMode) {
                            padWbHeight = screenHeight - titleBarHeight - videoAreaHeight - 96;
                            padRatioBase = screenHeight - (((wbParams.width + spacing * 2) / 4 - spacing * 2)
                                    * videoRatioHeight / videoRatioWidth + spacing * 2) - 96;
                        } else {
                            padWbHeight = screenHeight - titleBarHeight - (hasVideoRow == 0 ? 0 : videoRowSize) - 96;
                            padRatioBase = screenHeight - (int) ((screenHeight - toolBarHeight - spacing * 6) / 5.5)
                                    - spacing * 2 - 96;
                        }
                        wbParams.height = padWbHeight - spacing * 4;
                        this.heightRatio = (float) (padRatioBase - titleBarHeight - spacing * 5)
                                / (screenHeight - titleBarHeight - spacing * 5 - 96);
                    }
                    if (!topVideoMode && !fullWhiteboardMode) {
                        videoContainerParams.width = wbParams.width + spacing * 2;
                        videoContainerParams.leftMargin = layoutMode == 0 ? 0 : screenWidth / 4;
                        videoContainerParams.height = videoAreaHeight + spacing;
                        videoListParams.width = wbParams.width;
                        videoListParams.height = videoAreaHeight + spacing;
                        videoListParams.leftMargin = layoutMode == 0 ? 0 : screenWidth / 4;
                    } else {
                        // This is one tile's width at row height. The list starts to the right of
                        // it, leaving that space at the left.
                        int rowVideoWidth = ((int) ((screenHeight - toolBarHeight - spacing * 6) / 5.5) + spacing)
                                * videoRatioWidth / videoRatioHeight;
                        videoContainerParams.width = screenWidth - rowVideoWidth - spacing * 2;
                        videoContainerParams.height = videoRowHeight + spacing;
                        videoListParams.height = videoRowHeight + spacing;
                        videoListParams.width = screenWidth - rowVideoWidth - spacing * 2;
                        videoContainerParams.leftMargin = spacing * 2 + rowVideoWidth;
                        videoListParams.leftMargin = rowVideoWidth + spacing * 2;
                    }
                }
            }
            binding.videoListContainer.setLayoutParams(videoContainerParams);
            binding.videoListLayout.setLayoutParams(videoListParams);
            LayoutHelper.setWhiteboardWidth(wbParams.width);
            // This compares with the height from the previous call. On the first call the stored
            // height is 0, so any non-zero height counts as a change.
            boolean heightChanged;
            if (lastWhiteboardHeight != wbParams.height) {
                heightChanged = true;
            } else {
                heightChanged = false;
            }
            whiteboardHeightChanged = heightChanged;
            // Floating items keep their place relative to the whiteboard height. With old 800 and
            // new 600, scale is 1.333. With no holders, topMargin 400 becomes 300. With holders
            // the margin is multiplied by scale instead. In layoutMode 5 the video row height is
            // also removed or added.
            if (resizeFloatingViews && heightChanged) {
                ArrayList<VideoItem> list = audioViews;
                if (list != null && list.size() > 0) {
                    // Keep the videos on the whiteboard at the same relative height
                    for (VideoItem item : audioViews) {
                        RelativeLayout.LayoutParams itemParams = (RelativeLayout.LayoutParams) item.view.getLayoutParams();
                        int oldHeight = lastWhiteboardHeight;
                        int newHeight = wbParams.height;
                        if (oldHeight != newHeight) {
                            float scale = (float) oldHeight / newHeight;
                            if (allVideoHolders.size() == 0) {
                                if (layoutMode == 5) {
                                    itemParams.topMargin = (int) ((itemParams.topMargin - videoRowHeight + spacing) / scale);
                                } else {
                                    itemParams.topMargin = (int) (itemParams.topMargin / scale);
                                }
                            } else if (layoutMode == 5) {
                                itemParams.topMargin = (int) (itemParams.topMargin * scale) + videoRowHeight;
                            } else {
                                itemParams.topMargin = (int) (itemParams.topMargin * scale);
                            }
                            item.view.setLayoutParams(itemParams);
                        }
                    }
                }
            }
            // This must stay after the rescale loop, which reads the previous height.
            lastWhiteboardHeight = wbParams.height;
            RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) binding.whiteboardCover.getLayoutParams();
            coverParams.width = wbParams.width;
            coverParams.height = wbParams.height;
            binding.whiteboardCover.setLayoutParams(coverParams);
            binding.whiteboardLayout.setLayoutParams(wbParams);
            binding.whiteboardBackground.setLayoutParams(wbParams);
            contentParams.width = wbParams.width;
            contentParams.height = wbParams.height;
            binding.whiteboardContentLayout.setLayoutParams(contentParams);
            ShareMediaController toolbarController = drawToolbar;
            if (toolbarController != null) {
                toolbarController.resize(wbParams.width, wbParams.height);
                // This is posted so the toolbar has been measured before its size is stored as
                // offsets.
                binding.toolsLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        offsetX = binding.toolsLayout.getMeasuredWidth();
                        offsetY = binding.toolsLayout.getMeasuredHeight();
                    }
                });
            }
            PageFlipController flipController = pageSwitcher;
            // The page switcher is sized and attached once; later calls do not resize it.
            if (flipController != null && !pageSwitcherSized) {
                pageSwitcherSized = true;
                flipController.setSize(wbParams.width, wbParams.height);
                pageSwitcher.attach(binding.whiteboardBackground);
            }
            // On notched screens the left bar and whiteboard shift right by the notch height.
            if (isNotchScreen) {
                RelativeLayout.LayoutParams leftBarParams = (RelativeLayout.LayoutParams) binding.leftBar.getLayoutParams();
                leftBarParams.leftMargin = notchHeight;
                binding.leftBar.setLayoutParams(leftBarParams);
                RelativeLayout.LayoutParams whiteboardParams =
                        (RelativeLayout.LayoutParams) binding.whiteboardLayout.getLayoutParams();
                whiteboardParams.leftMargin = notchHeight + spacing;
                binding.whiteboardLayout.setLayoutParams(whiteboardParams);
            }
            // The window size is forwarded only after the whiteboard page has finished loading.
            if (whiteboardFragment != null && WBSession.isPageFinish) {
                WhiteBoradConfig.getsInstance().SetTransmitWindowSize(wbParams.width, wbParams.height);
            }
            if (PopupManager.getInstance().toolsPopup != null
                    && PopupManager.getInstance().toolsPopup.getPopupWindow() != null
                    && PopupManager.getInstance().toolsPopup.getPopupWindow().isShowing()
                    && whiteboardHeightChanged) {
                // Only the vertical position is set; x stays 0. The popup is closed and reopened
                // to follow the new height.
                int[] location = new int[2];
                location[1] = screenHeight - wbParams.height;
                PopupManager.getInstance().toolsPopup.getPopupWindow().dismiss();
                PopupManager.getInstance().toolsPopup.show(wbParams.width, wbParams.height, location);
            }
            if (whiteboardHeightChanged && PopupManager.getInstance().listPopup != null) {
                PopupManager.getInstance().updateListPopupHeight(wbParams.height);
            }
            if (whiteboardHeightChanged && resizeFloatingViews) {
                RelativeLayout.LayoutParams menuParams = (RelativeLayout.LayoutParams) binding.floatingMenu.getLayoutParams();
                RelativeLayout.LayoutParams flipBarParams = (RelativeLayout.LayoutParams) binding.pageFlipBar.getLayoutParams();
                // A topMargin of 0 means the bar has never been placed. The placement is posted so
                // the measured size is known. The early return skips the proportional move and
                // leaves floatingMenu untouched on this call.
                if (flipBarParams.topMargin == 0) {
                    // First placement: center the page bar at the bottom of the whiteboard
                    binding.pageFlipBar.post(new Runnable() {
                        @Override
                        public void run() {
                            RelativeLayout.LayoutParams params =
                                    (RelativeLayout.LayoutParams) binding.pageFlipBar.getLayoutParams();
                            params.leftMargin = (wbParams.width - binding.pageFlipBar.getMeasuredWidth()) / 2;
                            params.topMargin = wbParams.height - binding.pageFlipBar.getMeasuredHeight() - spacing;
                            params.rightMargin = 0;
                            params.bottomMargin = 0;
                            // These rules are removed so the absolute margins above take effect.
                            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                            binding.pageFlipBar.setLayoutParams(params);
                        }
                    });
                    return;
                }
                if (ScreenUtils.isTopVideoLayout(this)) {
                    if (hasVideoRow != 0) {
                        // A row appearing shrinks the margin by heightRatio and lifts it two gaps;
                        // a row disappearing does the reverse. With heightRatio 0.75 and spacing
                        // 10, 400 becomes 280, and 280 goes back to 400.
                        float top = flipBarParams.topMargin;
                        flipBarParams.topMargin = (int) (top * heightRatio) - spacing * 2;
                        int menuTop = menuParams.topMargin;
                        // A negative menu margin is left as it is.
                        if (menuTop >= 0) {
                            menuParams.topMargin = (int) (menuTop * heightRatio) - spacing * 2;
                        }
                    } else {
                        float top = flipBarParams.topMargin + spacing * 2;
                        flipBarParams.topMargin = (int) (top / heightRatio);
                        int menuTop = menuParams.topMargin;
                        if (menuTop >= 0) {
                            menuParams.topMargin = (int) ((menuTop + spacing * 2) / heightRatio);
                        }
                    }
                } else if (hasVideoRow != 0) {
                    // The left margin scales by widthRatio when the column is present and divides
                    // by it otherwise. With 0.648, 1000 becomes 648 and goes back to 1000.
                    float left = flipBarParams.leftMargin;
                    flipBarParams.leftMargin = (int) (left * widthRatio);
                    int menuLeft = menuParams.leftMargin;
                    if (menuLeft >= 0) {
                        menuParams.leftMargin = (int) (menuLeft * widthRatio);
                    }
                } else {
                    float left = flipBarParams.leftMargin;
                    flipBarParams.leftMargin = (int) (left / widthRatio);
                    int menuLeft = menuParams.leftMargin;
                    if (menuLeft >= 0) {
                        menuParams.leftMargin = (int) (menuLeft / widthRatio);
                    }
                }
                binding.pageFlipBar.setLayoutParams(flipBarParams);
                binding.floatingMenu.setLayoutParams(menuParams);
            }
        }
    }
}
