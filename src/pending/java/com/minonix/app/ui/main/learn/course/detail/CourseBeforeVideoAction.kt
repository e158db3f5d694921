/*
 * Fetches the pre-course video URL for the activity's course id, starts the video player with that
 * URL, then reloads the course.
 */
package com.minonix.app.ui.main.learn.course.detail

import core.shared.app.common.api.data
import app.course.api.CourseApiService
import com.minonix.app.video.VideoPlayerActivity

class CourseBeforeVideoAction(
    private val activity: CourseDetailActivity,
) {
    suspend operator fun invoke() {
        val videoUrl = CourseApiService.getCourseBeforeVideo(activity.courseId).data()
        VideoPlayerActivity.play(activity, videoUrl)

        activity.reloadCourse()
    }
}
