/*
 * Shows the comments for one meal. A caller opens the screen through start with a meal id carried
 * as an intent extra. After the layout is set, loadData fetches that meal's comments inside
 * networkStateView.launch and passes them to commentListView.
 */
package com.minonix.app.elnolix.ui.meal.detail.comment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.api.response.dataOrNull
import app.meal.api.MealService
import app.ui.base.BaseActivity
import com.minonix.app.R
import kotlinx.android.synthetic.main.meal_detail_comment_list_activity.*

class CommentListActivity: BaseActivity() {

    companion object {
        private const val EXTRA_MEAL_ID: String = "intent_mealId"
        fun start(context: Context, mealId: Int) {
            val intent = Intent(context, CommentListActivity::class.java).apply {
                putExtra(EXTRA_MEAL_ID, mealId)
            }
            context.startActivity(intent)
        }
    }
    // Read lazily on first use, by which point the launching intent is available; it falls back to
    // 0 when the extra is missing.
    private val mealId by lazy<Int> { intent.getIntExtra(EXTRA_MEAL_ID, 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.meal_detail_comment_list_activity)

        loadData()
    }

    private fun loadData() = networkStateView.launch(this) {

        commentListView.setData(MealService.getMealComments(mealId).dataOrNull()!!)
    }

}
