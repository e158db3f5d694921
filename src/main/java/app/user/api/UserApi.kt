package app.user.api

import app.api.response.BaseData
import app.http.createFilePart
import app.http.NetworkConfig
import java.io.File
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Singleton that implements UserApi2 by handing every overridden call straight to a Retrofit
 * proxy. The proxy is built once, on first access. Each method returns an unexecuted Call, so the
 * caller must still execute or enqueue it.
 */
object UserApi : UserApi2 {

    /**
     * Retrofit builds the proxy from the annotations on UserApi2. Gson parses the response bodies.
     * Every request goes through NetworkConfig.apiClient, so that client's settings apply to all
     * calls in this object.
     */
    private val api: UserApi2 = Retrofit.Builder()
        .baseUrl("https://crm.example/vcapi/")
        .addConverterFactory(GsonConverterFactory.create())
        .client(NetworkConfig.apiClient)
        .build()
        .create(UserApi2::class.java)

    override fun sendQuickLoginSmsCode(phone: String) = api.sendQuickLoginSmsCode(phone)

    override fun logout() = api.logout()

    override fun getDefaultDelivery() = api.getDefaultDelivery()

    override fun modifyNickname(nickname: String) = api.modifyNickname(nickname)

    override fun getUserInfo() = api.getUserInfo()

    override fun uploadUmengToken(umengToken: String, type: Int) = api.uploadUmengToken(umengToken, type)

    override fun getDeliveryList() = api.getDeliveryList()

    /**
     * Arguments reach the proxy in the same order they are declared here. If the order in UserApi2
     * changes, this line must change with it.
     */
    override fun quickLogin(
        phone: String,
        smscode: String,
        umengToken: String,
        type: Int,
        channalId: String,
        client: String
    ) = api.quickLogin(phone, smscode, umengToken, type, channalId, client)

    override fun sendForgetPasswordSmsCode(phone: String) = api.sendForgetPasswordSmsCode(phone)

    override fun login(phone: String, password: String, umengToken: String, type: Int, client: String) = api.login(phone, password, umengToken, type, client)

    override fun deleteDelivery(deliveryId: Int) = api.deleteDelivery(deliveryId)

    override fun forgetPassword(phone: String, smscode: String, password: String, againPassword: String) = api.forgetPassword(phone, smscode, password, againPassword)

    override fun modifyIcon(file: MultipartBody.Part) = api.modifyIcon(file)

    override fun getUserCenter() = api.getUserCenter()

    override fun modifyDelivery(deliveryId: Int, nickname: String, phone: String, address: String, isDefault: Int, province: String, city: String, area: String) = api.modifyDelivery(deliveryId, nickname, phone, address, isDefault, province, city, area)

    // The server expects the default flag as 1 / 0
    fun addDeliveryWithDefault(nickname: String, phone: String, address: String, isDefault: Boolean, province: String, city: String, area: String): Call<BaseData<Any>> {
        // Example: isDefault = true reaches addDelivery as 1, and false as 0. The Int overload
        // below is the one that reaches the proxy.
        return addDelivery(nickname, phone, address, if(isDefault) 1 else 0, province, city, area)
    }

    /**
     * Edits use the same Boolean-to-Int mapping. deliveryId passes through unchanged to
     * modifyDelivery.
     */
    fun modifyDeliveryWithDefault(deliveryId: Int, nickname: String, phone: String, address: String, isDefault: Boolean, province: String, city: String, area: String): Call<BaseData<Any>> {
        return modifyDelivery(deliveryId, nickname, phone, address, if(isDefault) 1 else 0, province, city, area)
    }

    override fun addDelivery(nickname: String, phone: String, address: String, isDefault: Int, province: String, city: String, area: String) = api.addDelivery(nickname, phone, address, isDefault, province, city, area)

    /**
     * Turns a local File into a multipart part and sends it through modifyIcon. Nothing runs until
     * the returned Call is executed.
     */
    fun uploadIcon(file: File): Call<BaseData<Any>> {
        // createFilePart is given the key "file" and the file to build the part.
        val multipart = MultipartBody.Builder().createFilePart("file", file)
        return modifyIcon(multipart)
    }

    override fun userSign() = api.userSign()
}
