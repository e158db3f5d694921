/*
 * Runs after the long-press delay: it starts recording, then the progress countdown.
 */
package com.talraro.renvatec.japan.common.media.camera

class WaitRunnable(private val button: StartButton) : Runnable {
    override fun run() {
        button.startRecord()
        button.progressAnimator.start()
    }
}
