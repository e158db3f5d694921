package com.privelix.api.learn.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A lesson course with its units and booked classes. */
class CourseInfoBean : Serializable {
    @SerializedName("units") var unitList = ArrayList<Unit>()
    @SerializedName("courseTables") var tableList = ArrayList<Table>()

    /** A book (unit) of a course, one tab of the course list. */
    class Book : Serializable {
        @SerializedName("id") var id = 0
        @SerializedName("name") var name = ""
    }

    /** A unit of the course, or (in the course list) one class of a unit; courseId is the booked class the detail screen opens. */
    class Unit : Serializable {
        @SerializedName("id") var id = 0
        @SerializedName("name") var name = ""
        @SerializedName("type") var type = 0
        @SerializedName("tableId") var courseId = 0
        @SerializedName("title") var title = ""
        @SerializedName("teacherName") var teacherName = ""
        @SerializedName("teacherHeadUrl") var headUrl = ""
        @SerializedName("state") var state = 0
    }

    /** A booked class of the course. */
    class Table : Serializable {
        @SerializedName("tableId") var tableId = 0
        @SerializedName("title") var title = ""
        @SerializedName("time") var time = ""
        @SerializedName("teacherHeadUrl") var headImage = ""
    }
}
