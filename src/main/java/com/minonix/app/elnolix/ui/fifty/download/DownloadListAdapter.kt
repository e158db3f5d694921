/*
 * Binds the voice pack rows to AudioUrlHelper's state for each item, which is read fresh on every
 * bind. The action button and the delete button only pass the item to the constructor's callbacks.
 * indexOfUrl maps a broadcast url back to its row index.
 */
package com.minonix.app.elnolix.ui.fifty.download

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.fifty.api.model.ResourceItem
import com.minonix.app.R

/** Rows of the voice packs with their download state; swiping a row left shows its delete button. */
class DownloadListAdapter(
    private val onStart: (ResourceItem) -> Unit,
    private val onPause: (ResourceItem) -> Unit,
    private val onCancel: (ResourceItem) -> Unit
) : RecyclerView.Adapter<DownloadListAdapter.ItemViewHolder>() {

    private val data = arrayListOf<ResourceItem>()

    fun setData(list: List<ResourceItem>) {
        data.clear()
        data.addAll(list)
        // This is a full refresh: every row is rebound after a new list arrives.
        notifyDataSetChanged()
    }

    /**
     * Returns -1 when no row has the url.
     */
    fun indexOfUrl(url: String) = data.indexOfFirst { it.url == url }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ItemViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.fifty_download_list_item, parent, false)
    )

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) = holder.refresh(position)

    override fun getItemCount() = data.size

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvName = itemView.findViewById<TextView>(R.id.tv_name)
        private val tvState = itemView.findViewById<TextView>(R.id.tv_state)
        private val btnAction = itemView.findViewById<TextView>(R.id.btn_action)
        private val btnDelete = itemView.findViewById<TextView>(R.id.btn_delete)

        init {
            btnAction.setOnClickListener {
                // adapterPosition is -1 while a row is being moved or removed, and getOrNull turns
                // that case into no action.
                val item = data.getOrNull(adapterPosition) ?: return@setOnClickListener
                // RUNNING pauses the download, DONE does nothing, and NONE or PAUSED starts or
                // resumes it.
                when (AudioUrlHelper.helper.state(item)) {
                    AudioUrlHelper.State.RUNNING -> onPause(item)
                    AudioUrlHelper.State.DONE -> {}
                    else -> onStart(item)
                }
            }
            btnDelete.setOnClickListener {
                val item = data.getOrNull(adapterPosition) ?: return@setOnClickListener
                (itemView as SwipeMenuView).closeMenu()
                onCancel(item)
            }
        }

        fun refresh(position: Int) {
            val item = data[position]
            val context = itemView.context
            tvName.text = item.name
            when (AudioUrlHelper.helper.state(item)) {
                AudioUrlHelper.State.NONE -> {
                    tvState.text = context.getString(R.string.fifty_download_none)
                    btnAction.text = context.getString(R.string.fifty_download_start)
                }
                AudioUrlHelper.State.RUNNING -> {
                    // The percent from AudioUrlHelper.progress fills the placeholder in the
                    // running string, for example 50.
                    tvState.text = context.getString(R.string.fifty_download_running, AudioUrlHelper.helper.progress(item))
                    btnAction.text = context.getString(R.string.fifty_download_pause)
                }
                AudioUrlHelper.State.PAUSED -> {
                    tvState.text = context.getString(R.string.fifty_download_paused)
                    btnAction.text = context.getString(R.string.fifty_download_start)
                }
                AudioUrlHelper.State.DONE -> {
                    tvState.text = context.getString(R.string.fifty_download_done)
                    // A finished pack shows no action text, and clicks on it do nothing.
                    btnAction.text = ""
                }
            }
        }
    }
}
