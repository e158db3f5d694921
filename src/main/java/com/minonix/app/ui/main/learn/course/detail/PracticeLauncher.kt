/*
 * Holds a question type, content string and index, then opens the question screen with them from
 * the course detail activity when invoked.
 */
package com.minonix.app.ui.main.learn.course.detail

import com.minonix.app.ui.learn.question.QuestionActivity

class PracticeLauncher(
    private val activity: CourseDetailActivity,
    private val questionType: QuestionActivity.QuestionType,
    private val content: String,
    private val index: Int,
) {
    /**
     * Suspending, so it must be called from a coroutine.
     */
    suspend operator fun invoke() {
        QuestionActivity.start(activity, questionType, content, index)
    }
}
