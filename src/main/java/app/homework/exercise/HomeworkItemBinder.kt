/*
 * Binds one ExerciseItem into a row of the fragment's RecyclerView. It hides the row's connector
 * lines at the list ends, shows a 1-based sequence number and the class name, and picks the button
 * label and state marker from the current practice stage. It then attaches fresh click listeners
 * for that item. It reads the fragment's view for the item count, so requireView() throws if the
 * fragment's view is gone.
 */
package app.homework.exercise

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.exam.model.ExerciseItem
import app.homework.exercise.HomeworkFragment.PracticeStage
import com.minonix.app.R

/**
 * Implements the (View, ExerciseItem, ViewHolder) function type, so an instance can be passed
 * wherever that callback type is expected.
 */
class HomeworkItemBinder(
    val fragment: HomeworkFragment
) : (View, ExerciseItem, RecyclerView.ViewHolder) -> Unit {
    override fun invoke(rootView: View, item: ExerciseItem, viewHolder: RecyclerView.ViewHolder) {
        val position = viewHolder.adapterPosition
        rootView.findViewById<View>(R.id.v_line1).visibility =
            if (position == 0) View.INVISIBLE else View.VISIBLE
        // With 5 items, the row at position 4 gets 4 + 1 == 5, so its lower line is hidden.
        rootView.findViewById<View>(R.id.v_line2).visibility =
            if ((position + 1) == fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount)
                View.INVISIBLE
            else View.VISIBLE
        rootView.findViewById<TextView>(R.id.tv_seq).text = (position + 1).toString()

        rootView.findViewById<TextView>(R.id.tv_className).text = item.className
        // Each stage reads its own status field. A value of 1 gives the redo label and shows
        // tv_state, and any other value gives the stage's start label and hides it.
        when (currentStage(fragment)) {
            PracticeStage.PREVIEW -> {
                rootView.findViewById<TextView>(R.id.btn_doExercise).text =
                    if (item.previewStatus == 1) "再做一次" else "去预习"
                rootView.findViewById<TextView>(R.id.tv_state).visibility = run {
                    if (item.previewStatus == 1) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
            }
            PracticeStage.EXERCISE -> {
                rootView.findViewById<TextView>(R.id.btn_doExercise).text =
                    if (item.exerciseStatus == 1) "再做一次" else "去练习"
                rootView.findViewById<TextView>(R.id.tv_state).visibility = run {
                    if (item.exerciseStatus == 1) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
            }
            PracticeStage.Homework -> {
                rootView.findViewById<TextView>(R.id.btn_doExercise).text =
                    if (item.homeworkStatus == 1) "再做一次" else "去做题"
                rootView.findViewById<TextView>(R.id.tv_state).visibility = run {
                    if (item.homeworkStatus == 1) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
            }
        }
        // Listeners are replaced on every bind, so a recycled row acts on its current item.
        rootView.findViewById<TextView>(R.id.btn_doExercise).setOnClickListener(DoExerciseClickListener(this, item))
        // Shown only in the Homework stage when commentStatus is 1.
        rootView.findViewById<TextView>(R.id.btn_teacherComment).visibility = if (currentStage(fragment) == PracticeStage.Homework && item.commentStatus == 1)  {
            View.VISIBLE
        } else {View.GONE}
        rootView.findViewById<TextView>(R.id.btn_teacherComment).setOnClickListener(TeacherCommentClickListener(this, item))
        rootView.setOnClickListener(ItemClickListener(this, item))
    }
}
