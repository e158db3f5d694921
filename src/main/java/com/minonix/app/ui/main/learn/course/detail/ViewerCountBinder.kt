/*
 * Sets a menu item's subtitle to a viewer-count message built from the course detail passed in at
 * construction.
 */
package com.minonix.app.ui.main.learn.course.detail

import app.exam.model.CourseDetail

class ViewerCountBinder(
    private val detail: CourseDetail,
) : (MenuListView.Item) -> Unit {
    override fun invoke(receiver: MenuListView.Item) {
        receiver.setSubtitle("已有${detail.viewerCount}人观看")
    }
}
