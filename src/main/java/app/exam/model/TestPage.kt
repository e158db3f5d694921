package app.exam.model

class TestPage
