package app.course

import app.common.api.BaseData
import app.course.model.ClassBean
import app.course.model.CourseItem
import app.http.factory.ApiClientFactory
import app.http.logging.NetworkConfig
import p.z.a.h_2
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * CourseService retrofit client
 */
object CourseServiceClient : CourseService {
    
    /**
     * Created once, when CourseServiceClient is first used; both overrides only forward to it.
     */
    private val service: CourseService = p.u.b_2()
        .c("https://app.learning.example")
        .a(h_2.d())
        .b(ApiClientFactory.ConverterHolder.factory())
        .j(NetworkConfig.ClientProvider.apiClient)
        .f()
        .g(CourseService::class.java)
    
    /**
     * This body only forwards to service and reads none of these annotations.
     */
    @POST("https://app.learning.example/getCoursePlan")
    override fun fetchCoursePlans(): p.d_2<BaseData<ArrayList<CourseItem>>> {
        return service.fetchCoursePlans()
    }
    
    @FormUrlEncoded
    @POST("https://app.learning.example/myLiveCourse")
    override fun fetchLiveCourses(@Field("type") type: Int): p.d_2<BaseData<ArrayList<ClassBean>>> {
        return service.fetchLiveCourses(type)
    }
}
