/*
 * Builds the network calls for rings, dongtai posts, tasks, comments, search and reports. One
 * Retrofit proxy of RingApiService, created once when the object is first used, does all the HTTP
 * work. Each override forwards its arguments to that proxy and returns the resulting Call without
 * sending it, so the caller decides when to execute or enqueue it. The four helper functions at
 * the top turn plain values and files into multipart parts, then hand the part list to the
 * matching override on this same object, which forwards it to the proxy.
 */
package app.minonix.ring.api

import app.circle.model.CirclePost
import app.circle.model.ReportItem
import app.comment.model.Comment
import app.common.api.BaseData
import app.http.factory.ApiClientFactory
import app.http.logging.NetworkConfig
import app.http.logging.addFormDataFile
import app.http.logging.addNumberField
import app.http.logging.addStringField
import app.ring.model.CircleDetail
import app.ring.model.FollowResult
import app.ring.model.HotRing
import app.ring.model.MyRingBean as MyRing
import app.ring.model.RingInfo
import com.renvatec.sdk.circle.fragment.api.circle.bean.QueryRingMember as RingMember
import app.ring.model.StudentInfo
import com.renvatec.sdk.circle.fragment.api.circle.bean.MyRingList as WeChatRingInfo
import app.ui.circle.fragment.search.SearchHistoryItem
import com.renvatec.sdk.circle.fragment.data.api.SearchApi.SearchKeyWords as SearchHotData
import com.renvatec.sdk.circle.fragment.data.api.SearchApi.SearchResult
import app.ui.circle.fragment.ring.type.bean.CircleTypeBean
import java.io.File
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * The object implements the same interface it proxies, so RingApi can be used wherever a
 * RingApiService is expected.
 */
object RingApi :RingApiService{
    /**
     * Built once, with the shared converter factory and HTTP client, and used by every override,
     * so a change to either affects every request made here.
     */
    private val api:RingApiService = Retrofit.Builder()
            .baseUrl("http://app.school.example")
            .addConverterFactory(ApiClientFactory.converterFactory)
            .client(NetworkConfig.apiClient)
            .build().create(RingApiService::class.java)

    /**
     * Parts are added in a fixed order: ringId, content, then the optional video, then each
     * picture. Example: a video and two pictures give five parts, while a text-only post with an
     * empty video path and a null picture list sends just two.
     */
    fun postDongtai(ringId: Int, content: String, video: String, picture: List<File>?): Call<BaseData<Any>> {

        val requestBuilder = MultipartBody.Builder().addNumberField("ringId", ringId).addStringField("content", content)
        // The video comes in as a path string, unlike the pictures, which are already File
        // objects, so it is wrapped in a File here; an empty string adds no video part.
        if (video.isNotEmpty()) {
            //将附件文件装入RequestBody
            requestBuilder.addFormDataFile("video", File(video))
        }
        if (picture != null) {
            // Each picture becomes its own part, and every one of them uses the same "picture"
            // name.
            for (i in 0 until picture.size) {
                requestBuilder.addFormDataFile("picture", picture[i]) //将附件文件装入RequestBody
            }

        }

        // Only the part list is kept from the built body, because the upload methods take parts
        // and Retrofit assembles its own multipart body from them.
        val createPostBody = requestBuilder.build().parts
        // The call goes through this object's own override, which forwards it to the proxy.
        return RingApi.publishDongtai(createPostBody)
    }

    /**
     * ringName, ringDesc, ringPicture and parentId are always sent; extra files are repeated under
     * the "uploadFiles" name.
     */
    fun submitRing(ringName: String, ringDesc: String, ringPicture: File, uploadFiles: List<File>?, parentId: Int): Call<BaseData<Any>> {
       val builder= MultipartBody.Builder()
           .addStringField("ringName", ringName)
           .addStringField("ringDesc", ringDesc)
           .addFormDataFile("ringPicture", ringPicture)
           .addNumberField("parentId", parentId)
        // A null or empty list adds no "uploadFiles" parts.
        if (uploadFiles != null && uploadFiles.isNotEmpty()) {
            for (i in uploadFiles.indices) {
                builder.addFormDataFile("uploadFiles", uploadFiles[i]) //将附件文件装入RequestBody
            }
        }
        val createRingCircleBody = builder.build().parts
        return RingApi.createRing(createRingCircleBody)
    }

