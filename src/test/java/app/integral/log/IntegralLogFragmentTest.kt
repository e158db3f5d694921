/*
 * Logs in, makes one points exchange on the local server in setup, then opens the points-log
 * screen for operator id 2. It checks the single entry that screen shows. Here waitFor uses
 * idle(), which runs only tasks already due without advancing the clock, and sleeps 25 ms between
 * up to 200 rounds.
 */
package app.integral.log

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.api.AccountApi
import app.common.UserSession
import app.common.api.data
import com.minonix.app.R
import com.minonix.app.ui.integral.log.IntegralLogActivity
import com.renvatec.sdk.pay.api.integral.IntegralApi
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class IntegralLogFragmentTest {
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        UserSession.saveToken(runBlocking { AccountApi.login("13800000001", "123456").data().token })
        // The exchange runs in setup, so the log holds an entry before the screen loads. Its
        // arguments are not interpreted here.
        runBlocking { IntegralApi.exchange(1, 100, 1, 1).data() }
    }

    @After
    fun stopServer() = server.stop()

    private fun waitFor(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(25)
        }
    }

    @Test
    fun anotherOperatorSeesOnlyExpensesWithTheTimeAsDescription() {
        val activity = Robolectric.buildActivity(IntegralLogActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), IntegralLogActivity::class.java).putExtra("intent_operatorId", 2)).setup().get()
        // The activity adds its page fragments only after loading, so the test waits before
        // counting them.
        waitFor { activity.supportFragmentManager.fragments.isNotEmpty() }
        val fragments = activity.supportFragmentManager.fragments
        // Exactly one page is expected for this operator.
        assertEquals(1, fragments.size)
        // The fragment's root view is itself the RecyclerView, hence the cast.
        val page = fragments[0].requireView() as RecyclerView
        waitFor { page.childCount > 0 }
        assertEquals(1, page.childCount)
        val row = page.getChildAt(0)
        assertEquals("兑换 日语单词卡", row.findViewById<TextView>(R.id.tv_name).text.toString())
        // For this operator, the description line carries a timestamp that starts with a
        // yyyy-MM-dd date, and the time field is left empty.
        assertTrue(row.findViewById<TextView>(R.id.tv_desc).text.matches(Regex("\\d{4}-\\d{2}-\\d{2} .*")))
        assertEquals("", row.findViewById<TextView>(R.id.tv_time).text.toString())
    }
}
