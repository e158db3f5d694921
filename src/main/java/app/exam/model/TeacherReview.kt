package app.exam.model

class TeacherReview
