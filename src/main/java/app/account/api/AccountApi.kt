/*
 * Builds one Retrofit client for UserApi and delegates every UserApi call to it.
 */
package app.account.api

import app.http.NetworkConfig
import app.http.factory.ApiClientFactory
import retrofit2.Retrofit

object AccountApi : UserApi by Retrofit.Builder()
    .baseUrl("https://app.example/")
    .addConverterFactory(ApiClientFactory.converterFactory)
    .client(NetworkConfig.apiClient)
    .build()
    .create(UserApi::class.java) {
    /**
     * Returns this same object, typed as UserApi.
     */
    val instance: UserApi get() = this
}
