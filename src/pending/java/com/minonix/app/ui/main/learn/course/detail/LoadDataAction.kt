/*
 * Wraps the activity's suspending data load as an action callable with invoke.
 */
package com.minonix.app.ui.main.learn.course.detail

class LoadDataAction(
    private val activity: CourseDetailActivity,
) {
    suspend operator fun invoke() {
        activity.loadDataSuspend()
    }
}
