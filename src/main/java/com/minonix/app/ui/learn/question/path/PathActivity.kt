/*
 * Shows a course's questions as a vertically snapping list of pages, each page holding up to eight
 * question slots. loadData fetches the questions, locks every one after the current one, splits
 * them into Items of eight and submits them to the adapter. AdapterBinder then fills each page's
 * PathItemView children and places the avatar head above the current question. Tapping an unlocked
 * slot opens QuestionActivity through practice, and each FinishEvents.finish emission reloads the
 * list.
 */
package com.minonix.app.ui.learn.question.path

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.common.api.data
import app.image.loadUrlPlaceholder
import app.tree.SimpleAdapter
import app.ui.base.BaseActivity
import app.course.api.CourseApiService
import app.exam.model.IntrudeResult
import app.events.FinishEvents
import com.minonix.app.R
import com.minonix.app.ui.learn.question.QuestionActivity
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.synthetic.main.learn_path_activity.*

class PathActivity : BaseActivity() {

    // Both ids are read from the launching intent on first use and fall back to 0 when the extra
    // is absent.
    private val courseId by lazy { intent.getIntExtra(courseIdExtra, 0) }
    private val orderId by lazy { intent.getIntExtra(orderIdExtra, 0) }

    // Replaced on every load; the binder reads avatarUrl from it, so pages bound before the first
    // load see the default instance.
    private var data = IntrudeResult()
    private val adapter =
        SimpleAdapter<Item>().addHolderItemType(Item::class.java, R.layout.learn_path_activity_list_item, AdapterBinder())

    /** One page of the path, holding up to 8 questions. */
    private data class Item(val list: ArrayList<IntrudeResult.Question>)

    // Cycles four backgrounds by page position, e.g. page 5 gives 5 % 4 = 1 and so background_2.
    private fun getBackgroundRes(index: Int) = when (index % 4) {
        1 -> R.drawable.learn_path_activity_list_item_background_2
        2 -> R.drawable.learn_path_activity_list_item_background_3
        3 -> R.drawable.learn_path_activity_list_item_background_4
        else -> R.drawable.learn_path_activity_list_item_background_1
    }

    private inner class AdapterBinder : (View, Item, RecyclerView.ViewHolder) -> Unit {
        override fun invoke(root: View, item: Item, holder: RecyclerView.ViewHolder) {
            // The adapter position doubles as the page index for slot numbering, backgrounds and
            // number styles.
            val index = holder.adapterPosition
            root.setBackgroundResource(getBackgroundRes(index))
            val vHead = root.findViewById<FrameLayout>(R.id.v_head)
            // Hidden first so a recycled page does not keep the head from an earlier binding.
            vHead.visibility = View.GONE
            val itemViews = (root as ViewGroup).children
                .filter { it is PathItemView }
                .map { it as PathItemView }
            // Slots map to questions in child order; slots past the list end become INVISIBLE
            // rather than GONE, so they keep their space in the layout.
            itemViews.forEachIndexed { localIndex, pathItemView ->
                if (localIndex <= item.list.size - 1) {
                    pathItemView.visibility = View.VISIBLE
                    val question = item.list[localIndex]
                    if (question.isCurrent) {
                        vHead.visibility = View.VISIBLE
                        val layoutParams =
                            vHead.layoutParams as ConstraintLayout.LayoutParams
                        // Centers the head horizontally on the current slot and sits it directly
                        // above it.
                        layoutParams.leftToLeft = pathItemView.id
                        layoutParams.rightToRight = pathItemView.id
                        layoutParams.bottomToTop = pathItemView.id
                        root.findViewById<FrameLayout>(R.id.v_head).layoutParams =
                            layoutParams
                        vHead.findViewById<CircleImageView>(R.id.iv_head)
                            .loadUrlPlaceholder(
                                data.avatarUrl,
                                R.drawable.default_user_head,
                            )
                    }
                    // The shown number is global across pages: page 2, slot 3 gives 2 * 8 + 3 + 1
                    // = 20; the number background alternates with page parity.
                    pathItemView.set(
                        (index * 8 + localIndex + 1).toString(),
                        question.isLocked,
                        question.title,
                        if (index % 2 == 0) R.drawable.learn_path_activity_path_item_view_num_background_1
                        else R.drawable.learn_path_activity_path_item_view_num_background_2
                    )
                    pathItemView.setOnClickListener {
                        // Taps on locked questions are ignored.
                        if (question.isLocked) return@setOnClickListener
                        practice(QuestionActivity.QuestionType.Type3, "闯关", question.unitId)
                    }
                } else {
                    pathItemView.visibility = View.INVISIBLE
                }
            }
        }
    }

    init {
        // Observed with the activity as owner, so each finish event refetches and rebinds the
        // path.
        FinishEvents.finish.observe(this) {
            loadData()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.learn_path_activity)
        setLightStatusBar(false)
        // Lets content draw behind the navigation bar, which is made nearly transparent below.
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        // Almost fully transparent black
        window.navigationBarColor = 0x01000000
        // Reverse layout puts the first page at the bottom, and the snap helper stops scrolling
        // one page at a time.
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true)
        recyclerView.adapter = adapter
        PagerSnapHelper().attachToRecyclerView(recyclerView)
        loadData()
    }

    private fun loadData() = networkStateView.launch(this) {
        val detail = CourseApiService.intrude(
            courseId,
            orderId,
            0
        ).data()
        // If no question is current, indexOfFirst gives -1 and every question is locked; with
        // current at 3, questions 0 to 3 stay unlocked.
        val currentIndex = detail.questions.indexOfFirst { it.isCurrent }
        detail.questions.forEachIndexed { index, question ->
            question.isLocked = index > currentIndex
        }
        data = detail
        val items: MutableList<Item> = mutableListOf()
        // Starts a new Item whenever the last one is full, so 19 questions become pages of 8, 8
        // and 3.
        detail.questions.forEach {
            val item = items.lastOrNull()
            if (item == null || item.list.size >= 8) {
                items.add(Item(arrayListOf()).apply {
                    list.add(it)
                })
            } else {
                item.list.add(it)
            }
        }
        adapter.submitList(items)
    }

    private fun practice(
        type: QuestionActivity.QuestionType,
        title: String,
        unitId: Int
    ) = loadingProgress.runWithLoading(this) {
        // The launch runs inside loadingProgress.runWithLoading rather than being called directly.
        QuestionActivity.start(this@PathActivity, type, title, unitId)
    }

    companion object {

        private const val courseIdExtra = "intent_courseId"
        private const val orderIdExtra = "intent_orderId"

        /**
         * 开始闯关任务
         * */
        fun start(context: Context, courseId: Int, orderId: Int) {
            // The ids go in under the same keys that courseId and orderId read back.
            val intent = Intent(context, PathActivity::class.java)
            intent.putExtra(courseIdExtra, courseId)
            intent.putExtra(orderIdExtra, orderId)
            context.startActivity(intent)
        }
    }
}
