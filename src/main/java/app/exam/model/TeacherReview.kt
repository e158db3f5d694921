/*
 * Reuses TeacherEvaluate.Result, but its comment holds the images as one string.
 */
package app.exam.model

class TeacherReview(val result: TeacherEvaluate.Result, val comment: Comment) {
    class Comment(val content: String, val images: String)
}
