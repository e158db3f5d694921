package com.privelix.api.learn

import app.common.api.BaseData
import app.http.logging.NetworkConfig
import com.privelix.api.learn.bean.CourseInfoBean
import com.privelix.api.learn.bean.CourseListBean
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface LearnService {
    /** The lesson courses. */
    @POST("https://app.learning.example/getCourseList")
    fun getCourseList(): Call<BaseData<CourseListBean>>

    /** One course with its units and booked classes. */
    @FormUrlEncoded
    @POST("https://app.learning.example/courseInfo")
    fun getCourseInfo(@Field("id") courseId: Int): Call<BaseData<CourseInfoBean>>

    /** The books (units) of a course. */
    @FormUrlEncoded
    @POST("https://app.learning.example/listBook")
    fun listBook(@Field("courseId") courseId: Int): Call<BaseData<List<CourseInfoBean.Book>>>

    /** The classes of one unit in one state: 1 booked, 2 attended, 3 cancelled, 4 not booked. */
    @FormUrlEncoded
    @POST("https://app.learning.example/listCourseUnit")
    fun listCourseUnit(
        @Field("courseId") courseId: Int,
        @Field("unitId") unitId: Int,
        @Field("state") state: Int
    ): Call<BaseData<List<CourseInfoBean.Unit>>>
}

object LearnApi : LearnService by Retrofit.Builder()
    .baseUrl("https://app.learning.example/")
    .addConverterFactory(GsonConverterFactory.create())
    .client(NetworkConfig.apiClient)
    .build()
    .create(LearnService::class.java)
