/*
 * Shows a course list handed in from outside through setData; lazyLoadData fetches nothing.
 * setData copies the items into the fragment's own list, redraws every row and toggles the empty
 * note. initView sets that note again once the view exists.
 */
package app.learn.fragment2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.exam.model.Course2
import app.ui.base.BaseFragment
import com.minonix.app.R

/**
 * One page of 我的课程 (未上课 or 已上课): the lessons given to setData, or an empty note.
 */
class MyCourseListFragment : BaseFragment() {

    private val data = arrayListOf<Course2>()

    /**
     * A plain adapter over data with one layout for every row. Each bind fills in the class name,
     * time and teacher name.
     */
    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = data.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.main_learn_fragment_my_course_list_item, parent, false)
            ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val bean = data[position]
            holder.itemView.findViewById<TextView>(R.id.tv_className).text = bean.className
            holder.itemView.findViewById<TextView>(R.id.tv_time).text = bean.time
            holder.itemView.findViewById<TextView>(R.id.tv_teacherName).text = bean.teacherName
        }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.main_learn_fragment_my_course_list_fragment, container, false)
    }

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@MyCourseListFragment.adapter
        }
        // data may already hold items from an earlier setData, so the empty note is set from it
        // here.
        showEmpty()
    }

    override fun lazyLoadData() {
    }

    fun setData(list: List<Course2>) {
        data.clear()
        data.addAll(list)
        // Redraws the whole list; no per-item change is computed.
        adapter.notifyDataSetChanged()
        showEmpty()
    }

    private fun showEmpty() {
        // Before the view exists this call does nothing, which is why initView calls it again.
        view?.findViewById<TextView>(R.id.tv_empty)?.visibility = if (data.isEmpty()) View.VISIBLE else View.GONE
    }
}
