package app.exam.model

class FormativeTestStart
