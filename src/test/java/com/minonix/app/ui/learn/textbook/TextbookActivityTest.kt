/*
 * Checks that the textbook screen downloads a PDF from the URL in its intent and passes the file
 * to its PDF view, and shows a failure message when the file does not exist. No login is done;
 * only the backend is started and app.backend points at it. open builds a fresh activity for each
 * URL and polls until the caller's condition holds.
 */
package com.minonix.app.ui.learn.textbook

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.github.barteksc.pdfviewer.PDFView
import com.minonix.app.R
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TextbookActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Polls up to 200 rounds of 50 ms virtual looper time and a 25 ms real sleep. It returns the
     * activity even if until never held, so the following assertion reports the failure.
     */
    private fun open(url: String, until: (TextbookActivity) -> Boolean): TextbookActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), TextbookActivity::class.java).putExtra("intent_url", url)
        val activity = Robolectric.buildActivity(TextbookActivity::class.java, intent).setup().get()
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (until(activity)) break
            Thread.sleep(25)
        }
        return activity
    }

    @Test
    fun downloadsTheTextbookAndShowsIt() {
        // The nullable lookup with safe calls makes the condition false, rather than throwing,
        // while the failed-state view does not exist yet.
        val missing = open("https://crm.school.example/textbook/99.pdf") { it.findViewById<TextView?>(R.id.tv_state_failed_msg)?.text?.isNotEmpty() == true }
        assertEquals("暂无教材", missing.findViewById<TextView>(R.id.tv_state_failed_msg).text.toString())

        // The wait ends once the PDF view has been given a file, meaning the download has
        // finished.
        val activity = open("https://crm.school.example/textbook/1.pdf") { it.findViewById<PDFView>(R.id.pdfView).file != null }
        val file = activity.findViewById<PDFView>(R.id.pdfView).file
        assertEquals(file.name, activity.findViewById<PDFView>(R.id.pdfView).text.toString())
        // The saved file is read as text to check both the PDF header and a title from the served
        // textbook.
        assertTrue(file.readText().startsWith("%PDF") && file.readText().contains("第一单元 假名"))
    }
}
