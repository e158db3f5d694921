/*
 * Holds a learner's study data: name and avatar, day and study counts, activity counts, five
 * performance scores and a TeacherRing list that stays null until set. It is Serializable, so it
 * can be passed in a Bundle.
 */
package app.exam.model

import app.account.api.model.TeacherRing
import java.io.Serializable

/**
 * 我的学习数据.
 */
class CourseData : Serializable {
    var headUrl: String = ""
    var name: String = ""
    var day: Int = 0
    var study: Int = 0
    var studyTotal: Int = 0
    var participation: Int = 0
    var homework: Int = 0
    var practice: Int = 0
    var review: Int = 0
    var test: Int = 0
    var interaction: Int = 0
    var enthusiasm: Int = 0
    var pleasure: Int = 0
    var attention: Int = 0
    var expression: Int = 0
    var circles: ArrayList<TeacherRing>? = null
}
