/*
 * Declares the circle, post, comment, search and complaint calls as Retrofit methods that return
 * Call objects, so the caller chooses when and on which thread each one runs. Every path is an
 * absolute URL. Form methods send each parameter under its @Field key, multipart methods post
 * parts the caller has already built, and every reply is wrapped in BaseData.
 */
package app.minonix.ring.api

import app.circle.model.CirclePost
import app.circle.model.ReportItem
import app.comment.model.Comment
import app.common.api.BaseData
import app.ring.model.CircleDetail
import app.ring.model.FollowResult
import app.ring.model.HotRing
import app.ring.model.MyRingBean as MyRing
import app.ring.model.RingInfo
import app.ring.model.StudentInfo
import app.ui.circle.fragment.search.SearchHistoryItem
import app.ui.circle.fragment.ring.type.bean.CircleTypeBean
import com.renvatec.sdk.circle.fragment.api.circle.bean.MyRingList as WeChatRingInfo
import com.renvatec.sdk.circle.fragment.api.circle.bean.QueryRingMember as RingMember
import com.renvatec.sdk.circle.fragment.data.api.SearchApi.SearchKeyWords as SearchHotData
import com.renvatec.sdk.circle.fragment.data.api.SearchApi.SearchResult
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/** The circle endpoints that [RingApi] hands to Retrofit. */
interface RingApiService {
    /**
     * Paged search: start and row are sent as given, and the parameter named type goes out under
     * the key subject.
     */
    @FormUrlEncoded
    @POST("http://app.school.example/search")
    fun search(@Field("word") word: String, @Field("start") start: Int, @Field("row") row: Int, @Field("subject") type: String): Call<BaseData<SearchResult>>

    /**
     * The caller builds the parts for a new dongtai; this interface adds nothing to them.
     */
    @Multipart
    @POST("http://app.school.example/Dongtai")
    fun publishDongtai(@Part parts: List<MultipartBody.Part>): Call<BaseData<Any>>

    /**
     * Takes no parameters; the reply is a list of ReportItem.
     */
    @POST("http://app.school.example/getReportList")
    fun getReportList(): Call<BaseData<List<ReportItem>>>

    @FormUrlEncoded
    @POST("http://app.school.example/studentInfo")
    fun getStudentInfo(@Field("userId") userId: Int): Call<BaseData<StudentInfo>>

    /**
     * Multipart comment; the reply is the resulting comment list.
     */
    @Multipart
    @POST("http://app.school.example/classComment/comment")
    fun commentInClass(@Part parts: List<MultipartBody.Part>): Call<BaseData<ArrayList<Comment>>>

    /**
     * Sends year, month, class, student and task type as form fields; the reply is a list of ints.
     */
    @FormUrlEncoded
    @POST("http://app.school.example/wechatFabulous/queryClockTime")
    fun queryClockTime(@Field("year") year: Int, @Field("month") month: Int, @Field("classId") classId: Int, @Field("studentId") studentId: Int, @Field("taskType") taskType: String): Call<BaseData<List<Int>>>

    @POST("http://app.school.example/searchHistoryAndHot")
    fun getSearchHistoryAndHot(): Call<BaseData<SearchHotData>>

    /**
     * Uses the same doComplaint path as reportDongtai, but sends caller-built multipart parts
     * instead of three form fields.
     */
    @Multipart
    @POST("http://app.school.example/doComplaint")
    fun submitComplaint(@Part parts: List<MultipartBody.Part>): Call<BaseData<Any>>

    @FormUrlEncoded
    @POST("http://app.school.example/solr/history")
    fun getSearchHistory(@Field("userId") userId: Int): Call<BaseData<List<SearchHistoryItem>>>

    @FormUrlEncoded
    @POST("http://app.school.example/queryDongtaiDetai")
    fun getDongtaiDetail(@Field("dongtaiId") dongtaiId: Int): Call<BaseData<CirclePost>>

    /**
     * The caller builds the parts for the task being released.
     */
    @Multipart
    @POST("http://app.school.example/saveReleaseTask")
    fun saveReleaseTask(@Part parts: List<MultipartBody.Part>): Call<BaseData<Any>>

    @POST("http://app.school.example/allRing")
    fun getAllRings(): Call<BaseData<List<CircleTypeBean>>>

    @FormUrlEncoded
    @POST("http://app.school.example/doDianzan")
    fun likeDongtai(@Field("dongtaiId") dongtaiId: Int): Call<BaseData<Any>>

