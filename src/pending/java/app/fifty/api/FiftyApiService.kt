package app.fifty.api

import app.http.NetworkConfig
import app.http.addFileField
import app.http.addValueField
import app.json.switchmap.ApiClient
import okhttp3.MultipartBody
import p.z.a.h
import retrofit2.Retrofit
import java.io.File

object FiftyApiService : FiftyApi by Retrofit.Builder()
    .baseUrl("http://crm.example/tdvcapi/")
    .addCallAdapterFactory(h.d())
    .addConverterFactory(ApiClient.ApiClientFactory.create())
    .client(NetworkConfig.getApiClient()).build()
    .create(FiftyApi::class.java) {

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
