/*
 * Checks the pay result screen on its own, with no backend. open builds the screen from a success
 * flag and a credit amount. The first two tests read the title and credit text and the result
 * handed back when OK is pressed. The last checks that recreating the opener does not launch the
 * result screen a second time.
 */
package com.renvatec.sdk.pay.ui.order.pay.result

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.renvatec.sdk.pay.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PayResultActivityTest {

    /**
     * Builds the screen and runs it through its full setup with only these two extras filled in.
     */
    private fun open(isSuccess: Boolean, credit: Int) = Robolectric.buildActivity(
        PayResultActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), PayResultActivity::class.java)
            .putExtra(PayResultActivity.EXTRA_IS_SUCCESS, isSuccess)
            .putExtra(PayResultActivity.EXTRA_CREDIT, credit)
    ).setup().get()

    @Test
    fun unpaidResultOffersToPayAgain() {
        val activity = open(isSuccess = false, credit = 0)
        assertEquals("支付失败", activity.findViewById<TextView>(R.id.tv_title).text)
        // A failed payment leaves the credit line empty even though a credit of 0 was passed.
        assertEquals("", activity.findViewById<TextView>(R.id.tv_integral).text)
        activity.findViewById<TextView>(R.id.btn_ok).performClick()
        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Failure still answers with RESULT_OK. The outcome is carried in the action extra, not in
        // the result code.
        assertEquals(PayResultActivity.ResultAction.retry, result.getSerializableExtra(PayResultActivity.EXTRA_ACTION))
    }

    @Test
    fun paidResultShowsCreditAndLeadsToTheOrder() {
        val activity = open(isSuccess = true, credit = 20)
        assertEquals("20积分", activity.findViewById<TextView>(R.id.tv_integral).text)
        activity.findViewById<TextView>(R.id.btn_ok).performClick()
        assertEquals(PayResultActivity.ResultAction.order, shadowOf(activity).resultIntent.getSerializableExtra(PayResultActivity.EXTRA_ACTION))
    }

    @Test
    fun anOpenerRecreatedWhileTheResultShowsStartsItNoSecondTime() {
        val opener = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        PayResultActivity.open(opener.get(), true, 20) {}
        shadowOf(Looper.getMainLooper()).idle()
        // This first launch is read and removed from the opener's queue, so after recreate any new
        // launch would be the next item, and null shows there was none.
        assertEquals(PayResultActivity::class.java.name, shadowOf(opener.get()).nextStartedActivity.component!!.className)
        opener.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, shadowOf(opener.get()).nextStartedActivity)
    }
}
