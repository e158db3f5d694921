/*
 * Hosts a SharePosterView, fills it with the user's study data fetched through CourseApiService,
 * and shares the poster when the button is tapped. The request runs inside
 * NetworkStateView.launch.
 */
package com.minonix.app.ui.main.mine

import android.os.Bundle
import android.widget.TextView
import app.common.api.data
import app.course.api.CourseApiService
import app.ui.base.BaseActivity
import com.minonix.app.R
import com.minonix.app.common.view.NetworkStateView
import kotlinx.coroutines.Job

class SharePosterActivity : BaseActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mine_share_poster_activity)

        findViewById<TextView>(R.id.btn_share).setOnClickListener {
            findViewById<SharePosterView>(R.id.sharePosterView).share()
        }


        loadData()
    }

    private fun loadData(): Job {

        return findViewById<NetworkStateView>(R.id.networkStateView).launch(this) {

            val courseData = CourseApiService.getMyStudyData().data()
            // The poster is filled only after the request returns; a share tapped before that
            // captures the layout without user data.
            findViewById<SharePosterView>(R.id.sharePosterView).setData(courseData)
        }
    }

}
