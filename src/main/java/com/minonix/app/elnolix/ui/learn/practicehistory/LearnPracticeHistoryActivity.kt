/*
 * Shows a filterable practice history list for the id passed to start, and lets each row open a
 * report, a review or a continued practice. On create and on every restart, loadDate fetches units
 * and types, selects the first unit and the "全部" type, then calls loadList. The popup callback
 * changes one of the two selected ids and reloads with both, so the other filter is kept. The
 * review and continue handlers first run getList, which fills the shared testDetails field, and
 * then start the exercise screen with its content.
 */
package com.minonix.app.elnolix.ui.learn.practicehistory

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.api.response.data
import app.api.course.CourseApiClient as TdvcApiClient
import app.minonix.api.model.TestUnit
import app.test.api.TestApi2
import app.test.model.TestDetail
import app.events2.HistoryFilterEvents
import app.ui.base.BaseActivity
import app.history.popup.HistoryFilterPopup
import com.minonix.app.R
import com.minonix.app.elnolix.view.NetworkStateView
import com.privelix.view.TitleBarView
import com.minonix.app.elnolix.ui.practice.PracticeResultActivity
import com.minonix.app.elnolix.ui.practice.exercise.ExerciseActivity

class LearnPracticeHistoryActivity : BaseActivity() {

