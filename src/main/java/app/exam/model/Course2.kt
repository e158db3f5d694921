package app.exam.model

/**
 * One lesson of 我的课程 / 教程; status 1 约课, 2 已预约, 3 已上课, 4 旷课, 5 已取消, 6 扣课, 10 上课中.
 */
class Course2 {
    var id: Int = 0
    var className: String = ""
    var time: String = ""
    var teacherHeadUrl: String = ""
    var teacherName: String = ""
    var status: Int = 0
}
