/*
 * Composes a post and submits it as a circle post (type "0"), a theme clock-in (any other type) or
 * feedback (isFeedback nonzero), with one kind of attachment: up to nine pictures, one video or
 * one voice recording. The attachment state lives in pictureAdapter.pictureList, videoFile and
 * playUrl, and every media button checks the other two before it acts, so the kinds never mix.
 * onCreate wires the views, loads the circles or themes to choose from and takes in shared
 * content. The send button runs submitPost, which validates, compresses pictures and hands off to
 * one of three upload coroutines. Each upload closes through super.finish, so the overridden
 * finish and its discard dialog are skipped.
 */
package com.renvatec.sdk.circle.fragment.send

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.minonix.app.App as CircleSdk
import com.renvatec.sdk.circle.R
import app.minonix.ring.api.RingApi as PostApi
import app.network.api.CircleApiImpl as ThemeApi
import app.classwork.model.ClockItem as GetNowCanClockBean
import com.minonix.app.ui.circle.fragment.circlefragment.all.CircleAllActivity
import app.circle.model.RingPermission as MyRingCanDoBean
import app.circle.dynamic.api.RetrofitDongtaiApi as RingApi
import com.renvatec.sdk.common.recyclerview.addGridSpacing
import app.ui.circle.broadcast.PostActionReceiver as DynamicRefresh
import app.client.core.ui.main.page.community.post.circle.ThemeEvents as ThemeRefresh
import com.renvatec.sdk.circle.fragment.util.CompressUtil
import app.media.picker.PermissionHelper as PermissionUtil
import com.renvatec.sdk.circle.fragment.util.UriUtil
import com.minonix.app.ui.circle.fragment.video.SmallVideoPlayActivity
import app.circle.sendfinish.SendFinishDialog as FinishDialog
import app.common.api.dataOrNull as awaitResult
import com.renvatec.sdk.common.toast.showToast
import app.ui.base.BaseActivity
import app.util.dimen.DensityConverter as DensityUtil
import com.renvatec.sdk.login.LoginUtil
import app.ui.fifty.AudioPlayer as AudioPlayUtil
import app.ui.fifty.AudioRecorder as AudioRecorderUtil
import com.talraro.renvatec.japan.common.media.camera.CameraActivity
import com.talraro.renvatec.japan.common.media.camera.CameraActivity as CameraView
import com.minonix.app.ui.circle.fragment.send.image.SelectImageActivity
import com.minonix.app.common.ui.ImageBrowseActivity
import com.talraro.renvatec.japan.ui.circle.posts.send.select.SelectCircleDialog
import com.talraro.renvatec.japan.ui.circle.posts.send.select.SelectThemeDialog
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pl.droidsonroids.gif.GifImageView

/**
 * 发布帖子
 */
class SendPostActivity: BaseActivity() {

    /**
     * Request codes and extra keys shared by startPostActivity, which writes the extras, and the
     * lazy properties below, which read them back.
     */
    companion object {
        const val REQUEST_SELECT_IMAGE = 1000
        const val REQUEST_CAMERA = 1001
        const val REQUEST_SELECT_CIRCLE = 1003
        /**
         * Used by startVideoCapture for the system capture intent and matched in onActivityResult;
         * getVideoRequestCode exposes it.
         */
        private val videoRequestCode = 1

        const val INTENT_CIRCLE_INFO = "intent_circleInfo"
        const val INTENT_GET_NOW_CAN_CLOCK_BEAN = "intent_GetNowCanClockBean"
        const val INTENT_TYPE = "intent_type"
        const val INTENT_THEME_ID = "intent_themeId"
        const val INTENT_IS_FEEDBACK = "intent_isFeedback"
        const val INTENT_RING_ID = "intent_ringId"

        /**
         * type 0圈子  1主题
         */
        fun startPostActivity(
            activity: Activity,
            type: String,
            circleInfo: MyRingCanDoBean? = null,
            themeId: Int = 0,
            themeInfo: GetNowCanClockBean? = null,
            isFeedback : Int = 0,
            ringId :Int = 0,
            requestCode: Int = REQUEST_CAMERA
        ) {
            // The default requestCode is REQUEST_CAMERA (1001), the same number this activity uses
            // for its own camera results, so callers using the default must match their result on
            // 1001.
            val it =
                Intent(CircleSdk.getContext(), SendPostActivity::class.java)
            // A null bean is stored as a null extra, so the lazy circleInfo/themeInfo come back
            // null and the selector button lets the user choose freely.
            it.putExtra(INTENT_CIRCLE_INFO, circleInfo)
            it.putExtra(INTENT_GET_NOW_CAN_CLOCK_BEAN, themeInfo)
            it.putExtra(INTENT_TYPE,type)
            it.putExtra(INTENT_THEME_ID,themeId)
            it.putExtra(INTENT_IS_FEEDBACK,isFeedback)
            it.putExtra(INTENT_RING_ID,ringId)
            // The upload methods set RESULT_OK before closing, and the theme flow also returns a
            // "pic" extra.
            activity.startActivityForResult(it, requestCode)
        }

        fun getVideoRequestCode() = videoRequestCode
    }

