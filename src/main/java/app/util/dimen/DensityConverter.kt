package app.util.dimen

import android.content.Context

/** Converts between dp, sp and pixels with the context's display metrics, rounding to the nearest pixel. */
object DensityConverter {
    fun dp2px(context: Context, dpValue: Number): Int =
        (dpValue.toFloat() * context.resources.displayMetrics.density + 0.5f).toInt()

    fun px2dp(context: Context, pxValue: Number): Int =
        (pxValue.toFloat() / context.resources.displayMetrics.density + 0.5f).toInt()

    fun sp2px(context: Context, spValue: Number): Int =
        (spValue.toFloat() * context.resources.displayMetrics.scaledDensity + 0.5f).toInt()

    fun px2sp(context: Context, pxValue: Number): Int =
        (pxValue.toFloat() / context.resources.displayMetrics.scaledDensity + 0.5f).toInt()
}
