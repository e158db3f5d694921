package app

import android.app.Activity
import com.minonix.app.elnolix.ui.practice.PracticeStartActivity

object ServiceHolder {
    /** Opens the study plan (the practice papers) of a lesson's course video in a meal. */
    fun openStudyPlan(activity: Activity, lessonId: Int, mealId: Int) = PracticeStartActivity.start(activity, lessonId, mealId = mealId)
}
