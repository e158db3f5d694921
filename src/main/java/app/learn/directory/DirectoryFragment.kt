/*
 * Shows the lessons of one course package, loaded by mealId and dueTime, and routes taps by item
 * type. newInstance stores the three values in the fragment arguments, and the lazy properties
 * read them back. lazyLoadData starts loadData, which flattens each group's items into one list
 * for scheduleGroupListView. A tap on a type 2 item opens VideoActivity and finishes the host
 * activity. A tap on a type 3 item opens a study plan while a loading indicator runs.
 */
package app.learn.directory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ServiceHolder
import app.api.response.dataOrNull
import app.api.course.CourseApiClient as TdvcApiClient
import app.api.learn.model.GroupItem
import app.toast.showShortToast
import app.ui.base.BaseFragment
import com.minonix.app.R
import com.minonix.app.elnolix.ui.learn.video.special.VideoActivity
import kotlinx.android.synthetic.main.learn_video_activity_directory_fragment.*
import kotlinx.coroutines.Job

class DirectoryFragment : BaseFragment() {
    companion object {
        private const val INTENT_MEAL_ID = "intent_mealId"
        private const val INTENT_DUE_TIME = "intent_dueTime"
        private const val INTENT_MEAL_NAME = "intent_mealName"

        fun newInstance(mealId: Int, dueTime: String, mealName: String): DirectoryFragment {
            return DirectoryFragment().apply {
                arguments = Bundle().apply {
                    putInt(INTENT_MEAL_ID, mealId)
                    putString(INTENT_DUE_TIME, dueTime)
                    putString(INTENT_MEAL_NAME, mealName)
                }
            }
        }
    }

    /**
     * Read on first access and then cached, falling back to 0 when there are no arguments; the two
     * string properties below fall back to an empty string the same way.
     */
    private val mealId by lazy { arguments?.getInt(INTENT_MEAL_ID, 0) ?: 0 }

    private val dueTime by lazy { arguments?.getString(INTENT_DUE_TIME, "") ?: "" }

    private val mealName by lazy { arguments?.getString(INTENT_MEAL_NAME, "") ?: "" }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.learn_video_activity_directory_fragment, container, false)
    }

    override fun initView() {
        scheduleGroupListView.setClickItem {
            if (it.type == 2) {
                // An item with an empty videoUrl only shows a short toast, so VideoActivity is
                // never launched without a video address.
                if (it.videoUrl.isEmpty()) {
                    showShortToast("没有视频")
                } else {
                    VideoActivity.launch(requireContext(), it.lessonId, mealId, dueTime, mealName, it.name, it.videoId)

                    activity?.finish()
                }
            } else if (it.type == 3) {
                loadingProgress.runWithLoading(this) {
                    ServiceHolder.openStudyPlan(requireActivity(), it.lessonId, mealId)
                }
            }
        }
    }

    override fun lazyLoadData() {
        loadData()
    }

    private fun loadData(): Job {
        return networkStateView.launch(this) {
            val boutiqueList = TdvcApiClient.getBoutiqueList(mealId.toString(), dueTime).dataOrNull()!!
            val list = mutableListOf<GroupItem>()
            // Group order is kept, so groups of 2 and 3 items become one 5-item list.
            boutiqueList.forEach {
                list.addAll(it.items)
            }
            scheduleGroupListView.setData(ArrayList(list))
        }
    }
}
