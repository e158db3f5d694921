/*
 * Hosts the fragment in a bare activity with the app pointed at a stub server and no user logged
 * in. It waits for the menu of types to fill, then checks that a type opens its table screen. It
 * also checks that the test button, while logged out, opens the login screen instead.
 */
package app.ui.fifty

import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.common.UserSession
import com.minonix.app.R
import com.minonix.app.elnolix.ui.fifty.table.TableActivity
import com.minonix.app.ui.account.login.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class FiftyFragmentTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
        // The expected jump to the login screen holds only because no user is logged in here.
        UserSession.SessionManager.clearLogin()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun typesOpenTheirTableAndTheTestAsksForALogin() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, FiftyFragment()).commitNow()
        val menu = host.findViewById<ViewGroup>(R.id.learnMenuView)
        // Polls up to 100 rounds of idling plus a 50 ms sleep, about 5 s in all, for the server's
        // menu. If the menu stays empty, the assertion after the loop reports it.
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (menu.childCount > 0) break
            Thread.sleep(50)
        }
        assertEquals(listOf("平假名", "片假名"), (0 until menu.childCount).map { menu.getChildAt(it).findViewById<TextView>(R.id.tv_name).text.toString() })

        // Child 1 is the second type, and the table screen must receive its type id 2 under
        // intent_typeId.
        menu.getChildAt(1).performClick()
        val table = shadowOf(host).nextStartedActivity
        assertEquals(TableActivity::class.java.name, table.component!!.className)
        assertEquals(2, table.getIntExtra("intent_typeId", 0))

        host.findViewById<TextView>(R.id.btn_test).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }
}
