/*
 * Global event bus signalling theme updates; sendUpdate posts a placeholder zero.
 */
package app.client.core.ui.main.page.community.post.circle

import app.livedata2.EventBus

object ThemeEvents {
    val ThemeUpdate = EventBus<Any>()

    fun sendUpdate() {
        ThemeEvents.ThemeUpdate.postEvent(0)
    }
}
