/*
 * Holds one file-private Retrofit client for the home screen and exposes its three endpoints as
 * top-level functions, each returning an unstarted Call. Because the interface and client are
 * private, those functions are the only way to reach them from other files.
 */
package com.privelix.network.api.request

import app.common.api.BaseData
import app.http.logging.NetworkConfig
import com.privelix.api.home.bean.MealListBean
import com.privelix.api.home.bean.StuVideoListPage
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

private interface HomeRequestApi {
    @POST("classData")
    fun classData(): Call<BaseData<List<MealListBean>>>

    @FormUrlEncoded
    @POST("moreData")
    fun moreData(@Field("type") type: Int): Call<BaseData<StuVideoListPage>>

    @FormUrlEncoded
    @POST("dianZanStuVideo")
    fun dianzan(@Field("videoId") videoId: Int): Call<BaseData<Any>>
}

/**
 * Built once, when this file's top-level code is first used; every path is relative and resolves
 * against this base URL.
 */
private val api = Retrofit.Builder()
    .baseUrl("http://app.school.example/")
    .addConverterFactory(GsonConverterFactory.create())
    .client(NetworkConfig.apiClient)
    .build()
    .create(HomeRequestApi::class.java)

/** 课程列表 */
fun classDataRequest() = api.classData()

/** 学员风采(1) / 关于(3) / 公开课(5) */
fun moreDataRequest(type: Int) = api.moreData(type)

/** 点赞学员视频 */
fun dianzanRequest(id: Int) = api.dianzan(id)
