package app.exam.model

class HistoryRecord
