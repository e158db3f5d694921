/*
 * Sweeps progress linearly from 0 to 1 over maxTime; its listeners redraw the arc and stop
 * recording on end or cancel.
 */
package com.talraro.renvatec.japan.common.media.camera

import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator

class ProgressAnimator(button: StartButton) : ValueAnimator() {
    init {
        setFloatValues(0f, 1f)
        duration = button.maxTime
        interpolator = LinearInterpolator()
        addUpdateListener(ProgressUpdateListener(button))
        addListener(ProgressAnimatorListener(button))
    }
}
