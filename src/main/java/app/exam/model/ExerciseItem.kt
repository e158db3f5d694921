package app.exam.model

class ExerciseItem
