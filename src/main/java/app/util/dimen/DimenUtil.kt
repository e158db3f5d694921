/*
 * Extension functions that pass pixel, dp and sp conversions to DensityConverter with the
 * receiver's Context. The Fragment versions use the fragment's context and return 0 when it has
 * none, for example before the fragment is attached.
 */
package app.util.dimen

import android.content.Context
import androidx.fragment.app.Fragment

fun Context.dp2px(dpValue: Int): Int {
    return DensityConverter.dp2px(this, dpValue)
}

fun Fragment.dp2px(dpValue: Int): Int {
    return context?.dp2px(dpValue) ?: 0
}

fun Context.px2dp(pxValue: Int): Int {
    return DensityConverter.px2dp(this, pxValue)
}

fun Context.px2sp(pxValue: Int): Int {
    return DensityConverter.px2sp(this, pxValue)
}

fun Context.sp2px(spValue: Int): Int {
    return DensityConverter.sp2px(this, spValue)
}

fun Fragment.px2dp(dpValue: Int): Int {
    return context?.px2dp(dpValue) ?: 0
}

fun Fragment.px2sp(dpValue: Int): Int {
    return context?.px2sp(dpValue) ?: 0
}

fun Fragment.sp2px(dpValue: Int): Int {
    return context?.sp2px(dpValue) ?: 0
}


fun Context.getStatusBarHeight(): Int {
    // Looks up the platform status bar dimension by name at runtime and returns its size in whole
    // pixels.
    val resId = resources.getIdentifier("status_bar_height", "dimen", "android")
    return resources.getDimensionPixelSize(resId)
}
