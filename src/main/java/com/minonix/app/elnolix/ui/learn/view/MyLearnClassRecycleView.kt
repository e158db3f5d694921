/*
 * Lists a meal's boutique groups by name along with a lesson count, and fetches them itself.
 * setDate starts a request on the hosting context's coroutine scope and submits whatever comes
 * back.
 */
package com.minonix.app.elnolix.ui.learn.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.course.CourseApiClient
import app.api.response.dataOrNull
import app.minonix.api.model.Boutique
import app.minonix.api.model.Meal
import app.tree.SimpleAdapter
import com.minonix.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The boutique classes of a meal (its /boutiqueList groups): name and lesson count. */
class MyLearnClassRecycleView(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    private val adapter = SimpleAdapter<Boutique>()
        .addItemType(Boutique::class.java, R.layout.my_learn_class_list_item) { item ->
            findViewById<TextView>(R.id.tv_title).text = item.name
            // Only child items whose type equals 2 are counted: a group with items of types 1, 2
            // and 2 shows 共2节.
            findViewById<TextView>(R.id.tv_count).text = "共${item.items.count { it.type == 2 }}节"
        }

    init {
        // Nested scrolling is off so an outer scroller moves this list together with the rest of
        // the page.
        isNestedScrollingEnabled = false
        layoutManager = LinearLayoutManager(context)
        setAdapter(adapter)
    }

    fun setDate(meal: Meal) {
        (context as? CoroutineScope)?.launch {
            // The meal id is sent as a String together with endDate, and dataOrNull's result,
            // possibly null, goes straight to submitList.
            adapter.submitList(CourseApiClient.getBoutiqueList(meal.id.toString(), meal.endDate).dataOrNull())
        }
    }
}
