/*
 * Shows a course's units as a path of list rows, eight units per row, and opens a practice session
 * when an unlocked unit is tapped. loadData fetches the course data for the course id from the
 * launch intent, locks every unit after the current one, keeps the response in pathData and splits
 * the units into Item rows for the adapter. The adapter's binder reads each row's units plus the
 * avatar from pathData, so pathData is stored before the rows are handed over. The retry view
 * registered at construction runs loadData again.
 */
package com.privelix.ui.learn.game.path

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import c.z.a.x

import com.renvatec.sdk.common.http.execute
import com.renvatec.sdk.common.recyclerview.SimpleAdapter
import com.privelix.R
import com.privelix.api.learn.LearnApi
import com.privelix.api.learn.bean.IntrudeBean
import com.privelix.api.learn.bean.PracticeBean
import com.privelix.api.learn.extension.getQuestions
import com.privelix.common.retry.RetryManager
import com.privelix.ktx.launchWithLoading
import app.ui.base.BaseActivity
import com.privelix.ui.learn.question.QuestionActivity
import com.privelix.util.loadImage

import kotlinx.android.synthetic.main.learn_game_path_activity.*
import kotlinx.android.synthetic.main.learn_game_path_activity_list_item.view.*

class GamePathActivity : BaseActivity() {

    companion object {
        const val EXTRA_COURSE_ID = "intent_courseId"
        /**
         * Opens this screen with the course id as an extra, which courseId reads back.
         */
        fun start(context: Context, courseId: Int) {
            Intent(context, GamePathActivity::class.java).apply {
                putExtra(EXTRA_COURSE_ID, courseId)
                context.startActivity(this)
            }
        }
    }

    // One list row, holding up to eight units as grouped by loadData.
    data class Item(val list: ArrayList<IntrudeBean.UnitInfo>)

    init {
        RetryManager.getInstance().retryView(this) {
            loadData()
        }
    }

    // Read lazily so the intent exists when first used; a missing extra gives 0.
    private val courseId by lazy { intent.getIntExtra(EXTRA_COURSE_ID, 0) }
    private var pathData = IntrudeBean()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.learn_game_path_activity)
        setStatusBarLight(false)
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        window.navigationBarColor = Color.TRANSPARENT
        // Reverse layout puts the first row at the bottom, so the path climbs upward as units
        // progress.
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, true)
        recyclerView.adapter = adapter
        x().a(recyclerView)
        loadData()
    }

    // Cycles four backgrounds by row: row 5 gives 5 % 4 = 1 and the second image, row 4 gives 0
    // and the first.
    private fun getBackgroundImage(position: Int): Int =
        when (position % 4) {
            1 -> R.drawable.learn_game_path_activity_list_item_background_2
            2 -> R.drawable.learn_game_path_activity_list_item_background_3
            3 -> R.drawable.learn_game_path_activity_list_item_background_4
            else -> R.drawable.learn_game_path_activity_list_item_background_1
        }

    private val adapter = SimpleAdapter<Item>()
        .bind(R.layout.learn_game_path_activity_list_item) { item, holder ->
            val position = holder.f()
            setBackgroundResource(getBackgroundImage(position))
            // Hidden first so a recycled row never keeps the head from an earlier binding; it
            // reappears only over a current unit in this row.
            v_head.isVisible = false
            (this as ViewGroup).children.filterIsInstance<PathItemView>().forEachIndexed { itemPosition, itemView ->
                if (itemPosition <= item.list.size - 1) {
                    itemView.isVisible = true
                    val itemData = item.list[itemPosition]
                    if (itemData.isCurrent) {
                        // Place the user's head over the current unit
                        v_head.isVisible = true
                        val itemId = itemView.id
                        v_head.updateLayoutParams<ConstraintLayout.LayoutParams> {
                            p = itemId
                            h = itemId
                            k = itemId
                        }
                        loadImage(v_head.iv_head, this, pathData.avatar, R.drawable.default_user_head)
                    }
                    // The number is the unit's 1-based place across all rows: row 2, slot 3 gives
                    // 2 * 8 + 3 + 1 = 20. The number background alternates between even and odd
                    // rows.
                    itemView.set(
                        (position * 8 + itemPosition + 1).toString(),
                        itemData.isLocked,
                        itemData.name,
                        if (position % 2 == 0) R.drawable.learn_game_path_activity_path_item_view_num_background_1 else R.drawable.learn_game_path_activity_path_item_view_num_background_2
                    )
                    // Set on every bind so a recycled slot acts on its current unit; taps on
                    // locked units do nothing.
                    itemView.setOnClickListener {
                        if (itemData.isLocked) {
                            return@setOnClickListener
                        }
                        practice(itemData.unitId)
                    }
                } else {
                    // Invisible rather than gone, so empty slots keep their space in the row's
                    // layout.
                    itemView.isInvisible = true
                }
            }
        }

    // Fetches questions for the unit while the loading dialog shows, then opens the question
    // screen with the same unit and course.
    private fun practice(unitId: Int) = loadingDialog.launchWithLoading(this) {
        val request = LearnApi.getQuestions(3, unitId)
        val response = request.execute<PracticeBean>()
        QuestionActivity.start(
            this@GamePathActivity,
            "闯关",
            response.questions,
            response.practiceId,
            3,
            unitId,
            courseId
        )
    }

    private fun loadData() = networkStateView.launch(this) {
        val request = LearnApi.getIntrude(courseId)
        val response = request.execute<IntrudeBean>()
        // Every unit after the current one is locked
        val first = response.unitList.indexOfFirst { it.isCurrent }
        // With the current unit at index 2, indices 0 to 2 stay open and 3 onward lock; if none is
        // current, first is -1 and every unit locks.
        response.unitList.forEachIndexed { index, unit -> unit.isLocked = index > first }
        // Stored before setData so binding sees this response's avatar.
        pathData = response
        // Units are shown eight per list item
        val list = arrayListOf<Item>()
        // Fills the last row until it holds eight, then starts a new one: 20 units give rows of 8,
        // 8 and 4; no units give no rows.
        response.unitList.forEach {
            list.lastOrNull()?.let { lastItem ->
                if (lastItem.list.size < 8) {
                    lastItem.list.add(it)
                    return@forEach
                }
            }
            val item = Item(arrayListOf(it))
            list.add(item)
        }
        adapter.setData(list)
    }
}
