/*
 * Supplies the view's url as read at each call, not at construction.
 */
package com.talraro.renvatec.japan.ui.circle.classes.audio

class UrlProvider(val audioView: AudioPlayLargeView) : Function0<String> {
    override fun invoke(): String {
        return audioView.url
    }

}
