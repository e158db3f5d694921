/*
 * Drives the playback control bar: a play/pause button, a seek bar whose value is treated as a
 * percentage, and a time label, all inside a PopupWindow shown at the bottom centre of the
 * anchor's window. The owner feeds setRange with the start and end timestamps and updateProgress
 * with each new position. Drags and clicks turn into seek, pause and resume calls on
 * TKPlayBackManager. attach must be called before any touch, since every event handler calls the
 * AutoHideController it supplies, which keeps the bar's container visible for 3 seconds after each
 * interaction. onHidden and setRange together resume playback from the last position seen.
 */
package app.classroom.popup2;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.classroomsdk.http.HttpHelp;
import com.classroomsdk.http.ResponseCallBack;
import com.classroomsdk.manage.WhiteBoradConfig;
import com.classroomsdk.tools.ScreenScale;
import com.zalnotra.R;
import com.velmeren.room.TKPlayBackManager;

import app.classroom.RoomConfig;
import app.util.DialogUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 回放进度条控制弹窗。
 * 使用 PopupWindow 展示视频回放的播放/暂停按钮、进度条 SeekBar 和时长文本，
 * 通过 AutoHideController 实现自动显隐控制。
 */
public class PlaybackSeekPopup {

    // 宿主 Activity，用于判断页面是否存活
    private Activity activity;

    // 弹窗容器
    private PopupWindow popupWindow;

    // 锚点视图，弹窗显示位置参照
    public View anchorView;

    // ==================== UI 组件 ====================
    public View rootView;
    public LinearLayout seekBarContainer;
    public ImageView playButton;
    public SeekBar seekBar;
    public TextView timeText;

    // ==================== 播放状态 ====================
    /** 当前进度比例 */
    private double progress = 0.0;
    /** 是否正在播放，默认 true */
    private boolean playing = true;
    /** 是否需要从起始点重新播放（reset 后置位） */
    private boolean pendingSeek = false;
    /** 视频起始时间戳（毫秒） */
    public long startTime;
    /** 视频结束时间戳（毫秒） */
    public long endTime;
    /** 已保存的播放位置（用于恢复） */
    private long savedPosition;
    /** 当前播放位置（毫秒） */
    private long position;

    /** 弹窗 Y 轴偏移量 */
    public int yOffset;

    // ==================== 控制器 ====================
    private AutoHideController controller;

    // ==================== 回调 ====================
    private PlayStateListener listener;

    // ==================== 进度上报计数 ====================
    /** 计数器，每 30 次进度更新向服务器上报一次进度 */
    private int tickCount = 0;

    /**
     * 构造函数。
     *
     * @param activity 宿主 Activity
     * @param anchor   锚点视图
     */
    public PlaybackSeekPopup(Activity activity, View anchor) {
        this.activity = activity;
        this.anchorView = anchor;
        init();
    }

