package app.exam.model

class TestPageSubmitResult
