/*
 * Supplies the course id read from the activity's launch intent extra "intent_courseId".
 */
package com.minonix.app.ui.main.learn.course.detail

class CourseIdProvider(
    private val activity: CourseDetailActivity,
) : () -> Int {
    override fun invoke(): Int {
        return getCourseId()
    }

    private fun getCourseId(): Int {
        // Returns 0 when the intent carries no such extra.
        return activity.intent.getIntExtra("intent_courseId", 0)
    }
}
