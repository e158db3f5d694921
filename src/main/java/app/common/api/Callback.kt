/*
 * Coroutine extensions that await a Retrofit BaseData call and turn its status into the payload or
 * an exception.
 */
package app.common.api

import retrofit2.Call
import retrofit2.await
import kotlin.coroutines.cancellation.CancellationException

/**
 *  协程扩展函数
 */


suspend fun <T> Call<BaseData<T>>.baseData() =
    try {
        await()
    }catch (e:CancellationException){
        // Rethrown unchanged so cancellation is not wrapped as CallbackException.
        throw e
    }catch (e:Exception){
        // Any other await failure surfaces as CallbackException.
        throw CallbackException(e.message, e)
    }
/**
 * 接口请求结果转换成T
 */
suspend fun <T> Call<BaseData<T>>.data() =dataOrNull()!!

suspend fun <T> Call<BaseData<T>>.dataOrNull(): T? {
    val base =  baseData()
    // isSuccess is checked first, so a true state wins even when code is 10002.
    return when {
        base.isSuccess -> base.data
        base.isReLogin -> throw ReLoginException(base.msg)
        else -> throw ApiException(base.msg)
    }
}
