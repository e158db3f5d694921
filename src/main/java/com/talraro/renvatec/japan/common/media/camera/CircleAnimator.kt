/*
 * Drives circleSizeScale from 0 to 1 over the long-press timeout, the same delay after which
 * WaitRunnable starts recording.
 */
package com.talraro.renvatec.japan.common.media.camera

import android.animation.ValueAnimator
import android.view.animation.AccelerateDecelerateInterpolator

class CircleAnimator(button: StartButton) : ValueAnimator() {
    init {
        setFloatValues(0f, 1f)
        duration = button.longPressTimeout
        interpolator = AccelerateDecelerateInterpolator()
        addUpdateListener(CircleUpdateListener(button))
    }
}
