/*
 * A form screen that creates either a circle (type "1") or a topic inside a circle (any other
 * type), collecting a name, a header image, a description, one kind of attachment and, for topics,
 * a start and end time. The type, circle id and circle name arrive as intent extras written by
 * startCreateCircle; onCreate relabels the layout by type and initView wires the buttons.
 * Attachment state lives in pictureAdapter.paths, videoPath and audioPath, and updateFileView
 * derives which panel and which add buttons are visible from them. Picker and camera results
 * return through onActivityResult, and recordings return through onRecordFinished. onSubmitClicked
 * validates the form, builds the file list and hands it to submit or submitTopic, which upload,
 * broadcast an update event and close the screen.
 */
package com.renvatec.sdk.circle.fragment.circlefragment.create

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.provider.MediaStore
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.renvatec.sdk.circle.R
import app.client.core.ui.main.page.community.post.circle.CircleEvents as CircleCreatedEvent
import app.client.core.ui.main.page.community.post.circle.ThemeEvents as TopicCreatedEvent
import com.renvatec.sdk.circle.fragment.circlefragment.create.popup.RecordPopupWindow
import com.renvatec.sdk.circle.fragment.circlefragment.create.popup.TimePickerDialog
import app.minonix.ring.api.RingApi as CircleApi
import com.renvatec.sdk.circle.fragment.send.PictureAdapter
import com.renvatec.sdk.circle.fragment.send.PictureItemTouchCallback
import com.renvatec.sdk.circle.fragment.util.GetImage
import com.renvatec.sdk.circle.fragment.util.LengthController
import app.media.picker.PermissionHelper as PermissionUtil
import com.renvatec.sdk.circle.fragment.util.CompressUtil
import com.renvatec.sdk.common.recyclerview.addGridSpacing
import app.common.api.dataOrNull as await
import com.renvatec.sdk.common.toast.showToast
import app.ui.base.BaseActivity
import app.util.dimen.DensityConverter as DensityUtil
import app.ui.fifty.AudioRecorder as AudioRecorderUtil
import com.talraro.renvatec.japan.common.media.camera.CameraActivity
import com.talraro.renvatec.japan.common.media.camera.CameraActivity as CameraView
import com.minonix.app.ui.circle.fragment.send.image.SelectImageActivity
import com.minonix.app.common.ui.ImageBrowseActivity

import kotlinx.android.synthetic.main.create_circle_activity.*
import kotlinx.coroutines.Job

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

class CreateCircleActivity : BaseActivity(),RecordPopupWindow.OnListener{

    /**
     * Non-empty means a video attachment exists; set by addVideo after the captured video is
     * copied, and reset to "" by btn_closeVideo.
     */
    private var  videoPath: String = ""
    /**
     * Set only through setAudioPath when a recording finishes; btn_closeAudio resets it to "".
     */
    private var audioPath: String = ""

    /**
     * Request codes matched in onActivityResult: PIC_CODE for SelectImageActivity results,
     * VIDEO_CODE for the system video capture started by recordVideo.
     */
    private val  PIC_CODE: Int = 1001
    private val  VIDEO_CODE: Int = 1002
    private val  AUDIO_CODE: Int = 1003

    private var mediaHelper: AudioRecorderUtil? = null

    /**
     * 最多支持9张照片
     */
    private val maxPictureCount: Int = 9


    /**
     * Lazy, so it is built on the first tap of iv_head or on the first activity result, because
     * onActivityResult forwards every result to it; on success it stores the path and decodes the
     * full file into iv_head.
     */
    private val headImageDelegate by lazy {
        GetImage(this, onAddListener = {
            headPath = it.path
            iv_head.setImageBitmap(BitmapFactory.decodeFile(headPath))
        })
    }

    /**
     * 头像
     */
    private var headPath: String = ""

