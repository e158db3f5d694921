/*
 * Builds a new cancel-appointment dialog for the course detail activity on every call, never
 * reusing one.
 */
package com.minonix.app.ui.main.learn.course.detail

import app.learn.dialog.CancelAppointmentDialog

class PresenterProvider(
    private val activity: CourseDetailActivity,
) : () -> CancelAppointmentDialog {
    override fun invoke(): CancelAppointmentDialog {
        return CancelAppointmentDialog(activity)
    }
}
