/*
 * Shows a vertical list of download Info entries inside an activity and keeps it tied to the
 * DownloadVideoUtil singleton as an observer. onCreate hides the bottom bar, wires the
 * RecyclerView to the shared adapter, then fills it from inside the NetworkStateView launch block.
 * Each row is filled by DownloadItemBinder, which hides the check mark and shows the name and the
 * formatted size.
 */
package com.renvatec.sdk.video.ui.download

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvatec.sdk.common.view.NetworkStateView
import com.renvatec.sdk.video.R
import app.tree.SimpleAdapter
import app.ui.base.BaseActivity
import com.renvatec.sdk.video.ui.download.DownloadVideoUtil.Info

internal class DownloadVideoActivity : BaseActivity() {

	/**
	 * Runs during construction, before onCreate, with this activity passed as the observer's
	 * owner; the callback ignores every update.
	 */
	init {
		DownloadVideoUtil.getInstance().observe(this) {
			// 无操作
		}
	}

	/**
	 * One item type: each Info row inflates the list item layout and is filled by the
	 * DownloadItemBinder lambda.
	 */
	private val adapter = SimpleAdapter<Info>().addItemType(Info::class.java, R.layout.hxsdk_video_download_video_activity_list_item, DownloadItemBinder())

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.hxsdk_video_download_video_activity)

		val bottom = findViewById<LinearLayout>(R.id.v_bottom)
		bottom.visibility = View.GONE

		findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
		findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

		findViewById<NetworkStateView>(R.id.networkStateView).launch(this) {
			val list = ArrayList<Info>()
			// The range 0..10 is inclusive, so eleven items are submitted.
			for (i in 0..10) {
				list.add(Info(""))
			}
			adapter.submitList(list)
		}
	}

	private fun DownloadItemBinder() = { view: View, item: Info ->
		val check = view.findViewById<ImageView>(R.id.iv_check)
		check.visibility = View.GONE

		val name = view.findViewById<TextView>(R.id.tv_name)
		name.text = item.name

		val size = view.findViewById<TextView>(R.id.tv_size)
		size.text = formatFileSize(item.size)
	}

	/**
	 * Delegates to the platform formatter with this activity as the Context.
	 */
	private fun formatFileSize(fileSize: Long): String {
		return android.text.format.Formatter.formatFileSize(this, fileSize)
	}
}