    /**
     * Parts are added in this order: ringId, ringName, theme, taskWord, the optional backPic,
     * releasetime, endtime, then each taskOther file. The two times are sent as the strings given,
     * with no formatting here.
     */
    fun releaseTask(ringId: Int, ringName: String, theme: String, taskWord: String, backPic: File?,
                    taskOther: List<File>?, releasetime: String, endtime: String): Call<BaseData<Any>>{

        val builder= MultipartBody.Builder()
            .addNumberField("ringId",ringId)
            .addStringField("ringName", ringName)
            .addStringField("theme", theme)
            .addStringField("taskWord",taskWord)
        // A null backPic adds no part, so the part after taskWord is then releasetime.
        backPic?.let { builder.addFormDataFile("backPic",it) }
           builder.addStringField("releasetime",releasetime)
           .addStringField("endtime",endtime)
        // Each taskOther file is added under the same name; a null list adds none.
        if (taskOther != null){
            for (item in taskOther) {
                builder.addFormDataFile("taskOther", item) //将附件文件装入RequestBody
            }
        }
        return RingApi.saveReleaseTask(builder.build().parts)
    }

    /**
     * Sends a body with a single part, the new background image.
     */
    fun uploadBackground(backgroundUrl: File): Call<BaseData<Any>> {
        val builder =MultipartBody.Builder()
            .addFormDataFile("backgroundUrl", backgroundUrl)
        return RingApi.updateBackgroundUrl(builder.build().parts)
    }

    /**
     * The type argument is sent under the form field name "subject", not "type"; start and row are
     * sent unchanged as numbers.
     */
    @FormUrlEncoded
    @POST("http://app.school.example/search")
    override  fun  search(@Field("word") word: String, @Field("start") start: Int, @Field("row") row: Int, @Field("subject") type: String): Call<BaseData<SearchResult>>{
      return api.search(word, start, row, type)
    }
    @Multipart
    @POST("http://app.school.example/Dongtai")
    override fun publishDongtai(@Part parts: List<MultipartBody.Part>): Call<BaseData<Any>>{
      return  api.publishDongtai(parts)
    }
    @POST("http://app.school.example/getReportList")
    override fun getReportList(): Call<BaseData<List<ReportItem>>>{
        return api.getReportList()
    }
    @FormUrlEncoded
    @POST("http://app.school.example/studentInfo")
    override fun getStudentInfo(@Field("userId") userId: Int): Call<BaseData<StudentInfo>>{
        return api.getStudentInfo(userId )
    }
    @Multipart
    @POST("http://app.school.example/classComment/comment")
    override fun commentInClass(@Part parts: List<MultipartBody.Part>): Call<BaseData<ArrayList<Comment>>>{
        return api.commentInClass(parts )
    }
    @FormUrlEncoded
    @POST("http://app.school.example/wechatFabulous/queryClockTime")
    override fun queryClockTime(@Field("year") year: Int, @Field("month") month: Int, @Field("classId") classId: Int, @Field("studentId") studentId: Int, @Field("taskType") taskType: String): Call<BaseData<List<Int>>>{
        return api.queryClockTime(year,month,classId,studentId,taskType )
    }
    @POST("http://app.school.example/searchHistoryAndHot")
    override fun getSearchHistoryAndHot(): Call<BaseData<SearchHotData>>{
        return api.getSearchHistoryAndHot()
    }
    @Multipart
    @POST("http://app.school.example/doComplaint")
    override fun submitComplaint(@Part parts: List<MultipartBody.Part>): Call<BaseData<Any>>{
        return api.submitComplaint(parts )
    }

    @FormUrlEncoded
    @POST("http://app.school.example/solr/history")
    override fun getSearchHistory(@Field("userId") userId: Int): Call<BaseData<List<SearchHistoryItem>>>{
        return api.getSearchHistory(userId )
    }
    @FormUrlEncoded
    @POST("http://app.school.example/queryDongtaiDetai")
    override fun getDongtaiDetail(@Field("dongtaiId") dongtaiId: Int): Call<BaseData<CirclePost>>{
        return api.getDongtaiDetail(dongtaiId )
    }
    @Multipart
    @POST("http://app.school.example/saveReleaseTask")
    override fun saveReleaseTask(@Part parts: List<MultipartBody.Part>): Call<BaseData<Any>>{
        return api.saveReleaseTask(parts )
    }

