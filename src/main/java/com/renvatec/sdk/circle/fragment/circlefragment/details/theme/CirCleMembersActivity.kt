/*
 * Shows one circle's members, split into circle owners and students. start puts the circle id and
 * type into the launching Intent, and the activity passes both, as integers, to
 * CircleApiService.queryRingMember. getData runs on first load through NetworkStateView and again
 * on each pull-to-refresh behind a loading dialog. It rebuilds the two shared lists and hands
 * them, with their counts, to the two member views.
 */
package com.renvatec.sdk.circle.fragment.circlefragment.details.theme

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.renvatec.sdk.circle.R
import com.renvatec.sdk.circle.fragment.api.circle.CircleApiService
import com.renvatec.sdk.circle.fragment.api.circle.bean.QueryRingMember
import app.common.api.dataOrNull
import app.ui.listeners.setOnRefreshListener
import app.ui.base.BaseActivity
import com.renvatec.sdk.common.view.NetworkStateView
import com.privelix.view.TitleBarView

class CirCleMembersActivity : BaseActivity() {
    /**
     * Both lists are rebuilt on every getData call, so they hold only the latest response.
     */
    var teachers = ArrayList<QueryRingMember>()
    var students = ArrayList<QueryRingMember>()

    /**
     * Read on first access, which comes after start has stored the extras.
     */
    val id by lazy { intent.getStringExtra(intentIdKey) }
    val type by lazy { intent.getStringExtra(intentTypeKey) }

    companion object {

        var intentIdKey = "intent_id"
        var intentTypeKey = "intent_type"

        fun start(context: Context, id: String, type: String) {
            val intent = Intent(context, CirCleMembersActivity::class.java)
            intent.putExtra(intentIdKey, id)
            intent.putExtra(intentTypeKey, type)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.circle_members_activity)
        findViewById<TitleBarView>(R.id.members_titlebarview).setTitle("成员")
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.setOnRefreshListener(this) {
            loadingDialog().launchWithLoading(this@CirCleMembersActivity, false) {
                getData()
            }
        }
        findViewById<NetworkStateView>(R.id.networkStateView).launch(this) {
            getData()
        }
    }

    suspend fun getData() {
        // Both extras must be numeric strings, since toInt throws otherwise.
        val request = CircleApiService.queryRingMember(id.toInt(), type.toInt())
        val members = request.dataOrNull()
        // Clearing first makes a refresh replace the lists rather than append, and a failed or
        // empty response leaves both empty, so both counts show 0.
        teachers.clear()
        students.clear()
        if (null != members && members.size > 0) {
            for (item in members) {
                // members with role "1" are the circle owners
                if (item.role == "1") {
                    teachers.add(item)
                } else {
                    // Any other role, including null, counts as a student.
                    students.add(item)
                }
            }
        }
        findViewById<CircleTeacherView>(R.id.circleTeacherView).setDate(teachers)
        // For example, roles "1", "2", "2" give 圈主(1) and 学生(2).
        findViewById<CircleTeacherView>(R.id.circleTeacherView).findViewById<TextView>(R.id.tv_teacher_num).text =
            "圈主(${teachers.size})"
        findViewById<CircleStudentsView>(R.id.circleStudentsView).setDate(students)
        findViewById<CircleStudentsView>(R.id.circleStudentsView).findViewById<TextView>(R.id.tv_student_num).text =
            "学生(${students.size})"
    }
}
