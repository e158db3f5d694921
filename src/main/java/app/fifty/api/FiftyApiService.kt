/*
 * Creates a single Retrofit-backed FiftyApi, and this object delegates every interface call to it.
 * It also adds a helper that builds the multipart parts saveDetail expects.
 */
package app.fifty.api

import app.http.NetworkConfig
import app.http.addFileField
import app.http.addValueField
import app.http.factory.ApiClientFactory
import okhttp3.MultipartBody
import retrofit2.Retrofit
import java.io.File

object FiftyApiService : FiftyApi by Retrofit.Builder()
    .baseUrl("http://crm.example/tdvcapi/")
    .addConverterFactory(ApiClientFactory.create())
    .client(NetworkConfig.apiClient).build()
    .create(FiftyApi::class.java) {

    /**
     * Fields are added in this order. isRight becomes 1 or 0, and file is passed to addFileField
     * unchanged, even when null.
     */
    fun uploadAnswer(
        fiftyUserTestId: Int,
        testId: Int,
        answer: String,
        isRight: Boolean,
        file: File?
    ) = saveDetail(
        MultipartBody.Builder()
            .addValueField("fiftyUserTestId", fiftyUserTestId)
            .addValueField("testId", testId)
            .addValueField("answer", answer)
            .addValueField("isRight", if (isRight) 1 else 0)
            .addFileField("file", file)
            .build()
            .parts
    )

}
