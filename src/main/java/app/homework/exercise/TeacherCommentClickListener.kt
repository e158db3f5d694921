/*
 * Opens the same course detail screen as a row tap, keyed by the item's tableId.
 */
package app.homework.exercise

import android.view.View
import app.exam.model.ExerciseItem
import com.minonix.app.ui.main.learn.course.detail.CourseDetailActivity

/** 老师点评：课程详情里有老师的课堂表现评价 */
class TeacherCommentClickListener(private val binder: HomeworkItemBinder, private val item: ExerciseItem) : View.OnClickListener {
    override fun onClick(v: View) {
        CourseDetailActivity.start(v.context, item.tableId)
    }
}