    /**
     * Its paths list is the single source of picture attachments: the same list is reordered by
     * PictureItemTouchCallback, passed to SelectImageActivity as the current selection and read by
     * validation and upload; onListChanged keeps the panels in sync.
     */
    private val pictureAdapter: PictureAdapter = PictureAdapter(listener = object : PictureAdapter.OnPictureListener {
            override fun onPictureClick(paths: java.util.ArrayList<String>, index: Int, view: View) {

                ImageBrowseActivity.startWithPaths(this@CreateCircleActivity, paths, index)
            }

            override fun onListChanged() {
                updateFileView()
            }
        })

    /**
     * Minute precision; the labels it fills are later sent to the server with ":00" appended.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    /**
     * Defaults are now with seconds zeroed and exactly 86,400,000 ms later, e.g. a 10:15 start
     * gives a 10:15 end on the next day.
     */
    private var startDate: Date = getNowWithoutSeconds()
    private var endDate: Date = Date(startDate.getTime() + 24 * 3600_000)//一天后时间
    /**
     * Each picker writes only its own date and then refreshes both labels; start and end are not
     * compared until submission.
     */
    private val startTimePickerDelegate by lazy {
        TimePickerDialog(this, object : TimePickerDialog.OnTimeSelectedListener {
            override fun onTimeSelected(date: Date) {
                startDate = date; updateDateText()
            }
        })
    }
    private val endTimePickerDelegate by lazy {
        TimePickerDialog(this, object : TimePickerDialog.OnTimeSelectedListener {
            override fun onTimeSelected(date: Date) {
                endDate = date; updateDateText()
            }
        })
    }

    /**
     * Passes this activity as the OnListener, so finished recordings arrive at onRecordFinished.
     */
    private val recordPopupDelegate by lazy {
        RecordPopupWindow(this,this)
    }

    private val permissionUtilDelegate by lazy {
        PermissionUtil(this)
    }

    private var audioFile: String = ""
    private var audioUser: String = ""
    private var playUrl: String = ""

    /**
     * 没有内容时,可以直接退出
     */
    private fun isNotInput(): Boolean {
        var  result :Boolean = false
        var name = et_name.text.toString()
        if (name.trim().isEmpty() && headPath.isEmpty()) {
            var desc = et_desc.text.toString()
            if (desc.trim().isEmpty() && pictureAdapter.paths.size <= 0 && videoPath.isEmpty() && audioPath.isEmpty()) {
               result = true
            }
        }
        return result
    }

    /**
     * The positive button calls super.finish() so that it skips the overridden finish and does not
     * bring the dialog up again.
     */
    private val  finishDialogDelegate: AlertDialog by lazy {
        AlertDialog.Builder(this@CreateCircleActivity)
                .setMessage("是否退出？")
                .setPositiveButton("是") { di, i -> super.finish() }
                .setNegativeButton("否") { _, _ -> }
                .create()
    }

    /**
     * Every finish() call comes through here; closing happens at once when nothing has been
     * entered, otherwise only after confirmation. The submit paths call super.finish to skip this
     * check.
     */
    override fun finish() {
        if (isNotInput())
            super.finish()
        else {
            finishDialogDelegate.show()
        }
    }

