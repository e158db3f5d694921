/*
 * Shows one exercise task: its title, the teacher's avatar, name and start time, optional text,
 * the task's time range, and at most one media block chosen by the task type. The init block
 * inflates the layout and wires the picture grid and the video button to listeners that read back
 * from this view. setData stores the task in classTask, which VideoButtonClickListener reads on
 * each click, so the button acts on the last task set. Every media view starts hidden and is
 * hidden again on each setData call.
 */
package com.renvatec.sdk.circle.fragment.circlefragment.theme.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.renvatec.sdk.circle.MediaUrls
import com.renvatec.sdk.circle.R
import com.renvatec.sdk.circle.fragment.api.theme.bean.WechatClassTaskBean
import com.renvatec.sdk.circle.fragment.classroom.task.constant.ClassTaskType
import com.renvatec.sdk.circle.fragment.media.image.ImageLoader
import com.renvatec.sdk.common.image.showAvatar
import kotlinx.android.synthetic.main.classes_exercise_details_view.view.*

//练习题详情
class QuestionDetailsView : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    // Runs in each constructor after the super call, so the layout and listeners exist before any
    // setData call.
    init {
        View.inflate(getContext(), R.layout.classes_exercise_details_view, this)
        pictureGridView.setOnListener(PictureClickListener(this))
        btn_video.setOnClickListener(VideoButtonClickListener(this))
        tv_content.visibility = View.GONE
        pictureGridView.visibility = View.GONE
        btn_video.visibility = View.GONE
        audioPlayLargeView.visibility = View.GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    // Stays null until setData is called; while it is null the video click handler does nothing.
    var classTask: WechatClassTaskBean? = null
    fun setData(classTask: WechatClassTaskBean) {
        this.classTask = classTask

        //标题
        tv_title.text = classTask.title()
        //老师信息
        showAvatar(teacher_img, teacher_img, classTask.teacherAvatar(), R.drawable.user_head_default)
        teacher_name.text = classTask.teacherName()
        tv_teacher_time.text = classTask.startTime()

        // 内容为空就不显示，媒体视图先隐藏
        tv_content.text = classTask.content()
        // Blank content counts as empty: "  " trims to "" and hides the text, and null falls back
        // to "" through the elvis operator.
        tv_content.visibility = if ((classTask.content()?.trim()?.toString()
                        ?: "").isNotEmpty()) View.VISIBLE else View.GONE
        // Hiding again lets a reused view switch type without still showing the previous task's
        // media.
        pictureGridView.visibility = View.GONE
        btn_video.visibility = View.GONE
        audioPlayLargeView.visibility = View.GONE

        // 任务起止时间
        tv_time.text = classTask.startTime() + " \u2014 " + classTask.endTime()

        // 类型
        var type = classTask.type()

        // A type matching none of the three branches leaves every media view hidden.
        if (type == ClassTaskType.audio()) {
            audioPlayLargeView.visibility = View.VISIBLE
            // The duration is scaled by 1000 before it is passed on, so 30 becomes 30000.
            audioPlayLargeView.update(MediaUrls.builder().url(classTask.audioPath()),classTask.audioDuration() * 1000)

        } else if (type == ClassTaskType.images()) {
            pictureGridView.visibility = View.VISIBLE
            pictureGridView.updateData(classTask.images())

        } else if (type == ClassTaskType.video()) {
            btn_video.visibility = View.VISIBLE
            // Only a preview image built from the video path is shown here; the tap is handled by
            // VideoButtonClickListener.
            ImageLoader.display(
                    context,
                    MediaUrls.builder().url(classTask.videoPath()),
                    iv_preview
            )
        }
    }

}
