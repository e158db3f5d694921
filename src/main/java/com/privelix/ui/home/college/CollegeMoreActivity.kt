/*
 * Shows a full-screen list whose content depends on an integer type passed in the launching
 * intent. onCreate uses the type to choose a title and which of three list views to show, and
 * hides their "more" and "change" controls. It then loads data through getClassData for type 0 or
 * getDate for any other type, both on first load and on pull-to-refresh. Liking an item in the
 * student video list sends a request and then reloads the list through getDate.
 */
package com.privelix.ui.home.college

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.privelix.R
import com.privelix.network.api.request.classDataRequest
import com.privelix.network.api.request.dianzanRequest
import com.privelix.network.api.request.moreDataRequest
import app.common.api.baseData
import app.common.api.dataOrNull
import app.events.UpdateEvents
import app.ui.listeners.setOnRefreshListener
import app.ui.base.BaseActivity

import kotlinx.android.synthetic.main.college_more_activity.*

class CollegeMoreActivity : BaseActivity() {

    //0.1.3.5
    val Type by lazy { intent.getIntExtra(intentKey, 0) }

    companion object {
        /**
         * start writes the extra under this key and Type reads it back, so both must see the same
         * value.
         */
        var intentKey = "intent_type"

        /**
         * 入口
         */
        fun start(context: Context, type: Int = 0) {
            val intent = Intent(context, CollegeMoreActivity::class.java)
            // If the extra is missing, Type defaults to 0, which is the course list.
            intent.putExtra(intentKey, type)
            context.startActivity(intent)
        }
    }

    init {
        UpdateEvents.update.observe(this) {
            loadingDialog.launchWithLoading(this) {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.college_more_activity)
        // A value other than 0, 1, 3 or 5 matches no branch, so the title and list visibility stay
        // as the layout defines them.
        when (Type) {
            0 -> {
                titleBarView.setTitle("课程")
                homeMealListRecycleView.visibility = View.VISIBLE
            }
            1 -> {
                titleBarView.setTitle("学员风采")
                homeStuVideoListRecycleView.visibility = View.VISIBLE
                publicClassListRecycleView.visibility = View.GONE
            }
            3 -> {
                titleBarView.setTitle("关于Maple Academy")
                publicClassListRecycleView.visibility = View.VISIBLE
                homeStuVideoListRecycleView.visibility = View.GONE
            }
            5 -> {
                titleBarView.setTitle("公开课")
                publicClassListRecycleView.visibility = View.VISIBLE
                homeStuVideoListRecycleView.visibility = View.GONE
            }
        }
        // These lookups run for every type, so each list view must contain these ids even when it
        // is hidden; a failed lookup would throw here.
        homeStuVideoListRecycleView.findViewById<LinearLayout>(R.id.home_stuvideo_more).visibility = View.GONE //不需要更多
        homeStuVideoListRecycleView.findViewById<ConstraintLayout>(R.id.stuvideo_change_change).visibility = View.GONE//也不需要换一换
        publicClassListRecycleView.findViewById<LinearLayout>(R.id.home_stuvideo_more).visibility = View.GONE
        publicClassListRecycleView.findViewById<ConstraintLayout>(R.id.openclass_change_change).visibility = View.GONE
        homeMealListRecycleView.findViewById<LinearLayout>(R.id.class_more).visibility = View.GONE//不需要更多
        swipeRefreshLayout.setOnRefreshListener(this) {
            // Type 0 loads courses, and every other type, including 3 and 5, goes through getDate.
            if (Type != 0) getDate() else getClassData()
        }
        networkStateView.launch(this) {
            if (Type != 0) getDate() else getClassData()
        }
        homeStuVideoListRecycleView.dianzan = {
            Dianzan(it)
        }
    }

    /**
     * 点赞
     */
    private fun Dianzan(id: Int) = loadingDialog.launchWithLoading(this, false) {
        val request = dianzanRequest(id)
        request.baseData()
        // The list is fetched again after the like request so that the new like count is shown.
        getDate()
    }

    private suspend fun getClassData() {
        val request = classDataRequest()
        val dayPlanData = request.dataOrNull()
        // A null result leaves the current list as it is.
        if (dayPlanData != null) {
            homeMealListRecycleView.setDate(dayPlanData)
        }
    }

    /**
     * 获取数据
     */
    private suspend fun getDate() {
        // Type is sent as is; type 1 fills the student video list, and every other type fills the
        // public class list.
        val request = moreDataRequest(Type)
        val homePageData = request.dataOrNull() ?: return
        if (Type == 1) {
            homeStuVideoListRecycleView.setDate(homePageData.list, "1")
        } else {
            publicClassListRecycleView.setDate(homePageData.list)
        }
    }
}
