/*
 * Shows a vertical list of teacher entries, each with an avatar, a name and an intro. The adapter
 * is built with the fragment and has a single row type, whose binder fills those three views. The
 * host pushes data in through setItems, and initView attaches the adapter to the layout's
 * RecyclerView.
 */
package app.live.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.image.loadUrlPlaceholder
import app.meal.api.MealDetail
import app.tree.SimpleAdapter
import app.ui.base.BaseFragment
import com.minonix.app.R
import de.hdodenhof.circleimageview.CircleImageView

class TeacherListFragment : BaseFragment() {
    private val adapter = SimpleAdapter<MealDetail.TeacherItem>()
        .addItemType(
            MealDetail.TeacherItem::class.java,
            R.layout.learn_live_teacher_fragment_list_item
        ) { TeacherItemBinder.bindItem(this, it) }

    object TeacherItemBinder {
        /**
         * Looks up each view by id on every bind and passes the default avatar drawable as the
         * placeholder for the avatar image.
         */
        fun bindItem(itemView: View, data: MealDetail.TeacherItem) {
            itemView.findViewById<CircleImageView>(R.id.iv_head).loadUrlPlaceholder(
                data.avatar,
                R.drawable.ic_default_avatar
            )

            itemView.findViewById<TextView>(R.id.tv_name).text = data.name

            itemView.findViewById<TextView>(R.id.tv_intro).text = data.intro

        }

    }

    fun setItems(items: List<MealDetail.TeacherItem>) {
        // The adapter exists from construction, so items can be submitted before initView has
        // attached it to the RecyclerView.
        adapter.submitList(items)
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.learn_live_teacher_fragment, container, false)
    }


    override fun initView() {
        // 设置RecyclerView
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            // The qualified this is needed because a plain adapter inside apply would name the
            // RecyclerView's own property.
            adapter = this@TeacherListFragment.adapter
        }
    }

    override fun lazyLoadData() {
    }

}
