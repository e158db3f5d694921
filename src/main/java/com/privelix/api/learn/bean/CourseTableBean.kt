package com.privelix.api.learn.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One day of the monthly course table: its classes and how many of them are finished.
 */
class CourseTableBean : Serializable {
    @SerializedName("day") var day = 0
    @SerializedName("total") var total = 0
    @SerializedName("finish") var finish = 0
    @SerializedName("items") var items = ArrayList<Table>()

    class Table : Serializable {
        @SerializedName("id") var id = 0
        @SerializedName("time") var time = ""
        @SerializedName("name") var name = ""
        @SerializedName("teacherName") var teacherName = ""
        @SerializedName("isConfirmed") var isConfirmed = false
        @SerializedName("state") var state = 0
    }
}
