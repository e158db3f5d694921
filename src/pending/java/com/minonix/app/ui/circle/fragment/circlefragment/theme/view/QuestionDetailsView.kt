/*
 * Shows one class task's details: its title, the teacher's avatar and name, the creation time, a
 * creation-to-end time range, optional text, and at most one media section chosen by task type.
 * The init block hides every optional section. setData then fills the fields and reveals the
 * matching media. The task is kept in a field so the video button's listener can pick a playback
 * source at click time, and picture taps open an image browser.
 */
package com.minonix.app.ui.circle.fragment.circlefragment.theme.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import app.common.AppConfig
import app.shared.base.common.image.loadUrlPlaceholder
import app.shared.base.feature.circle.core.classwork.task.model.ClassTask
import app.comment.model.TaskDetail
import app.shared.base.feature.circle.core.media.video.VideoPreviewLoader
import com.minonix.app.R
import com.minonix.app.ui.circle.fragment.browse.ImageBrowseActivity
import com.minonix.app.ui.circle.fragment.dynamicfragment.view.PictureGridView
import com.minonix.app.video.VideoPlayerActivity
import kotlinx.android.synthetic.main.classes_exercise_details_view.view.*

/**
 * 作业任务详情
 */

class QuestionDetailsView : FrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    init {
        // Inflation must come first, because the synthetic view properties used below look up
        // children inside this layout.
        View.inflate(context, R.layout.classes_exercise_details_view, this)
        pictureGridView.setOnListener(PictureListener())
        btn_video.setOnClickListener(VideoClickListener())
        val visibility = View.GONE
        tv_content.visibility = visibility
        pictureGridView.visibility = visibility
        btn_video.visibility = visibility
        audioPlayLargeView.visibility = visibility
    }

    private var classTask: ClassTask? = null
    fun setData(classTask: ClassTask) {
        this.classTask = classTask
        tv_title.text = classTask.title
        teacher_img.loadUrlPlaceholder(classTask.avatar, R.drawable.user_head_default)
        teacher_name.text = classTask.teacherName
        tv_teacher_time.text = classTask.createTime
        tv_content.text = classTask.content
        // Null or whitespace-only content, such as "  ", trims to empty and hides the text.
        tv_content.visibility = if ((classTask.content?.trim() ?: "").isEmpty()) View.GONE else View.VISIBLE
        // These sections are reset before the branch so a reused view drops the previous task's
        // media. A type that matches no branch leaves all three hidden.
        pictureGridView.visibility = View.GONE
        btn_video.visibility = View.GONE
        audioPlayLargeView.visibility = View.GONE
        tv_time.text = classTask.createTime + " — " + classTask.endTime

        when (classTask.type) {
            TaskDetail.type.image() -> {
                pictureGridView.visibility = View.VISIBLE
                pictureGridView.updateData(classTask.imagePaths)
            }
            TaskDetail.type.video() -> {
                btn_video.visibility = View.VISIBLE
                VideoPreviewLoader.loadImage(context, AppConfig.apiHost.resolve(classTask.previewPath), iv_preview)
            }
            TaskDetail.type.audio() -> {
                audioPlayLargeView.visibility = View.VISIBLE
                val url = AppConfig.apiHost.resolve(classTask.mediaPath)
                // duration is scaled to milliseconds because AudioPlayView divides by 1000 for its
                // label, so 30 becomes 30000 and shows as 30".
                audioPlayLargeView.update(url, classTask.duration * 1000)

            }
        }
    }

    private inner class PictureListener : PictureGridView.PictureClickListener {
        override fun onPictureClick(pictures: ArrayList<String>, position: Int, view: View) {
            // The cast requires this view to be hosted with an Activity context.
            ImageBrowseActivity.LAUNCHER.startWithPaths(context as Activity, pictures, position)
        }
    }

    private inner class VideoClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            // Before setData the task is null, so the tap does nothing.
            classTask?.apply {
                // Flag "1" plays mediaUrl as given; any other flag resolves mediaPath against the
                // API host.
                if (this.flag == "1") {
                    context?.apply {
                        VideoPlayerActivity.startVideo(this, classTask!!.mediaUrl, "", true)
                    }
                } else {
                    context?.apply {
                        VideoPlayerActivity.startVideo(this, AppConfig.apiHost.resolve(classTask!!.mediaPath), "", true)
                    }
                }
            }
        }
    }
}
