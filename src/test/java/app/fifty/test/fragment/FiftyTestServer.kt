package app.fifty.test.fragment

import android.content.Intent
import android.os.Looper
import app.common.UserSession
import app.fifty.api.FiftyApiService
import com.google.gson.JsonParser
import com.minonix.app.elnolix.ui.fifty.test.TestActivity
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer

/** The stand-in server with the seeded student logged in, and a kana test of the first row. */
class FiftyTestServer : AutoCloseable {
    val server: BackendServer = BackendServer.start(0)

    init {
        System.setProperty("app.backend", server.url())
        val body = OkHttpClient().newCall(
            Request.Builder().url(server.url() + "/login")
                .post(FormBody.Builder().add("phone", "13800000001").add("password", "123456").build()).build()
        ).execute().body!!.string()
        UserSession.SessionManager.saveToken(JsonParser.parseString(body).asJsonObject["data"].asJsonObject["token"].asString)
    }

    fun testIntent(): Intent {
        val test = FiftyApiService.getTestList(1).execute().body()!!.data!!
        return TestActivity.createIntent(RuntimeEnvironment.getApplication(), test.fiftyUserTestId, 1, 0.2f, test.list, false)
    }

    override fun close() = server.stop()

    companion object {
        fun idleUntil(check: () -> Boolean) {
            for (i in 0 until 100) {
                shadowOf(Looper.getMainLooper()).idle()
                if (check()) return
                Thread.sleep(50)
            }
        }
    }
}
