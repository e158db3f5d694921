/*
 * Opens the transit screen with level 6 and no server, then checks its prompt text. A tap on yes
 * must start a Type4 QuestionActivity for unit 6 while this screen finishes.
 */
package com.privelix.ui.home.test

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.minonix.app.R
import com.minonix.app.ui.learn.question.QuestionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TestTransitActivityTest {

    @Test
    fun yesOpensTheNextTestSetOfTheLevelAndCloses() {
        val intent = Intent(RuntimeEnvironment.getApplication(), TestTransitActivity::class.java).putExtra(TestTransitActivity.intentKey, 6)
        val activity = Robolectric.buildActivity(TestTransitActivity::class.java, intent).setup().get()
        assertEquals("你的当前正确率达到了90％， 是否尝试第二套试题？", activity.findViewById<TextView>(R.id.tv_text).text.toString())

        activity.findViewById<TextView>(R.id.tv_yes).performClick()
        // One idle runs any work the click posted to the main looper before the recorded start
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(QuestionActivity::class.java.name, started.component?.className)
        assertEquals(QuestionActivity.QuestionType.Type4.name, started.getStringExtra("intent_type"))
        // getIntExtra defaults to 0, so a missing unit id cannot pass as 6.
        assertEquals(6, started.getIntExtra("intent_unitId", 0))
        assertTrue(activity.isFinishing)
    }
}
