/*
 * Enables a menu item only when the course detail's status equals 3; any other value disables it.
 */
package com.minonix.app.ui.main.learn.course.detail

class StatusThreeBinder(
    private val activity: CourseDetailActivity,
) : (MenuListView.Item) -> Unit {
    override fun invoke(receiver: MenuListView.Item) {
        receiver.setEnabled(activity.courseDetail.status == 3)
    }
}
