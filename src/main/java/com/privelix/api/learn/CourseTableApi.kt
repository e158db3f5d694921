/*
 * Exposes the monthly course-table request as a Kotlin object. CourseTableApi implements
 * CourseTableService by delegating to a Retrofit proxy, which is built once when the object is
 * first accessed.
 */
package com.privelix.api.learn

import app.common.api.BaseData
import app.http.logging.NetworkConfig
import com.privelix.api.learn.bean.CourseTableBean
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface CourseTableService {
    /**
     * Course table of one month
     * @param yearMonth Month as "yyyy-MM"
     */
    @FormUrlEncoded
    @POST("https://app.learning.example/courseTable")
    fun getCourseTable(@Field("yearMonth") yearMonth: String): Call<BaseData<ArrayList<CourseTableBean>>>
}

/**
 * The endpoint's URL in its annotation is absolute, so this base URL does not decide where the
 * request goes.
 */
object CourseTableApi : CourseTableService by Retrofit.Builder()
    .baseUrl("https://app.learning.example/")
    .addConverterFactory(GsonConverterFactory.create())
    .client(NetworkConfig.apiClient)
    .build()
    .create(CourseTableService::class.java)
