/*
 * A vertical RecyclerView that lists CircleBean rows, each showing an avatar, a name, a member
 * count and a follow button styled by the row's role and follow state. setData copies the given
 * items into the private data list and refreshes the adapter built in init. The view holders read
 * that same list when binding and when clicked. Clicks on a row or on its button go to onListener
 * with the item at the holder's current adapter position.
 */
package com.renvatec.sdk.circle.fragment.circlefragment.all

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvatec.sdk.circle.R
import app.ui.circle.fragment.model.CircleBean
import app.image.loadUrl

class CircleListView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    interface OnListener {
        fun onItemClick(item: CircleBean)
        fun onFollowClick(item: CircleBean)
    }
    private val data: ArrayList<CircleBean> = arrayListOf()
    var onListener: CircleListView.OnListener? = null
    /**
     * Clears and refills the view's own list, so later changes to the caller's list show only
     * after setData is called again.
     */
    fun setData(list: List<CircleBean>) {
        data.clear()
        list.forEach {
            data.add(it)
        }
        adapter?.notifyDataSetChanged()
    }
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar: ImageView
        val nameView: TextView
        val descView: TextView
        val followButton: TextView
        init {
            avatar = itemView.findViewById<View>(R.id.iv_head) as ImageView
            nameView = itemView.findViewById<View>(R.id.tv_name) as TextView
            descView = itemView.findViewById<View>(R.id.tv_desc) as TextView
            followButton = itemView.findViewById<View>(R.id.btn_follow) as TextView
            itemView.setOnClickListener {
                // adapterPosition is -1 (NO_POSITION) while the row is being removed, and it can
                // be out of range after setData shrinks the list; getOrNull then returns null and
                // the click is dropped.
                val item = data.getOrNull(adapterPosition) ?: return@setOnClickListener
                onListener?.onItemClick(item)
            }
            followButton.setOnClickListener {
                val item = data.getOrNull(adapterPosition) ?: return@setOnClickListener
                onListener?.onFollowClick(item)
            }
        }
        fun bind(position: Int) {
            val item = data[position]
            avatar.loadUrl(item.avatar)
            nameView.text = item.name
            descView.text = "${item.followCount.toString()}人加入"
            // The admin check comes first, so an admin row gets the admin style whatever isFollow
            // holds; only non-admin rows pick one of the other two styles by isFollow.
            if (item.role == CircleBean.Roles.ADMIN) {
                followButton.setBackgroundResource(R.drawable.btn_circle_follow_bg_admin)
                // 0xfff56a7d is larger than Int.MAX_VALUE, so Kotlin types it as Long; toInt keeps
                // the low 32 bits and gives the negative ARGB Int that setTextColor takes.
                followButton.setTextColor(0xfff56a7d.toInt())
                followButton.text = "管理员"
            } else if (!item.isFollow) {
                followButton.setBackgroundResource(R.drawable.btn_circle_follow_bg_1)
                followButton.setTextColor(0xff999999.toInt())
                followButton.text = "已关注"
            } else {
                followButton.setBackgroundResource(R.drawable.btn_circle_follow_bg_0)
                followButton.setTextColor(0xff1aa6b7.toInt())
                followButton.text = "+ 关注"
            }
        }
    }
    init {
        addItemDecoration(SpaceItemDecoration(context))
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The adapter reads the outer data list directly, so item count and binding always follow
        // the last setData call.
        adapter = object : RecyclerView.Adapter<ItemViewHolder>() {
            override fun getItemCount(): Int {
                return data.size
            }
            override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
                holder.bind(position)
            }
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
                val itemView = LayoutInflater.from(
                    parent.context
                ).inflate(
                    R.layout.circle_all_circle_list_item,
                    parent,
                    false
                )
                return ItemViewHolder(itemView)
            }
        }
    }
}
