package app.exam.model

class Report
