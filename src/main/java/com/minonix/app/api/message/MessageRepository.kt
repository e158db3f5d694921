/*
 * Delegates every MessageApi method to a Retrofit proxy built when the object is first used, with
 * the shared converter factory and API client; markRead forwards to markMessageRead.
 */
package com.minonix.app.api.message

import app.http.NetworkConfig
import app.http.factory.ApiClientFactory
import app.message.MessageApi
import retrofit2.Retrofit

/** The message endpoints; markRead marks one message as read. */
object MessageRepository : MessageApi by Retrofit.Builder()
    .baseUrl("http://app.service.example/")
    .addConverterFactory(ApiClientFactory.converterFactory)
    .client(NetworkConfig.apiClient)
    .build()
    .create(MessageApi::class.java) {

    fun markRead(id: Int) = markMessageRead(id)
}
