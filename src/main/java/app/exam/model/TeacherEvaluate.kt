/*
 * Pairs a score and its counts with a text comment and an image list.
 */
package app.exam.model

class TeacherEvaluate(val result: Result, val comment: Comment) {
    class Result(val score: Int, val rightCount: Int, val wrongCount: Int, val totalCount: Int)
    class Comment(val content: String, val images: List<String>)
}
