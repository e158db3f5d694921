package app.exam.model

/**
 * 学习进度: done counts against their totals, and the course being studied.
 */
class CourseProgress {
    var period: Period? = null
    var total: Int = 0
    var beforeClassDone: Int = 0
    var spokenDone: Int = 0
    var homeworkDone: Int = 0
    var pathDone: Int = 0
    var pathTotal: Int = 0

    class Period {
        var courseId: Int = 0
        var orderId: Int = 0
    }
}
