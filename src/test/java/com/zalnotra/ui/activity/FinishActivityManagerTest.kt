package com.zalnotra.ui.activity

import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode

/** Every room screen is kept on the manager's stack: closing one class's screens leaves the others, a language change closes them all. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class FinishActivityManagerTest {
    @Test
    fun aLanguageChangeClosesEveryRoomScreen() {
        val controller = Robolectric.buildActivity(TKBaseActivity::class.java).setup()
        val room = controller.get()
        assertEquals(room, FinishActivityManager.getInstance().topActivity)
        FinishActivityManager.getInstance().finishActivitiesByClass(OneToManyActivity::class.java)
        assertFalse(room.isFinishing)

        room.sendBroadcast(Intent(Intent.ACTION_LOCALE_CHANGED))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(room.isFinishing)
        // the finished room goes away, as on a device, so later rooms start clean
        controller.pause().stop().destroy()
    }
}
