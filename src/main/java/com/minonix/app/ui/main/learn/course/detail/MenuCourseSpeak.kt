package com.minonix.app.ui.main.learn.course.detail

/** 菜单中的“跟读”项，点击进入发音练习 */
class MenuCourseSpeak(title: String = "") : MenuListView.Item(title)
