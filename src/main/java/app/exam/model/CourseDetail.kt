/*
 * Holds one lesson's detail: ids, names, time strings, a status coded as in Course2, integer flags
 * and counts, its units, and an optional performance block.
 */
package app.exam.model

/**
 * 课程详情; status as in Course2.
 */
class CourseDetail {
    var tableId: Int = 0
    var name: String = ""
    var avatar: String = ""
    var teacherName: String = ""
    var startTime: String = ""
    var clock: String = ""
    var status: Int = 0
    var appointmentFlag: Int = 0
    var cancelNum: Int = 0
    var appointmentEnabled: Int = 0
    var reserved: Int = 0
    var finished: Int = 0
    var free: Int = 0
    var locked: Int = 0
    var viewerCount: Int = 0
    var practiceFinish: Int = 0
    var spokenFinish: Int = 0
    /**
     * Starts as an empty list, so it is never null before being replaced.
     */
    var courseUnitList: ArrayList<CourseUnit> = arrayListOf()
    /**
     * Null until set, so readers must check it before using the scores.
     */
    var performance: Performance? = null

    /** type 1 unit exercise, 2 game, 3 oral practice */
    class CourseUnit {
        var type: Int = 0
        var name: String = ""
    }

    /** scores out of 100 */
    class Performance {
        var interaction: Int = 0
        var enthusiasm: Int = 0
        var pleasure: Int = 0
        var attention: Int = 0
        var expression: Int = 0
    }
}
