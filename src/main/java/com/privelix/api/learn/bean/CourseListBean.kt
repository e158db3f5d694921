/*
 * Course list response: a list of courses, each with an id and name.
 */
package com.privelix.api.learn.bean

class CourseListBean(val list: List<Course> = listOf()) {
    class Course(val id: Int = 0, val name: String = "")
}
