/*
 * Opens a comment list screen for a meal id passed through the Intent that start builds. onCreate
 * sets the layout and calls loadData, which runs an empty block under the NetworkStateView's
 * launch.
 */
package com.renvatec.sdk.pay.ui.comment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.renvatec.sdk.common.ui.BaseActivity
import com.renvatec.sdk.common.view.NetworkStateView
import com.renvatec.sdk.pay.R
import kotlinx.coroutines.Job

/**
 * 评论列表界面
 */
class CommentListActivity : BaseActivity() {

	companion object {
		const val EXTRA_MEAL_ID = "intent_mealId"

		fun start(context: Context, mealId: Int) {
			val intent = Intent(context, CommentListActivity::class.java)
			intent.putExtra(EXTRA_MEAL_ID, mealId)
			context.startActivity(intent)
		}
	}

	/**
	 * If the extra is missing, mealId is 0.
	 */
	private val mealId: Int by lazy { intent.getIntExtra(EXTRA_MEAL_ID, 0) }

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.hxsdk_pay_comment_list_activity)

		loadData()
	}

	private fun loadData(): Job {
		return findViewById<NetworkStateView>(R.id.networkStateView).launch(this) {

		}
	}
}
