package app.http

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Setting: when the system property `app.backend` names a base URL (the tests and the start
 * command set it to the local backend stand-in), every request goes there with its own path and
 * query; without it requests go to the hosts the code names.
 */
object BackendOverride : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val backend = System.getProperty("app.backend")?.toHttpUrlOrNull()
            ?: return chain.proceed(chain.request())
        val url = chain.request().url.newBuilder()
            .scheme(backend.scheme).host(backend.host).port(backend.port).build()
        return chain.proceed(chain.request().newBuilder().url(url).build())
    }
}
