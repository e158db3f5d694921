/*
 * A meal with its teachers and two counters for each content kind (boutique, topic and test), all
 * starting at zero.
 */
package app.minonix.api.model

import app.course.model3.MealCollect
import java.io.Serializable

class Meal : Serializable {
    var id: Int = 0
    var name: String = ""
    var courseId: String = ""
    var title: String = ""
    var endDate: String = ""
    var teachers = ArrayList<MealCollect.TeacherInfo>()
    var boutiqueCount = 0
    var boutiqueLessonCount = 0
    var topicCount = 0
    var topicLessonCount = 0
    var testCount = 0
    var testLessonCount = 0
}
