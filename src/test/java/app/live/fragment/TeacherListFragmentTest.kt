/*
 * Hands TeacherListFragment two teacher items before attaching it, then checks that the list shows
 * both rows. It reads the first row's name and the second row's intro.
 */
package app.live.fragment

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.meal.api.MealDetail
import com.minonix.app.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TeacherListFragmentTest {
    @Test
    fun showsTheLessonsTeachersHandedToIt() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = TeacherListFragment()
        // setItems is called before the fragment has a view, so the fragment must keep the items
        // until its list is created.
        fragment.setItems(listOf(MealDetail.TeacherItem("", "田中老师", "日语 N1，教龄 8 年"), MealDetail.TeacherItem("", "李老师", "口语与听力")))
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Idling lets the RecyclerView lay out and bind its two rows before they are counted.
        shadowOf(Looper.getMainLooper()).idle()

        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(2, list.childCount)
        assertEquals("田中老师", list.getChildAt(0).findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("口语与听力", list.getChildAt(1).findViewById<TextView>(R.id.tv_intro).text.toString())
    }
}
