/*
 * Screen for one circle, named by the id extra that start puts in. On first creation it adds the
 * circle's post fragment, then loads the detail through NetworkStateView.launch and fills the
 * title bar, picture, name, description and member count.
 */
package com.renvatec.sdk.circle.fragment.circlefragment.details

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.common.api.data
import app.image.loadUrl
import app.ui.base.BaseActivity
import app.ui.circle.dynamicfragment.CircleFragment
import com.privelix.view.TitleBarView
import com.renvatec.sdk.circle.R
import com.renvatec.sdk.circle.fragment.api.circle.CircleApiService
import com.renvatec.sdk.common.view.NetworkStateView

/** A circle: its picture, name, description and member count, from the circle's detail, and its posts. */
open class CricleDetailsActivity : BaseActivity() {

    /**
     * Lazy so the intent is read once the activity exists; a missing extra gives 0.
     */
    private val ringId by lazy { intent.getIntExtra(intentIdKey, 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.circle_details_activity)
        // Only on first creation: after a restore the fragment manager brings the fragment back
        // itself, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fl_circle_posts, CircleFragment.newInstance(ringId))
                .commit()
        }
        // Runs on every onCreate, so a configuration change fetches the detail again.
        findViewById<NetworkStateView>(R.id.networkStateView).launch(this) {
            val detail = CircleApiService.queryRingDetail(ringId).data()
            findViewById<TitleBarView>(R.id.details_titlebarview).setTitle(detail.name)
            findViewById<ImageView>(R.id.iv_circle_picture).loadUrl(detail.picture)
            findViewById<TextView>(R.id.tv_circle_name).text = detail.name
            findViewById<TextView>(R.id.tv_circle_desc).text = detail.ringDesc
            // memberNumber is a string and goes into the count text as it is.
            findViewById<TextView>(R.id.tv_circle_members).text = getString(R.string.circle_circles_members, detail.memberNumber)
        }
    }

    companion object {
        /**
         * Also used by ThemeDetailsActivity, which inherits the lookup of ringId.
         */
        const val intentIdKey = "intent_id"

        /**
         * Opens this class; ThemeDetailsActivity has its own start with the same key.
         */
        fun start(context: Context, id: Int) {
            context.startActivity(Intent(context, CricleDetailsActivity::class.java).putExtra(intentIdKey, id))
        }
    }
}
