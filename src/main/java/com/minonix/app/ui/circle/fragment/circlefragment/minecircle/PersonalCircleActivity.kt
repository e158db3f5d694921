/*
 * Hosts a CircleFragment for the user id passed in the intent; start and launch open it the same
 * way.
 */
package com.minonix.app.ui.circle.fragment.circlefragment.minecircle

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.ui.base.BaseActivity
import app.ui.circle.dynamicfragment.CircleFragment
import com.minonix.app.R

/** One user's circle page: the feed of that user's posts. */
class PersonalCircleActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.personal_circle_activity)
        // On recreation the FragmentManager restores the fragment it already holds, so adding it
        // only on a fresh start avoids a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fl_personal_circle, CircleFragment.newInstance(intent.getIntExtra(intentUserIdKey, 0)))
                .commit()
        }
    }

    companion object {
        /**
         * Public, so other code can read or write the same extra.
         */
        const val intentUserIdKey = "intent_userId"

        fun start(context: Context, userId: Int) {
            context.startActivity(Intent(context, PersonalCircleActivity::class.java).putExtra(intentUserIdKey, userId))
        }

        fun launch(context: Context, userId: Int) = start(context, userId)
    }
}