    companion object {
        /**
         * start writes this extra and intentIdLazy reads it.
         */
        private const val INTENT_ID_KEY = "intent_id"

        fun start(context: Context, id: String) {
            val intent = Intent(context, LearnPracticeHistoryActivity::class.java).apply {
                putExtra(INTENT_ID_KEY, id)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Current filters, passed together on every reload; a type id of 0 makes loadList query by
     * unit only.
     */
    private var selectedUnitId = 0
    private var selectedTypeId = 0

    /**
     * Falls back to "0" when the extra is absent; each use calls toInt, so a non-numeric id throws
     * at that call.
     */
    private val intentIdLazy by lazy {
        intent.getStringExtra(INTENT_ID_KEY) ?: "0"
    }

    /**
     * Written by getList just before the review and continue handlers read it.
     */
    private var testDetails: TestDetail? = null

    private var unitList = ArrayList<TestUnit>()

    private var typeList = ArrayList<TestUnit>()

    /**
     * Built on first click. The callback's second argument matches the mode given to updateItems:
     * 0 sets the unit filter, 1 sets the type filter, and any other value is ignored.
     */
    private val filterPopupWindowLazy by lazy {
        HistoryFilterPopup(this) { unit, type ->
            when (type) {
                0 -> {
                    findViewById<TextView>(R.id.tv_unit).text = unit.name
                    selectedUnitId = unit.id
                    loadList(intentIdLazy.toInt(), selectedTypeId, selectedUnitId)
                }
                1 -> {
                    findViewById<TextView>(R.id.tv_all).text = unit.name
                    selectedTypeId = unit.id
                    loadList(intentIdLazy.toInt(), selectedTypeId, selectedUnitId)
                }
            }
        }
    }

    /**
     * Runs during construction with the activity as lifecycle owner; whenever historyFilter emits,
     * both arrows go black and the overlay is hidden.
     */
    init {
        HistoryFilterEvents.historyFilter.observe(this) {
            findViewById<ImageView>(R.id.unit_arrow).setImageResource(R.drawable.icon_black_arrow)
            findViewById<ImageView>(R.id.all_arrow).setImageResource(R.drawable.icon_black_arrow)
            findViewById<View>(R.id.bg_view).visibility = View.GONE
        }
    }

    /**
     * 读取数据
     */
    private fun loadDate() = findViewById<NetworkStateView>(R.id.networkStateView).launch(this) {
        // Cleared first because onRestart calls this again, which would otherwise duplicate
        // entries.
        unitList.clear()
        typeList.clear()
        val data = TdvcApiClient.getTestUnits(intentIdLazy.toInt()).data()!!

        // With no units, selectedUnitId keeps its old value and only the empty view is shown.
        val first = data.firstOrNull()
        if (first != null) {
            findViewById<TextView>(R.id.tv_unit).text = first.name
            selectedUnitId = first.id
        }

        data.forEach {
            unitList.add(it)
        }

        val types = TdvcApiClient.type().data()!!

        // Entry with id 0 placed first in typeList, so picking it sends loadList down the
        // unit-only query.
        val unitsBean = TestUnit()
        unitsBean.name = "全部"
        unitsBean.id = 0
        typeList.add(unitsBean)
        selectedTypeId = 0
        findViewById<TextView>(R.id.tv_all).text = unitsBean.name

        types.forEach {
            typeList.add(it)
        }
        if (first != null) {
            // The 0 here matches selectedTypeId, which was reset above.
            loadList(intentIdLazy.toInt(), 0, first.id)
        } else {
            findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
        }
    }

    /**
     *  全部 || 分类筛选
     */
    private fun loadList(mealId: Int, type: Int, unitId: Int) = loadingProgress.runWithLoading(this) {
        // For example, unit 5 with type 0 calls getTestHistoryByUnit(mealId, 5), while type 3
        // calls getTestHistory(mealId, 3, 5).
        val data = if (type == 0) {
            TdvcApiClient.getTestHistoryByUnit(mealId, unitId).data()!!
        } else {
            TdvcApiClient.getTestHistory(mealId, type, unitId).data()!!
        }
        // The empty view is set in both branches so it hides again once a later filter returns
        // rows.
        if (data.size <= 0) {
            findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
        }
        findViewById<LearnPracticeHistoryRecycleView>(R.id.learnPracticeHistoryRecycleView).setDate(
            data
        )
    }

    /**
     * 获取数据
     */
    private suspend fun getList(id: Int) {
        // Stores the result in testDetails instead of returning it; callers read the field after
        // this returns.
        testDetails = TestApi2.testDetails(id).data()!!
    }

    /**
     * 重新加载
     */
    override fun onRestart() {
        // Reloading resets both filters to their defaults.
        super.onRestart()
        loadDate()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.learn_practice_history_activity)
        findViewById<TitleBarView>(R.id.titleBarView).setTitle("练习历史")

        findViewById<LinearLayout>(R.id.ll_unit).setOnClickListener {
            filterPopupWindowLazy.updateItems(unitList, 0, selectedUnitId)
            filterPopupWindowLazy.showBelow(findViewById<LinearLayout>(R.id.ll_unit))
            // The arrow turns red only if the popup is actually showing, but the overlay is shown
            // either way.
            if (filterPopupWindowLazy.isShowing) {
                findViewById<ImageView>(R.id.unit_arrow).setImageResource(R.drawable.icon_red_arrow)
            }
            findViewById<View>(R.id.bg_view).visibility = View.VISIBLE
        }

        findViewById<LinearLayout>(R.id.ll_all).setOnClickListener {
            filterPopupWindowLazy.updateItems(typeList, 1, selectedTypeId)
            filterPopupWindowLazy.showBelow(findViewById<LinearLayout>(R.id.ll_all))
            if (filterPopupWindowLazy.isShowing) {
                findViewById<ImageView>(R.id.all_arrow).setImageResource(R.drawable.icon_red_arrow)
            }
            findViewById<View>(R.id.bg_view).visibility = View.VISIBLE
        }

        // Called after the filter listeners are set, so the lists start filling in the background.
        loadDate()

        // 设置点击查看报告事件
        findViewById<LearnPracticeHistoryRecycleView>(R.id.learnPracticeHistoryRecycleView).clickBaogao = { testHistory ->
            loadingProgress.runWithLoading(this) {
                PracticeResultActivity.start(this@LearnPracticeHistoryActivity, testHistory.id, 0, testHistory.name, null)
            }
        }

        // 设置点击解析事件
        findViewById<LearnPracticeHistoryRecycleView>(R.id.learnPracticeHistoryRecycleView).clickJiexi = { testHistory ->
            loadingProgress.runWithLoading(this) {
                getList(testHistory.id)
                // getList must finish before this line because testDetails is force-unwrapped
                // here.
                ExerciseActivity.startResult(this@LearnPracticeHistoryActivity, 0, intentIdLazy.toInt(), testDetails!!.testContent)
            }
        }

        // 设置继续练习事件
        findViewById<LearnPracticeHistoryRecycleView>(R.id.learnPracticeHistoryRecycleView).clickJixu = { testHistory ->
            loadingProgress.runWithLoading(this) {
                getList(testHistory.id)
                // The history id is passed so the exercise continues that attempt, along with the
                // content fetched just before.
                ExerciseActivity.startContinue(this@LearnPracticeHistoryActivity, testHistory.name, 0, 0, intentIdLazy.toInt(), testHistory.id, testDetails!!.testContent)
            }
        }
    }
}
