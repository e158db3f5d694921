/*
 * Shows four fixed ring tiles, and setDate fills each one from the list entry whose rType is 1, 2,
 * 3 or 4. For that entry, setDate writes the picture, name and member count into the tile's views
 * and stores the entry's id in the matching ring-id field. The click handlers set up at
 * construction read those fields only when tapped. A tap sends a logged-out user to login through
 * LoginUtil and otherwise opens ThemeDetailsActivity with the stored id.
 */
package com.renvatec.sdk.circle.fragment.circlefragment.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.renvatec.sdk.circle.R
import app.ring.model.RingInfo as QueryfourRingBean
import com.renvatec.sdk.circle.fragment.circlefragment.details.ThemeDetailsActivity
import app.image.loadUrl
import com.renvatec.sdk.login.LoginUtil
import com.makeramen.roundedimageview.RoundedImageView

class TopicCircleView(context: Context, attrs: AttributeSet?) :
        FrameLayout(context, attrs) {

    /**
     * Handlers read the four ring ids when tapped, not at registration, so ids set later by setDate are
     * used.
     */
    init {
        inflate(context, R.layout.topic_circle_view, this)
        // All four buttons follow the same rule. Tapping a tile whose id no setDate call has
        // filled passes 0 to ThemeDetailsActivity.start.
        findViewById<ConstraintLayout>(R.id.btn_follow_circle).setOnClickListener {
            if (!LoginUtil.isLogin()) {
                LoginUtil.toLogin(context)
            } else {
                ThemeDetailsActivity.start(context, followRingId)
            }
        }
        findViewById<ConstraintLayout>(R.id.btn_writing_circle).setOnClickListener {
            if (!LoginUtil.isLogin()) {
                LoginUtil.toLogin(context)
            } else {
                ThemeDetailsActivity.start(context, writingRingId)
            }
        }
        findViewById<ConstraintLayout>(R.id.btn_vocabulary_circle).setOnClickListener {
            if (!LoginUtil.isLogin()) {
                LoginUtil.toLogin(context)
            } else {
                ThemeDetailsActivity.start(context, vocabularyRingId)
            }
        }
        findViewById<ConstraintLayout>(R.id.btn_spoken_circle).setOnClickListener {
            if (!LoginUtil.isLogin()) {
                LoginUtil.toLogin(context)
            } else {
                ThemeDetailsActivity.start(context, spokenRingId)
            }
        }
    }

    /**
     * These initializers run after the init block, in text order. A direct read of any of these
     * fields added to init would run before these lines.
     */
    var followRingId: Int = 0
    var writingRingId: Int = 0
    var vocabularyRingId: Int = 0
    var spokenRingId: Int = 0
    /**
     * Each setDate call replaces this reference with the caller's list.
     */
    var queryfourRing: ArrayList<QueryfourRingBean> = ArrayList<QueryfourRingBean>()
    /**
     * Entries with an rType outside 1 to 4 are skipped. If two entries share an rType, the later
     * one overwrites both the views and the id, so [{rType 2, id 7}, {rType 2, id 9}] leaves
     * writingRingId at 9. A tile with no entry in the list keeps whatever an earlier call put
     * there.
     */
    fun setDate(queryfourRing: ArrayList<QueryfourRingBean>) {
        this.queryfourRing = queryfourRing
        for (item in queryfourRing) {
            when (item.rType) {
                1 -> {
                    findViewById<RoundedImageView>(R.id.follow_img).let { imgImage ->
                        imgImage.loadUrl(item.picture)
                    }
                    findViewById<TextView>(R.id.follow_circle_name).apply {
                        text = item.ringName
                    }
                    findViewById<TextView>(R.id.follow_focus_num).apply {
                        // The label is a fixed prefix and a space followed by the number, so a
                        // memberNumber of 120 shows as that prefix, a space and "120".
                        text = "关注 " + item.memberNumber.toString()
                    }
                    followRingId = item.id
                }
                2 -> {
                    findViewById<RoundedImageView>(R.id.writing_img).let { imgImage ->
                        imgImage.loadUrl(item.picture)
                    }
                    findViewById<TextView>(R.id.writing_circle_name).apply {
                        text = item.ringName
                    }
                    findViewById<TextView>(R.id.writing_focus_num).apply {
                        text = "关注 " + item.memberNumber.toString()
                    }
                    writingRingId = item.id
                }
                3 -> {
                    findViewById<RoundedImageView>(R.id.vocabulary_img).let { imgImage ->
                        imgImage.loadUrl(item.picture)
                    }
                    findViewById<TextView>(R.id.vocabulary_circle_name).apply {
                        text = item.ringName
                    }
                    findViewById<TextView>(R.id.vocabulary_focus_num).apply {
                        text = "关注 " + item.memberNumber.toString()
                    }
                    vocabularyRingId = item.id
                }
                4 -> {
                    findViewById<RoundedImageView>(R.id.spoken_img).let { imgImage ->
                        imgImage.loadUrl(item.picture)
                    }
                    findViewById<TextView>(R.id.spoken_circle_name).apply {
                        text = item.ringName
                    }
                    findViewById<TextView>(R.id.spoken_focus_num).apply {
                        text = "关注 " + item.memberNumber.toString()
                    }
                    spokenRingId = item.id
                }
            }
        }
    }

}
