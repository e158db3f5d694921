/*
 * Shows a vertical list with one row per Meal. Each row's title colour, icon, expiry text,
 * progress bar, underlined continue link and teacher sub-list come from the meal's status, type
 * and progress. Data enters through setDate into the private list, which the adapter reads for its
 * count and the holder reads by position in bindItem. Tapping a row opens one of three activities
 * chosen by type, and does nothing when status is 0.
 */
package com.minonix.app.elnolix.ui.main.learn.view

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.minonix.app.R
import com.minonix.app.elnolix.ui.learn.MyLearnActivity
import com.minonix.app.elnolix.ui.learn.live.list.LiveListActivity
import com.minonix.app.elnolix.ui.learn.project.LearnProjectActivity
import com.minonix.app.elnolix.ui.learn.view.LearnTeacherRecycleView
import com.minonix.app.elnolix.view.LineProgress

import feature.ui.app.info.home.learn.course.Meal

class LearnRecycleView(context: Context, attrs: AttributeSet?): RecyclerView(context, attrs) {
    //初始化adapter
    private val learnRecycleViewAdapter: LearnItemAdapter = LearnItemAdapter()

    //适配器的数据集
    private val date: MutableList<Meal> = ArrayList()

    init {
        this.isNestedScrollingEnabled = false
        // 设置layoutManager
        this.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The adapter reads the outer date list directly, so the list stays empty until setDate is
        // called.
        this.adapter = learnRecycleViewAdapter
    }
    /**
     * 设置数据
     */
    fun setDate(date: List<Meal>) {
        // Clearing and then adding copies the items into the view's own list, so later changes to
        // the caller's list do not show until setDate runs again.
        this.date.clear()
        this.date.addAll(date)
        // Every row is rebound here, with no per-item diff.
        learnRecycleViewAdapter.notifyDataSetChanged()
    }
    /**
     * 适配器适配
     */
    inner class LearnItemAdapter :
        RecyclerView.Adapter<LearnItemAdapter.LearnItemHolder>() {
        // 创建ViewHolder
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LearnItemHolder {
            val view =
                LayoutInflater.from(context).inflate(R.layout.learn_list_item, parent, false)
            return LearnItemHolder(view)
        }

        override fun getItemCount() = date.size
        // 绑定ViewHolder
        override fun onBindViewHolder(holder: LearnItemHolder, position: Int) {
            holder.bindItem(position)
        }

        /**
         * ViewHolder绑定布局
         */
        inner class LearnItemHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

            //初始化
            var titleView: TextView = itemView.findViewById(R.id.tv_title)
            var lineProgress: LineProgress = itemView.findViewById(R.id.line_progress)
            var percentageView: TextView = itemView.findViewById(R.id.percentage)
            var singIcon = itemView.findViewById<ImageView>(R.id.tv_sing)
            var guoqiImage = itemView.findViewById<ImageView>(R.id.img_guoqi)
            var continueStudyView: TextView = itemView.findViewById(R.id.continue_study)
            var timeView: TextView = itemView.findViewById(R.id.time)
            var learnItemLayout = itemView.findViewById<ConstraintLayout>(R.id.learn_item)
            var progressBar = itemView.findViewById<LinearLayout>(R.id.progress_bar)
            var teacherRecycleView: LearnTeacherRecycleView =
                itemView.findViewById(R.id.teacher_recycle_view)

            init{
                // Assigning flags replaces all of the paint's flags, including anti-aliasing, so
                // the next line must turn anti-aliasing back on.
                continueStudyView.paint.flags = Paint.UNDERLINE_TEXT_FLAG
                continueStudyView.paint.isAntiAlias = true

            }
            // 绑定数据
            fun bindItem(position: Int){
                // The position indexes straight into date, which stays valid only because every
                // change goes through setDate and its notify call.
                val meal = date[position]
                titleView.text = meal.title
                // The continue-link visibility set in this branch is overridden by the progress
                // check further down, so a status-0 meal with non-zero progress still shows the
                // link.
                if (meal.status != 0){
                    titleView.setTextColor(resources.getColor(R.color.text_color))
                    continueStudyView.visibility = View.VISIBLE
                    guoqiImage.visibility = View.GONE
                }else{
                    titleView.setTextColor(resources.getColor(R.color.text_color_aaa))
                    continueStudyView.visibility = View.GONE
                    guoqiImage.visibility = View.VISIBLE
                }
                // Types other than "1" and "2" get icon_live whatever the status; only types "1"
                // and "2" switch icons when status is 0.
                singIcon.setImageResource(
                    if (meal.status != 0){
                        when(meal.type){
                            "1" -> {
                                R.drawable.work_icon
                            }
                            "2" -> {
                                R.drawable.icon_zhuanti
                            }
                            else -> {
                                R.drawable.icon_live
                            }
                        }
                    }else{
                        when(meal.type){
                            "1" -> {
                                R.drawable.dumtime_work_icon
                            }
                            "2" -> {
                                R.drawable.dumtime_zhuanti_icon
                            }
                            else -> {
                                R.drawable.icon_live
                            }
                        }
                    }
                )
                // An empty expireDate shows a fixed expired label; otherwise the date is followed
                // by a fixed suffix.
                timeView.text = if (meal.expireDate.isEmpty()) "已到期" else "${meal.expireDate} 到期"
                // The progress bar is shown only for type "1", but the percentage text and
                // progress value below are still set for every type.
                if (meal.type == "1"){
                    progressBar.visibility = View.VISIBLE
                }else{
                    progressBar.visibility = View.GONE

                }
                // Progress is compared as a float, so 0, 0.0 and "0" all hide the continue link.
                if (meal.progress.toFloat() == 0f){
                    continueStudyView.visibility = View.GONE
                }else{
                    continueStudyView.visibility = View.VISIBLE
                }
                lineProgress.setProgress(meal.progress.toFloat())
                // Progress is treated as a fraction, and toInt truncates: 0.35 gives 35%, and
                // 0.999 gives 99.9, shown as 99%.
                percentageView.text = "${meal.progress.toDouble().times(100).toInt()}%"
                teacherRecycleView.setDate(meal.teachers)
                // The listener is set again on each bind so that a recycled holder opens the meal
                // it now shows, not an earlier one.
                learnItemLayout.setOnClickListener{
                    // A status-0 row still takes clicks, but it opens nothing.
                    if (meal.status == 0) return@setOnClickListener
                    when(meal.type){
                        "1" -> {
                            MyLearnActivity.start(context,meal,meal.status)
                        }
                        "2" -> {
                            LearnProjectActivity.start(context, meal)
                        }else -> {
                        // Every type other than "1" and "2" takes this branch, passing id, title
                        // and expireDate instead of the whole meal.
                        LiveListActivity.start(context,meal.id,meal.title,meal.expireDate)
                        }
                    }
                }
            }
        }
    }
}
