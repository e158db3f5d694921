/*
 * Lists circles in one of two modes, chosen by whether a CourseData arrived in the intent. With
 * one, its circles fill studentsCircleView under the title "更多圈子". Without one, the teacher's
 * circles are fetched through AccountApi and fill teacherCircleView under "圈子管理". Both loads run
 * inside networkStateView.launch, and only the chosen view is made visible.
 */
package com.minonix.app.ui.main.mine.teachercircle

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.minonix.app.R
import app.account.api.AccountApi
import app.exam.model.CourseData
import app.common.api.dataOrNull
import app.ui.base.BaseActivity
import kotlinx.android.synthetic.main.teacher_circle_activity.*

/**
 *教师圈子
 */
class TeacherCircleActivity : BaseActivity() {
    companion object {
        private const val EXTRA_TYPE = "type_intent"
        private const val EXTRA_RING_BEAN = "intent_ringBean"

        fun start(
            context: Context,
            ringBean: CourseData? = null
        ) {
            val intent =
                Intent(context, TeacherCircleActivity::class.java)
            // A null ringBean is allowed and selects the fetching mode in onCreate.
            intent.putExtra(EXTRA_RING_BEAN, ringBean)
            context.startActivity(intent)
        }

    }


    private val ringBean by lazy {
        // The safe cast yields null when the extra is absent or is not a CourseData.
        intent.getSerializableExtra(EXTRA_RING_BEAN) as? CourseData
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.teacher_circle_activity)
        if (ringBean != null) {
            titleBarView.setTitle("更多圈子")
            networkStateView.launch(this) {
                ringBean?.let {
                    // When circles is null, return@launch ends the block and leaves the list
                    // empty.
                    studentsCircleView.setDate(it.circles ?: return@launch)
                }
            }
            studentsCircleView.visibility = View.VISIBLE
        } else {
            titleBarView.setTitle("圈子管理")
            networkStateView.launch(this) {
                getdata()
            }
            teacherCircleView.visibility = View.VISIBLE
        }
    }


    suspend fun getdata() {
        // With no data in the response, the view is left unchanged.
        val circles = AccountApi.getTeacherRing().dataOrNull() ?: return
        teacherCircleView.setDate(circles)
    }

}
