/*
 * A FrameLayout that shows a camera preview with capture controls, then a confirm screen for the
 * captured photo or video. The constructor inflates the layout and wires the buttons, and a lazily
 * built ICamera reports each capture through ShootCallback, which switches the view into confirm
 * mode. isConfirmView records the current mode, and onPause and onResume send lifecycle calls
 * either to the camera or to the MediaPlayer. The host has to forward its own onPause and
 * onResume. Confirming writes or copies the media into a cache folder and passes the File to
 * onResultListener.
 */
package com.talraro.renvatec.japan.common.media.camera

import android.Manifest
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.os.Build
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.renvatec.sdk.circle.R

import com.talraro.renvatec.japan.common.media.camera.impl.Camera1Impl
import com.talraro.renvatec.japan.common.media.camera.impl.Camera2Impl

import app.common.util.file.storage.StorageDirs

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

class CameraView : FrameLayout {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        // Inflating into this view must come first, because showShoot and every findViewById below
        // look up the inflated children.
        View.inflate(context, R.layout.camera_view_layout, this)
        // The view starts in shoot mode, but the camera is not created yet because it is lazy; the
        // first button press or onResume creates it.
        showShoot()
        // Each StartButton event is checked against launchType: recording runs only for launch_All
        // or launch_video, photos only for launch_All or launch_photo, and any other value ignores
        // the event.
        findViewById<StartButton>(R.id.btn_start).setOnEventListener(object : StartButton.OnEventListener {
            override fun onRecordStart() {
                if (launchType == launch_All || launchType == launch_video) {
                    camera.startRecord()
                }
            }

            override fun onRecordStop() {
                if (launchType == launch_All || launchType == launch_video) {
                    camera.stopRecord()
                }
            }

            override fun onShortClick() {
                if (launchType == launch_All || launchType == launch_photo) {
                    camera.takePhoto()
                }
            }
        })
        // mediaInfo is set by showConfirm and is null until then, so the button does nothing
        // before a capture. Because the work runs inside onResultListener?.apply, nothing is
        // written when no listener is set.
        findViewById<ImageView>(R.id.btn_ok).setOnClickListener {
            when (mediaInfo) {
                is MediaInfo.PhotoInfo -> (mediaInfo as MediaInfo.PhotoInfo).let {
                    onResultListener?.apply {
                        // The bitmap is saved as a JPEG at quality 100 in a new timestamped file
                        // under the cache folder.
                        onPhotoCaptured(writeBitmap(getPhotoPath(), it.bitmap))
                    }
                }
                is MediaInfo.VideoInfo -> (mediaInfo as MediaInfo.VideoInfo).let {
                    onResultListener?.apply {
                        // The recorded video is copied to a new timestamped mp4 in the same cache
                        // folder.
                        onVideoCaptured(it.file.copyTo(getVideoPath()))
                    }
                }
            }
        }
        // showShoot clears isConfirmView first, so the onResume that follows resumes the camera
        // instead of the video.
        findViewById<ImageView>(R.id.btn_cancel).setOnClickListener {
            showShoot()
            onResume()
        }
        findViewById<ImageView>(R.id.btn_switch).setOnClickListener {
            camera.switchCamera()
        }
        // The context is cast to Activity here and in both camera constructors, so the view needs
        // an Activity context.
        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            (context as Activity).finish()
        }
        findViewById<ImageView>(R.id.btn_flash).setOnClickListener { }
    }

    /**
     * The setter also enables long press only when video is allowed. An unknown value clears the
     * hint and disables long press. The initial value does not run the setter, so the starting
     * hint comes from the layout.
     */
    var launchType: Int = launch_All
        set(value) {
            findViewById<TextView>(R.id.tv_hint).text = when (value) {
                launch_All -> "点击拍照，按住摄像"
                launch_photo -> "点击拍照"
                launch_video -> "按住摄像"
                else -> ""
            }
            findViewById<StartButton>(R.id.btn_start).setLongPress(value == launch_All || value == launch_video)
            field = value
        }


    /*存储路径对应的文件*/
    private val file by lazy {
        // The leading slash is still treated as a child of cacheDir. The folder is created on
        // first access.
        File(context.cacheDir, "/CameraFile").apply {
            if (!exists()) mkdirs()
        }
    }

    /**
     * Names use the current milliseconds, so two calls in the same millisecond produce the same
     * name.
     */
    private fun getPhotoPath() = File(file, "${System.currentTimeMillis()}_picture.jpg")

    private fun getVideoPath() = File(file, "${System.currentTimeMillis()}_video.mp4")

    interface OnResultListener {
        fun onPhotoCaptured(file: File)
        fun onVideoCaptured(file: File)
    }

    var onResultListener: OnResultListener? = null

    /**
     * Decides which resource onPause and onResume manage: the player when true, the camera when
     * false.
     */
    private var isConfirmView = false
    private var mediaInfo: MediaInfo? = null
    /**
     * Must be set before the camera is first accessed, because the lazy block reads it only once.
     */
    var isLowApi = false


    /**
     * Camera2Impl is used on Lollipop and later unless isLowApi is set. getVideoPath() is
     * evaluated once in each branch, so the implementation gets a single fixed path.
     */
    private val camera: ICamera by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !isLowApi) {
            Camera2Impl(context as Activity,
                    findViewById(R.id.textureView),
                    object : ShootCallback {
                        // The switch, start and back buttons rotate to the reported angle over 300
                        // ms.
                        override fun onRotationChanged(rotation: Int) {
                            findViewById<ImageView>(R.id.btn_switch).run {
                                animate().apply {
                                    this.rotation(rotation.toFloat())
                                    duration = 300
                                    start()
                                }
                            }
                            findViewById<StartButton>(R.id.btn_start).run {
                                animate().apply {
                                    this.rotation(rotation.toFloat())
                                    duration = 300
                                    start()
                                }
                            }
                            findViewById<ImageView>(R.id.btn_back).run {
                                animate().apply {
                                    this.rotation(rotation.toFloat())
                                    duration = 300
                                    start()
                                }
                            }
                        }

                        // Every capture, photo or video, ends up in showConfirm.
                        override fun onMediaCaptured(mediaInfo: MediaInfo) {
                            showConfirm(mediaInfo)
                        }
                    },
                    getVideoPath(),
                    10000)
        } else {
            Camera1Impl(context as Activity,
                    findViewById(R.id.textureView),
                    object : ShootCallback {
                        override fun onRotationChanged(rotation: Int) {
                            findViewById<ImageView>(R.id.btn_switch).run {
                                animate().apply {
                                    this.rotation(rotation.toFloat())
                                    duration = 300
                                    start()
                                }
                            }
                            findViewById<StartButton>(R.id.btn_start).run {
                                animate().apply {
                                    this.rotation(rotation.toFloat())
                                    duration = 300
                                    start()
                                }
                            }
                            findViewById<ImageView>(R.id.btn_back).run {
                                animate().apply {
                                    this.rotation(rotation.toFloat())
                                    duration = 300
                                    start()
                                }
                            }
                        }

                        override fun onMediaCaptured(mediaInfo: MediaInfo) {
                            showConfirm(mediaInfo)
                        }
                    },
                    getVideoPath(),
                    10000)
        }
    }


    /**
     * The work is posted to the texture view and first resets the player through stopVideo. It
     * returns early for a missing or empty file. The surface is kept in videoSurface so that
     * stopVideo can release it later.
     */
    private fun playVideo(videoInfo: MediaInfo.VideoInfo) {
        findViewById<TextureView>(R.id.textureView).post {
            stopVideo()
            if (!videoInfo.file.exists() || videoInfo.file.length() <= 0) return@post
            mediaPlayer.apply {
                setDataSource(videoInfo.file.path)
                setSurface(Surface(findViewById<TextureView>(R.id.textureView).surfaceTexture).also { videoSurface = it })
                setOnVideoSizeChangedListener { _, width, height ->
                    findViewById<TextureView>(R.id.textureView).layoutParams.run {
                        // The view keeps its width and takes its height from the video's aspect
                        // ratio. For example, a 1080 px wide view showing 1920x1080 video gets
                        // 1080 × 0.5625 = 607 px.
                        this.height = (findViewById<TextureView>(R.id.textureView).width.toFloat() * (height.toFloat() / width)).toInt()
                        findViewById<TextureView>(R.id.textureView).layoutParams = this
                    }
                }
                setOnPreparedListener {
                    it.start()
                }
                isLooping = true
                // Preparation is asynchronous. Playback starts in the prepared listener and loops
                // until stopVideo.
                prepareAsync()
            }
        }
    }

    /*展示拍照/录像后 是否保存的View*/
    private fun showConfirm(mediaInfo: MediaInfo) {
        // onPause runs while isConfirmView is still false, so it pauses the camera. Setting the
        // flag first would make it stop video instead.
        this.mediaInfo = mediaInfo
        this.onPause()
        isConfirmView = true
        findViewById<FrameLayout>(R.id.fl_confirm).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.fl_shoot).visibility = View.INVISIBLE
        findViewById<TextureView>(R.id.textureView).visibility = View.INVISIBLE
        // Both media views are hidden first, and then only the one that matches the media type is
        // shown again.
        findViewById<ImageView>(R.id.imageView).visibility = View.INVISIBLE
        when (mediaInfo) {
            is MediaInfo.PhotoInfo -> {
                /*展示图片*/
                findViewById<ImageView>(R.id.imageView).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.imageView).setImageBitmap(mediaInfo.bitmap)
            }
            is MediaInfo.VideoInfo -> {
                /*展示视频*/
                findViewById<TextureView>(R.id.textureView).visibility = View.VISIBLE
                playVideo(mediaInfo)
            }
        }
    }

    private fun showShoot() {
        isConfirmView = false
        findViewById<FrameLayout>(R.id.fl_shoot).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.fl_confirm).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.imageView).visibility = View.INVISIBLE
        findViewById<TextureView>(R.id.textureView).visibility = View.VISIBLE
        // stopVideo also sets the texture view back to MATCH_PARENT, undoing the resize made
        // during playback so the preview fills the view again.
        stopVideo()
    }

    /**
     * One player is reused for the life of the view. reset() in stopVideo returns it to the idle
     * state so setDataSource can be called again.
     */
    private val mediaPlayer = MediaPlayer()
    private var videoSurface: Surface? = null
    private fun stopVideo() {
        // stop() is called only while playing. reset() handles the player in any other state.
        if (mediaPlayer.isPlaying) {
            mediaPlayer.stop()
        }
        mediaPlayer.reset()
        videoSurface?.release()
        videoSurface = null
        findViewById<TextureView>(R.id.textureView).layoutParams.run {
            this.height = ViewGroup.LayoutParams.MATCH_PARENT
            this.width = ViewGroup.LayoutParams.MATCH_PARENT
            findViewById<TextureView>(R.id.textureView).layoutParams = this
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The player lives as long as the view, so it is released when the view leaves its window.
        mediaPlayer.release()
    }

    fun onPause() {
        // In confirm mode only video playback is stopped, and a photo needs nothing. In shoot mode
        // the camera is paused.
        if (isConfirmView) {
            if (mediaInfo is MediaInfo.VideoInfo) {
                stopVideo()
            }
        } else {
            camera.onPause()
        }
    }

    fun onResume() {
        // In confirm mode the stored video is played again after a post. Otherwise the camera
        // resumes, and the first such call creates it.
        if (isConfirmView) {
            if (mediaInfo is MediaInfo.VideoInfo) {
                findViewById<TextureView>(R.id.textureView).post {
                    playVideo(mediaInfo as MediaInfo.VideoInfo)
                }
            }
        } else {
            camera.onResume()
        }
    }

    companion object {
        val launch_All = 0
        var launch_photo = 1
        var launch_video = 2
        /**
         * These permissions are only exposed for callers; the view itself never requests them.
         */
        val cameraPermissions = arrayOf(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)

        //获取视频的第一帧图片,保存本地并返回具体的file
        fun saveVideoFirstFrame(path: String): File {
            // When frame extraction fails, the bitmap is null and writeBitmap skips compress,
            // leaving an empty file at the returned path.
            val bitmap = extractVideoFrame(path)
            // The file goes under a VideoFirstFrame folder of the storage root, named with the
            // current milliseconds. The parent folder is created if it is missing.
            return File(StorageDirs.rootDir(), "/VideoFirstFrame/${System.currentTimeMillis()}.jpg").apply {
                parentFile.mkdirs()
                writeBitmap(this, bitmap)
            }
        }


        fun extractVideoFrame(path: String): Bitmap? {
            val media = MediaMetadataRetriever()
            // Any exception from setDataSource or from reading the frame is printed and turned
            // into null. The finally block releases the retriever on both paths.
            return try {
                media.setDataSource(path)
                media.frameAtTime
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            } finally {
                media.release()
            }
        }

        /**
         * Overwrites the file as a JPEG at quality 100. A null bitmap leaves the file empty.
         */
        private fun writeBitmap(file: File, bitmap: Bitmap?): File {
            val fos = FileOutputStream(file)
            bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
            return file
        }

        //逐步降低质量,直到图片不超过maxSize(KB)
        private fun writeCompressedBitmap(file: File, bitmap: Bitmap, maxSize: Int): File {
            val baos = ByteArrayOutputStream()
            var options = 100
            // Quality steps down 100, 95, 90 and so on. The last attempt is at quality 5, after
            // which options reaches 0 and the loop ends even if the file is still too large. Sizes
            // are whole KB after integer division. For example, with maxSize 200, results of 450,
            // 310 and then 190 KB stop at quality 90.
            do {
                baos.reset()
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos)
                options -= 5
            } while (options > 0 && (baos.toByteArray().size / 1024) > maxSize)
            // Only the last compressed attempt is written to the file.
            val fos = FileOutputStream(file)
            fos.write(baos.toByteArray())
            fos.flush()
            fos.close()
            return file
        }
    }
}