    /**
     * rtype selects which ring list is returned and is sent as given.
     */
    @FormUrlEncoded
    @POST("http://app.school.example/myRing")
    fun getMyRings(@Field("rtype") rtype: Int): Call<BaseData<ArrayList<MyRing>>>

    @FormUrlEncoded
    @POST("http://app.school.example/cancelTeaFabulous")
    fun cancelTeaLike(@Field("dongtaiId") dongtaiId: Int): Call<BaseData<Any>>

    @FormUrlEncoded
    @POST("http://app.school.example/delDongtai")
    fun deleteDongtai(@Field("dongtaiId") dongtaiId: Int): Call<BaseData<Any>>

    /**
     * Paged member query: currentPage and pageSize are sent unchanged, along with ringId and
     * rtype.
     */
    @FormUrlEncoded
    @POST("http://app.school.example/queryRingMember")
    fun getRingMembers(@Field("ringId") ringId: Int, @Field("rtype") rtype: Int, @Field("currentPage") currentPage: Int, @Field("pageSize") pageSize: Int): Call<BaseData<ArrayList<RingMember>>>

    /**
     * Unfollowing replies with untyped data, while careRing returns a FollowResult.
     */
    @FormUrlEncoded
    @POST("http://app.school.example/cancleCareRing")
    fun cancelCareRing(@Field("ringId") ringId: Int): Call<BaseData<Any>>

    @POST("http://app.school.example/queryHotRing")
    fun getHotRings(): Call<BaseData<ArrayList<HotRing>>>

    @FormUrlEncoded
    @POST("http://app.school.example/intoRing")
    fun enterRing(@Field("ringId") ringId: Int): Call<BaseData<CircleDetail>>

    /**
     * mtype selects the message kind; the reply is a list of ints.
     */
    @FormUrlEncoded
    @POST("http://app.school.example/getmessgeInfo")
    fun getMessageInfo(@Field("mtype") mtype: Int): Call<BaseData<List<Int>>>

    @POST("http://app.school.example/clearHistory")
    fun clearHistory(): Call<BaseData<Any>>

    @POST("http://app.school.example/queryfourRing")
    fun getFourRings(): Call<BaseData<ArrayList<RingInfo>>>

    @FormUrlEncoded
    @POST("http://app.school.example/queryWeCharMyRing")
    fun getWeChatRing(@Field("userId") userId: Int?, @Field("rtype") rtype: Int): Call<BaseData<WeChatRingInfo>>

    /**
     * Multipart background update; the parts come ready from the caller.
     */
    @Multipart
    @POST("http://app.school.example/updateBackgroundUrl")
    fun updateBackgroundUrl(@Part parts: List<MultipartBody.Part>): Call<BaseData<Any>>

    /**
     * Sends dongtai id, report id and content as three form fields.
     */
    @FormUrlEncoded
    @POST("http://app.school.example/doComplaint")
    fun reportDongtai(@Field("dongtaiId") dongtaiId: Int, @Field("reportId") reportId: Int, @Field("reportContent") reportContent: String): Call<BaseData<Any>>

    @Multipart
    @POST("http://app.school.example/createRing")
    fun createRing(@Part parts: List<MultipartBody.Part>): Call<BaseData<Any>>

    /**
     * parentId and toUserId are non-null ints sent with every comment, so a top-level comment
     * still needs values for them.
     */
    @FormUrlEncoded
    @POST("http://app.school.example/doComment")
    fun commentOnDongtai(@Field("dongtaiId") dongtaiId: Int, @Field("parentId") parentId: Int, @Field("toUserId") toUserId: Int, @Field("content") content: String): Call<BaseData<Any>>

    /**
     * Follow call; its reply carries a FollowResult, unlike the ring calls that return Any.
     */
    @FormUrlEncoded
    @POST("http://app.school.example/careRing")
    fun careRing(@Field("ringId") ringId: Int): Call<BaseData<FollowResult>>

    @FormUrlEncoded
    @POST("http://app.school.example/updateTeaComment")
    fun updateTeaComment(@Field("commentId") commentId: Int): Call<BaseData<Any>>

    /**
     * Posts to delComment; CircleRepository's deleteComment uses a different path.
     */
    @FormUrlEncoded
    @POST("http://app.school.example/delComment")
    fun deleteComment(@Field("commentId") commentId: Int): Call<BaseData<Any>>
}
