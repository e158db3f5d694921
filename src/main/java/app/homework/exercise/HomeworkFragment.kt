/*
 * Shows one study-progress list for a stage. newInstance stores the stage name in the arguments,
 * and stage reads it back lazily. The row binder receives this fragment, so row clicks can ask
 * currentStage which stage they belong to. The list is fetched when lazyLoadData runs, and it is
 * shown through the adapter built with that binder.
 */
package app.homework.exercise

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.api.data
import app.course.api.CourseApiService
import app.exam.model.ExerciseItem
import app.tree.SimpleAdapter
import app.ui.base.BaseFragment
import com.minonix.app.R
import com.minonix.app.common.view.NetworkStateView

/** 学习进度的一栏：每节课在当前阶段（课前/口语/作业）的完成情况 */
class HomeworkFragment : BaseFragment() {

    enum class PracticeStage { PREVIEW, EXERCISE, Homework }

    companion object {
        private const val ARG_STAGE = "arg_stage"

        fun newInstance(stage: PracticeStage) = HomeworkFragment().apply {
            arguments = Bundle().apply { putString(ARG_STAGE, stage.name) }
        }
    }

    /**
     * If the arguments or the key are missing, the stage falls back to PREVIEW. valueOf only ever
     * sees names that newInstance wrote.
     */
    val stage by lazy { PracticeStage.valueOf(arguments?.getString(ARG_STAGE) ?: PracticeStage.PREVIEW.name) }

    private val adapter = SimpleAdapter<ExerciseItem>()
        .addHolderItemType(ExerciseItem::class.java, R.layout.learn_progress_activity_list_item, HomeworkItemBinder(this))

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? =
        inflater.inflate(R.layout.learn_progress_activity_homework_fragment, container, false)

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = this@HomeworkFragment.adapter
        }
    }

    override fun lazyLoadData() {
        loadData()
    }

    /**
     * requireView throws if the view does not exist. The request carries no stage, so every stage
     * fetches the same list.
     */
    fun loadData() = requireView().findViewById<NetworkStateView>(R.id.networkStateView).launch(this) {
        adapter.submitList(CourseApiService.getStudyProcessDetail().data())
    }
}

fun currentStage(fragment: HomeworkFragment) = fragment.stage
