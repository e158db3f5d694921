package app.common.api

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Runs a request block in a coroutine and reports its course: start and end of loading, success,
 * a failure message, and a refused session (without an onReLogin handler that counts as a failure).
 */
object LoadingLauncher {

    fun launch(
        coroutineScope: CoroutineScope,
        block: suspend () -> Unit,
        onLoadingStart: (() -> Unit)?,
        onLoadingEnd: (() -> Unit)?,
        onSuccess: (() -> Unit)?,
        onError: ((String) -> Unit)?
    ): Job = launch(coroutineScope, block, onLoadingStart, onLoadingEnd, onSuccess, onError, null)

    fun launch(
        coroutineScope: CoroutineScope,
        block: suspend () -> Unit,
        onLoadingStart: (() -> Unit)?,
        onLoadingEnd: (() -> Unit)?,
        onSuccess: (() -> Unit)?,
        onError: ((String) -> Unit)?,
        onReLogin: ((String) -> Unit)?
    ): Job = coroutineScope.launch {
        onLoadingStart?.invoke()
        try {
            block()
            onLoadingEnd?.invoke()
            onSuccess?.invoke()
        } catch (e: CancellationException) {
            onLoadingEnd?.invoke()
            throw e
        } catch (e: ReLoginException) {
            onLoadingEnd?.invoke()
            (onReLogin ?: onError)?.invoke(e.message.orEmpty())
        } catch (e: Exception) {
            onLoadingEnd?.invoke()
            onError?.invoke(e.message.orEmpty())
        }
    }
}