    /**
     * The header delegate sees every result first, whatever its code; picture and video results
     * are then handled below.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        headImageDelegate.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PIC_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The selected paths and the deselected paths are both handed to the adapter,
                // which applies them to its paths list.
                val list = data.getStringArrayListExtra(SelectImageActivity.result_selectList)
                val delList = data.getStringArrayListExtra(SelectImageActivity.result_cancelList)
                updateFileList(list, delList)
            }

        }else if (requestCode == VIDEO_CODE&&resultCode == Activity.RESULT_OK && data != null){

            // The captured content Uri is copied into a fixed VideoFile.mp4 at the external
            // storage root, so each new video overwrites the last copy. If data.data is null or no
            // descriptor opens, nothing happens.
            try {
                val uri = data.data
                val assetFileDescriptor = if (uri != null) contentResolver.openAssetFileDescriptor(uri, "r") else null
                if (assetFileDescriptor != null) {
                    val outFile = File(Environment.getExternalStorageDirectory(), "VideoFile.mp4")
                    assetFileDescriptor.use { afd ->
                        afd.createInputStream().use { fis ->
                            FileOutputStream(outFile).use { fos ->
                                val buf = ByteArray(1024)
                                var len: Int
                                // Copies in 1024-byte chunks until read returns -1 (or 0).
                                while (true) {
                                    len = fis.read(buf)
                                    if (len <= 0) {
                                        break
                                    }
                                    fos.write(buf, 0, len)
                                }
                            }
                        }
                    }
                    // Called only after the use blocks have closed both streams, so the copy is
                    // complete.
                    addVideo(outFile)
                }
            } catch (ex: IOException) {
                // Only IOException is caught here; the user gets a toast and videoPath stays
                // unchanged.
                Log.e("CreateCircle", "video copy failed", ex)
                showToast(this, "视频保存失败")
            }
        }
    }

    /**
     * Hands both lists to the adapter, then recomputes which panels are visible.
     */
    private fun updateFileList(list: List<String>, delList: List<String>) {

        pictureAdapter.setPictures(list, delList)
        updateFileView()

    }

    /**
     * 类型
     */
    val typeDelegate: String? by lazy {
        intent.getStringExtra(typeExtraKey)
    }

    /**
     *圈子id
     */
    val ringIdDelegate: Int by lazy {
        intent.getIntExtra(ringIdExtraKey, 0)
    }

    val ringNameDelegate by lazy {
        intent.getStringExtra(ringNameExtraKey)
    }

    /**
     * startCreateCircle always writes all three extras, and its default type "" matches neither
     * branch in onCreate.
     */
    companion object {
        var typeExtraKey = "initent_type"
        var ringIdExtraKey = "initent_ringId"
        var ringNameExtraKey = "initent_ringName"
        fun startCreateCircle(context: Context, type: String = "",ringId: Int = 0,ringName: String = "") {
            val intent = Intent(context, CreateCircleActivity::class.java)
            intent.putExtra(typeExtraKey, type)
            intent.putExtra(ringIdExtraKey, ringId)
            intent.putExtra(ringNameExtraKey, ringName)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.create_circle_activity)
        // There is no else branch: any other type keeps the layout's own texts, and
        // onSubmitClicked treats it as a topic, since only "1" means a circle.
        when (typeDelegate) {
            "1"-> {
                text_tv_title.text = "圈子名"
                et_name.hint = "圈子名（名字长度限制在25字以内）"
                text_tv_head.text = "圈子头像"
                text_tv_content.text = "圈子介绍"
                et_desc.hint = "圈子介绍"
                btn_audio.visibility = (View.GONE)
                btn_video.visibility = (View.GONE)
                btn_startTime.visibility = (View.GONE)
                btn_endTime.visibility = (View.GONE)
                btn_submit.text = ("创建")
            }
            "2" -> {
                text_tv_title.text = "主题名"
                et_name.hint = "主题名（名字长度限制在25字以内）"
                text_tv_head.text = "主题背景"
                text_tv_content.text = "主题内容"
                et_desc.hint = "主题内容"
                btn_audio.visibility = (View.VISIBLE)
                btn_video.visibility = (View.VISIBLE)
                btn_startTime.visibility = (View.VISIBLE)
                btn_endTime.visibility = (View.VISIBLE)
                btn_submit.text = ("发布")
            }
        }
        initView()
    }