    private var audioUser = ""
    /**
     * Path of the finished recording; non-empty means a voice attachment exists, which blocks
     * pictures and video, and close_voice clears it.
     */
    private var playUrl = ""
    /**
     * Replaced wholesale by loadCircle/loadTheme; the selector button builds its dialog from the
     * current list on every tap and shows a toast when the list is empty.
     */
    var circleList: List<MyRingCanDoBean> = emptyList()
    var themeList: List<GetNowCanClockBean> = emptyList()

    /**
     * Compared only with "0": "0" is the circle flow, and any other value, including null from a
     * missing extra, takes the theme flow.
     */
    val type by lazy {
        intent.getStringExtra(INTENT_TYPE)
    }
    val themeId by lazy {
        intent.getIntExtra(INTENT_THEME_ID, 0)
    }
    /**
     * 1 hides the selector in onCreate; any nonzero value skips the selection checks and the list
     * loading and routes the upload to sendFeedbackDate.
     */
    val isFeedback by lazy {
        intent.getIntExtra(INTENT_IS_FEEDBACK, 0)
    }
    /**
     * Sent only with feedback uploads.
     */
    val ringId by lazy {
        intent.getIntExtra(INTENT_RING_ID, 0)
    }
    /**
     * Preselected circle from the caller; while non-null the selector button ignores taps, so the
     * circle cannot be changed.
     */
    val circleInfo by lazy {
        intent.getSerializableExtra(INTENT_CIRCLE_INFO) as? MyRingCanDoBean
    }
    val themeInfo by lazy {
        intent.getSerializableExtra(INTENT_GET_NOW_CAN_CLOCK_BEAN) as? GetNowCanClockBean
    }
    /**
     * Current selection, seeded from the intent in onCreate and replaced by the dialogs;
     * submitPost reads their ids, using 0 when null.
     */
    private var circleBean: MyRingCanDoBean? = null
    private var themeBean: GetNowCanClockBean? = null

    /**
     * Elapsed recording time in milliseconds; startTimeTask adds 1000 per tick and onFinish resets
     * it to 0.
     */
    private var currentTime: Long = 0  // 录音计时
    private var timeJob: Job? = null

    // 输入框文字最大长度
    private val maxLength = 800
    // 图片最大数量
    private val maxPicture = 9

    // 图片
    private val pictureAdapter =
        PictureAdapter(
            object : PictureAdapter.OnPictureListener {
                // Opens the browser on the whole list at the tapped index.
                override fun onPictureClick(paths: ArrayList<String>, position: Int, view: View) {
                    ImageBrowseActivity.startWithPaths(this@SendPostActivity,paths,position)
                }

                // Refreshes the camera button state whenever the adapter reports a change to the
                // list.
                override fun onListChanged() {
                    updateFileView()
                }
            }
        )
    // 完成对话框
    private val finishDialog: FinishDialog by lazy {
        FinishDialog(
            this,
            object :
                FinishDialog.OnConfirmListener {
                override fun onConfirm() {
                    // Goes to super so the override, which would recheck isInputEmpty and show
                    // this dialog again, is skipped.
                    super@SendPostActivity.finish()
                }
            })
    }
    // 选择圈子对话框
    private val selectCircleDialog: SelectCircleDialog by lazy {
        SelectCircleDialog(this, circleList,
            object :
                SelectCircleDialog.OnSelectListener {
                override fun onMoreClick() {
                    if (LoginUtil.isLogin()) {
                        CircleAllActivity.startWithOpenFlag(this@SendPostActivity,false)
                    } else {
                        LoginUtil.toLogin(this@SendPostActivity)
                    }
                }

                override fun onSelect(circleBean: MyRingCanDoBean) {
                    this@SendPostActivity.circleBean = circleBean
                    updateCircleInfo()
                }
            })
    }
    // 权限
    private val permissionUtil: PermissionUtil by lazy { PermissionUtil(this) }
    /**
     * Absolute path of the chosen video; non-empty switches updateFileView into video mode.
     */
    private var videoFile = ""
    /**
     * Kept between startVideoCapture and onActivityResult because the capture app may return no
     * Uri and only write to this file.
     */
    private var videoOutputFile: File? = null
    private var isFirst = true
    /**
     * The lambda supplies the current playUrl on each request. State 2 shows the playing icon and
     * states 0 and 3 the idle icon; other states leave the icon as it is. Registered in onCreate
     * and unregistered in onDestroy.
     */
    private val audioPlayUtil = AudioPlayUtil.AudioPlayBroadcast {
        playUrl
    }.also {
        it.setPlayStateListener { state ->
            when (state) {
                2 -> {
                    Log.d("dbg", "state_start")
                    findViewById<ImageView>(R.id.iv_audio).setImageResource(R.drawable.audio_play_icon_0)
                }
                0, 3 -> {
                    Log.d("dbg", "state_notStart")
                    findViewById<ImageView>(R.id.iv_audio).setImageResource(R.drawable.audio_play_icon_1)
                }
            }
        }
    }
    // 录音
    private var audioRecorder: AudioRecorderUtil? = null

    // 播放器
    var player: MediaPlayer? = null

    // 定时器
    private var mTimer: Timer? = null
    private var mTimerTask: TimerTask? = null

