/*
 * Shows an untitled, transparent, undimmed dialog holding only a spinner while a coroutine block
 * runs through LoadingLauncher. The dialog opens at the start of the block, is dismissed at the
 * end, and errors are reported as a short centered toast.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.view.ViewGroup
import android.view.Window
import android.widget.ProgressBar
import app.common.api.LoadingLauncher
import app.toast.showShortToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class LoadingDialog(activity: Activity) : Dialog(activity) {
    private val progressBar = ProgressBar(context)

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // 透明背景
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setDimAmount(0f) // 去掉背景遮罩

        setContentView(progressBar, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ))

        setCancelable(true)  // 允许返回键关闭
        setCanceledOnTouchOutside(false) // 禁止点击外部关闭
    }

    fun isLoading(): Boolean = isShowing

    /**
     * Passing isShowLoading as false keeps the dialog hidden for this block while the toast error
     * handler is still passed. The returned Job comes straight from LoadingLauncher.
     */
    fun launchWithLoading(
        coroutineScope: CoroutineScope,
        isShowLoading: Boolean = true,
        block: suspend () -> Unit
    ): Job = LoadingLauncher.launch(
        coroutineScope = coroutineScope,
        block = block,
        onLoadingStart = { if (isShowLoading) setLoading(true) },
        onLoadingEnd = { if (isShowLoading) setLoading(false) },
        null,
        onError = { context.showShortToast(it) }
    )

    /**
     * isLoading reports the dialog's own showing state, so it stays false while a block runs with
     * isShowLoading set to false.
     */
    fun setLoading(show: Boolean) {
        if (show) show() else dismiss()
    }

    override fun dismiss() = super.dismiss()
    override fun show() = super.show()
}
