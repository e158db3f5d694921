/*
 * Shows a video on a TextureView with a control overlay and carries out IPlayerUI, so a Player set
 * through setPlayer pushes state, position, size and speed lists in, and this view sends play,
 * pause, seek, speed and surface requests back to it. Each updateState stores the state and calls
 * showControlView, which picks one visibility layout per state and posts countDown to hide the
 * overlay 6000 ms later; dragging, the speed menu and non-playing states cancel that timer.
 * Touches go to GestureControl through four callbacks. A change of requested orientation moves
 * this view between its first parent and the activity's decor view.
 */
package com.renvatec.sdk.video.player.video

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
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
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import com.renvatec.sdk.common.image.loadImage
import com.renvatec.sdk.common.util.SystemUiHelper
import com.renvatec.sdk.video.R
import com.renvatec.sdk.video.player.IPlayerUI
import com.renvatec.sdk.video.player.Player
import com.renvatec.sdk.video.player.Position
import com.renvatec.sdk.video.player.Speed
import com.renvatec.sdk.video.player.State
import com.renvatec.sdk.video.player.State.INIT
import com.renvatec.sdk.video.player.State.error
import com.renvatec.sdk.video.player.State.loading
import com.renvatec.sdk.video.player.State.pause
import com.renvatec.sdk.video.player.State.play
import com.renvatec.sdk.video.player.State.stop
import com.renvatec.sdk.video.player.VideoInfo
import com.renvatec.sdk.video.player.VideoSize

import kotlin.math.abs

/**
 * 视频播放视图
 */
class VideoPlayView(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), IPlayerUI {

    /**
     * Null when the context is not an Activity; orientation, window, brightness and finish calls
     * then do nothing.
     */
    private val activity
        get() = context as? Activity

