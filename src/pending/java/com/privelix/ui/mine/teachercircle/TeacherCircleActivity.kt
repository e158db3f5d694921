/*
 * Shows one of two circle lists, chosen by whether a LearnBean arrived in the start intent. With a
 * bean, it fills studentsCircleView from the bean's circleList. Without one, it loads
 * teacherCircleList into teacherCircleView. Both paths run inside networkStateView.launch, and
 * only the chosen view is made visible.
 */
package com.privelix.ui.mine.teachercircle

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.privelix.R
import com.privelix.api.awaitResult
import com.privelix.api.circle.CircleApi
import com.privelix.api.learn.bean.LearnBean
import com.privelix.ui.BaseActivity
import kotlinx.android.synthetic.main.teacher_circle_activity.*

class TeacherCircleActivity : BaseActivity() {

    // Read lazily once. A missing extra, or an extra of another type, yields null, which selects
    // the 圈子管理 branch.
    private val ringBean: LearnBean? by lazy {
        // This literal matches intentRingBeanKey, which start writes, so the two must change
        // together.
        intent.getSerializableExtra("intent_ringBean") as? LearnBean
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.teacher_circle_activity)

        if (ringBean != null) {
            titleBarView.setTitle("更多圈子")
            networkStateView.launch(this@TeacherCircleActivity) {
                // A null circleList leaves studentsCircleView unfilled.
                ringBean?.circleList?.let {
                    studentsCircleView.setDate(it)
                }
            }
            studentsCircleView.visibility = View.VISIBLE
        } else {
            titleBarView.setTitle("圈子管理")
            networkStateView.launch(this@TeacherCircleActivity) {
                loadData()
            }
            teacherCircleView.visibility = View.VISIBLE
        }
    }

    // Suspends in awaitResult. A null result leaves teacherCircleView unchanged.
    suspend fun loadData() {
        val call = CircleApi.instance.teacherCircleList()
        val arrayList = awaitResult(call)
        arrayList?.let {
            teacherCircleView.setDate(it)
        }
    }

    companion object {
        const val typeIntentKey = "type_intent"
        const val intentRingBeanKey = "intent_ringBean"
        fun start(context: Context, ringBean: LearnBean? = null) {
            val intent = Intent(context, TeacherCircleActivity::class.java)
            // A null ringBean is stored as a null extra, so onCreate takes the 圈子管理 branch.
            intent.putExtra(intentRingBeanKey, ringBean)
            context.startActivity(intent)
        }
    }
}
