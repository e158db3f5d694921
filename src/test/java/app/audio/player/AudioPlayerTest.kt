/*
 * Drives AudioPlayer end to end against a local BackendServer. play(url) fills a file under the
 * app cache. The Robolectric MediaPlayer shadow is given that file's duration. Every event from
 * the player's LiveData callback is recorded so progress and stop can be checked. The backend URL
 * goes in through the app.backend system property before the player is built, and finally stops
 * the server even when an assertion fails.
 */
package app.audio.player

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import stubs.server.BackendServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AudioPlayerTest {

    @Test
    fun aRemoteTrackIsCachedThenPlayedWithProgressAndPaused() {
        val server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        try {
            val app = RuntimeEnvironment.getApplication()
            val url = server.url() + "/cc/video/audio1"
            // The test later asserts this file has content, so this is where the track ends up: a
            // file named url.hashCode() under cacheDir/AudioCache. Media info for this path must
            // be registered before play so the shadow reports 3000 ms.
            val file = File(File(app.cacheDir, "AudioCache"), url.hashCode().toString())
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(3000, 0))
            val player = AudioPlayer(app)
            val events = ArrayList<AudioPlayer.Event>()
            player.callback.observeForever { events.add(it) }

            player.play(url)
            // The loop runs at most 60 rounds. Each round moves the main looper on 500 ms and
            // sleeps 50 ms so the download thread can progress. It stops early once a
            // ProgressEvent with max 3000 has arrived.
            for (i in 0 until 60) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
                if (events.any { it is AudioPlayer.ProgressEvent && it.max == 3000L }) break
                Thread.sleep(50)
            }
            assertTrue(file.length() > 0)
            assertTrue(events.toString(), events.any { it is AudioPlayer.ProgressEvent && it.url == url && it.max == 3000L })
            assertTrue(player.isPlayingUrl(url))

            player.togglePlayback(url)
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(player.isPlayingUrl(url))
            assertEquals(AudioPlayer.StopEvent::class.java, events.last().javaClass)
        } finally {
            server.stop()
        }
    }
}
