/*
 * Checks that the member screen for circle 1 splits members into one owner and two students, both
 * in the count labels and in the student list's adapter. No login is made in this class; the
 * activity gets the circle id and type as string extras and fills the labels after the server
 * replies. The test polls the student label until it is non-empty before asserting.
 */
package com.renvatec.sdk.circle.fragment.circlefragment.details.theme

import android.os.Looper
import android.widget.TextView
import com.renvatec.sdk.circle.R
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
class CirCleMembersActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start(0)
        System.setProperty("app.backend", server.url())
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun splitsTheCirclesMembersIntoOwnersAndStudents() {
        val intent = android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), CirCleMembersActivity::class.java)
            .putExtra(CirCleMembersActivity.intentIdKey, "1").putExtra(CirCleMembersActivity.intentTypeKey, "1")
        val activity = Robolectric.buildActivity(CirCleMembersActivity::class.java, intent).setup().get()
        val students = activity.findViewById<TextView>(R.id.tv_student_num)
        // Up to 200 rounds of 25 ms, about 5 s; the student label is the last thing checked, so it
        // serves as the ready signal.
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (students.text.isNotEmpty()) break
            Thread.sleep(25)
        }
        // ring 1 of stubs/server/data.json: owner Lily老师, students 小明 and hry_0003
        assertEquals("圈主(1)", activity.findViewById<TextView>(R.id.tv_teacher_num).text.toString())
        assertEquals("学生(2)", students.text.toString())
        // The adapter's count must match the number in the student label; the !! fails the test
        // outright if no adapter has been attached.
        assertEquals(2, activity.findViewById<CircleStudentsView>(R.id.circleStudentsView)
            .findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_members).adapter!!.itemCount)
    }
}
