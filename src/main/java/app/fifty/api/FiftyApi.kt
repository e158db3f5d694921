/*
 * Declares the fifty module's Retrofit endpoints. Every method is a POST that returns an unstarted
 * Call whose body is wrapped in BaseData. Form-encoded methods send their arguments as fields, and
 * the multipart one sends prebuilt parts. Each path is an absolute URL, so Retrofit ignores the
 * client's base URL for these calls.
 */
package app.fifty.api

import app.api.response.BaseData
import app.fifty.api.model.ChildType
import app.fifty.api.model.FiftyQuestion
import app.fifty.api.model.FiftyResult
import app.fifty.api.model.HistoryRecord
import app.fifty.api.model.LearnModels
import app.fifty.api.model.ResourceItem
import app.fifty.api.model.TestList
import app.fifty.api.model.TestRowInfo
import app.fifty.api.model.TypeInfo
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface FiftyApi {
    @POST("http://crm.example/tdvcapi//fiftys/typeInfo")
    fun getTypeInfo(): Call<BaseData<List<TypeInfo>>>

    /**
     * rowId is the only form field. The result is a single TestList rather than a list.
     */
    @FormUrlEncoded
    @POST("http://crm.example/tdvcapi//fiftys/getTestList")
    fun getTestList(@Field("rowId") rowId: Int): Call<BaseData<TestList>>

    /**
     * When a caller omits token, Kotlin passes the declared default string as the field.
     */
    @FormUrlEncoded
    @POST("http://crm.example/tdvcapi//fiftys/getWriteTest")
    fun getWriteTest(@Field("token") token: String = "TOKEN_PLACEHOLDER"): Call<BaseData<ArrayList<FiftyQuestion>>>

    /**
     * Expects ready-made parts. FiftyApiService.uploadAnswer builds them from an answer's fields.
     */
    @Multipart
    @POST("http://crm.example/tdvcapi//fiftys/saveDetail")
    fun saveDetail(@Part list: List<MultipartBody.Part>): Call<BaseData<Any>>

    /**
     * The coordinate is sent as one string field, formatted by the caller.
     */
    @FormUrlEncoded
    @POST("http://crm.example/tdvcapi//fiftys/uploadCoo")
    fun uploadCoordinate(@Field("testId") testId: Int, @Field("coordinate") coordinate: String): Call<BaseData<Any>>

    /**
     * The response is a list of lists of HistoryRecord.
     */
    @POST("http://crm.example/tdvcapi//fiftys/getUserTestList")
    fun getUserTestList(): Call<BaseData<List<List<HistoryRecord>>>>

    /**
     * Both row calls take typeId but decode to different types: LearnModels.RowInfo here,
     * TestRowInfo below.
     */
    @FormUrlEncoded
    @POST("http://crm.example/tdvcapi//fiftys/rowInfo")
    fun getRowInfo(@Field("typeId") typeId: Int): Call<BaseData<List<LearnModels.RowInfo>>>

    @FormUrlEncoded
    @POST("http://crm.example/tdvcapi//fiftys/rowInfoForTest")
    fun getTestRowInfo(@Field("typeId") typeId: Int): Call<BaseData<List<TestRowInfo>>>

    /**
     * Both calls take fiftyUserTestId. One returns the FiftyResult summary, the other the
     * FiftyQuestion list.
     */
    @FormUrlEncoded
    @POST("http://crm.example/tdvcapi//fiftys/getResult")
    fun getResult(@Field("fiftyUserTestId") fiftyUserTestId: Int): Call<BaseData<FiftyResult>>

    @FormUrlEncoded
    @POST("http://crm.example/tdvcapi//fiftys/getUserTestDetail")
    fun getUserTestDetail(@Field("fiftyUserTestId") fiftyUserTestId: Int): Call<BaseData<ArrayList<FiftyQuestion>>>

    @POST("http://crm.example/tdvcapi//fiftys/resourceList")
    fun getResourceList(): Call<BaseData<List<ResourceItem>>>

    @POST("http://crm.example/tdvcapi//fiftys/childTypeInfo")
    fun getChildTypeInfo(): Call<BaseData<List<ChildType>>>
}
