/*
 * A video player screen built on FrameLayout: it draws a control overlay around a TextureView and
 * sends button taps, seek bar drags and touch gestures to the Player given through setPlayer. The
 * caller pushes state, position, size and speed list in through the IPlayerUI methods. setState
 * stores the PlayState, and showControlView uses that stored state to choose which controls are
 * shown. showControlView also posts countDown, which hides the overlay after six seconds. Dragging
 * the seek bar, a horizontal swipe, or opening the speed list cancels that timer. isDragSeekBar is
 * shared by the seek bar listener and the horizontal gesture, so setPosition cannot move the bar
 * during a drag.
 */
package com.minonix.app.elnolix.player.video

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.SurfaceTexture
import android.media.AudioManager
import android.provider.Settings
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import com.minonix.app.R
import com.minonix.app.video.SelectSpeedView
import com.renvatec.sdk.video.player.Player
import app.util.dimen.getStatusBarHeight
import common.lib.core.module.player.IPlayerUI
import common.lib.core.module.player.VideoSize
import common.lib.core.module.player.Speed
import common.lib.core.module.player.PlayPosition
import app.player.PlayState
import common.lib.core.module.player.gesture.GestureControl
import kotlin.math.abs

class VideoPlayView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs),
    IPlayerUI {
    /**
     * Starts as stop. showControlView reads it to choose the overlay layout, and the gesture
     * callbacks read it to decide whether to act.
     */
    private var state = PlayState.stop//当前播放状态
    private val audioManager: AudioManager//管理声音
    private var player: Player? = null
    private var size: VideoSize? = null
    private var isDragSeekBar = false
    /**
     * Screen brightness on the system's 0..255 scale. Each brightness step changes it by 10, and
     * setScreenBrightness clamps it to 0..255.
     */
    private var initScreenBrightness: Int

    private var videoSurface: Surface? = null

    private val surfaceTextureListener = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {

        }

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

        }

        // Keeps the new Surface so that onSurfaceTextureDestroyed can release it. If no player is
        // set yet, the Surface is kept but not handed over.
        override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
            player?.setSurface(Surface(surface).also { videoSurface = it })
        }

        // Returning true lets the TextureView release the SurfaceTexture itself once this call
        // returns.
        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
            videoSurface?.release()
            videoSurface = null
            return true
        }
    }

    private val onSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
        // Runs for user drags and also when setPosition sets progress. Both labels treat progress
        // and max as milliseconds.
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            findViewById<TextView>(R.id.tv_progress).text = stringForTime(progress.toLong())
            //显示当前时长
            findViewById<TextView>(R.id.tv_duration).text = stringForTime((seekBar?.max ?: 0).toLong())
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            isDragSeekBar = true
            // Cancels the auto-hide while the finger is on the bar, so the overlay stays up during
            // the drag.
            removeCallbacks(countDown)
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            isDragSeekBar = false
            // Restarts the six-second hide timer before seeking to the dropped position. A null
            // seekBar seeks to 0.
            showControlView()
            player?.seek((seekBar?.progress ?: 0).toLong())
        }
    }

    init {
        // The layout must be inflated first, because every findViewById below looks up views
        // inside it.
        View.inflate(context, R.layout.media_video_play_view, this)
        findViewById<ImageView>(R.id.btn_start).setOnClickListener {
            player?.start()
        }
        // The chosen item goes straight to the player. The btn_speed label only changes when the
        // caller pushes speedList again.
        findViewById<SelectSpeedView>(R.id.selectSpeedView).onClickItem = {
            player?.setSpeed(it)
        }
        findViewById<TextView>(R.id.btn_speed).setOnClickListener {
            // Toggles the speed list. Hiding it restarts the hide timer. Showing it cancels the
            // timer so the list stays open until it is tapped again.
            if (findViewById<SelectSpeedView>(R.id.selectSpeedView).visibility == View.VISIBLE) {
                findViewById<SelectSpeedView>(R.id.selectSpeedView).visibility = View.GONE
                //重新数数
                showControlView()
            } else {
                findViewById<SelectSpeedView>(R.id.selectSpeedView).visibility = View.VISIBLE
                removeCallbacks(countDown)
            }
        }
        findViewById<ImageView>(R.id.btn_resume).setOnClickListener {
            player?.resume()
        }
        findViewById<ImageView>(R.id.btn_pause).setOnClickListener { player?.pause() }
        findViewById<ImageView>(R.id.btn_fullScreen).setOnClickListener {
            // Chooses the direction from the requested orientation flag. Landscape drops the
            // status bar offset on the back button and speed list, and portrait puts it back.
            if (isPortrait()) {
                landscapeView()
                (findViewById<ImageView>(R.id.btn_back).layoutParams as FrameLayout.LayoutParams).apply {
                    topMargin = 0
                }.let {
                    findViewById<ImageView>(R.id.btn_back).layoutParams = it
                }
                findViewById<SelectSpeedView>(R.id.selectSpeedView).setPadding(
                    findViewById<SelectSpeedView>(R.id.selectSpeedView).paddingLeft,
                    0,
                    findViewById<SelectSpeedView>(R.id.selectSpeedView).paddingRight,
                    findViewById<SelectSpeedView>(R.id.selectSpeedView).paddingBottom
                )
            } else {
                portraitView()
                (findViewById<ImageView>(R.id.btn_back).layoutParams as FrameLayout.LayoutParams).apply {
                    topMargin = context.getStatusBarHeight()
                }.let {
                    findViewById<ImageView>(R.id.btn_back).layoutParams = it
                }
                findViewById<SelectSpeedView>(R.id.selectSpeedView).setPadding(
                    findViewById<SelectSpeedView>(R.id.selectSpeedView).paddingLeft,
                    context.getStatusBarHeight(),
                    findViewById<SelectSpeedView>(R.id.selectSpeedView).paddingRight,
                    findViewById<SelectSpeedView>(R.id.selectSpeedView).paddingBottom
                )
            }
        }
        (findViewById<ImageView>(R.id.btn_back).layoutParams as FrameLayout.LayoutParams).apply {
            // The first layout assumes portrait, so the back button and speed list start below the
            // status bar.
            topMargin = context.getStatusBarHeight()
        }.let {
            findViewById<ImageView>(R.id.btn_back).layoutParams = it
        }
        findViewById<SelectSpeedView>(R.id.selectSpeedView).setPadding(
            findViewById<SelectSpeedView>(R.id.selectSpeedView).paddingLeft,
            context.getStatusBarHeight(),
            findViewById<SelectSpeedView>(R.id.selectSpeedView).paddingRight,
            findViewById<SelectSpeedView>(R.id.selectSpeedView).paddingBottom
        )
        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            (context as? Activity)?.onBackPressed()
        }
        findViewById<ImageView>(R.id.btn_closeHint).setOnClickListener {
            findViewById<View>(R.id.v_hint).visibility = View.GONE
        }
        // Registered in init, so a texture that becomes available later reaches the player once
        // setPlayer has been called.
        findViewById<TextureView>(R.id.textureView).surfaceTextureListener = surfaceTextureListener
        findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(onSeekBarChangeListener)
        //初始化
        stopView()
        // If reading the setting throws, brightness starts at 0, so the first brighten step sets
        // it to 10.
        initScreenBrightness = try {
            Settings.System.getInt(
                context.contentResolver,
                Settings.System.SCREEN_BRIGHTNESS
            )
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
        audioManager = (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
    }

    override fun setState(state: PlayState, msg: String) {
        // The order matters. The state is stored before showControlView reads it, and the error
        // text is replaced on every call, even when it is hidden.
        this.state = state
        if (state == PlayState.play) {
            setPlayerSurface()
        }
        // Keeps the screen awake only while loading or playing.
        keepScreenLongLight(state == PlayState.loading || state == PlayState.play)
        findViewById<TextView>(R.id.tv_errorMsg).text = msg
        showControlView()
        // These states keep the overlay up, so the timer that showControlView just posted is
        // cancelled.
        if (state == PlayState.loading || state == PlayState.error || state == PlayState.stop) {
            removeCallbacks(countDown)
        }
    }

    override fun setVideoSize(size: VideoSize) {
        // The size is kept so that onSizeChanged can apply it again when the view is resized.
        this.size = size
        size.resize(findViewById(R.id.textureView), width, height)
    }

    override fun speedList(speedList: List<Speed>) {
        findViewById<SelectSpeedView>(R.id.selectSpeedView).setData(speedList)
        // If no item is selected, the label keeps its previous text. A selected speed of 1f shows
        // the fixed label; otherwise, for example, 1.5f shows "1.5X".
        speedList.firstOrNull { it.isSelected() }?.apply {
            findViewById<TextView>(R.id.btn_speed).text =
                if (speed() == 1f) "倍速" else "${speed()}X"
        }
    }

    override fun setPosition(position: PlayPosition) {
        // Ignored while a drag is in progress, so player updates cannot move the bar under the
        // finger.
        if (isDragSeekBar) {
            return
        }
        findViewById<SeekBar>(R.id.seekBar).max = position.duration().toInt()
        findViewById<SeekBar>(R.id.seekBar).progress = position.currentPosition().toInt()
    }

    override fun showHint(text: String) {
        // showControlView runs first because every state layout hides v_hint. The hint is then
        // shown, and countDown hides it six seconds later.
        showControlView()
        findViewById<View>(R.id.v_hint).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_hint).text = text
    }

    override fun setPlayer(player: Player) {
        this.player = player
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Skips zero sizes and unchanged sizes, and does nothing until setVideoSize has stored a
        // size.
        if (w > 0 && h > 0 && (w != oldw || h != oldh)) {
            size?.resize(findViewById(R.id.textureView), w, h)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returns true for every event, so the view keeps receiving the rest of each touch
        // sequence after ACTION_DOWN.
        gestureControl.onTouchEvent(event)
        return true
    }

    /**
     * Int.MAX_VALUE means no step has been recorded yet in the current vertical swipe. It is reset
     * to that value on action up.
     */
    private var lastVolumeNum = Int.MAX_VALUE
    private var lastScreenBrightness = Int.MAX_VALUE
    /**
     * Created lazily on the first touch. The four lambdas are passed in this order: single tap,
     * double tap, vertical move, horizontal move.
     */
    private val gestureControl by lazy {
        GestureControl(
            context,
            this,
            {
                //单击
                if (state != PlayState.loading && state != PlayState.stop && state != PlayState.error) {
                    // Uses v_shade visibility to tell whether the overlay is up, and ignores taps
                    // while loading, stopped or in error.
                    if (findViewById<View>(R.id.v_shade).visibility == View.VISIBLE) {
                        hideControlView()
                    } else {
                        showControlView()
                    }
                }
            },
            {//双击
                // Only the pause state starts playback. Every other state, stop included, pauses.
                if (state == PlayState.pause) {
                    player?.start()
                } else {
                    player?.pause()
                }

            },
            { isLeft, totalY, isActionUp ->//上下滑动
                if (state == PlayState.play) {
                    if (isLeft) {//左边滑动控制屏幕亮度
                        // One step per tenth of the view height, with the sign flipped. With
                        // height 1000, totalY -250 gives -(-2) = 2. If the last step was 1,
                        // setScreenBrightness(true) runs once.
                        val newScreenBrightness =
                            if (isActionUp) Int.MAX_VALUE else
                                0 - (totalY / (height / 10f)).toInt()
                        // The first event of a swipe only records the step, so brightness changes
                        // by the difference between events, not by the absolute distance.
                        if (!isActionUp && lastScreenBrightness != Int.MAX_VALUE && lastScreenBrightness != newScreenBrightness) {
                            val num = abs(newScreenBrightness - lastScreenBrightness)
                            repeat(num) {
                                setScreenBrightness(newScreenBrightness > lastScreenBrightness)
                            }
                        }
                        lastScreenBrightness = newScreenBrightness
                    } else {//右边滑动控制音量
                        val newVolumeNum = if (isActionUp) Int.MAX_VALUE else {
                            // Volume uses one step per twentieth of the height. With height 1000,
                            // totalY 120 gives -2, and from -1 that is one lower call.
                            0 - (totalY / (height / 20f)).toInt()
                        }
                        if (!isActionUp && lastVolumeNum != Int.MAX_VALUE && lastVolumeNum != newVolumeNum) {
                            val num = abs(newVolumeNum - lastVolumeNum)
                            repeat(num) {
                                setVolume(newVolumeNum > lastVolumeNum)
                            }
                        }
                        lastVolumeNum = newVolumeNum
                    }
                }
            },
            { totalX, isActionUp ->
                //左右滑动
                //控制视频加减
                if (state == PlayState.play) {
                    //控制视频加减
                    if (startDragProgress == -1) {
                        // The first horizontal event of a drag records the current progress and
                        // blocks setPosition. startDragProgress is -1 when no drag is active.
                        showControlView()
                        removeCallbacks(countDown)
                        isDragSeekBar = true
                        startDragProgress = findViewById<SeekBar>(R.id.seekBar).progress
                    }
                    // One unit for each thousandth of the width, and each unit is 1000 ms. With
                    // width 1000, totalX 35.5 gives 35 units, so 35000 ms past the start.
                    val scrollInt = (totalX / (width / 1000f)).toInt()
                    val newNum = startDragProgress + scrollInt * 1000
                    findViewById<SeekBar>(R.id.seekBar).progress = newNum
                    if (isActionUp) {
                        showControlView()
                        // Action up ends the drag, restores the -1 marker and seeks to the
                        // computed value.
                        isDragSeekBar = false
                        startDragProgress = -1
                        player?.seek(newNum.toLong())
                    }
                }
            }
        )
    }
    private var startDragProgress = -1

    private fun setVolume(isAdd: Boolean) {
        // Moves the music stream by one step, showing the system volume UI and playing a feedback
        // sound.
        audioManager.adjustStreamVolume(
            AudioManager.STREAM_MUSIC,
            (if (isAdd) AudioManager.ADJUST_RAISE else AudioManager.ADJUST_LOWER),
            AudioManager.FLAG_SHOW_UI or AudioManager.FLAG_PLAY_SOUND
        )
    }

    private fun setScreenBrightness(isAdd: Boolean) {
        // Without a hosting Activity nothing changes, including the stored value.
        getActivity()?.window?.apply {
            initScreenBrightness += if (isAdd) 10 else -10
            if (initScreenBrightness < 0) {
                initScreenBrightness = 0
            } else if (initScreenBrightness > 255) {
                initScreenBrightness = 255
            }
            //拿到当前窗口属性并设置
            val layoutParams = attributes
            // Maps 0..255 to the window's 0f..1f brightness. For example, 130 gives about 0.51.
            // Assigning attributes back is what makes the window apply it.
            layoutParams.screenBrightness = initScreenBrightness.toFloat() / 255f
            attributes = layoutParams
        }
    }

    private fun setPlayerSurface() {
        val textureView = findViewById<TextureView>(R.id.textureView)
        (textureView.parent as ViewGroup).let {
            it.removeView(textureView)
            it.addView(textureView, 0)
        }
    }

    private fun stringForTime(ms: Long): String {
        // Truncates to whole seconds. For example, 3725000 ms gives "1:02:05", while 65000 ms
        // gives "01:05".
        val totalSec: Long = ms / 1000
        val sec: Long = totalSec % 60
        val totalMin: Long = totalSec / 60
        val min: Long = totalMin % 60
        val hours: Long = totalMin / 60
        return if (hours > 0) {
            String.format("%d:%02d:%02d", hours, min, sec)
        } else {
            return String.format("%02d:%02d", min, sec)
        }
    }


    /**
     * Posted by showControlView and removed whenever the overlay must stay up.
     */
    private val countDown = Runnable {
        hideControlView()
    }

    private fun showControlView() {
        // PlayState values not listed here leave the views as they are, but the timer is still
        // restarted.
        when (state) {
            PlayState.loading -> loadView()
            PlayState.play -> startView()
            PlayState.pause -> pauseView()
            PlayState.stop -> stopView()
            PlayState.error -> errorView()
            else -> {}
        }
        removeCallbacks(countDown)
        // Removes any earlier post first, so only one hide is pending and each call gives a full
        // 6000 ms.
        postDelayed(countDown, 6 * 1000)
    }


    private fun getActivity(): Activity? {
        return context as? Activity
    }

    private fun isPortrait(): Boolean {
        val activity = getActivity()
        // Without an Activity this counts as portrait. Any other requested orientation, including
        // unspecified, counts as not portrait.
        return activity == null || activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * 长时间保持屏幕明亮
     * @param isLongLight Boolean
     */
    private fun keepScreenLongLight(isLongLight: Boolean) {
        // Applies only while this view is visible in the window.
        keepScreenOn = isLongLight
    }


    @SuppressLint("SourceLockedOrientationActivity")
    private fun portraitView() {
        getActivity()?.apply {
            // Locks the Activity to portrait until another orientation is requested.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private fun landscapeView() {
        getActivity()?.apply {
            // Landscape, with the sensor choosing which side is up.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
    }

    private fun loadView() {
        // Shows the shade with only the spinner, and no back button or playback controls.
        findViewById<View>(R.id.v_shade).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.btn_back).visibility = View.GONE
        findViewById<View>(R.id.v_bottom).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_pause).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_resume).visibility = View.GONE
        findViewById<SelectSpeedView>(R.id.selectSpeedView).visibility = View.GONE
        findViewById<View>(R.id.v_hint).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.btn_start).visibility = View.GONE
        findViewById<TextView>(R.id.tv_errorMsg).visibility = View.GONE
    }

    private fun startView() {
        // Shows the playing controls: back, bottom bar and pause.
        findViewById<View>(R.id.v_shade).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.btn_back).visibility = View.VISIBLE
        findViewById<View>(R.id.v_bottom).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.btn_pause).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.btn_resume).visibility = View.GONE
        findViewById<SelectSpeedView>(R.id.selectSpeedView).visibility = View.GONE
        findViewById<View>(R.id.v_hint).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_start).visibility = View.GONE
        findViewById<TextView>(R.id.tv_errorMsg).visibility = View.GONE
    }

    private fun stopView() {
        // Shows the start button and back button without the shade.
        findViewById<View>(R.id.v_shade).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_back).visibility = View.VISIBLE
        findViewById<View>(R.id.v_bottom).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_pause).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_resume).visibility = View.GONE
        findViewById<SelectSpeedView>(R.id.selectSpeedView).visibility = View.GONE
        findViewById<View>(R.id.v_hint).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_start).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_errorMsg).visibility = View.GONE
    }

    private fun pauseView() {
        // Same as the playing layout, but resume replaces pause.
        findViewById<View>(R.id.v_shade).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.btn_back).visibility = View.VISIBLE
        findViewById<View>(R.id.v_bottom).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.btn_pause).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_resume).visibility = View.VISIBLE
        findViewById<SelectSpeedView>(R.id.selectSpeedView).visibility = View.GONE
        findViewById<View>(R.id.v_hint).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_start).visibility = View.GONE
        findViewById<TextView>(R.id.tv_errorMsg).visibility = View.GONE
    }

    private fun hideControlView() {
        // Hides every overlay view, including the spinner, hint and error text, and cancels any
        // pending hide.
        removeCallbacks(countDown)
        findViewById<View>(R.id.v_shade).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_back).visibility = View.GONE
        findViewById<View>(R.id.v_bottom).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_pause).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_resume).visibility = View.GONE
        findViewById<SelectSpeedView>(R.id.selectSpeedView).visibility = View.GONE
        findViewById<View>(R.id.v_hint).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_start).visibility = View.GONE
        findViewById<TextView>(R.id.tv_errorMsg).visibility = View.GONE
    }

    private fun errorView() {
        // Like the stop layout, but the error text from setState is also shown.
        findViewById<View>(R.id.v_shade).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_back).visibility = View.VISIBLE
        findViewById<View>(R.id.v_bottom).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_pause).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_resume).visibility = View.GONE
        findViewById<SelectSpeedView>(R.id.selectSpeedView).visibility = View.GONE
        findViewById<View>(R.id.v_hint).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_start).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_errorMsg).visibility = View.VISIBLE
    }
}
