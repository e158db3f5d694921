/*
 * Starts an activity for a result by committing a ResultFragment tagged with the request code,
 * which passes the ResultData to a callback. The suspending variant resumes its coroutine with
 * that data.
 */
package app.activity

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.activity.IntentCallback.ResultData
import app.activity.IntentCallback.ResultFragment
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** 利用 [startActivityForResult]，实现同步调用 */
suspend fun FragmentActivity.startActivityAwait(intent: Intent, requestCode: Int = 13579): ResultData = suspendCancellableCoroutine {
    // The request code forms the fragment tag, so every call that uses the default 13579 gets the
    // same tag.
    startActivityForResult(intent, requestCode) { data ->
        it.resume(data)
    }
}

/** 利用 [FragmentTransaction.add] 添加 Fragment，通过 [callback] 返回结果 */
fun FragmentActivity.startActivityForResult(intent: Intent, requestCode: Int = 13579, callback: (ResultData) -> Unit) = supportFragmentManager.beginTransaction()
    .add(ResultFragment(intent, requestCode, callback), "intent_callback_fragment_$requestCode")
    .commit()
