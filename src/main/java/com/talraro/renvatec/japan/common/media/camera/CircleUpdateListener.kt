/*
 * Copies each frame's 0..1 value into the button's circle scale and redraws, so onDraw resizes
 * both circles.
 */
package com.talraro.renvatec.japan.common.media.camera

import android.animation.ValueAnimator

class CircleUpdateListener(private val button: StartButton) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        button.circleSizeScale = animation.getAnimatedValue() as Float
        button.invalidate()
    }
}
