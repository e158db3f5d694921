/*
 * Enables a menu item only when the course detail's finished flag equals 1; any other value
 * disables it.
 */
package com.minonix.app.ui.main.learn.course.detail

class FinishedBinder(
    private val activity: CourseDetailActivity,
) : (MenuListView.Item) -> Unit {
    override fun invoke(receiver: MenuListView.Item) {
        receiver.setEnabled(activity.courseDetail.finished == 1)
    }
}
