/*
 * A schedule click handler that ignores every call.
 */
package com.minonix.app.ui.learn.schedule

import app.exam.model.Course

object NoOpItemClick : (Course.Schedule) -> Unit {
    override fun invoke(it: Course.Schedule) {
        // do nothing
    }
}
