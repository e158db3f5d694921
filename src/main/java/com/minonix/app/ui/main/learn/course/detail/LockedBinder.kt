/*
 * Enables a menu item only when the course detail's locked flag equals 1; any other value disables
 * it.
 */
package com.minonix.app.ui.main.learn.course.detail

class LockedBinder(
    private val activity: CourseDetailActivity,
) : (MenuListView.Item) -> Unit {
    override fun invoke(receiver: MenuListView.Item) {
        receiver.setEnabled(activity.courseDetail.locked == 1)
    }
}