    /**
     * Must run after setContentView, because the synthetic view references resolve against the
     * inflated layout.
     */
    fun initView(){

        btn_back.setOnClickListener { finish() }

        btn_submit.setOnClickListener { onSubmitClicked() }
        LengthController.limit(et_name)

        iv_head.setOnClickListener {
            headImageDelegate.open()
        }

        btn_startTime.setOnClickListener {
            Log.d("CreateCircle", "startDate"+ startDate)
            startTimePickerDelegate.show(startDate)
        }
        btn_endTime.setOnClickListener {
            endTimePickerDelegate.show(this.endDate)
        }


        // Three columns with 3 dp spacing, so nine pictures fill three rows.
        rv_picture.isNestedScrollingEnabled = true
        val layoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        rv_picture.layoutManager = layoutManager
        rv_picture.addGridSpacing(layoutManager.spanCount, DensityUtil.dp2px(this, 3), false)
        rv_picture.adapter = pictureAdapter
        // Dragging reorders the adapter's own paths list, and that order is the order in which
        // pictures are compressed and uploaded.
        ItemTouchHelper(PictureItemTouchCallback(this.pictureAdapter.paths)).attachToRecyclerView(rv_picture)
        btn_picture.setOnClickListener {
            // The picker opens only when requestPermissions returns true.
            if (permissionUtilDelegate.requestPermissions(SelectImageActivity.readPermissions)) {
                // Passes the current paths so that earlier selections stay selected, with a cap of
                // 9.
                SelectImageActivity.startWithMaxSelect(this, maxPictureCount, PIC_CODE, pictureAdapter.paths)
            }
        }
        btn_video.setOnClickListener {
            if (permissionUtilDelegate.requestPermissions(CameraView.permissions)) {
                recordVideo()
            }
        }
        btn_audio.setOnClickListener {
            if (permissionUtilDelegate.requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO))) {
                recordPopupDelegate.show(ll_createView)
            }
        }
        // Only clears the path; the file on disk is kept.
        btn_closeVideo.setOnClickListener { videoPath = "";updateFileView() }
        btn_closeAudio.setOnClickListener { audioPath = "";updateFileView() }
        updateFileView()

    }



    fun recordVideo() {
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure()
        // Targets DCIM/MyCameraApp/VID_<stamp>.mp4; the result handler still reads data.data and
        // copies it to VideoFile.mp4.
        val file = getOutputMediaFile()
        val fileUri = Uri.fromFile(file)
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)

        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
        // EXTRA_DURATION_LIMIT is in seconds, so recordings stop at 10 s.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10)// 设置视频录制的最长时间
        startActivityForResult(intent, VIDEO_CODE)
    }

    private fun setAudioPath(path: String) {
        this.audioPath = path
        updateFileView()

    }

    /**
     * The stamp has one-second resolution, so two calls within the same second produce the same
     * file name.
     */
    fun getOutputMediaFile(): File? {
        Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
        val pubDir = Environment.DIRECTORY_DCIM
        val mediaStorageDir = File(Environment.getExternalStoragePublicDirectory(pubDir), "MyCameraApp")
        /**如果不存在就创建一个目录  */
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs()
        }
        /**利用系统时间防止文件名重复  */
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        return File("${mediaStorageDir.path}${File.separator}VID_$stamp.mp4")
    }

    /**
     * Only one attachment panel shows, chosen in priority order: pictures, then video, then audio.
     * With pictures, the audio and video buttons hide and the picture button stays only while
     * fewer than 9 are present; with 9 it hides. With no attachment at all, all three add buttons
     * are visible.
     */
    private fun updateFileView() {
        if (this.pictureAdapter.paths.size > 0) {
            rv_picture.visibility = View.VISIBLE
            fl_video.visibility = View.GONE
            fl_audio.visibility = View.GONE
            if (pictureAdapter.paths.size >= maxPictureCount) {
                btn_picture.visibility = View.GONE
            } else {
                btn_picture.visibility = View.VISIBLE
            }
            btn_audio.visibility = View.GONE
            btn_video.visibility = View.GONE
        } else {
            if (videoPath.isNotEmpty()) {
                rv_picture.visibility = View.GONE
                fl_video.visibility = View.VISIBLE
                fl_audio.visibility = View.GONE

                btn_picture.visibility = View.GONE
                btn_audio.visibility = View.GONE
                btn_video.visibility = View.GONE
            } else {
                if (audioPath.isNotEmpty()) {
                    rv_picture.visibility = View.GONE
                    fl_video.visibility = View.GONE
                    fl_audio.visibility = View.VISIBLE

                    btn_picture.visibility = View.GONE
                    btn_audio.visibility = View.GONE
                    btn_video.visibility = View.GONE
                } else {
                    rv_picture.visibility = View.GONE
                    fl_video.visibility = View.GONE
                    fl_audio.visibility = View.GONE

                    btn_picture.visibility = View.VISIBLE
                    btn_audio.visibility = View.VISIBLE
                    btn_video.visibility = View.VISIBLE
                }
            }
        }

    }

    /**
     * Called only from the picker callbacks, so the labels keep their layout text until a time is
     * picked; the empty-label checks in onSubmitClicked rely on this.
     */
    private fun updateDateText() {
        tv_startTime.text = dateFormat.format(startDate)
        tv_endTime.text = dateFormat.format(endDate)
    }

    /**
     * Only the SECOND field is zeroed, so milliseconds from the current time remain.
     */
    private fun getNowWithoutSeconds(): Date {
        var calendar =Calendar.getInstance()
        calendar.set(Calendar.SECOND,0)
        var min = calendar.get(Calendar.MINUTE)
        calendar.set(Calendar.MINUTE,min)
        return calendar.time

    }

    /**
     * Opens nothing once a video exists; otherwise it uses modeAll when there are no pictures and
     * modePicture when there are.
     */
    private fun openCamera(isReserve: Boolean) {
        if (videoPath.isEmpty()) {
            if (pictureAdapter.paths.size <= 0) {
                CameraActivity.start(this, VIDEO_CODE, CameraView.modeAll, isReserve)
            } else if (pictureAdapter.paths.size > 0) {
                CameraActivity.start(this, VIDEO_CODE, CameraView.modePicture, isReserve)
            }
        }
    }


    /**
     * Checks run in order and stop at the first failure with a toast. The name is trimmed for the
     * checks, so "  abc  " passes as 3 characters, while 26 characters are rejected.
     */
    private  fun onSubmitClicked() {
        Log.d("CreateCircle", "onSubmit()")
        val name = et_name.text.toString().trim()
        if (name.isEmpty()) {
            showToast(this, "名称不能为空")
            return
        }
        if (name.length > 25) {
            showToast(this, "名称不能大于25个字符")
            return
        }
        // A circle needs a header image whose file still exists on disk.
        if (typeDelegate == "1") {
            //创建圈子需要图片
            if (headPath.isEmpty() || !File(headPath).exists()) {
                showToast(this, "必须设置头像")
                return
            }
        }else {
            // A topic needs a description, both labels filled and a start strictly before its end;
            // equality is compared in milliseconds.
            var desc = et_desc.text.toString()
            if (desc.trim().isEmpty()) {
                showToast(this, "主题内容不能为空")
                return
            }else if (tv_startTime.text.toString().equals("")){
                showToast(this, "请设置开始时间")
                return
            }else if (tv_endTime.text.toString().equals("")){
                showToast(this, "请设置结束时间")
                return
            }else if (startDate.time==endDate.time){
                showToast(this, "上线时间不能等于截止时间")
                return
            }else if(startDate.after(endDate)){
                showToast(this, "上线时间不能大于截止时间")
                return
            }
        }
        // Guards the 9-picture cap even though the picker already limits selection.
        if (pictureAdapter.paths.size > maxPictureCount){
            showToast(this, "图片数量不能大于" + maxPictureCount + "张")
            return
        }
        val desc = et_desc.text.toString().trim()
        var list = arrayListOf<File>()
        // Only one attachment kind is uploaded, in the same priority as updateFileView. Pictures
        // are passed through CompressUtil.compress, while video and audio files are sent as they are.
        if (pictureAdapter.paths.size > 0)
            pictureAdapter.paths.forEach {
                list.add(CompressUtil.compress(this, File(it)))

            }
        else if (videoPath.isNotEmpty()) {
            list.add(File(videoPath))
        }else if (audioPath.isNotEmpty()){
            list.add(File(audioPath))
        }
        Log.d("CreateCircle", "onSubmit()2")

        // The loading state is turned on here, before the coroutine starts.
        loadingDialog().setLoading(true)
        if (typeDelegate == "1") {
            submit(list)
        }else{
            submitTopic(list)
        }
    }

    /**
     * 提交数据
     */
    private  fun submit(fileList: List<File>): Job = loadingDialog().launchWithLoading(this) {
        // Sends the untrimmed name and description; an empty attachment list is sent as null.
        // After the await returns, it toasts, fires the circle update event and closes through
        // super.finish, skipping the exit dialog.
        CircleApi.submitRing(et_name.text.toString(), et_desc.text.toString(), File(headPath), if (fileList.size <= 0) null else fileList, 2).await()
        showToast(this@CreateCircleActivity, "创建成功")
        CircleCreatedEvent.sendUpdate()
        super@CreateCircleActivity.finish()
    }

    /**
     * 添加主题
     */
    private fun submitTopic(fileList: List<File>): Job = loadingDialog().launchWithLoading(this) {
        // The header is optional here, and the times are the label texts with seconds appended,
        // e.g. "…10:15" becomes "…10:15:00".
        CircleApi.releaseTask(ringIdDelegate, ringNameDelegate, et_name.text.toString(), et_desc.text.toString(),
                if (headPath.isNotEmpty()) File(headPath) else null, if (fileList.size <= 0) null else fileList,
                tv_startTime.text.toString()+":00", tv_endTime.text.toString()+":00").await()
        showToast(this@CreateCircleActivity, "创建成功")
        TopicCreatedEvent.sendUpdate()
        super@CreateCircleActivity.finish()
    }


    /**
     * The worker thread posts all its work straight back to the UI thread, so frame extraction and
     * the view updates run on the main thread while the loading dialog shows.
     */
    private fun addVideo(file: File) {
        loadingDialog().show()
        Thread {
            runOnUiThread {
                videoPath = file.path
                val preview = getVideoFrame(this@CreateCircleActivity, videoPath, true)
                iv_video.setImageBitmap(preview)
                updateFileView()
                loadingDialog().dismiss()
            }
        }.start()
    }


    /**
     * With isLocalFile true, path is read as a local file through a file Uri. Otherwise the path string
     * is passed with empty headers. Returns null on IllegalArgumentException, and the retriever is
     * released in every case.
     */
    fun getVideoFrame(context: Context?, path: String?, isLocalFile: Boolean): Bitmap? {

        // Exceptions other than IllegalArgumentException propagate to the caller after release has
        // run in the finally block.
        var bitmap: Bitmap?
        val media = MediaMetadataRetriever()
        try {
            if (isLocalFile) {
                media.setDataSource(context, Uri.fromFile(File(path)))
            } else {
                val headers = HashMap<String, String>()
                media.setDataSource(path, headers)
            }
            bitmap = media.getFrameAtTime()
        } catch (ex: IllegalArgumentException) {
            bitmap = null
            ex.printStackTrace()
        } finally {
            media.release()
        }
        return bitmap
    }

    /**
     * Stores the recorded file's path as the audio attachment, which switches the panels to audio
     * unless pictures or a video already exist.
     */
    override fun onRecordFinished(file: File) {
        Log.d("CreateCircle","palyRecord()"+file.name+"file.path"+file.path)
        setAudioPath(file.path)
    }
}
