/*
 * Declares the Retrofit service for student video details, comments, likes, play counts, meal
 * details, start banners and share text. Each method describes one POST request and returns an
 * unexecuted Call whose body is parsed into BaseData of the stated type, so the caller must
 * execute or enqueue it. Methods marked @FormUrlEncoded send their @Field values as a form body,
 * and getMealShare puts its id into the URL path.
 */
package app.video.api

import app.common.api.BaseData
import com.minonix.app.video.api.model.Comment
import app.video.api.model.MealBean
import app.video.api.model.StartBanner
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

interface VideoApi {
    /**
     *处理学生视频详情
     */
    @FormUrlEncoded
    @POST("http://api.example/homeStuVideoDetail")
    fun getStuVideoDetail(@Field("stuVideoId")stuVideoId: Int): Call<BaseData<Comment>>

    /**
     * 获取启动页横幅
     */
    @POST("http://api.example/startBanner")
    fun getStartBanner(): Call<BaseData<StartBanner>>


    /**
     * 获取应用分享内容
     */
    @POST("http://api.example/share/app")
    fun getShareApp(): Call<BaseData<String >>

    /**
     * 获取套餐分享内容
     */
    @POST("http://api.example/share/combo/{mealId}")
    fun getMealShare(@Path("mealId") id: Int): Call<BaseData<String >>

    /**
     * 提交留言
     */
    @FormUrlEncoded
    @POST("http://api.example/fabuComment")
    fun postComment(
        @Field("videoId") videoId: Int,
        @Field("content") content: String,
        @Field("parentId") parentId: Int?,
        @Field("toUserId") toUserId: Int?
    ): Call<BaseData<Any>>

    /**
     * 为视频点赞
     */
    @FormUrlEncoded
    @POST("http://api.example/dianZanStuVideo")
    fun likeVideo(@Field("videoId") videoId: Int): Call<BaseData<Any>>

    /**
     *获取食谱详情
     */
    @FormUrlEncoded
    @POST("http://api.example/homeMealDetail")
    fun getMealDetail(
        @Field("mealId") mealId: Int,
        @Field("courseId") courseId: Int? = null
    ): Call<BaseData<MealBean>>

    /**
     *为视频增加播放次数
     */
    @FormUrlEncoded
    @POST("http://api.example/addSeeTimes")
    fun addSeeTimes(@Field("videoId") videoId: Int): Call<BaseData<Any>>

    /**
     * 删除留言
     */
    @FormUrlEncoded
    @POST("http://api.example/deleteStuVideoComment")
    fun deleteComment(
        @Field("commentId") commentId: Int,
        @Field("videoId") videoId: Int
    ): Call<BaseData<Any>>
 
}
