package app.dimen

import android.content.Context
import androidx.fragment.app.Fragment
import app.util.dimen.DensityConverter as converter

/**
 * dp转为px
 */
fun Context.dp2px(dpValue: Float): Int {
    return converter.dp2px(this, dpValue)
}

/**
 * dp转为px
 */
fun Fragment.dp2px(dpValue: Float): Int {
    // Returns 0 while the fragment is detached and has no context; the other Fragment variants do
    // the same.
    return context?.dp2px(dpValue)?:0
}


/**
 * 获取状态栏的 px 值
 */
fun Context.getStatusBarHeight(): Int {
    // getIdentifier yields 0 when the platform lacks this dimen, and looking up id 0 throws
    // Resources.NotFoundException.
    return resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"))
}

/**
 * px转dp(依据屏幕密度)
 *
 * @param pxValue px值
 * @return dp值
 */
fun Context.px2dp(pxValue: Float): Int {
    return converter.px2dp(this, pxValue)
}

/**
 * px转dp
 */
fun Fragment.px2dp(dpValue: Float): Int {
    return context?.px2dp(dpValue)?:0
}

/**
 * px转 sp(依据字体大小)
 *
 * @param pxValue px值
 * @return sp值
 */
fun Context.px2sp(pxValue: Float): Int {
    return converter.px2sp(this, pxValue)
}

fun Fragment.px2sp(dpValue: Float): Int {
    return context?.px2sp(dpValue)?:0
}

/**
 * sp转 px(依据字体大小)
 *
 * @param spValue sp值
 * @return px值
 */
fun Context.sp2px(spValue: Float): Int {
    return converter.sp2px(this, spValue)
}

fun Fragment.sp2px(dpValue: Float): Int {
    return context?.sp2px(dpValue)?:0
}
