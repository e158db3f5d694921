/*
 * Opens the question screen for one lesson unit. The question type is chosen from the stage of the
 * fragment that owns the binder.
 */
package app.homework.exercise

import android.view.View
import app.exam.model.ExerciseItem
import app.homework.exercise.HomeworkFragment.PracticeStage
import com.minonix.app.ui.learn.question.QuestionActivity

/** 去预习/去练习/去做题：按当前阶段打开本节课单元的题目 */
class DoExerciseClickListener(private val binder: HomeworkItemBinder, private val item: ExerciseItem) : View.OnClickListener {
    override fun onClick(v: View) {
        // This when is exhaustive over the enum, so a new stage will not compile until it is
        // mapped here.
        val type = when (currentStage(binder.fragment)) {
            PracticeStage.PREVIEW -> QuestionActivity.QuestionType.Type1
            PracticeStage.EXERCISE -> QuestionActivity.QuestionType.Type5
            PracticeStage.Homework -> QuestionActivity.QuestionType.Type2
        }
        QuestionActivity.start(v.context, type, item.className, item.unitId)
    }
}
