/*
 * Converts dp to pixels rounded to nearest: 10.3dp at density 2 gives 21.
 */
package com.privelix.utils

import android.content.Context

fun Context.dpToPx(dp: Float): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()
