package app.exam.model

/**
 * 闯关 path: the questions in order, the current one marked.
 */
class IntrudeResult {
    var avatarUrl: String = ""
    var questions: ArrayList<Question> = arrayListOf()

    class Question {
        var unitId: Int = 0
        var title: String = ""
        var isCurrent: Boolean = false
        // worked out on the client from the current question
        @Transient
        var isLocked: Boolean = false
    }
}
