/*
 * Shows a vertical list of downloadable resources fetched from FiftyApiService and routes each
 * row's start, pause and cancel actions to AudioUrlHelper.helper. A broadcast receiver from
 * AudioUrlHelper is registered while the window is attached, and for each URL it reports, only the
 * visible row at that URL's adapter position is refreshed. The list is loaded once in onCreate
 * through NetworkStateView.launch, and a custom decoration draws the row dividers.
 */
package com.minonix.app.elnolix.ui.fifty.download

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.minonix.app.R
import app.api.response.data
import app.fifty.api.FiftyApiService
import app.ui.base.BaseActivity
import app.util.dimen.DensityConverter
import com.minonix.app.common.view.NetworkStateView
import com.privelix.view.TitleBarView
import kotlinx.coroutines.Job

class DownloadActivity : BaseActivity() {

    private val downloadListAdapter = DownloadListAdapter(
        { AudioUrlHelper.helper.start(it) },
        { AudioUrlHelper.helper.pause(it) },
        { AudioUrlHelper.helper.cancel(it) }
    )
    private val itemDecoration = ItemDecoration()
    /**
     * The callback is set at construction but can only fire between register in onAttachedToWindow
     * and unregister in onDetachedFromWindow, so row updates are tied to the window's lifetime.
     */
    private val downloadBroadcast = AudioUrlHelper.UrlBroadcast()
        .apply {
            setCallback {
                highlightItem(it)
            }
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        downloadBroadcast.register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        downloadBroadcast.unregister(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fifty_download_activity)

        val titleBarView = findViewById<TitleBarView>(R.id.titleBarView)
        titleBarView.setTitle("离线语音库")
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.addItemDecoration(itemDecoration)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.adapter = downloadListAdapter
        loadData()
    }

    private fun loadData(): Job {
        val networkStateView = findViewById<NetworkStateView>(R.id.networkStateView)
        return networkStateView.launch(this) {
            // The !! throws if the response carries no data, so how that failure surfaces depends
            // on NetworkStateView.launch.
            val resourceList = FiftyApiService.getResourceList().data()!!
            downloadListAdapter.setData(resourceList)
        }
    }

    private fun highlightItem(url: String) {
        val position  = downloadListAdapter.indexOfUrl(url)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        val count = recyclerView.childCount
        // Only children currently laid out are scanned, so a row that is off-screen is not touched
        // by this method.
        for (i in 0 until count) {
            val childView = recyclerView.getChildAt(i)
            val adapterPosition = recyclerView.getChildAdapterPosition(childView)
            if (adapterPosition == position) {
                val viewHolder = recyclerView.getChildViewHolder(childView)
                    as DownloadListAdapter.ItemViewHolder
                // Refreshes the existing holder in place instead of notifying the adapter, then
                // stops at the first match.
                viewHolder.refresh(adapterPosition)
                return
            }
        }
    }

    // Draws a 1px divider below each item, inset by 16dp on both sides.
    private inner class ItemDecoration : RecyclerView.ItemDecoration() {

        private val paint: Paint
        init {
            paint = Paint()
            // 0xFFDDDDDD is a Long literal, so toInt is needed to get the opaque ARGB color.
            paint.color = 0xFFDDDDDD.toInt()
        }

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // The resets discard whatever super set. Setting bottom to 1 then reserves exactly one
            // pixel under each item, matching the one-pixel rect drawn in onDraw.
            outRect.top = 0
            outRect.bottom = 0
            outRect.left = 0
            outRect.right = 0
            outRect.bottom = 1
        }
        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDraw(c, parent, state)
            val count = parent.childCount
            for (i in 0 until count) {
                val childView = parent.getChildAt(i)
                // For example, with a parent width of 1080 and dp2px returning 48, the divider
                // spans x=48 to 1032 and runs from the child's bottom to bottom+1.
                val left = DensityConverter.dp2px(this@DownloadActivity, 16).toFloat()
                val top = childView.bottom.toFloat()
                val right = parent.width.toFloat() - DensityConverter.dp2px(this@DownloadActivity, 16).toFloat()
                val bottom = childView.bottom.toFloat() + 1
                c.drawRect(left, top, right, bottom, paint)
            }
        }
    }
}
