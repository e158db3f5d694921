/*
 * Implements CourseService as a singleton that forwards each call to a Retrofit proxy of the same
 * interface, built on first use with Gson conversion and NetworkConfig.apiClient; callers get the
 * unexecuted Call to execute or enqueue.
 */
package app.course

import app.common.api.BaseData
import app.course.model.ClassBean
import app.schedule.model.CourseItem
import app.http.logging.NetworkConfig
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * CourseService retrofit client
 */
object CourseServiceClient : CourseService {
    
    private val service: CourseService = Retrofit.Builder()
        .baseUrl("https://app.learning.example")
        .addConverterFactory(GsonConverterFactory.create())
        .client(NetworkConfig.apiClient)
        .build()
        .create(CourseService::class.java)
    
    /**
     * Retrofit reads annotations from CourseService, not from these overrides.
     */
    @POST("https://app.learning.example/getCoursePlan")
    override fun fetchCoursePlans(): Call<BaseData<ArrayList<CourseItem>>> {
        return service.fetchCoursePlans()
    }
    
    @FormUrlEncoded
    @POST("https://app.learning.example/myLiveCourse")
    override fun fetchLiveCourses(@Field("type") type: Int): Call<BaseData<ArrayList<ClassBean>>> {
        return service.fetchLiveCourses(type)
    }
}
