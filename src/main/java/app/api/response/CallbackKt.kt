/*
 * Suspending Retrofit Call extensions: baseData awaits the envelope and wraps failures, dataOrNull
 * unwraps it or throws by code, and data also demands non-null data.
 */
package app.api.response

import app.common.api.ApiException
import app.common.api.ReLoginException
import retrofit2.Call
import retrofit2.await

suspend fun <T> Call<BaseData<T>>.baseData(): BaseData<T> {
    return try {
        await()
    } catch (e: java.util.concurrent.CancellationException) {
        throw e
    } catch (e: java.lang.Exception) {
        // Wraps any other await failure in DataException, keeping it as cause.
        throw DataException(e.message, e)
    }
}

suspend inline fun <T> Call<BaseData<T>>.data(): T {
    // A successful envelope carrying null data makes the !! throw NullPointerException.
    return dataOrNull()!!
}

suspend fun <T> Call<BaseData<T>>.dataOrNull(): T? {
    return baseData().let {
        if (it.isSuccess) {
            it.data
        } else if (it.isReLogin) {
            throw ReLoginException(it.msg)
        } else {
            throw ApiException(it.msg)
        }
    }
}
