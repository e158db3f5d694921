package app.exam.model

class TestHistory
