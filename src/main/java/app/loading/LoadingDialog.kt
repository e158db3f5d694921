/*
 * Shows a borderless, undimmed spinner dialog and ties its visibility to a coroutine started
 * through LoadingLauncher.launch. It passes callbacks that show the dialog, dismiss it and toast a
 * message, and returns the resulting Job to the caller.
 */
package app.loading

import android.app.Activity
import android.app.Dialog
import android.view.ViewGroup
import android.view.Window
import android.widget.ProgressBar
import app.common.api.LoadingLauncher
import app.toast.showShortToast
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope

class LoadingDialog(private val activity: Activity) : Dialog(activity) {

    /**
     * Removes the title bar, clears the background and sets zero dim so only the spinner shows; a
     * back press can cancel it, but touches outside cannot.
     */
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setDimAmount(0f)
        val pb = ProgressBar(context)
        setContentView(pb, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        setCancelable(true)
        setCanceledOnTouchOutside(false)
    }

    private fun setLoading(loading: Boolean) {
        if (loading) {
            show()
        } else {
            dismiss()
        }
    }

    /**
     * 在协程中执行 block：
     * - 执行期间显示 Loading
     * - 出错时 toast 提示
     */
    fun runWithLoading(coroutineScope: CoroutineScope, block: suspend () -> Unit): Job {
        // The third and fourth arguments go through setLoading, so visibility changes only by show
        // and dismiss; the two null arguments supply no callback for those slots.
        return LoadingLauncher.launch(
            coroutineScope,
            block,
            { setLoading(true) },
            { setLoading(false) },
            null,
            { context.showShortToast(it) },
            null
        )
    }

    override fun dismiss() {
        super.dismiss()
    }

    override fun show() {
        super.show()
    }
}
