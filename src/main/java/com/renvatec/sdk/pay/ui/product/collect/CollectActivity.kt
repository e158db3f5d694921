/*
 * Shows a vertical list of eleven rows in the collect screen, filled once in onCreate with the
 * numbers as strings and drawn with the item layout only.
 */
package com.renvatec.sdk.pay.ui.product.collect

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tree.SimpleAdapter
import app.ui.base.BaseActivity
import com.renvatec.sdk.pay.R

class CollectActivity : BaseActivity() {
    // List items are bound with an empty binder; the layout alone is shown
    private val adapter = SimpleAdapter<String>()
            .addItemType(String::class.java, R.layout.hxsdk_pay_product_collect_activity_list_item) { item -> }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the findViewById calls below, which would otherwise find no
        // RecyclerView.
        setContentView(R.layout.hxsdk_pay_product_collect_activity)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // The range 0..10 includes both ends, so eleven items, "0" through "10", are submitted.
        adapter.submitList((0..10).map { it.toString() })
    }

}