    /**
     * True only when the trimmed text is empty and there are no pictures, video or recording.
     * Example: text "   " with nothing attached gives true, so finish closes at once.
     */
    private fun isInputEmpty(): Boolean {
        val et_text = findViewById<EditText>(R.id.et_text)
        val text = et_text.text.toString().trim()
        var result = false
        if (text.isEmpty() && pictureAdapter.pictureList.size <= 0 && videoFile.isEmpty() && playUrl.isEmpty()) {
            result = true
        }
        return result
    }

    /**
     * Checks run in order: login, selection (not in feedback mode), emptiness, length,
     * picture/video mix and picture count. The first failure shows a toast and returns before any
     * file work.
     */
    private fun submitPost() {

        if(!LoginUtil.isLogin()){
            LoginUtil.toLogin(this)
            return
        }
        if (isFeedback == 0) {
            if (type == "0") {
                // With nothing selected, a toast is shown and a tap on the selector is simulated,
                // which opens the dialog or shows the empty-list toast.
                if (circleBean == null) {
                    showToast(this, getString(R.string.circle_send_post_submit_msg_1))
                    val btn_select_circle = findViewById<FrameLayout>(R.id.btn_select_circle)
                    btn_select_circle.callOnClick()
                    return
                }
            } else {
                if (themeBean == null) {
                    showToast(this, getString(R.string.circle_send_theme_submit_msg_1))
                    val btn_select_circle = findViewById<FrameLayout>(R.id.btn_select_circle)
                    btn_select_circle.callOnClick()
                    return
                }
            }
        }
        val et_text = findViewById<EditText>(R.id.et_text)
        val text = et_text.text.toString().trim()

        // Both ids fall back to 0 when nothing is selected, which is the normal case in feedback
        // mode.
        val circleId = circleBean?.id ?: 0
        val taskId = themeBean?.id ?: 0

        if (isInputEmpty()) {
            showToast(this, getString(R.string.circle_send_post_submit_msg_2))
            return
        }
        // Example: 801 characters after trimming are rejected, and the message is formatted with
        // 800.
        if (text.length > maxLength) {
            showToast(this, getString(R.string.circle_send_post_submit_msg_4, maxLength))
            return
        }

        if (pictureAdapter.pictureList.size > 0 && videoFile.isNotEmpty()) {
            showToast(this, getString(R.string.circle_send_post_submit_msg_2))
            return
        }

        if (pictureAdapter.pictureList.size > maxPicture) {
            showToast(this, getString(R.string.circle_send_post_submit_msg_5, maxPicture))
            return
        }
        // Pictures are compressed one at a time, on the calling thread and in list order, so the
        // dragged order is kept; with no pictures the recording file is sent instead.
        val zipFiles = ArrayList<File>()
        // 压缩图片
        if (pictureAdapter.pictureList.size > 0) {
            for (path in pictureAdapter.pictureList) {
                zipFiles.add(CompressUtil.compress(this, File(path)))
            }
        }else{
            // 录音
            if (playUrl.isNotEmpty()) {
                zipFiles.add(File(playUrl))
            }
        }
        // 上传
        if (isFeedback == 0) {
            if (type == "0") {
                // The circle upload takes the video as a separate path argument, so zipFiles holds
                // only pictures or audio here.
                sendPostsDate(circleId, text, videoFile, zipFiles)
            } else {
                // The theme and feedback uploads add the video file after the other files in the
                // same list.
                if (videoFile.isNotEmpty()) {
                    zipFiles.add(File(videoFile))
                }
                // 打卡发帖
                sendThemePostsDate(taskId, text, zipFiles)
            }
        } else {
            if (videoFile.isNotEmpty()) {
                zipFiles.add(File(videoFile))
            }
            // 反馈
            sendFeedbackDate(text, zipFiles)
        }

    }

    private fun setTextCount() {
        val et_text = findViewById<EditText>(R.id.et_text)
        if (et_text != null) {
            et_text.length()
        }
    }

    /**
     * The launched loop shows the time, waits one second and then adds 1000 ms, until onFinish
     * cancels timeJob. Example: after 65 ticks currentTime is 65000 and the label reads "01:05".
     */
    private fun startTimeTask(): Job {
        val job = launch {
            findViewById<TextView>(R.id.time).visibility = View.VISIBLE
            while (true) {
                val timeMs = currentTime
                findViewById<TextView>(R.id.time).text = formatDuration(timeMs)
                delay(1000)
                currentTime = timeMs + 1000
            }
        }

        // Stored so that onFinish can cancel the loop.
        timeJob = job
        return job
    }

    /**
     * Both lines run, so when both beans are set the theme name overwrites the circle name.
     */
    private fun updateCircleInfo() {
        circleBean?.let { findViewById<TextView>(R.id.tv_select_circle).text = it.name }
        themeBean?.let { findViewById<TextView>(R.id.tv_select_circle).text = it.name }
    }

