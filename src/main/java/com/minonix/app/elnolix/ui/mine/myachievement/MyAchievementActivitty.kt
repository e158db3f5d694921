/*
 * Shows the user's achievements with a completed count and a progress bar. onCreate styles the
 * title bar and then calls getDate. getDate loads the list inside networkStateView.launch and
 * hands it to the list view. It then counts items with status 1 and shows that count against the
 * total, both as text and as a fraction.
 */
package com.minonix.app.elnolix.ui.mine.myachievement

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import com.minonix.app.R
import app.api.response.dataOrNull
import app.credit.api.CreditApiService
import app.api.credit.model.Achievement as MyAchievementBean
import app.ui.base.BaseActivity
import kotlinx.android.synthetic.main.my_achievement_activitty.*
import kotlinx.coroutines.Job

class MyAchievementActivitty : BaseActivity() {
    /**
     * A field rather than a local, so every getDate run adds to the count left by earlier runs.
     */
    var completed_num: Int=0
    private fun getDate(): Job {
        return networkStateView.launch(this) {
            val data = CreditApiService.getMyAchievement().dataOrNull()
            achievementRecycleView.setDate(data as ArrayList<MyAchievementBean>)
            // Shown as the total after a slash, for example "/4" beside the completed text "3".
            all_completed.text = "/${data.size.toString()}"
            for (item in data) {
                // Only status 1 counts as completed; any other value is skipped.
                if (item.status==1){
                    completed_num +=1
                }
            }
            completed.text=completed_num.toString()
            // This is a fraction from 0 to 1, not a percent: 3 completed of 4 gives 0.75. An empty
            // list gives 0f.
            val num = if (data.isEmpty()) 0f else completed_num.toFloat()/data.size.toFloat()
            lineProgress.setProgress(num)
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_achievement_activitty)
        achievement_titleBarView.setTitle("我的成就")
        achievement_titleBarView.setTitleColor(Color.WHITE)
        achievement_titleBarView.setBackIcon(R.drawable.white_back)
        achievement_titleBarView.setShowBottomLine(false)
        getDate()
    }

    companion object {
        /**
         * Opens the screen with no extras, since it loads its own data.
         */
        fun start(context: Context) {
            val targetIntent = Intent(context, MyAchievementActivitty::class.java)
            context.startActivity(targetIntent)
        }
    }
}
