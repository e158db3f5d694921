/*
 * Shows the topics of one course item passed in through the start intent, and opens a video screen
 * when a topic is tapped. onCreate sets the title and the click handler first, then loadDate
 * fetches the topic list inside the network state view's launch block. The result either shows or
 * hides the empty placeholder and is then handed to the recycler.
 */
package com.minonix.app.elnolix.ui.learn.project

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.api.response.dataOrNull
import app.api.course.CourseApiClient as LearnApi
import app.minonix.api.model.Meal
import app.ui.base.BaseActivity
import com.minonix.app.R
import com.minonix.app.elnolix.ui.learn.video.special.VideoActivity
import com.minonix.app.elnolix.view.NetworkStateView
import com.privelix.view.TitleBarView
import kotlinx.coroutines.Job

class LearnProjectActivity : BaseActivity() {
    companion object {
        private const val EXTRA_LEARN_BEAN = "intent_learnbean"
        private const val EXTRA_STATE = "intent_state"

        fun start(context: Context, learnBean: Meal? = null) {
            val intent = Intent(context, LearnProjectActivity::class.java)
            intent.putExtra(EXTRA_LEARN_BEAN, learnBean)
            context.startActivity(intent)
        }
    }

    /**
     * Read once, on first use; null when the extra is absent or is not a Meal, so the click
     * handler falls back to 0 and empty strings.
     */
    private val learnBean by lazy {
        intent.getSerializableExtra(EXTRA_LEARN_BEAN) as? Meal
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.learn_project_activity)

        findViewById<TitleBarView>(R.id.titleBarView).setTitle("自然拼读课")
        findViewById<LearnProjectRecycleView>(R.id.learnProjectRecycleView).setClickItem { topic ->
            VideoActivity.launch(this, topic.id, learnBean?.id ?: 0, learnBean?.name ?: "", learnBean?.courseId ?: "", topic.title)
        }
        loadDate()
    }

    private fun loadDate(): Job {
        return findViewById<NetworkStateView>(R.id.networkStateView).launch(this) {
            // The !! throws inside the launched block when the response has no data.
            val list = LearnApi.getTopicList(learnBean?.id.toString(), learnBean?.name.toString()).dataOrNull()!!
            // An empty list shows the placeholder but is still passed to the recycler below.
            if (list.size <= 0){
                findViewById<View>(R.id.empty).visibility = View.VISIBLE
            }else findViewById<View>(R.id.empty).visibility = View.GONE

            findViewById<LearnProjectRecycleView>(R.id.learnProjectRecycleView).setDate(list)
        }
    }
}
