/*
 * Extension functions on Context and Fragment all route to one private helper. The helper builds a
 * toast with the given text and duration, centers it on screen and shows it.
 */
package app.toast

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.widget.Toast
import androidx.fragment.app.Fragment

/**
 * @desc ：居中显示的toast
 */

@SuppressLint("ShowToast")
private fun showCenteredToast(context: Context?, text: CharSequence?, duration: Int = Toast.LENGTH_SHORT) {
    context?.let {
        // 创建 Toast
        val toast = Toast.makeText(it, text, duration)
        // 设置 Toast 居中
        toast.setGravity(Gravity.CENTER, 0, 0)
        // 显示 Toast
        toast.show()
    }
}

/**
 * 上下文context
 */
fun Context.showShortToast(text: CharSequence?) {
    showToast(text, Toast.LENGTH_SHORT)
}

fun Context.showToast(text: CharSequence?, duration: Int) {
    showCenteredToast(this, text, duration)
}

/**
 * 上下文fragment
 */
fun Fragment.showShortToast(text: CharSequence?) {
    showToast(text, Toast.LENGTH_SHORT)
}

fun Fragment.showToast(text: CharSequence?, duration: Int) {
    // Fragment.context is null while the fragment is not attached, and the helper then shows
    // nothing.
    showCenteredToast(context, text, duration)
}
