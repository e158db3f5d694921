/*
 * Shows a fixed list of eight medals in a three-column grid, with an overlay panel visible over it
 * when the screen opens. onCreate sets up the window, shows the panel and gives the medal list to
 * the adapter, whose binder picks each cell's icon by position. The close button and finish both
 * use the panel's visibility: while the panel is visible, finish hides it instead of closing the
 * screen.
 */
package com.privelix.ui.learn.game.medal

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tree.SimpleAdapter
import app.ui.base.BaseActivity
import com.privelix.R

class MedalActivity : BaseActivity() {

	/**
	 * Holds one drawable resource id per state and the label shown under the icon.
	 */
	class Medal(val lockedIcon: Int, val unlockedIcon: Int, val name: String)

	private val medals = arrayListOf<Medal>(
		Medal(R.drawable.learn_game_medal_activity_e1_0, R.drawable.learn_game_medal_activity_e1_1, "初级小白"),
		Medal(R.drawable.learn_game_medal_activity_e2_0, R.drawable.learn_game_medal_activity_e2_1, "三好学生"),
		Medal(R.drawable.learn_game_medal_activity_e3_0, R.drawable.learn_game_medal_activity_e3_1, "认真学习"),
		Medal(R.drawable.learn_game_medal_activity_e4_0, R.drawable.learn_game_medal_activity_e4_1, "小智多星"),
		Medal(R.drawable.learn_game_medal_activity_e5_0, R.drawable.learn_game_medal_activity_e5_1, "开口说"),
		Medal(R.drawable.learn_game_medal_activity_e6_0, R.drawable.learn_game_medal_activity_e6_1, "能说会道"),
		Medal(R.drawable.learn_game_medal_activity_e7_0, R.drawable.learn_game_medal_activity_e7_1, "小能手"),
		Medal(R.drawable.learn_game_medal_activity_e8_0, R.drawable.learn_game_medal_activity_e8_1, "超级学霸")
	)

	/**
	 * Implements the function type directly, so one stateless instance binds every cell.
	 */
	object MedalItemBinder: (View, Medal, RecyclerView.ViewHolder)->Unit {
		override fun invoke(itemView: View, medal: Medal, holder: RecyclerView.ViewHolder) {
			// only the first medal is shown with its unlocked icon
			itemView.findViewById<ImageView>(R.id.iv_icon).setImageResource(
				if (holder.adapterPosition == 0) medal.unlockedIcon else medal.lockedIcon
			)
			itemView.findViewById<TextView>(R.id.tv_name).apply {
				text = medal.name
			}
		}
	}

	private val adapter = SimpleAdapter<Medal>()
		.addHolderItemType(Medal::class.java, R.layout.learn_game_medal_activity_medal_list_item, MedalItemBinder)

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setContentView(R.layout.learn_game_medal_activity)

		setLightStatusBar(false)

		// ORs the flag into the existing flags rather than replacing them, so content lays out
		// behind the navigation bar.
		window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
		// ARGB zero is fully transparent.
		window.navigationBarColor = 0x00000000

		applyStatusBarPadding(findViewById<FrameLayout>(R.id.v_dialog))
		findViewById<FrameLayout>(R.id.v_dialog).visibility = View.VISIBLE
		findViewById<ImageView>(R.id.btn_closeDialog).setOnClickListener {
			findViewById<FrameLayout>(R.id.v_dialog).visibility = View.GONE
		}

		findViewById<RecyclerView>(R.id.recyclerView).apply {
			// With three columns, the eight medals fill rows of 3, 3 and 2.
			layoutManager = GridLayoutManager(this@MedalActivity, 3, GridLayoutManager.VERTICAL, false)

			adapter = this@MedalActivity.adapter
		}

		adapter.submitList(medals)
	}

	override fun finish() {
		// The first call with the panel up only hides it, and the next call closes the activity.
		if (findViewById<FrameLayout>(R.id.v_dialog).visibility == View.VISIBLE) {
			findViewById<FrameLayout>(R.id.v_dialog).visibility = View.GONE
		} else {
			super.finish()
		}
	}
}
