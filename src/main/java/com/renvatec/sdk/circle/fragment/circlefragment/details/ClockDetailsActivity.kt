/*
 * Shows one clock-in answer with its comments and lets the user like it, delete it, delete
 * comments, and post text, picture, video or voice comments. onCreate connects the
 * ClockRecycleView callbacks to this activity's methods. loadClockIn fetches the answer, using the
 * feedback query or the regular query depending on the isFeedback extra, and hands it to the list
 * adapter. The mutable Config holds the current comment target: the comment button and each reload
 * reset it to a top-level comment, a reply click points it at one comment, and postComment reads
 * it when sending. Successful requests are announced through CircleNotifier.
 */
package com.renvatec.sdk.circle.fragment.circlefragment.details

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.main.AppContext
import com.renvatec.sdk.circle.R
import app.ui.listeners.setOnRefreshListener
import com.renvatec.sdk.circle.fragment.circlefragment.CircleNotifier
import app.audio.player.LongTextTtsPlayer as CircleTextToSpeech
import app.network.api.CircleApiImpl as ClockApi
import com.renvatec.sdk.circle.fragment.circlefragment.details.clock.ClockRecycleView
import app.classwork.model.AnswerDetail as AnswerBean
import app.comment.model.Comment as CommentBean
import com.renvatec.sdk.circle.fragment.circlefragment.theme.record.RecordTouchListener
import app.network.api.CircleApiImpl as CircleApi
import com.renvatec.sdk.circle.fragment.send.SendPostActivity
import com.renvatec.sdk.circle.fragment.util.CompressUtil as ImageCompressUtil
import com.renvatec.sdk.circle.fragment.util.KeyboardUtil
import app.media.picker.PermissionHelper as PermissionUtil
import com.minonix.app.elnolix.ui.learn.video.special.EditTextBack
import app.common.api.data
import app.common.api.dataOrNull
import app.util.ToastUtil
import app.ui.base.BaseActivity
import com.renvatec.sdk.common.view.NetworkStateView
import com.talraro.renvatec.japan.common.media.camera.CameraActivity as CameraView
import com.minonix.app.ui.circle.fragment.send.image.SelectImageActivity

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class ClockDetailsActivity: BaseActivity() {

    var currentPage = 1

    /**
     * Cache subdirectory created the first time it is accessed. Voice recordings are written under
     * its "record" folder.
     */
    private val rootPathInner: File by lazy {
        File(AppContext.getAppContext().cacheDir, "ClassSendFile").also { if (!it.exists()) it.mkdirs() }
    }

    private val permissionUtil: PermissionUtil by lazy { PermissionUtil(this) }

    /**
     * Created on the first voicePlay callback. Playback errors are shown as a toast carrying the
     * exception message.
     */
    private val circleTextToSpeech: CircleTextToSpeech by lazy {
       CircleTextToSpeech(
            context = this,
            initializer = {
                exception = {
                    ToastUtil.show(this@ClockDetailsActivity, it.message.toString())
                }
            }
        )
    }

    /**
     * Defaults to 0 when the extra is absent. Only the value 1 turns on config.commentFlag, in
     * onCreate, the comment button and loadClockIn.
     */
    private val commentIdentity: Int by lazy { intent.getIntExtra(commentIdentityExtra, 0) }

    private val answerId: Int by lazy { intent.getIntExtra(answerIdExtra, 0) }

    /**
     * The value 1 selects the feedback detail query in loadClockIn. The raw value is also passed
     * to the comment API and to the adapter.
     */
    private val isFeedback: Int by lazy { intent.getIntExtra(isFeedbackExtra, 0) }

    private val requestCodePicture = 100

    private val requestCodeVideo = 200

    val recordRequestCode = 1

    /**
     * Starts at 1 and is replaced by the loaded answer's id in loadClockIn. The comment button
     * targets this id.
     */
    var wechatAnswerId = 1

    /**
     * Describes where the next comment goes. postComment passes every field except content to
     * ClockApi.comment, in declaration order.
     */
    class Config{
        var commentFlag =false

        var answerId = 0

        var commentIdentity = 1

        /**
         * 0 in toCommentId and replyId means a top-level comment rather than a reply.
         */
        var toCommentId = 0
        var replyId = 0
        var content = ""

        var position  = 0
    }

    var config = Config()




    companion object {

        private var commentIdentityExtra = "intent_commentIdentity"

        private var answerIdExtra = "intent_answerId"

        private var isFeedbackExtra = "intent_isFeedback"

        // FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity context. Each omitted argument
        // is sent as 0.
        fun start(activity: Context, answerId: Int = 0, commentIdentity: Int = 0, isFeedback: Int = 0) {

            Log.d("dev", "isFeedback::$isFeedback")
            val intent = Intent(activity, ClockDetailsActivity::class.java)
            intent.putExtra(commentIdentityExtra, commentIdentity)
            intent.putExtra(answerIdExtra, answerId)
            intent.putExtra(isFeedbackExtra, isFeedback)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
        }
    }


    /**
     * Posting to the comment field's message queue runs the toggle after pending view work. Each
     * call flips the record panel between VISIBLE and GONE and hides the keyboard either way.
     */
    private fun toggleRecordView(){
        findViewById<EditTextBack>(R.id.et_comment)
            .post {
                Log.d("dev","recordView.visibility${findViewById<LinearLayout>(R.id.recordView).visibility}")
                if(findViewById<LinearLayout>(R.id.recordView).visibility == View.VISIBLE) findViewById<LinearLayout>(R.id.recordView).visibility = View.GONE

                else findViewById<LinearLayout>(R.id.recordView).visibility = View.VISIBLE
                KeyboardUtil.hideKeyboard(findViewById<EditTextBack>(R.id.et_comment))
            }
    }

    private fun compressPicture(picPath: String) = ImageCompressUtil.compress(this, File(picPath))


    /**
     * Picture results carry paths from the image picker. Only index 0 is used because the picker
     * is opened with a maximum of one image. Video results carry a content URI, which is copied
     * into a file before posting.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestCodePicture && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val result = data.getStringArrayListExtra(SelectImageActivity.result_selectList)!![0]
                loadingDialog.launchWithLoading(this) {
                    val picFile = compressPicture(result)
                    postComment("", picFile, AnswerBean.typePicture)
                }
            }
        } else if (requestCode == SendPostActivity.getVideoRequestCode() && data != null) {
            try{
                // A missing URI or a null descriptor returns silently, with no toast.
                val videoAsset = contentResolver.openAssetFileDescriptor(data.data?:return, "r") ?: return
                val videoFile = File(Environment.getExternalStorageDirectory(), "VideoFile.mp4")
                // Copies in 1024-byte chunks and stops on the first read that returns 0 or -1.
                // Each `use` closes its stream even if the copy throws.
                videoAsset.use { videoAsset.createInputStream().use { inputStream -> FileOutputStream(videoFile).use { fos ->
                val buf = ByteArray(1024)
                var len: Int
                while (true) {
                    len = inputStream.read(buf)
                    if (len <= 0) break
                    fos.write(buf, 0, len)
                }
                } } }
                loadingDialog.launchWithLoading(this) {
                    val path = videoFile.path
                    val videoCompressFile = File(path)
                    postComment("", videoCompressFile, AnswerBean.typeVideo)

                }
            }catch (e: IOException){
                // Only IOException from opening or copying the video reaches this toast. A failed
                // upload is reported inside postComment.
                ToastUtil.show(this, "内容发送失败，请重新发送")
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.clock_details_activity)
        findViewById<ClockRecycleView>(R.id.clockRecycleView).isNestedScrollingEnabled =true
        // For example, commentIdentity 1 gives commentFlag true, and 0 or 2 give false.
        config.commentFlag =commentIdentity == 1
        config.commentIdentity = commentIdentity

        findViewById<ClockRecycleView>(R.id.clockRecycleView).config.isDetails = true
        findViewById<ClockRecycleView>(R.id.clockRecycleView).config.answerId = answerId
        findViewById<ClockRecycleView>(R.id.clockRecycleView).config.fromType = 111

        // Maps the list's loading requests onto the loading dialog and the swipe-refresh spinner.
        findViewById<ClockRecycleView>(R.id.clockRecycleView).onListener = object : ClockRecycleView.OnListener {
            override fun onRefresh(show: Boolean) {
                if (show) {
                    loadingDialog.show()
                } else loadingDialog.dismiss()
            }

            override fun setSwipeRefresh(show: Boolean) {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = show
            }

        }

        findViewById<ClockRecycleView>(R.id.clockRecycleView).start()

        // Runs the first load through the network state view. The swipe gesture below repeats the
        // same load.
        findViewById<NetworkStateView>(R.id.networkStateView).launch(this) {
            loadClockIn()
        }

        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(this) {
            loadClockIn()
        }

        findViewById<ClockRecycleView>(R.id.clockRecycleView).refreshData = {
            loadingDialog.launchWithLoading(this, false) {
                loadClockIn()
            }
        }

        findViewById<ClockRecycleView>(R.id.clockRecycleView).dianzhan = {//点赞
            toggleLike(it)
        }

        findViewById<ClockRecycleView>(R.id.clockRecycleView).voicePlay = {//语音播放
            circleTextToSpeech.speak(it)
        }

        // Resets the target to a top-level comment on the loaded answer, then focuses the field
        // and toggles the soft keyboard.
        findViewById<ClockRecycleView>(R.id.clockRecycleView).comment = {//评论按钮
            config.apply {
                answerId = wechatAnswerId
                commentFlag = commentIdentity == 1
                toCommentId = 0
                content = ""
                replyId = 0
                position = 0
            }

            findViewById<EditTextBack>(R.id.et_comment).apply {
                isFocusable= true
                isFocusableInTouchMode=true
                requestFocus()
                hint= "评论"
            }

            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        }

        // Replies always send commentFlag false. For example, replying to comment id 42 written by
        // student 7 sets toCommentId to 42 and replyId to 7, and the hint shows that comment's
        // name.
        findViewById<ClockRecycleView>(R.id.clockRecycleView).clickReply_comment = {position, answerBean: AnswerBean, commentBean: CommentBean ->
            config.apply {
                commentFlag = false
                answerId = answerBean.id
                toCommentId = commentBean.id
                content = commentBean.commentName
                replyId = commentBean.studentId
                this.position = position
            }

            Log.d("dev","commentBean.commentName${commentBean.commentName}==${commentBean.id}")

            findViewById<EditTextBack>(R.id.et_comment).apply {
                isFocusable= true
                isFocusableInTouchMode=true
                requestFocus()
                hint= "回复${commentBean.commentName}"
            }
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        }

        findViewById<ClockRecycleView>(R.id.clockRecycleView).deleteClock = {
            deleteClock(it)
        }
        findViewById<ClockRecycleView>(R.id.clockRecycleView).deleteComment = {
            deleteComment(it)
        }

        initView()
    }

    /**
     * Builds a path of the form DCIM/MyCameraApp/VID_yyyyMMdd_HHmmss.mp4 and creates the folder if
     * needed. The file itself is not created here.
     */
    fun createVideoFile():File?{
        val state = Environment.getExternalStorageState()
        Environment.MEDIA_MOUNTED == state
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "MyCameraApp")
        if (!file.exists()) file.mkdirs()
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        return File(file.path + File.separator + "VID_" + timeStamp + ".mp4")
    }

    /**
     * Installs a new VM policy before building the file URI that is passed as EXTRA_OUTPUT. The
     * capture is limited to 10 seconds and started with recordRequestCode.
     */
    fun startVideoCapture(){
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure()
        var uri: Uri? = null
        uri = Uri.fromFile(createVideoFile())
        val captureIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        captureIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT,10)
        startActivityForResult(captureIntent, recordRequestCode)
    }

    private fun initView() {

        findViewById<ImageView>(R.id.img_back).setOnClickListener { finish()}

        findViewById<ImageView>(R.id.btn_audio).setOnClickListener { toggleRecordView() }

        findViewById<ImageView>(R.id.btn_picture).setOnClickListener {
            // The picker opens only when requestPermissions returns true. The record panel is
            // hidden first.
            if (permissionUtil.requestPermissions(SelectImageActivity.readPermissions)) {
                findViewById<LinearLayout>(R.id.recordView).visibility=View.GONE
                SelectImageActivity.startWithMaxSelect(this, 1, requestCodePicture, arrayListOf())
            }
        }

        findViewById<ImageView>(R.id.btn_video).setOnClickListener {
            if (permissionUtil.requestPermissions(CameraView.permissions)) {
                startVideoCapture()
            }
        }

        // The record panel is hidden before the keyboard is shown, so both are never open
        // together.
        findViewById<EditTextBack>(R.id.et_comment).setOnClickListener {
            findViewById<EditTextBack>(R.id.et_comment).post {
                findViewById<LinearLayout>(R.id.recordView).visibility = View.GONE
                KeyboardUtil.showKeyboard(findViewById<EditTextBack>(R.id.et_comment))
            }
        }



        findViewById<TextView>(R.id.tv_record_hint).text = "按住录音"
        // Press-and-hold recording. The bean returned here is only handed back to createFile and
        // stop. Each file is named after the current millisecond timestamp with a .wav extension.
        findViewById<ImageView>(R.id.btn_audioRecord).setOnTouchListener(object : RecordTouchListener<Any>(this) {
            override fun getBean(): Any = 0

            override fun createFile(bean: Any) = File(rootPathInner, "/record/" + System.currentTimeMillis().toString() + ".wav")

            override fun onCancelChanged( cancel: Boolean) {
                if (cancel) findViewById<TextView>(R.id.tv_record_hint).text = "取消录音"
                else findViewById<TextView>(R.id.tv_record_hint).text = "正在录音..."
            }

            // The hint is reset on every release. Cancelled recordings are discarded without
            // posting.
            override fun stop(cancel: Boolean, bean: Any, file: File) {
                findViewById<TextView>(R.id.tv_record_hint).text = "按住录音"
                if (!cancel) loadingDialog.launchWithLoading(this@ClockDetailsActivity,false) { postComment("", file, AnswerBean.typeVoice) }
            }
        })
        findViewById<TextView>(R.id.btn_send).setOnClickListener {
            val commentText = findViewById<EditTextBack>(R.id.et_comment).text.toString().trim()
            // Text that is empty after trimming is ignored. Text comments are sent with type 0 and
            // no file.
            if (commentText.isNotEmpty()) loadingDialog.launchWithLoading(this,false) { postComment(commentText, null, 0) }
        }

        // Hides the soft keyboard whenever focus changes, whether the field gains or loses it.
        findViewById<EditTextBack>(R.id.et_comment).setOnFocusChangeListener{v,hasFocus ->
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
             imm.hideSoftInputFromWindow(v.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

        }
    }

    /**
     * Sends the text or file together with the current Config target. On failure it shows a toast
     * and returns, keeping the typed text and the target so the user can resend. On success it
     * clears the field, notifies listeners with the returned data, and hides the record panel.
     * Config is not reset here.
     */
    suspend fun postComment(commentText: String, commentOtherFile: File?, type: Int) {

        findViewById<EditTextBack>(R.id.et_comment).clearFocus()

        val data = ClockApi.comment(

            config.commentFlag,
            config.answerId,
            config.commentIdentity,
            config.toCommentId,
            config.replyId,
            commentText,
            commentOtherFile,
            type,
            config.position,
            isFeedback)

        // runCatching turns an exception from dataOrNull into null, so an exception and a null
        // result follow the same failure path.
        val resultData = runCatching { data.dataOrNull() }.getOrNull() ?:
        run{
            ToastUtil.show(this, "内容发送失败，请重新发送")
            return
        }

        ToastUtil.show(this, "发送成功")
        findViewById<EditTextBack>(R.id.et_comment).text?.clear()

        CircleNotifier.notifyCommentAdded(this, config.answerId, resultData,config.commentFlag)


        findViewById<LinearLayout>(R.id.recordView).visibility = View.GONE

    }


    /**
     * Picks like or unlike from the answerBean's current likeStatus. The bean itself is not
     * modified here.
     */
    fun toggleLike(answerBean: AnswerBean) = loadingDialog.launchWithLoading(this) {

        // Any likeStatus other than 1 is treated as not liked. The notifier fires only when the
        // request succeeds.
        if (answerBean.likeStatus != 1) {
            val likeCall = CircleApi.giveThumbsUp(answerBean.id)
            runCatching { likeCall.dataOrNull() }.getOrNull() ?: return@launchWithLoading
            CircleNotifier.notifyLiked(this, answerBean.id)
        } else {
            val unlikeCall = CircleApi.cancelFabulous(answerBean.id)
            runCatching { unlikeCall.dataOrNull() }.getOrNull() ?: return@launchWithLoading
            CircleNotifier.notifyUnliked(this, answerBean.id)
        }
    }

    fun deleteComment(id: Int) = loadingDialog.launchWithLoading(this){
        // The deletion notice is sent only when the request succeeds.
        runCatching { CircleApi.deleteComment(id).dataOrNull() }.getOrNull() ?: return@launchWithLoading
        CircleNotifier.notifyCommentDeleted(this,id)
    }

    /**
     * Uses updateAnswerById for the removal. A failed request leaves the activity open and sends
     * no notice.
     */
    fun deleteClock(id: Int) = loadingDialog.launchWithLoading(this){
        runCatching { CircleApi.updateAnswerById(id).dataOrNull() }.getOrNull() ?: return@launchWithLoading
        // The activity finishes before the change notice is sent.
        finish()
        CircleNotifier.notifyAnswerChanged(this)
    }

    /**
     * data() is called outside runCatching, so a failed request throws to whichever caller
     * launched the load.
     */
    suspend fun loadClockIn(){

        val data: AnswerBean

        if (isFeedback == 1){
            data = CircleApi.queryFeedbackClockDetail(answerId).data()
        }
        else{
            data = CircleApi
                            .queryAnswerById(answerId).data()
        }
        findViewById<ClockRecycleView>(R.id.clockRecycleView).postsAdapter.setAnswer(data, false, isFeedback)

        // After each load the target is reset to a top-level comment on this answer. Any reply
        // target chosen before a refresh is dropped.
        wechatAnswerId = data.id

        config.answerId = wechatAnswerId
        config.commentFlag = commentIdentity == 1
        config.toCommentId = 0
        config.content = ""
        config.replyId = 0
        config.position = 0
        findViewById<EditTextBack>(R.id.et_comment).hint= "评论"

    }

}
