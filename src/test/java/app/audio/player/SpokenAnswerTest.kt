/*
 * Covers two speech helpers. StringCompareUtil.compare grades a spoken answer against the expected
 * text. LongTextTtsPlayer reports through start, end and exception callbacks that are set in its
 * builder lambda and recorded here in order.
 */
package app.audio.player

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SpokenAnswerTest {

    @Test
    fun spokenAnswerIsGradedByTheMatchedShare() {
        // The grade is the matched share as a percentage: three listed positions out of the four
        // characters of "ab c" give 75. A difference only in letter case still grades 100.
        val result = StringCompareUtil.compare("ab c", "abc")
        assertEquals(75, result.grade)
        assertEquals(listOf(0, 1, 3), result.list)
        assertEquals(100, StringCompareUtil.compare("Hello", "hello").grade)
    }

    @Test
    fun longTextIsSpokenThroughTheCallbacks() {
        val events = ArrayList<String>()
        val player = LongTextTtsPlayer(RuntimeEnvironment.getApplication()) {
            start = { events.add("start") }
            end = { events.add("end") }
            exception = { events.add("error") }
        }
        player.speak("good morning everyone")
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5))
        assertEquals(listOf("start", "end"), events)
        // The empty string is reported through exception at once, with no looper idling, and it
        // adds no start event.
        player.speak("")
        assertEquals(listOf("start", "end", "error"), events)
    }
}
