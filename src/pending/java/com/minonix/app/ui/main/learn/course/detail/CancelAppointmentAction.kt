/*
 * Cancels the current course's appointment through the course API, then shows a success toast,
 * reloads the course and posts a cancel event, in that order.
 */
package com.minonix.app.ui.main.learn.course.detail

import core.shared.app.common.api.dataOrNull
import app.course.api.CourseApiService
import app.events.CommonEvents
import core.shared.app.common.toast.showShortToast

class CancelAppointmentAction(
    private val activity: CourseDetailActivity,
) {
    suspend operator fun invoke() {
        CourseApiService.cancelAppointment(
            activity.courseDetail.tableId,
            if (activity.courseDetail.appointmentFlag == 1) 1 else null
        ).dataOrNull()
        activity.showShortToast("取消成功")
        activity.reloadCourse()
        CommonEvents.postCancel()
    }
}
