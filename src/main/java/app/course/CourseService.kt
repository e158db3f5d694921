package app.course

import app.common.api.BaseData
import app.course.model.ClassBean
import app.schedule.model.CourseItem
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Course service interface
 */
interface CourseService {
    /**
     * Gets live courses
     * @param type Course type
     * @return List of live classes
     */
    @FormUrlEncoded
    @POST("https://app.learning.example/myLiveCourse")
    fun fetchLiveCourses(@Field("type") type: Int): Call<BaseData<ArrayList<ClassBean>>>
    
    /**
     * Gets course plans
     * @return List of course plans
     */
    @POST("https://app.learning.example/getCoursePlan")
    fun fetchCoursePlans(): Call<BaseData<ArrayList<CourseItem>>>
}
