/*
 * Copies each frame's 0..1 value into currentProgress and redraws; onDraw sweeps the arc 360
 * degrees times that value.
 */
package com.talraro.renvatec.japan.common.media.camera

import android.animation.ValueAnimator

class ProgressUpdateListener(private val button: StartButton) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        button.currentProgress = animation.getAnimatedValue() as Float
        button.invalidate()
    }
}
