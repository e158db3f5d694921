/*
 * Checks that the collection screen lists 11 rows straight after setup, with no server and no
 * looper idling, and that some rows are already present as children.
 */
package com.renvatec.sdk.pay.ui.product.collect

import androidx.recyclerview.widget.RecyclerView
import com.renvatec.sdk.pay.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CollectActivityTest {
    @Test
    fun listsElevenRows() {
        val activity = Robolectric.buildActivity(CollectActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(11, list.adapter!!.itemCount)
        assertTrue(list.childCount > 0)
    }
}
