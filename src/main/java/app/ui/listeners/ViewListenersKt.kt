/*
 * Kotlin extension helpers that attach listeners to EditText and SwipeRefreshLayout. Each editor
 * helper sets the single editor-action listener, so a later call on the same field replaces an
 * earlier one.
 */
package app.ui.listeners

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.common.api.LoadingLauncher
import app.toast.showShortToast
import kotlinx.coroutines.CoroutineScope

fun EditText.onClickDone(click: () -> Unit) {
    this.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            click()
            // Returning true consumes the Done action; any other action returns false and gets
            // default handling.
            return@OnEditorActionListener true
        }
        false
    })
}

fun EditText.onClickSearch(click: () -> Unit) {
    this.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            click()
            return@OnEditorActionListener true
        }
        false
    })


}

/**
 * Each pull launches block in the given scope, turning the indicator on at start and off when
 * block ends.
 */
fun SwipeRefreshLayout.setOnRefreshListener(
    coroutineScope: CoroutineScope,
    block: suspend () -> Unit
){
        this.setOnRefreshListener {
            // Shows the refresh indicator while the block runs and toasts any error message
            LoadingLauncher.launch(coroutineScope, block, { isRefreshing = true }, { isRefreshing = false }, null) {
                context.showShortToast(it)
            }
        }
}
