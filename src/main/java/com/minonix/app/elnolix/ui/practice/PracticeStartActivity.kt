/*
 * Shows a course's practice papers and starts a test when one is picked. The launch intent carries
 * the course video id, course name and meal id, each read lazily on first use. onCreate styles the
 * title bar, shows the name, wires item clicks to getTest and then calls getDate, which loads the
 * paper list into the list view. getTest asks for a new test of the chosen ctype and, when data
 * comes back, opens ExerciseActivity with it.
 */
package com.minonix.app.elnolix.ui.practice

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import app.api.response.dataOrNull
import app.test.api.TestApi2
import app.ui.base.BaseActivity
import com.minonix.app.R
import app.test.model.PaperItem as PaperListBean
import com.minonix.app.elnolix.ui.practice.exercise.ExerciseActivity
import com.minonix.app.elnolix.view.NetworkStateView
import com.privelix.view.TitleBarView

class PracticeStartActivity : BaseActivity() {

    /**
     * start() and the lazy readers share these key constants, so renaming a key on one side only
     * makes the read fall back to its default.
     */
    companion object {
        private const val courseVideoIdExtra = "intent_courseVideoId"
        private const val courseNameExtra = "intent_courseName"
        private const val mealIdExtra = "intent_meald"

        /**
         * Extras are read back lazily with 0 or "" as fallbacks, so a launch that bypasses start()
         * opens with courseVideoId and mealId of 0.
         */
        fun start(context: Context, courseVideoId: Int, name: String = "", mealId: Int) {
            val intent = Intent(context, PracticeStartActivity::class.java)
            intent.putExtra(courseVideoIdExtra, courseVideoId)
            intent.putExtra(courseNameExtra, name)
            intent.putExtra(mealIdExtra, mealId)
            context.startActivity(intent)
        }
    }

    private val courseVideoId by lazy {
        intent.getIntExtra(courseVideoIdExtra, 0)
    }

    private val mealId by lazy {
        intent.getIntExtra(mealIdExtra, 0)
    }

    private val courseName by lazy {
        intent.getStringExtra(courseNameExtra) ?: ""
    }

    private fun getDate() = findViewById<NetworkStateView>(R.id.networkStateView).launch(this) {
        val practiceStartRecycleView = findViewById<PracticeStartRecycleView>(R.id.practiceStartRecycleView)
        practiceStartRecycleView.setDate(TestApi2.paperList(courseVideoId).dataOrNull() as ArrayList<PaperListBean>)
    }

    private fun getTest(ctype: Int, mealId: Int) = loadingProgress.runWithLoading(this) {
        // When dataOrNull gives null, no screen is opened; otherwise the returned testId and
        // testContent are passed on unchanged.
        TestApi2.startTest(courseVideoId, ctype, mealId).dataOrNull()?.let {
            ExerciseActivity.startTrainOrExam(this@PracticeStartActivity, courseName, courseVideoId, ctype, mealId, it.testId, it.testContent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.practice_start_activity)

        val titleBarView = findViewById<TitleBarView>(R.id.titleBarView)
        // The literal 0xffffffff is a Long, and toInt gives the signed Int -1, which is opaque
        // white as a color.
        titleBarView.setTitleColor(0xffffffff.toInt())
        titleBarView.setBackIcon(R.drawable.white_back)
        titleBarView.setShowBottomLine(false)

        findViewById<TextView>(R.id.tv_title).text = courseName

        val practiceStartRecycleView = findViewById<PracticeStartRecycleView>(R.id.practiceStartRecycleView)
        // Each clicked item supplies only its ctype; mealId and courseVideoId always come from the
        // launch intent.
        practiceStartRecycleView.onClickItem = {
            getTest(it.ctype, mealId)
        }

        getDate()
    }
}
