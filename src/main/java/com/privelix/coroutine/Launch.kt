package com.privelix.coroutine

import android.app.Activity
import app.util.ToastUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

fun CoroutineScope.scope(): CoroutineScope = this

/** Runs the block in this scope; a failure is shown to the user as a toast on the activity. */
fun CoroutineScope.launch(activity: Activity, block: suspend CoroutineScope.() -> Unit): Job = launch {
    try {
        block()
    } catch (e: Exception) {
        if (e is kotlinx.coroutines.CancellationException) throw e
        ToastUtil.showError(activity, e.message ?: "")
    }
}
