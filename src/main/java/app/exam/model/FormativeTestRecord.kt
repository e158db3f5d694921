package app.exam.model

class FormativeTestRecord
