/*
 * Starts an activity through a callback fragment added to this activity, then passes its result to
 * a callback. awaitActivityResult wraps startActivityWithCallback and suspends the coroutine until
 * the callback delivers an IntentCallback.Result.
 */
package app.activityresult

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun FragmentActivity.awaitActivityResult(
    intent: Intent,
    requestCode: Int = 13579,
) = suspendCancellableCoroutine<IntentCallback.Result> { continuation ->
    startActivityWithCallback(intent, requestCode) {
        // The suspended caller resumes with whatever Result the fragment hands back.
        continuation.resume(it)
    }
}

// Adds the callback fragment for requestCode under its own tag and commits the transaction.
fun FragmentActivity.startActivityWithCallback(
    intent: Intent,
    requestCode: Int = 13579,
    callback: (IntentCallback.Result) -> Unit,
) = supportFragmentManager.beginTransaction().add(
    IntentCallback.ActivityResultFragment(
        intent,
        requestCode,
        callback,
    ),
    "intent_callback_fragment_$requestCode",
).commit()
