/*
 * Gson record of the home page's three lists; each stays empty when its key is missing.
 */
package app.course.model2

import com.google.gson.annotations.SerializedName

class HomeData {
    @SerializedName("hotMeals")
    var hotMeals: List<MealPackage> = arrayListOf()
    @SerializedName("projectClasses")
    var projectClasses: List<MealPackage> = arrayListOf()
    @SerializedName("liveClassrooms")
    var liveClassrooms: List<LiveLesson> = arrayListOf()
}