    /**
     * Picture mode keeps the photo and camera buttons fully opaque and shows the grid, and the
     * camera button turns dim and disabled at maxPicture pictures. Video mode dims both buttons,
     * hides the grid and shows the video tile. Their click handlers still run in video mode and do
     * their own checks.
     */
    private fun updateFileView() {
        if (videoFile.isEmpty()) {
            findViewById<LinearLayout>(R.id.btn_photo).setAlpha(1.0f)
            findViewById<LinearLayout>(R.id.btn_camera).setAlpha(1.0f)
            findViewById<FrameLayout>(R.id.rl_video).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_picture).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.btn_camera).isEnabled = true
            if (pictureAdapter.pictureList.size >= maxPicture) {
                findViewById<LinearLayout>(R.id.btn_camera).setAlpha(0.5f)
                findViewById<LinearLayout>(R.id.btn_camera).isEnabled = false
            }
        } else {
            findViewById<LinearLayout>(R.id.btn_photo).setAlpha(0.5f)
            findViewById<LinearLayout>(R.id.btn_camera).setAlpha(0.5f)
            val rl_video = findViewById<FrameLayout>(R.id.rl_video)
            rl_video.visibility = android.view.View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_picture).visibility = View.GONE
            val btn_camera = findViewById<LinearLayout>(R.id.btn_camera)
            btn_camera.isEnabled = true
        }
    }

    /**
     * Replaces circleList only when the result is non-null, so a failed call keeps the previous
     * list.
     */
    fun loadCircle(): Job {
        return loadingDialog.launchWithLoading(this) {
            val apiResult = RingApi.getRingPermissions().awaitResult()
            if (apiResult != null) {
                circleList = apiResult
            }
        }
    }

    /**
     * Queries the themes that can be clocked into now for themeId; a null result keeps the old
     * list.
     */
    fun loadTheme(): Job {
        return loadingDialog.launchWithLoading(this) {
            val apiResult = ThemeApi.queryClockableNow(themeId).awaitResult()
            if (apiResult != null) {
                themeList = apiResult
            }
        }
    }

    /**
     * Does nothing once a video exists. It opens the camera in mixed mode when no pictures exist
     * and in picture-only mode otherwise, so a video cannot join existing pictures.
     */
    private fun openCamera(isReserve: Boolean) {
        if (videoFile.isEmpty()) {
            if (pictureAdapter.pictureList.size <= 0) {
                CameraActivity.start(this, REQUEST_CAMERA, CameraView.modeAll, isReserve)
            } else if (pictureAdapter.pictureList.size > 0) {
                CameraActivity.start(this, REQUEST_CAMERA, CameraView.modePicture, isReserve)
            }
        }
    }

    /**
     * 录制视频
     */
    fun startVideoCapture() {
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure()

        // Remembered so that the result branch for a capture app that returns no data Uri can use
        // this file.
        val outputMediaFile = getOutputMediaFile()
        videoOutputFile = outputMediaFile
        val uri = Uri.fromFile(outputMediaFile)
        val intent = Intent("android.media.action.VIDEO_CAPTURE")
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        // The key is the value of MediaStore.EXTRA_DURATION_LIMIT, which is in seconds, so capture
        // apps that honour it stop at 10 s.
        intent.putExtra("android.intent.extra.durationLimit", 10)
        startActivityForResult(intent, getVideoRequestCode())
    }

    /**
     * Builds DCIM/MyCameraApp/VID_yyyyMMdd_HHmmss.mp4 in public storage and creates the folder on
     * first use; two captures in the same second get the same name.
     */
    fun getOutputMediaFile(): File? {
        Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
        val mediaStorageDir = File(
            Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM
            ), "MyCameraApp"
        )
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs()
        }
        val timeStamp =
            SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        return File(mediaStorageDir.path + File.separator + "VID_" + timeStamp + ".mp4")
    }

    /**
     * Closes directly when nothing was entered and asks through finishDialog otherwise; code that
     * must close regardless calls super.finish.
     */
    override fun finish() {
        if (isInputEmpty()) {
            super.finish()
        } else {
            finishDialog.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker returns both new and deselected paths; addPicture removes the deselected ones
        // and appends the new ones.
        if (requestCode == REQUEST_SELECT_IMAGE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val selectList = data.getStringArrayListExtra(SelectImageActivity.result_selectList)
                val cancelList = data.getStringArrayListExtra(SelectImageActivity.result_cancelList)
                addPicture(selectList, cancelList)
            }
        } else if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The camera returns either a picture path, added as a single picture with nothing
                // cancelled, or a video path.
                val type = data.getStringExtra(CameraActivity.resultTypeKey)
                if (type == CameraActivity.pictureType) {
                    val path = data.getStringExtra(CameraActivity.picturePathKey)
                    addPicture(listOf(path), ArrayList<String>())
                } else if (type == CameraActivity.videoType) {
                    val realpath = data.getStringExtra(CameraActivity.videoPathKey)
                    addVideo(File(realpath))
                }
            }
        } else if (requestCode == REQUEST_SELECT_CIRCLE) {
            if (resultCode == Activity.RESULT_OK) {
                if (circleBean == null) {
                    SelectCircleDialog(this, circleList,
                        object :
                            SelectCircleDialog.OnSelectListener {

                            override fun onMoreClick() {
                                if (LoginUtil.isLogin()) {
                                    CircleAllActivity.startWithOpenFlag(this@SendPostActivity,false)
                                } else {
                                    LoginUtil.toLogin(this@SendPostActivity)
                                }
                            }

                            override fun onSelect(circleBean: MyRingCanDoBean) {
                                this@SendPostActivity.circleBean = circleBean
                                updateCircleInfo()
                            }

                        }).show()
                }
            } else {
                super.finish()
            }
        } else if (requestCode == videoRequestCode && resultCode == Activity.RESULT_OK && data?.data == null && videoOutputFile?.exists() == true) {
            // The camera wrote the clip to the requested output file and returned no uri.
            addVideo(videoOutputFile!!)
        } else if (requestCode == videoRequestCode && data != null) {
            // The returned Uri is copied into cacheDir/VideoFile.mp4 in 1024-byte chunks until
            // read returns 0 or -1. A null Uri or descriptor does nothing, and an IOException
            // shows a toast.
            try {
                val videoUri = data.data
                val videoAsset = if (videoUri != null) contentResolver.openAssetFileDescriptor(videoUri, "r") else null
                if (videoAsset != null) {
                    val fis = videoAsset.createInputStream()
                    // The fixed name means each copied video overwrites the previous one.
                    val file = File(cacheDir, "VideoFile.mp4")
                    val fos = FileOutputStream(file)
                    val buffer = ByteArray(1024)
                    while (true) {
                        val len = fis.read(buffer)
                        if (len <= 0) {
                            break
                        }
                        fos.write(buffer, 0, len)
                    }
                    fis.close()
                    fos.close()
                    addVideo(file)
                    return
                }
            } catch (e: IOException) {
                showToast(this, "视频读取失败")
            }
        }
    }

    /**
     * Sets up in this order: seed selections from the intent, set the labels, wire the buttons,
     * set up the grid, load lists, handle any share intent and then check login.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.release_activity)
        if (circleInfo != null) {
            circleBean = circleInfo
        }
        if (themeInfo != null) {
            themeBean = themeInfo
        }
        Log.d("dbg","isFeedback"+isFeedback)
        // Feedback has no circle or theme to choose, so the selector is hidden.
        if(isFeedback == 1) {
            findViewById<FrameLayout>(R.id.btn_select_circle).visibility = View.GONE
        }
        setLightStatusBar(true)
        player = MediaPlayer()
        val serializableExtra = intent.getSerializableExtra(INTENT_CIRCLE_INFO)
        if (serializableExtra != null && serializableExtra is MyRingCanDoBean) {
            circleBean = serializableExtra
        }

        findViewById<ImageView>(R.id.btn_cancel).setOnClickListener {
            finish()
        }
        // The label shows the preset name or a prompt that matches the flow.
        if (type == "0") {
            if (circleBean != null) {
                findViewById<TextView>(R.id.tv_select_circle).text = circleBean!!.name
            } else {
                findViewById<TextView>(R.id.tv_select_circle).text = "选择圈子"
            }
        } else {
            if (themeBean != null) {
                findViewById<TextView>(R.id.tv_select_circle).text = themeBean!!.name
            } else {
                findViewById<TextView>(R.id.tv_select_circle).text = "选择主题"
            }
        }
        // 输入文字改变回调
        findViewById<EditText>(R.id.et_text).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // The send button style follows only the text length; attachments alone leave it grey,
            // but submitPost still accepts them.
            override fun afterTextChanged(s: Editable) {
                if (s.length > 0) {
                    findViewById<TextView>(R.id.btn_send).setBackgroundResource(R.drawable.theme_circle_fabu_btn)
                    findViewById<TextView>(R.id.btn_send).setTextColor(CircleSdk.getContext().resources.getColor(R.color.white))
                } else {
                    findViewById<TextView>(R.id.btn_send).setBackgroundResource(R.drawable.btn_sent_post_8dp_gray)
                    findViewById<TextView>(R.id.btn_send).setTextColor(CircleSdk.getContext().resources.getColor(R.color.text90909A))
                }
            }
        })
        // 打开系统相册
        findViewById<LinearLayout>(R.id.btn_photo).setOnClickListener {

            // Pictures are refused while a video or a recording exists; with both present, both
            // toasts are shown.
            if (!(videoFile.isEmpty() && playUrl.isEmpty()) ) {
                if (videoFile.isNotEmpty()) {
                    showToast(this, "已选择拍摄，不能选择图片")
                }
                if (playUrl.isNotEmpty()) {
                    showToast(this, "已选择录音，不能选择图片")
                }
            } else {
                if (permissionUtil.requestPermissions(SelectImageActivity.readPermissions)){
                    // The current list is passed so the picker can show it as already selected.
                    SelectImageActivity.start(this,REQUEST_SELECT_IMAGE,pictureAdapter.pictureList)
                }
            }
        }
        //录音
        findViewById<LinearLayout>(R.id.btn_recording).setOnClickListener {
            // The recording panel opens only when there is no video and no picture and the
            // microphone permission is granted.
            if (!(videoFile.isEmpty() && pictureAdapter.pictureList.size <= 0)) {
                if (videoFile.isNotEmpty()) {
                    showToast(this, "已选择视频，不能选择录音")
                }
                if (pictureAdapter.pictureList.size > 0) {
                    showToast(this, "已选择图片，不能选择录音")
                }
            } else {
                if (!permissionUtil.requestPermissions(arrayOf(android.Manifest.permission.RECORD_AUDIO))) {
                    return@setOnClickListener
                }
                val ll_recording = findViewById<LinearLayout>(R.id.ll_recording)
                ll_recording.visibility = View.VISIBLE
            }
        }

        //取消录音展示
        findViewById<LinearLayout>(R.id.paly_qx).setOnClickListener {
            // Hides the panel and stops playback. If a recording is running, it taps the record
            // view to stop it, and it shows the clip row when a clip exists.
            val ll_recording = findViewById<LinearLayout>(R.id.ll_recording)
            ll_recording.visibility = View.GONE
            AudioPlayUtil.stop()
            if(audioRecorder != null){
                findViewById<GifImageView>(R.id.recording).callOnClick()
            }

            if(playUrl.isNotEmpty()){
               val layout = findViewById<LinearLayout>(R.id.ll_mine_recording)
                layout.visibility = View.VISIBLE
            }
        }
        //删除录音
        findViewById<ImageView>(R.id.close_voice).setOnClickListener {
            // Clearing playUrl frees the photo and video buttons again.
            val layout = findViewById<LinearLayout>(R.id.ll_mine_recording)
            layout.visibility = View.GONE
            playUrl = ""
        }
        //播放音频
        audioPlayUtil.register(CircleSdk.getContext())
        // Stops any running recording first, then toggles playback of the recorded clip.
        findViewById<ImageView>(R.id.iv_audio).setOnClickListener {
            if (playUrl.isNotEmpty()) {
                audioRecorder?.stop()
                audioUser = playUrl
                val path = playUrl

                if (AudioPlayUtil.isPlaying(path)) {
                    AudioPlayUtil.stop()
                } else {
                    AudioPlayUtil.play(path)
                }
            }
        }

        //开始录音
        findViewById<GifImageView>(R.id.recording).setOnClickListener {
            // The first tap creates a recorder with a 60000 limit and starts it, and the next tap
            // stops it; nothing happens while a video is attached.
            if (videoFile.isEmpty()) {
                if (!permissionUtil.requestPermissions(arrayOf(android.Manifest.permission.RECORD_AUDIO))) {
                    return@setOnClickListener
                }
                AudioPlayUtil.stop()
                if (audioRecorder == null) {
                    audioRecorder = AudioRecorderUtil(CircleSdk.getContext(),
                        object : AudioRecorderUtil.RecordListener {
                            override fun onPrepare() {}

                            override fun onStart() {
                                findViewById<GifImageView>(R.id.recording).setImageResource(R.drawable.icon_paly_gif3)
                                // The on-screen timer starts only once the recorder reports that
                                // it has started.
                                startTimeTask()
                            }

                            override fun onResume() {}
                            override fun onProgress(progress: Long, speed: Long) {}
                            override fun onDuration(progress: Long, speed: Long) {}
                            override fun onVolume(volume: Float) {}
                            override fun onPause() {}
                            override fun onStop() {}
                            // The file path is stored whether or not isCancel is set, and the
                            // timer and recorder are reset so the next tap starts a new recording.
                            override fun onFinish(file: File, isCancel: Boolean) {
                                findViewById<GifImageView>(R.id.recording).setImageResource(R.drawable.icon_question_sound)
                                findViewById<TextView>(R.id.time).visibility = View.GONE
                                playUrl = file.path
                                Log.d("dbg", "file" + file.path)
                                audioRecorder = null
                                currentTime = 0
                                timeJob?.cancel()
                                if (playUrl != null) {
                                    val layout = findViewById<LinearLayout>(R.id.ll_mine_recording)
                                    layout.visibility = View.VISIBLE
                                    val ll_recording = findViewById<LinearLayout>(R.id.ll_recording)
                                    ll_recording.visibility = View.GONE
                                }
                            }

                            override fun onCancel() {
                            }

                        }, 60000)
                    audioRecorder?.start()
                } else {
                    audioRecorder?.stop()
                }
            }
        }


        // 展开摄像机
        findViewById<LinearLayout>(R.id.btn_camera).setOnClickListener {
            // Video capture is refused while pictures or a recording exist; otherwise the system
            // capture intent is used.
            if( !(pictureAdapter.pictureList.size <= 0 && playUrl.isEmpty()) ) {
                if (pictureAdapter.pictureList.size > 0) {
                    showToast(this, "已选择图片，不能选择视频")
                }
                if (playUrl.isNotEmpty()) {
                    showToast(this, "已选择录音，不能选择视频")
                }
            } else {
                if (permissionUtil.requestPermissions(CameraView.permissions)) {
                    startVideoCapture()
                }
            }
        }

        // Three columns with 3 dp spacing; the drag helper shares pictureList, so reordering
        // changes the upload order.
        val layoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_picture).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rv_picture).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_picture).addGridSpacing(
                layoutManager.spanCount,
                DensityUtil.dp2px(this, 3),false
        )
        findViewById<RecyclerView>(R.id.rv_picture).adapter = pictureAdapter
        // 列表拖动功能
        val itemTouchHelper =
            ItemTouchHelper(
                PictureItemTouchCallback(
                    pictureAdapter.pictureList
                )
            )
        itemTouchHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.rv_picture))
        // Applies the starting mode before any attachment exists.
        updateFileView()
        // 删除视频
        findViewById<FrameLayout>(R.id.btn_delete_video).setOnClickListener {
            // Only the path is cleared, which brings back picture mode.
            videoFile = ""
            updateFileView()
        }
        //点击视频
        findViewById<FrameLayout>(R.id.rl_video).setOnClickListener {
            SmallVideoPlayActivity.start(this,videoFile)
        }
        // 输入框
        setTextCount()
        // 输入文字改变回调
        findViewById<EditText>(R.id.et_text).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                setTextCount()
            }
        })
        updateCircleInfo()
        // A circle or theme preset by the caller locks the choice. Otherwise each tap builds a
        // dialog from the list loaded so far, and an empty list gives a toast.
        findViewById<FrameLayout>(R.id.btn_select_circle).setOnClickListener {
            if(type == "0"){
                if(circleInfo != null){
                    return@setOnClickListener
                }else{
                    if(circleList.size > 0){
                        SelectCircleDialog(this, circleList,
                            object :
                                SelectCircleDialog.OnSelectListener {

                                override fun onMoreClick() {
                                    if (LoginUtil.isLogin()) {
                                        CircleAllActivity.startWithOpenFlag(this@SendPostActivity,false)
                                    } else {
                                        LoginUtil.toLogin(this@SendPostActivity)
                                    }
                                }

                                override fun onSelect(circleBean: MyRingCanDoBean) {
                                    Log.d("dbg", "circleBean${circleBean.id}")
                                    this@SendPostActivity.circleBean = circleBean
                                    updateCircleInfo()
                                }

                            }).show()
                    }else {
                        showToast(this, "暂无圈子")
                    }
                }
            }else{
                if(themeInfo != null){
                    return@setOnClickListener
                }else{
                    if(themeList.size > 0){
                        SelectThemeDialog(this,
                            themeList,
                            object :
                                SelectThemeDialog.OnSelectListener {
                                override fun onSelect(themeBean: GetNowCanClockBean) {
                                    Log.d("dbg", "circleBean${themeBean.id}")
                                    this@SendPostActivity.themeBean = themeBean
                                    updateCircleInfo()
                                }

                                override fun onMoreClick() {
                                    if (LoginUtil.isLogin()) {
                                        CircleAllActivity.startWithOpenFlag(this@SendPostActivity,false)
                                    } else {
                                        LoginUtil.toLogin(this@SendPostActivity)
                                    }
                                }

                            }).show()
                    }else {
                        showToast(this, "暂无可打卡主题")
                    }
                }
            }
        }
        findViewById<TextView>(R.id.btn_send).setOnClickListener {
            submitPost()

        }
        // Feedback needs no list, so nothing is loaded.
        if(isFeedback == 0) {
            if (type == "0") {
                loadCircle()
            }else{
                loadTheme()
            }
        }

        // Handles content shared when the activity was launched; later shares arrive through
        // onNewIntent.
        receiveShare(intent)

        // onCreate runs on the UI thread, so runOnUiThread runs the login check at once.
        this.runOnUiThread {
            if(!LoginUtil.isLogin()) {
                LoginUtil.toLogin(this)
            }
        }
    }

    /**
     * The player is stopped if it is playing and then released before super, and the receiver is
     * unregistered after super.
     */
    override fun onDestroy() {
        if (player != null) {
            if (player!!.isPlaying) {
                player!!.stop()
            }
            player!!.release()
        }
        super.onDestroy()
        audioPlayUtil.unregister(CircleSdk.getContext())
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A share sent to a running instance is appended to the current draft.
        intent?.let {
            receiveShare(it)
        }
    }

    /**
     * Pauses the player and stops clip playback when the screen leaves the foreground.
     */
    override fun onPause() {
        if (player != null) {
            if (player!!.isPlaying) {
                player!!.pause()
            }
        }
        super.onPause()
        AudioPlayUtil.stop()
    }

    /**
     * Restarts the player when it is not playing.
     */
    override fun onResume() {
        if (player != null) {
            if (!player!!.isPlaying) {
                player!!.start()
            }
        }
        super.onResume()
    }

    /**
     * Shows the loading dialog; the worker thread posts straight back to the UI thread, which
     * stores the path and redraws, so a new video replaces any earlier one.
     */
    private fun addVideo(path: File) {
        loadingDialog.show()
        Thread(Runnable {
            runOnUiThread {
                loadingDialog.dismiss()
                videoFile = path.absolutePath
                updateFileView()
            }
        }).start()
    }

    /**
     * Takes a frame from a local file when isSD is true and from a URL otherwise. It returns null
     * on IllegalArgumentException, and the finally block releases the retriever even after the
     * return.
     */
    fun getBitmap(context: Context?, url: String?, isSD: Boolean): Bitmap? {
        val mMMR = MediaMetadataRetriever()
        try {
            if (isSD) {
                //根据url获取缩略图
                mMMR.setDataSource(context, Uri.fromFile(File(url)))
            } else {
                mMMR.setDataSource(url, HashMap<String, String>())
            }
            return mMMR.frameAtTime
        } catch (ex: IllegalArgumentException) {
            ex.printStackTrace()
        } finally {
            mMMR.release()
        }
        return null
    }

    /**
     * Example: 3725000 ms is 3725 s, or h=1, m=2, s=5, which gives "1:02:05"; 65000 ms has h=0 and
     * gives "01:05".
     */
    private fun formatDuration(duration: Long): String {
        val totalSeconds = duration / 1000
        val second = totalSeconds % 60
        val minute = totalSeconds / 60 % 60
        val hour = totalSeconds / 60 / 60
        return when {
            hour > 0 -> {
                String.format("%d:%02d:%02d", hour, minute, second)
            }
            else -> {
                String.format("%02d:%02d", minute, second)
            }
        }
    }

    /**
     * Subject, text and processed text are trimmed, joined by newlines and appended after a blank
     * line. Example: draft "hi", subject null, text "link" gives "hi\n\nlink"; an empty draft
     * gives just "link".
     */
    private fun processText(subject: String?, text: String?, processText: String?, uriList: List<Uri>) {
        val value = findViewById<EditText>(R.id.et_text).text.toString().trim()
        val buffer = StringBuilder()
            .append((subject ?: "").trim())
            .append("\n")
            .append((text ?: "").trim())
            .append("\n")
            .append((processText ?: "").trim())
            .toString()
            .trim()
        findViewById<EditText>(R.id.et_text).setText((value + "\n\n" + buffer).trim())
        Log.i("share", "subject：$subject")
        Log.i("share", "text：$text")
        Log.i("share", "processText：$processText")
        val pathList = ArrayList<String>()
        for (it in uriList) {
            // Only Uris that resolve to an existing file are kept, and they are all treated as
            // pictures.
            UriUtil.getPath(this, it)?.let { path ->
                val file = File(path)
                if (file.exists()) {
                    Log.i("share", "uri：$file")
                    pathList.add(file.path)
                }
            }
        }
        // Without storage permission the files are dropped and only the text stays added.
        if (pathList.isNotEmpty() &&
            !permissionUtil.requestPermissions(arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE))
        ) {
            return
        }
        addPicture(pathList, ArrayList<String>())
    }

    /**
     * 接收第三方分享
     */
    private fun receiveShare(intent: Intent) {
        // Handles only the send and process-text actions; one stream and a list of streams are
        // both collected into uriList.
        val action = intent.action
        if (action == Intent.ACTION_SEND ||
            action == Intent.ACTION_SENDTO ||
            action == Intent.ACTION_SEND_MULTIPLE ||
            action == Intent.ACTION_PROCESS_TEXT
        ) {
            val uriList = ArrayList<Uri>()
            //android.intent.extra.STREAM
            intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)?.let { uri ->
                uriList.add(uri)
            }
            //android.intent.extra.STREAM
            intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)?.let { uris ->
                uriList.addAll(uris)
            }
            // EXTRA_PROCESS_TEXT exists from API 23, so older devices pass an empty string.
            processText(
                intent.getStringExtra(Intent.EXTRA_SUBJECT),
                intent.getStringExtra(Intent.EXTRA_TEXT),
                if (Build.VERSION.SDK_INT >= 23) intent.getStringExtra(Intent.EXTRA_PROCESS_TEXT) else "",
                uriList
            )
        }
    }

    /**
     * Uploads the circle post, shows a success toast, sends the refresh event, sets RESULT_OK and
     * closes without the discard dialog.
     */
    private fun sendPostsDate(id: Int, text: String, videoFile: String, pathList: java.util.ArrayList<File>) = loadingDialog.launchWithLoading(this) {
        PostApi.postDongtai(id, text, videoFile, pathList).awaitResult()
        showToast(this@SendPostActivity, "动态发布成功")
        DynamicRefresh.sendNewPost(this@SendPostActivity)
        setResult(Activity.RESULT_OK)

        super@SendPostActivity.finish()
    }
    /**
     * The "pic" value from the response is put into the activity's own intent, which is then
     * passed to setResult so the caller receives it.
     */
    private fun sendThemePostsDate(id: Int, text: String, pathList: java.util.ArrayList<File>) = loadingDialog.launchWithLoading(this) {
        val apiResult = ThemeApi.submitWechatAnswer(id, pathList, text).awaitResult()
        showToast(this@SendPostActivity, "打卡成功")
        ThemeRefresh.sendUpdate()
        intent.putExtra("pic", apiResult?.pic)

        intent.apply {
            setResult(Activity.RESULT_OK, this)
        }

        super@SendPostActivity.finish()
    }
    /**
     * Sends the text and files with ringId, refreshes through ThemeRefresh and closes with
     * RESULT_OK.
     */
    private fun sendFeedbackDate(text: String, pathList: java.util.ArrayList<File>) = loadingDialog.launchWithLoading(this) {
        ThemeApi.submitAnswer(pathList, text, ringId).awaitResult()
        showToast(this@SendPostActivity, "反馈成功")
        ThemeRefresh.sendUpdate()
        setResult(Activity.RESULT_OK)

        super@SendPostActivity.finish()
    }

    /**
     * Removes the cancelled paths, then appends new paths that are not already listed. Example:
     * [a,b] with cancel [b] and add [a,c] gives [a,c]. The nine-picture limit is not checked here.
     */
    private fun addPicture(addList: List<String>, cancelList: List<String>) {
        loadingDialog.show()
        Thread(Runnable {
            runOnUiThread {
                val list = pictureAdapter.pictureList
                list.removeAll(cancelList)
                for (path in addList) {
                    if (!list.contains(path)) {
                        list.add(path)
                    }
                }
                loadingDialog.dismiss()
                pictureAdapter.notifyDataSetChanged()
                updateFileView()
            }
        }).start()
    }
}
