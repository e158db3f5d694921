/*
 * Starts CourseOutlineActivity with its title and text passed as intent extras, with no backend
 * involved. It checks that both are displayed. Sharing must save a decodable picture at
 * ShareOutline/1.jpg in the external cache and start a chooser whose wrapped intent uses the title
 * as subject.
 */
package com.minonix.app.ui.main.learn.course.detail

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.minonix.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CourseOutlineActivityTest {

    @Test
    fun sharingTheOutlineSavesItsPicture() {
        val intent = CourseOutlineActivity.run {
            Intent(RuntimeEnvironment.getApplication(), CourseOutlineActivity::class.java)
                .putExtra("intent_string", "1. 平假名 あ～そ").putExtra("intent_name", "第一单元 假名 第1课")
        }
        val activity = Robolectric.buildActivity(CourseOutlineActivity::class.java, intent).setup().visible().get()
        // A single idle() is enough because nothing here waits on network work.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("第一单元 假名 第1课", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("1. 平假名 あ～そ", activity.findViewById<TextView>(R.id.tv_text).text.toString())

        activity.findViewById<View>(R.id.btn_share).performClick()
        // The file is decoded as an image, so a file that exists but holds no valid bitmap would
        // still fail the test.
        val file = File(activity.externalCacheDir, "ShareOutline/1.jpg")
        assertNotNull(BitmapFactory.decodeFile(file.path))
        val chooser = shadowOf(activity).nextStartedActivity
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("第一单元 假名 第1课", shared.getStringExtra(Intent.EXTRA_SUBJECT))
    }
}
