/*
 * Shows the details of one meal, read from a Serializable Meal and an int state that start packs
 * into the launching Intent. A state of zero shows an overdue panel instead of the main layout.
 * Otherwise the title, end date, teachers, menu and class list are filled from the meal. Every
 * view that depends on the meal is left at its layout default when no meal arrived.
 */
package com.minonix.app.elnolix.ui.learn

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.minonix.api.model.Meal
import app.ui.base.BaseActivity
import com.minonix.app.R
import com.minonix.app.elnolix.ui.learn.view.LearnTeacherRecycleView
import com.minonix.app.elnolix.ui.learn.view.MyLearnClassRecycleView
import com.minonix.app.elnolix.ui.learn.view.MyLearnMuneView
import com.privelix.view.TitleBarView

class MyLearnActivity : BaseActivity() {

    companion object {

        private const val LEARN_BEAN_EXTRA = "intent_learnbean"
        private const val STATE_EXTRA = "intent_state"

        /**
         * learnBean may be null, but state has no default, so every caller has to choose which
         * panel the screen shows.
         */
        fun start(context: Context, learnBean: Meal? = null, state: Int) {
            val intent = Intent(context, MyLearnActivity::class.java)
            intent.putExtra(LEARN_BEAN_EXTRA, learnBean)
            intent.putExtra(STATE_EXTRA, state)
            context.startActivity(intent)
        }
    }

    /**
     * Lazy, so the Intent is read only on first use. The safe cast yields null when the extra is
     * absent or holds another type.
     */
    private val learnBean: Meal? by lazy {
        intent.getSerializableExtra(LEARN_BEAN_EXTRA) as? Meal
    }

    private val state: Int by lazy {
        intent.getIntExtra(STATE_EXTRA, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_learn_activity)

        // Example: a state of 0, which is also the value when the extra is missing, shows
        // include_overdue and hides constraintLayout. Any other number, such as 1, does the
        // reverse.
        if (state != 0) {
            findViewById<ConstraintLayout>(R.id.constraintLayout).visibility = View.VISIBLE
            findViewById<View>(R.id.include_overdue).visibility = View.GONE
        } else {
            findViewById<ConstraintLayout>(R.id.constraintLayout).visibility = View.GONE
            findViewById<View>(R.id.include_overdue).visibility = View.VISIBLE
        }

        findViewById<ImageView>(R.id.overdue_back).setOnClickListener { finish() }

        setLightStatusBar(true)
        findViewById<TitleBarView>(R.id.titleBarView).apply {
            setBackIcon(R.drawable.white_back)
            setTitleColor(Color.WHITE)
            setTitle("课程列表")
            setShowBottomLine(false)
        }
        findViewById<TextView>(R.id.mylearn_title).text = learnBean?.title
        // A null bean, or a null or empty endDate, gives an empty string. Otherwise the date is
        // followed by a fixed suffix.
        findViewById<TextView>(R.id.dum_time).text =
            learnBean?.endDate?.let { if (it.isEmpty()) "" else "$it 到期" } ?: ""


        learnBean?.teachers?.let { t ->
            findViewById<LearnTeacherRecycleView>(R.id.learnTeacherRecycleView).setDate(t)

        }

        learnBean?.let {
            findViewById<MyLearnMuneView>(R.id.myLearnMuneView).setDate(it)
            findViewById<MyLearnClassRecycleView>(R.id.myLearnClassRecycleView).setDate(it)
        }

    }

}
