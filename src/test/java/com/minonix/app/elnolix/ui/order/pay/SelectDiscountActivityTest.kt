/*
 * Tests the discount picker with no backend. The picker receives two exchange options through
 * intent extras, and only one of them can be picked. The test checks the selected count and
 * amount, confirms a tap on the other option changes nothing, and expects the chosen option back
 * as an OK activity result.
 */
package com.minonix.app.elnolix.ui.order.pay

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.meal.api.MealSummary
import com.minonix.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SelectDiscountActivityTest {

    @Test
    fun onlyAnAvailableDiscountCanBeChosenAndIsReturned() {
        // There are two options, ids 7 and 8. The taps below show that only the first can be
        // picked.
        val list = arrayListOf(MealSummary.ExchangeBean(7, 100, "10", true), MealSummary.ExchangeBean(8, 500, "50", false))
        val intent = Intent(RuntimeEnvironment.getApplication(), SelectDiscountActivity::class.java)
            .putExtra("intent_exchangeList", list).putExtra("intent_initSelectId", -1)
        val activity = Robolectric.buildActivity(SelectDiscountActivity::class.java, intent).setup().get()
        val rows = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Measuring and laying out at exactly 1000x2000 makes the RecyclerView create its row
        // views, which getChildAt needs.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1000, 2000)
        assertEquals("已选择0张，可抵扣", activity.findViewById<TextView>(R.id.tv_label).text.toString())
        assertEquals("100惠学币抵扣¥10", rows.getChildAt(0).findViewById<TextView>(R.id.tv_desc).text.toString())

        // A tap on the option that cannot be picked must leave the selected amount at ¥0.
        rows.getChildAt(1).performClick()
        assertEquals("¥0", activity.findViewById<TextView>(R.id.tv_selectPrice).text.toString())
        rows.getChildAt(0).performClick()
        assertEquals("已选择1张，可抵扣", activity.findViewById<TextView>(R.id.tv_label).text.toString())
        assertEquals("¥10", activity.findViewById<TextView>(R.id.tv_selectPrice).text.toString())

        // Submitting finishes the screen and sets the chosen bean under result_exchange in the
        // result intent.
        activity.findViewById<TextView>(R.id.btn_submit).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val chosen = shadowOf(activity).resultIntent.getSerializableExtra("result_exchange") as MealSummary.ExchangeBean
        assertEquals(7, chosen.id())
    }
}
