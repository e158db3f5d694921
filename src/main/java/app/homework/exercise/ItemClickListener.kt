/*
 * A tap on a row opens the course detail screen for the item's tableId.
 */
package app.homework.exercise

import android.view.View
import app.exam.model.ExerciseItem
import com.minonix.app.ui.main.learn.course.detail.CourseDetailActivity

/** 点击整行进入课程详情 */
class ItemClickListener(private val binder: HomeworkItemBinder, private val item: ExerciseItem) : View.OnClickListener {
    override fun onClick(v: View) {
        CourseDetailActivity.start(v.context, item.tableId)
    }
}
