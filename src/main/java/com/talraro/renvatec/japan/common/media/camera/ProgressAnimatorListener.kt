/*
 * Ends recording once the progress animation finishes or is cancelled, which caps each recording
 * at maxTime.
 */
package com.talraro.renvatec.japan.common.media.camera

import android.animation.Animator

class ProgressAnimatorListener(private val button: StartButton) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator?) {}

    override fun onAnimationEnd(animation: Animator?) {
        button.stopRecord()
    }

    /**
     * stopRecord checks its flag, so repeated end and cancel calls are harmless.
     */
    override fun onAnimationCancel(animation: Animator?) {
        button.stopRecord()
    }

    override fun onAnimationRepeat(animation: Animator?) {}
}
