package app.exam.model

class TeacherEvaluate