    @POST("http://app.school.example/allRing")
    override fun getAllRings(): Call<BaseData<List<CircleTypeBean>>>{
        return api.getAllRings()
    }
    @FormUrlEncoded
    @POST("http://app.school.example/doDianzan")
    override fun likeDongtai(@Field("dongtaiId") dongtaiId: Int): Call<BaseData<Any>>{
        return api.likeDongtai(dongtaiId )
    }
    @FormUrlEncoded
    @POST("http://app.school.example/myRing")
    override fun getMyRings(@Field("rtype") rtype: Int): Call<BaseData<ArrayList<MyRing>>>{
        return api.getMyRings(rtype )
    }
    @FormUrlEncoded
    @POST("http://app.school.example/cancelTeaFabulous")
    override fun cancelTeaLike(@Field("dongtaiId") dongtaiId: Int): Call<BaseData<Any>>{
        return api.cancelTeaLike(dongtaiId )
    }
    @FormUrlEncoded
    @POST("http://app.school.example/delDongtai")
    override fun deleteDongtai(@Field("dongtaiId") dongtaiId: Int): Call<BaseData<Any>>{
        return api.deleteDongtai(dongtaiId )
    }
    @FormUrlEncoded
    @POST("http://app.school.example/queryRingMember")
    override fun getRingMembers(@Field("ringId") ringId: Int, @Field("rtype") rtype: Int, @Field("currentPage") currentPage: Int, @Field("pageSize") pageSize: Int): Call<BaseData<ArrayList<RingMember>>>{
        return api.getRingMembers(ringId, rtype, currentPage, pageSize)
    }
    @FormUrlEncoded
    @POST("http://app.school.example/cancleCareRing")
    override fun cancelCareRing(@Field("ringId") ringId: Int): Call<BaseData<Any>>{
        return api.cancelCareRing(ringId )
    }
    @POST("http://app.school.example/queryHotRing")
    override fun getHotRings(): Call<BaseData<ArrayList<HotRing>>>{
        return api.getHotRings()
    }
    @FormUrlEncoded
    @POST("http://app.school.example/intoRing")
    override fun enterRing(@Field("ringId") ringId: Int): Call<BaseData<CircleDetail>>{
        return api.enterRing(ringId)
    }
    @FormUrlEncoded
    @POST("http://app.school.example/getmessgeInfo")
    override fun getMessageInfo(@Field("mtype") mtype: Int): Call<BaseData<List<Int>>>{
        return api.getMessageInfo(mtype)
    }
    @POST("http://app.school.example/clearHistory")
    override fun clearHistory(): Call<BaseData<Any>>{
        return api.clearHistory()
    }
    @POST("http://app.school.example/queryfourRing")
    override fun getFourRings(): Call<BaseData<ArrayList<RingInfo>>>{
        return api.getFourRings()
    }
    @FormUrlEncoded
    @POST("http://app.school.example/queryWeCharMyRing")
    override fun getWeChatRing(@Field("userId") userId: Int?, @Field("rtype") rtype: Int): Call<BaseData<WeChatRingInfo>>{
        return api.getWeChatRing(userId,rtype )
    }
    @Multipart
    @POST("http://app.school.example/updateBackgroundUrl")
    override fun updateBackgroundUrl(@Part parts: List<MultipartBody.Part>): Call<BaseData<Any>>{
        return api.updateBackgroundUrl(parts )
    }
    @FormUrlEncoded
    @POST("http://app.school.example/doComplaint")
    override fun reportDongtai(@Field("dongtaiId") dongtaiId: Int, @Field("reportId") reportId: Int, @Field("reportContent") reportContent: String): Call<BaseData<Any>>{
        return api.reportDongtai(dongtaiId,reportId,reportContent )
    }
    @Multipart
    @POST("http://app.school.example/createRing")
    override fun createRing(@Part parts: List<MultipartBody.Part>): Call<BaseData<Any>>{
        return api.createRing(parts )
    }
    @FormUrlEncoded
    @POST("http://app.school.example/doComment")
    override fun commentOnDongtai(@Field("dongtaiId") dongtaiId: Int, @Field("parentId") parentId: Int, @Field("toUserId") toUserId: Int, @Field("content") content: String): Call<BaseData<Any>>{
        return api.commentOnDongtai(dongtaiId,parentId,toUserId,content )
    }
    @FormUrlEncoded
    @POST("http://app.school.example/careRing")
    override fun careRing(@Field("ringId") ringId: Int): Call<BaseData<FollowResult>>{
        return api.careRing(ringId )
    }
    @FormUrlEncoded
    @POST("http://app.school.example/updateTeaComment")
    override fun updateTeaComment(@Field("commentId") commentId: Int): Call<BaseData<Any>>{
        return api.updateTeaComment(commentId )    }

    /**
     * This override has no annotations here and uses an expression body; the request it makes is
     * defined only by its declaration in RingApiService.
     */
    override fun deleteComment(commentId: Int): Call<BaseData<Any>> = api.deleteComment(commentId)

}