    private val audioManager: AudioManager by lazy {
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    /**
     * Built on first touch. The first callback toggles the overlay by whether v_shade is visible,
     * but only in play or pause, since INIT, loading, stop and error are excluded. The second
     * calls playNext when paused and pauseIfPlaying otherwise.
     */
    private val gestureControl: GestureControl by lazy {
        GestureControl(context, this, {
            if (state != loading && state != stop && state != error && state != INIT) {
                if (findViewById<View>(R.id.v_shade).visibility != View.VISIBLE) {
                    showControlView()
                } else {
                    hideControlView()
                }
            }
        }, {
            if (state == pause) {
                player?.playNext()
            } else {
                player?.pauseIfPlaying()
            }
        }, { left, distanceY, scrollState -> // 滑动
            if (state == play) {
                // The vertical distance is cut into steps of one twentieth of the height, and each
                // step of change since the previous callback applies one brightness step (left) or
                // one volume step. Int.MAX_VALUE means no baseline, so the first callback only
                // records one and a stop clears it. Example: height 1000 gives 50 px steps;
                // distanceY -120 gives spanNum 0 - (-2) = 2, and a previous value of 1 gives one
                // raising step.
                val currentSpanNum = if (scrollState == GestureControl.ScrollState.stop) {
                    Int.MAX_VALUE
                } else {
                    val spanNum = 0 - (distanceY / (height / 20F)).toInt()
                    if (lastSpanNum != Int.MAX_VALUE && lastSpanNum != spanNum) {
                        val difSpanNum = abs(spanNum - lastSpanNum)
                        val add = spanNum > lastSpanNum
                        repeat(difSpanNum) {
                            if (left) { // 亮度
                                setScreenBrightness(add)
                            } else {
                                setVolume(add)
                            }
                        }
                    }
                    spanNum
                }
                lastSpanNum = currentSpanNum
            }
        }, { distanceX, scrollState -> // 进度调整
            if (state == play) {
                // At drag start the overlay is shown with its auto-hide cancelled, setPosition
                // updates are blocked, and the current progress becomes the origin.
                if (scrollState == GestureControl.ScrollState.start) {
                    showControlView()
                    removeCallbacks(countDown)
                    isDragSeekBar = true
                    startDragProgress = findViewById<SeekBar>(R.id.seekBar).progress
                }
                // Each whole thousandth of the width adds 1000 progress units. Example: width 1000
                // and distanceX 35.7 give 35, which adds 35000 to the origin.
                val targetProgress =
                    startDragProgress + (distanceX / (width / 1000F)).toInt() * 1000
                findViewById<SeekBar>(R.id.seekBar).progress = targetProgress
                // Only the stop event seeks, so intermediate moves update the seek bar alone; the
                // origin returns to its -1 marker.
                if (scrollState == GestureControl.ScrollState.stop) {
                    showControlView()
                    isDragSeekBar = false
                    startDragProgress = -1
                    player?.seek(targetProgress.toLong())
                }
            }
        })
    }

    /**
     * Hides the overlay; assigned in init and reposted 6000 ms after every showControlView.
     */
    private val countDown: Runnable

    /**
     * True while the seek bar or a horizontal gesture is dragging, so setPosition does not
     * overwrite the progress the user is choosing.
     */
    private var isDragSeekBar: Boolean = false
    private var videoInfo: VideoInfo? = null
    /**
     * Step count from the last vertical scroll callback, or Int.MAX_VALUE when there is no
     * baseline.
     */
    private var lastSpanNum: Int = Int.MAX_VALUE
    /**
     * Set only on the first attach, so later moves into the decor view do not replace the
     * container that portrait mode returns to.
     */
    private var playerParent: ViewGroup? = null
    /**
     * Progress when a horizontal drag began, or -1 between drags.
     */
    private var startDragProgress: Int = -1
    /**
     * Brightness on a 0..255 scale, seeded from the system setting in init (0 if that read throws)
     * and stepped by 10 per gesture step.
     */
    private var initScreenBrightness: Int
    private var player: Player? = null
    private var size: VideoSize? = null
    /**
     * Latest state from updateState, stop until the first update; it selects the layout and gates
     * the gestures.
     */
    private var state: State = State.stop

    /**
     * 竖屏显示返回按钮
     */
    var isPortraitBack: Boolean = true
        set(value) {
            // 显示或隐藏返回键
            findViewById<ImageView>(R.id.btn_back).visibility = if (value) {
                // Applied at once whatever the state or orientation; the next state layout again
                // shows the button when this is true or the screen is not portrait.
                View.VISIBLE
            } else {
                View.GONE
            }
            field = value
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (playerParent == null) {
            playerParent = parent as ViewGroup
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        activity?.let {
            // Orientation comes from the requested orientation, not newConfig. The view is
            // detached and then appended to the end of the original parent in portrait, or to the
            // decor view with system bars hidden otherwise.
            val isPortrait = isPortrait()
            systemUI(!isPortrait)
            (parent as ViewGroup).removeView(this)
            if (isPortrait) {
                playerParent?.addView(this)
            } else {
                (it.window.decorView as ViewGroup).addView(this)
            }
        }
    }

    /**
     * Stops ancestors from intercepting and returns true, so every event of a gesture reaches
     * GestureControl.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        parent.requestDisallowInterceptTouchEvent(true)
        gestureControl.handleTouch(event)
        return true
    }

    override fun setPlayer(player: Player) {
        this.player = player
    }

    override fun setPosition(position: Position) {
        // Ignored during a drag; the values use the same units that stringForTime reads as
        // milliseconds.
        if (isDragSeekBar) return
        findViewById<SeekBar>(R.id.seekBar).progress = position.current.toInt()
        findViewById<SeekBar>(R.id.seekBar).max = position.duration.toInt()
    }

    override fun setVideoSize(size: VideoSize) {
        // Kept so onSizeChanged can fit the TextureView again when this view's dimensions change.
        this.size = size
        size.adjustTextureView(
            findViewById<TextureView>(R.id.textureView),
            this.width,
            this.height
        )
    }

    override fun speedList(speedList: List<Speed>) {
        findViewById<SelectSpeedView>(R.id.selectSpeedView).setData(speedList)
        // The label shows the selected speed, such as "1.5X" for 1.5, or the plain label for 1;
        // with no selected item it stays unchanged.
        speedList.firstOrNull {
            it.isSelected
        }?.let {
            findViewById<TextView>(R.id.btn_speed).text = if (it.value == 1f) {
                "倍速"
            } else {
                "${it.value}X"
            }
        }
    }

    override fun updateState(state: State, msg: String, videoInfo: VideoInfo) {
        this.state = state
        this.videoInfo = videoInfo
        // The TextureView is moved to the back before the play layout is shown; the screen stays
        // on only while loading or playing.
        if (state == play) setPlayerSurface()
        keepScreenLongLight(state == loading || state == play)
        findViewById<TextView>(R.id.tv_errorMsg).text = msg
        showControlView()
        // showControlView posted the auto-hide just above; these states remove it so their layout
        // stays on screen.
        if (state == loading || state == error || state == stop || state == INIT) {
            removeCallbacks(countDown)
        }
    }

    /**
     * True when there is no activity; any requested orientation other than portrait, including
     * unspecified, counts as not portrait.
     */
    private fun isPortrait() =
        activity?.let { it.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT } ?: true

    /**
     * Loading layout: shade and spinner only, with the back button hidden in every orientation.
     */
    private fun loadView() {
        findViewById<View>(R.id.v_shade).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.btn_back).visibility = View.GONE
        findViewById<LinearLayout>(R.id.v_bottom).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_pause).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_resume).visibility = View.GONE
        findViewById<SelectSpeedView>(R.id.selectSpeedView).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.btn_start).visibility = View.GONE
        findViewById<TextView>(R.id.tv_errorMsg).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_preview).visibility = View.GONE
    }

    private fun initView() {
        stopView()
        // Stop layout plus the cover image; the start button is hidden again when the info has no
        // URL.
        findViewById<ImageView>(R.id.iv_preview).loadImage(this, videoInfo?.cover())
        if (videoInfo?.url().isNullOrEmpty()) {
            findViewById<ImageView>(R.id.btn_start).visibility = View.GONE
        }
    }

    /**
     * Stop layout: preview and start button, no shade or bottom bar.
     */
    private fun stopView() {
        findViewById<View>(R.id.v_shade).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_back).visibility = if (isPortraitBack || !isPortrait()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        findViewById<LinearLayout>(R.id.v_bottom).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_pause).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_resume).visibility = View.GONE
        findViewById<SelectSpeedView>(R.id.selectSpeedView).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_start).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_errorMsg).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_preview).visibility = View.VISIBLE
    }

    /**
     * Play layout: shade, bottom bar and pause button.
     */
    private fun startView() {
        findViewById<View>(R.id.v_shade).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.btn_back).visibility = if (isPortraitBack || !isPortrait()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        findViewById<LinearLayout>(R.id.v_bottom).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.btn_pause).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.btn_resume).visibility = View.GONE
        findViewById<SelectSpeedView>(R.id.selectSpeedView).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_start).visibility = View.GONE
        findViewById<TextView>(R.id.tv_errorMsg).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_preview).visibility = View.GONE
    }

    /**
     * Pause layout: like play, but with resume in place of pause.
     */
    private fun pauseView() {
        findViewById<View>(R.id.v_shade).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.btn_back).visibility = if (isPortraitBack || !isPortrait()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        findViewById<LinearLayout>(R.id.v_bottom).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.btn_pause).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_resume).visibility = View.VISIBLE
        findViewById<SelectSpeedView>(R.id.selectSpeedView).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_start).visibility = View.GONE
        findViewById<TextView>(R.id.tv_errorMsg).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_preview).visibility = View.GONE
    }

    /**
     * Error layout: message and start button, with no shade or preview.
     */
    private fun errorView() {
        findViewById<View>(R.id.v_shade).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_back).visibility = if (isPortraitBack || !isPortrait()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        findViewById<LinearLayout>(R.id.v_bottom).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_pause).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_resume).visibility = View.GONE
        findViewById<SelectSpeedView>(R.id.selectSpeedView).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_start).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_errorMsg).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_preview).visibility = View.GONE
    }

    private fun showControlView() {
        // Any other State value changes no visibility but still restarts the timer.
        when (state) {
            INIT -> initView()
            loading -> loadView()
            play -> startView()
            pause -> pauseView()
            stop -> stopView()
            error -> errorView()
            else -> {}
        }
        // Removing first keeps one pending hide, so each call gives a full 6000 ms.
        removeCallbacks(countDown)
        postDelayed(countDown, 6000)
    }

    /**
     * Preview and TextureView are left alone so the picture stays when the overlay hides.
     */
    private fun hideControlView() {
        removeCallbacks(countDown)
        findViewById<View>(R.id.v_shade).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_back).visibility = View.GONE
        findViewById<LinearLayout>(R.id.v_bottom).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_pause).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_resume).visibility = View.GONE
        findViewById<SelectSpeedView>(R.id.selectSpeedView).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_start).visibility = View.GONE
        findViewById<TextView>(R.id.tv_errorMsg).visibility = View.GONE
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private fun landscapeView() {
        // The configuration change this causes is what moves the view into the decor view.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private fun portraitView() {
        // Clears the window brightness override with -1 so gesture brightness does not carry into
        // portrait.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setScreenBrightness()
    }

    /**
     * 横屏时隐藏状态栏和导航栏，竖屏时显示
     */
    private fun systemUI(full: Boolean) {
        activity?.let {
            if (full) {
                SystemUiHelper.hideSystemUi(it)
            } else {
                SystemUiHelper.showSystemUi(it)
            }
        }
    }

    private fun keepScreenLongLight(isLongLight: Boolean) {
        setKeepScreenOn(isLongLight)
    }

    private fun setPlayerSurface() {
        // 将 textureView 重新添加到最底层
        val parent = findViewById<TextureView>(R.id.textureView).parent as ViewGroup
        parent.removeView(findViewById(R.id.textureView))
        parent.addView(findViewById(R.id.textureView), 0)
    }

    /**
     * @param isAdd 是否是增加音量，true增加，false减小
     */
    private fun setVolume(isAdd: Boolean) {
        // One step on the music stream, showing the system volume UI and playing a sound.
        audioManager.adjustStreamVolume(
            /*streamType =*/AudioManager.STREAM_MUSIC,
            /*direction =*/if (isAdd) AudioManager.ADJUST_RAISE else AudioManager.ADJUST_LOWER,
            /*flags =*/AudioManager.FLAG_SHOW_UI or AudioManager.FLAG_PLAY_SOUND
        )
    }

    /**
     * @param isAdd 是否是增加亮度，true增加，false减小
     */
    private fun setScreenBrightness(isAdd: Boolean) {
        // Example: 250 plus 10 is clamped to 255 and gives 1.0; 128 gives about 0.502.
        initScreenBrightness += if (isAdd) {
            10
        } else {
            -10
        }
        if (initScreenBrightness < 0) {
            initScreenBrightness = 0
        } else if (initScreenBrightness > 255) {
            initScreenBrightness = 255
        }
        setScreenBrightness(screenBrightness = initScreenBrightness / 255F)
    }

    @Suppress("SameParameterValue")
    private fun setScreenBrightness(screenBrightness: Float = -1F) {
        // Window attributes are written back because changing the fetched object alone is not
        // applied to the window.
        val window = activity?.window ?: return
        val layoutParams = window.attributes
        layoutParams.screenBrightness = screenBrightness
        window.attributes = layoutParams
    }

    private fun stringForTime(timeMs: Long): String {
        // Example: 3725000 ms gives 1:02:05, and 65000 ms gives 01:05, with no hours field under
        // an hour.
        val totalSeconds = timeMs / 1000
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600
        return if (hours > 0) {
            String.format("%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format("%02d:%02d", minutes, seconds)
        }
    }

    private val onSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            // Runs for player updates as well as user drags, so both labels always follow the bar.
            findViewById<TextView>(R.id.tv_progress).text = stringForTime(progress.toLong())
            findViewById<TextView>(R.id.tv_duration).text =
                stringForTime((seekBar?.max ?: 0).toLong())
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            // Blocks setPosition and keeps the overlay shown while the thumb is held.
            isDragSeekBar = true
            removeCallbacks(countDown)
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            isDragSeekBar = false
            // Restarts the auto-hide before seeking to the released progress, or 0 without a seek
            // bar.
            showControlView()
            player?.seek(seekBar?.progress?.toLong() ?: 0L)
        }
    }

    private val surfaceTextureListener = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureSizeChanged(
            surface: SurfaceTexture,
            width: Int,
            height: Int
        ) {
        }

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        }

        override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
            // Each new SurfaceTexture is wrapped for the player; one that appears before setPlayer
            // is not handed over.
            player?.setSurface(Surface(surface))
        }

        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Skips zero sizes and unchanged sizes before fitting the texture.
        if (w <= 0 || h <= 0 || (w == oldw && h == oldh)) return
        size?.adjustTextureView(
            findViewById<TextureView>(R.id.textureView),
            w,
            h
        )
    }

    init {
        // Inflation must come first because every lookup below needs these children; the listener
        // properties above are already set, since property initializers run in declaration order
        // before this block.
        inflate(context, R.layout.hx_sdk_video_video_play_view, this)

        findViewById<ImageView>(R.id.btn_start).setOnClickListener {
            player?.playNext()
        }

        findViewById<SelectSpeedView>(R.id.selectSpeedView).setOnClickItem {
            player?.setSpeed(it)
        }

        findViewById<TextView>(R.id.btn_speed).setOnClickListener {
            // Opening the menu cancels the auto-hide so it stays up; closing it shows the state
            // layout again with a new timer.
            if (findViewById<SelectSpeedView>(R.id.selectSpeedView).visibility == View.VISIBLE) {
                findViewById<SelectSpeedView>(R.id.selectSpeedView).visibility = View.GONE
                showControlView()
            } else {
                findViewById<SelectSpeedView>(R.id.selectSpeedView).visibility = View.VISIBLE
                removeCallbacks(countDown)
            }
        }

        findViewById<ImageView>(R.id.btn_resume).setOnClickListener {
            player?.playNext()
        }

        findViewById<ImageView>(R.id.btn_pause).setOnClickListener {
            player?.pauseIfPlaying()
        }

        findViewById<ImageView>(R.id.btn_fullScreen).setOnClickListener {
            // Only requests the orientation; the layout move happens in onConfigurationChanged.
            if (isPortrait()) landscapeView() else portraitView()
        }

        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            // In portrait this finishes the activity, in landscape it goes back to portrait.
            if (isPortrait()) activity?.finish() else portraitView()
        }

        findViewById<TextureView>(R.id.textureView)
            .setSurfaceTextureListener(surfaceTextureListener)

        findViewById<SeekBar>(R.id.seekBar)
            .setOnSeekBarChangeListener(onSeekBarChangeListener)

        stopView()

        countDown = Runnable {
            hideControlView()
        }

        // On failure brightness steps start from 0.
        initScreenBrightness = try {
            Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS)
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }
}
