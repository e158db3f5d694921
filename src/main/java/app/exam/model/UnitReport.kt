package app.exam.model

class UnitReport
