package com.velmeren.room

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The room's config answer: a config that names no signalling server ends the join with -1 instead of leaving it waiting. */
@RunWith(RobolectricTestRunner::class)
class GetConfigHttpEventsTest {
    @Test
    fun aConfigWithoutASignallingServerEndsTheJoin() {
        val codes = mutableListOf<Int>()
        val events = GetConfigHttpEvents(TKRoomManager.getInstance() as TKRoomManagerImpl, "global.example", 443, false, 0) { code, _ -> codes += code }
        events.onHttpComplete("{}")
        events.onHttpComplete("""{"newcourseaddr": []}""")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(-1, -1), codes)
    }
}
