package app.exam.model

/** 开始阶段自测返回的试卷 */
class FormativeTestStart : TestPage()