    /**
     * 初始化弹窗：加载布局、查找子 View、绑定事件。
     */
    public void init() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.tk_layout_play_back_seek, null);
        seekBarContainer = (LinearLayout) rootView.findViewById(R.id.rel_play_back);
        playButton = (ImageView) seekBarContainer.findViewById(R.id.img_play_back);
        seekBar = (SeekBar) seekBarContainer.findViewById(R.id.sek_play_back);
        timeText = (TextView) seekBarContainer.findViewById(R.id.txt_play_back_time);

        bindEvents();

        // 仅在尚未创建时创建 PopupWindow
        if (popupWindow == null) {
            int screenWidth = ScreenScale.getScreenWidth();
            // The bar is 80 px narrower than the screen and 110 px high; the height also sets
            // yOffset below.
            popupWindow = new PopupWindow(screenWidth - 80, 110);
        }
        popupWindow.setContentView(rootView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // yOffset becomes -110, the negated popup height, and is passed to showAtLocation in show.
        yOffset = -popupWindow.getHeight();
    }

    /**
     * 绑定各控件的触摸和点击事件。
     */
    private void bindEvents() {
        // 进度条容器触摸 — 阻止事件穿透到底层
        seekBarContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the bar restarts the 3-second countdown, and returning true
                // consumes the event so it does not reach views beneath.
                controller.show(seekBarContainer);
                return true;
            }
        });

        // 进度条拖动监听
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public int progressValue = 0;
            public boolean isTracking = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    progressValue = progress;
                    isTracking = fromUser;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                controller.show(seekBarContainer);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                controller.show(seekBarContainer);
                // The final position is read back from the bar rather than taken from the last
                // user change.
                progressValue = seekBar.getProgress();
                // 用 double 计算精确比例，避免 progressValue/100 的整数除法问题
                double ratio = progressValue / 100.0;
                progress = ratio;
                // Example: startTime 10000, endTime 70000 and bar value 25 give ratio 0.25,
                // duration 60000 and a target of 25000 ms.
                long duration = endTime - startTime;
                // 根据进度比例计算目标时间点
                long targetPosition = (long) (duration * ratio + startTime);
                // seek 时切换到暂停按钮图标
                playButton.setImageResource(R.drawable.tk_btn_pause_normal);
                // 跳转到目标时间点并恢复播放
                TKPlayBackManager.getInstance().seekPlayback(targetPosition);
                TKPlayBackManager.getInstance().resumePlayBack();
                playing = true;
                // A drag always ends in the playing state and clears a pending restart from reset,
                // since the seek has already chosen the position.
                pendingSeek = false;
            }
        });

        // 播放/暂停按钮点击
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playing) {
                    // 当前正在播放 -> 点击变为暂停
                    controller.show(seekBarContainer);
                    TKPlayBackManager.getInstance().pausePlayback();
                    playButton.setImageResource(R.drawable.tk_btn_play_normal);
                } else {
                    // 当前已暂停 -> 点击恢复播放
                    controller.show(seekBarContainer);
                    // pendingSeek is set only by reset and cleared by a drag or by this branch, so
                    // after reset the first play starts over at startTime.
                    if (pendingSeek) {
                        // 处于重置状态时，先回到起始点再播放
                        TKPlayBackManager.getInstance().seekPlayback(startTime);
                        TKPlayBackManager.getInstance().resumePlayBack();
                        position = startTime;
                        playButton.setImageResource(R.drawable.tk_btn_pause_normal);
                        pendingSeek = false;
                    } else {
                        // 直接恢复播放
                        TKPlayBackManager.getInstance().resumePlayBack();
                        playButton.setImageResource(R.drawable.tk_btn_pause_normal);
                    }
                }
                // 切换播放/暂停状态标志
                playing = !playing;
                // playing was flipped just above, so the listener and the whiteboard config get
                // the new state: true after resuming, false after pausing.
                if (listener != null) {
                    listener.onPlayStateChanged(playing);
                }
                // 同步播放状态到白板配置
                WhiteBoradConfig.getsInstance().playbackPlayAndPauseController(playing);
            }
        });
    }

    /**
     * 上报当前播放进度到服务器。
     *
     * @param currentSeconds 当前播放秒数
     * @param totalSeconds   视频总秒数
     */
    private void reportProgress(final long currentSeconds, final long totalSeconds) {
        RequestParams params = new RequestParams();
        params.put("duration", totalSeconds);
        params.put("curTime", currentSeconds);
        // Sends a GET to the break URL with whole-second values; both callbacks are empty, so the
        // response and any failure are ignored.
        HttpHelp.getInstance().onGet(RoomConfig.getInstance().getBreakUrl(), params, new ResponseCallBack() {
            @Override
            public void success(int code, JSONObject json) {
            }

            @Override
            public void failure(int code, Throwable throwable, JSONObject json) {
            }
        });
    }

    /**
     * 获取当前播放进度比例。
     *
     * @return 进度比例
     */
    public double getProgress() {
        return progress;
    }

    /** 重置进度为 0 */
    public void resetProgress() {
        progress = 0.0;
    }

    /** 重置播放状态为初始状态（标记为需从起始点播放） */
    public void reset() {
        // Leaves playback marked as paused, with the play icon and the bar at 0, without calling
        // TKPlayBackManager; the next play click seeks to startTime.
        progress = 0.0;
        playButton.setImageResource(R.drawable.tk_btn_play_normal);
        seekBar.setProgress(0);
        playing = false;
        pendingSeek = true;
    }

    /**
     * 设置视频的起止时间范围（毫秒），若有已保存的播放位置则跳转到该位置并恢复播放。
     *
     * @param startTime 视频起始时间（毫秒）
     * @param endTime   视频结束时间（毫秒）
     */
    public void setRange(final long startTime, final long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        // savedPosition is written only by onHidden, and 0 means nothing was saved; a non-zero
        // value seeks there and resumes.
        if (savedPosition != 0L) {
            TKPlayBackManager.getInstance().seekPlayback(savedPosition);
            TKPlayBackManager.getInstance().resumePlayBack();
        }
    }

    /**
     * 更新进度条和时间文本。
     *
     * @param currentTimeMillis 当前播放时间戳（毫秒）
     */
    public void updateProgress(final long currentTimeMillis) {
        position = currentTimeMillis;
        // Example: start 10000, end 70000 and current 40000 give ratio 0.5, bar value 50, and a
        // label of 30000 over 60000 ms as formatted by DialogUtils. If endTime equals startTime,
        // the division yields Infinity or NaN.
        long duration = endTime - startTime;
        // 计算当前播放比例
        double ratio = (double) (currentTimeMillis - startTime) / duration;
        // 当进度被置为 -1 时，跳转到当前位置
        if (progress == -1.0) {
            // -1 is a request set through setProgress: the next update seeks to the reported time
            // once, then ratio overwrites it.
            TKPlayBackManager.getInstance().seekPlayback(currentTimeMillis);
        }
        progress = ratio;
        // 同步进度条
        seekBar.setProgress((int) (ratio * 100.0));
        // 更新时间文本
        String currentTime = DialogUtils.formatDuration(position - startTime);
        String totalTime = DialogUtils.formatDuration(endTime - startTime);
        timeText.setText(currentTime + "/" + totalTime);
        // 上报播放进度（仅当上报地址非空时）
        if (RoomConfig.getInstance().getBreakUrl() != null && !RoomConfig.getInstance().getBreakUrl().isEmpty()) {
            // The division is on longs, so seconds are truncated before Math.round, e.g. 59999 ms
            // gives 59.
            int totalSeconds = Math.round((endTime - startTime) / 1000L);
            int currentSeconds = Math.round((currentTimeMillis - startTime) / 1000L);
            // The counter advances only while a break URL is configured and resets after each
            // report, so calls 30, 60, 90 and so on each send one report.
            tickCount++;
            // 每 30 次进度更新上报一次
            if (tickCount == 30) {
                reportProgress(currentSeconds, totalSeconds);
                tickCount = 0;
            }
        }
    }

    /**
     * 隐藏控制栏，并保存当前播放位置以供恢复。
     */
    public void onHidden() {
        if (controller != null) {
            controller.hide();
        }
        // The position saved here is what setRange later seeks to and resumes from.
        savedPosition = position;
    }

    /**
     * 如果宿主 Activity 已关闭，则自动 dismiss 弹窗。
     */
    public void dismissIfFinishing() {
        // Dismisses only when the Activity is finishing; otherwise the popup stays as it is.
        if (activity != null && activity.isFinishing()) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * 以底部居中方式显示弹窗。
     */
    public void show() {
        // Skips showing while the Activity is finishing or destroyed or its fragment manager is
        // destroyed, so the popup is added only to a live screen.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            if (popupWindow != null) {
                if (!activity.getFragmentManager().isDestroyed()) {
                    popupWindow.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
                }
            }
        }
    }

    /**
     * 设置播放状态变化回调。
     *
     * @param listener 回调实现
     */
    public void setListener(PlayStateListener listener) {
        this.listener = listener;
    }

    /**
     * 设置当前进度比例。
     *
     * @param progress 进度比例
     */
    public void setProgress(double progress) {
        // Stores a raw ratio; passing -1 makes the next updateProgress seek to its reported time.
        this.progress = progress;
    }

    /**
     * 绑定自动隐藏控制器并立即显示弹窗。
     *
     * @param ctrl AutoHideController 实例
     */
    public void attach(AutoHideController ctrl) {
        this.controller = ctrl;
        // The controller shows the container through FloatViewManager and starts its countdown,
        // then the PopupWindow itself is shown.
        ctrl.show(seekBarContainer);
        show();
    }

    /**
     * 播放状态变化回调接口。
     */
    public interface PlayStateListener {
        /**
         * 播放状态改变时回调。
         *
         * @param isPlaying true-正在播放，false-已暂停
         */
        void onPlayStateChanged(boolean isPlaying);
    }
}
