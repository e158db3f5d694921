/*
 * Kotlin extensions that attach keyboard-action and pull-to-refresh handlers to views. Each one
 * calls a single-listener setter, so it replaces any listener already set.
 */
package app.bus

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.common.api.LoadingLauncher
import app.toast.showShortToast
import kotlinx.coroutines.CoroutineScope

// --- 视图扩展函数 -------------------------------------------------------------

/**
 * 点击 EditText 键盘上的“完成”按钮时执行回调。
 * 例：
 * etPassword.onClickDone {
 *     // do something
 * }
 */
fun EditText.onClickDone(click: () -> Unit) {
    setOnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Returning true marks the action as handled. Any other action id returns false, so
            // the default handling still runs.
            click(); true
        } else false
    }
}

/**
 * 点击 EditText 键盘上的“搜索”按钮时执行回调。
 */
fun EditText.onClickSearch(click: () -> Unit) {
    setOnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            click(); true
        } else false
    }
}

/**
 * 设置 SwipeRefreshLayout 的下拉刷新回调，执行期间显示刷新状态，失败时弹出提示。
 * 例：
 * pullToRefresh.setOnRefreshListener(lifecycleScope) {
 *     // do something
 * }
 */
fun SwipeRefreshLayout.setOnRefreshListener(coroutineScope: CoroutineScope, block: suspend () -> Unit) {
    setOnRefreshListener {
        // The lambdas turn the refresh indicator on, turn it off, and toast the message passed to
        // them. The two null slots set no handler.
        LoadingLauncher.launch(
            coroutineScope,
            block,
            { isRefreshing = true },
            { isRefreshing = false },
            null,
            { context.showShortToast(it) },
            null
        )
    }
}
