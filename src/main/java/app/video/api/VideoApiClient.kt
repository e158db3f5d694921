/*
 * Implements VideoApi by passing each call to a Retrofit-generated VideoApi, so callers share one
 * client without building Retrofit themselves. Every override returns the generated Call
 * unchanged; nothing is sent until the caller executes or enqueues it, and a Call can run only
 * once.
 */
package app.video.api

import app.common.api.BaseData
import com.minonix.app.video.api.model.Comment
import app.http.NetworkConfig
import app.http.factory.ApiClientFactory
import app.video.api.model.MealBean
import app.video.api.model.StartBanner
import retrofit2.Call
import retrofit2.Retrofit

/**
 * The object and its api are created when the object is first accessed. Retrofit requires a base
 * URL, but each request's absolute path replaces it.
 */
object VideoApiClient : VideoApi {
    /**
     * Built once, when the object is first used. Requests go through NetworkConfig.apiClient and
     * responses are parsed by ApiClientFactory.
     */
    private val api: VideoApi = Retrofit.Builder()
        .baseUrl("http://api.example")
        .addConverterFactory(ApiClientFactory.create())
        .client(NetworkConfig.apiClient)
        .build()
        .create(VideoApi::class.java)


    override fun getStuVideoDetail(stuVideoId: Int): Call<BaseData<Comment>> {
        return api.getStuVideoDetail(stuVideoId)
    }

    override fun getStartBanner(): Call<BaseData<StartBanner>> {
        return api.getStartBanner()
    }

    override fun getShareApp(): Call<BaseData<String>> {
        return api.getShareApp()
    }

    override fun getMealShare(id: Int): Call<BaseData<String>> {
        return api.getMealShare(id)
    }

    override fun postComment(
        videoId: Int,
        content: String,
        parentId: Int?,
        toUserId: Int?
    ): Call<BaseData<Any>> {
        return api.postComment(videoId, content, parentId, toUserId)
    }

    override fun likeVideo(videoId: Int): Call<BaseData<Any>> {
        return api.likeVideo(videoId)
    }

    /**
     * Calls through this object still get VideoApi's default of courseId = null, which sends the
     * request without courseId.
     */
    override fun getMealDetail(mealId: Int, courseId: Int?): Call<BaseData<MealBean>> {
        return api.getMealDetail(mealId, courseId)
    }

    override fun addSeeTimes(videoId: Int): Call<BaseData<Any>> {
        return api.addSeeTimes(videoId)
    }

    override fun deleteComment(commentId: Int, videoId: Int): Call<BaseData<Any>> {
        return api.deleteComment(commentId, videoId)
    }

}
