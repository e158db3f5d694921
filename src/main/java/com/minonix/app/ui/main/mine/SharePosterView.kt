/*
 * Renders a study summary poster with avatar, name, day count, six dashboard counters and a
 * five-axis radar, and can export itself as a shared image. setData has to run before share, or
 * the poster holds only the layout's defaults. share draws this whole view to a JPEG in the
 * external cache and sends it to ShareManager with the name and day text as the message.
 */
package com.minonix.app.ui.main.mine

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.drawToBitmap
import app.exam.model.CourseData
import app.image.loadUrlPlaceholder
import app.image.save
import com.minonix.app.R
import com.privelix.ui.main.learn.RadarView
import com.privelix.ui.main.learn.UserDashboard
import de.hdodenhof.circleimageview.CircleImageView
import app.share.ShareContent
import app.share.ShareImage
import app.share.ShareManager
import java.io.File

class SharePosterView constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    init {
        inflate(context, R.layout.main_mine_fragment_share_poster_view, this)

    }

    fun setData(learnBean: CourseData) {
        findViewById<CircleImageView>(R.id.iv_head).loadUrlPlaceholder(
            learnBean.headUrl, R.drawable.user_head_default)

        findViewById<TextView>(R.id.tv_name).text = learnBean.name
        // The day count sits inside a fixed label, and share later reuses this exact text as the
        // share message.
        findViewById<TextView>(R.id.tv_day).text = "在Sunbeam的第${learnBean.day}天"

        findViewById<UserDashboard>(R.id.userDashboard).apply {

            // Slots 0 to 5 are filled in this order, so swapping an index changes which counter
            // appears in which dashboard position.
            setNum(0, learnBean.study)
            setNum(1, learnBean.participation)
            setNum(2, learnBean.homework)
            setNum(3, learnBean.practice)
            setNum(4, learnBean.review)
            setNum(5, learnBean.test)
        }
        // Each score is converted to a float before dividing, so 85 becomes 0.85; integer division
        // would give 0 and flatten that radar axis.
        val entries = arrayListOf(
            RadarView.RadarItem("课堂互动", learnBean.interaction.toFloat() / 100),
            RadarView.RadarItem("学习热情", learnBean.enthusiasm.toFloat() / 100),
            RadarView.RadarItem("愉悦度", learnBean.pleasure.toFloat() / 100),
            RadarView.RadarItem("注意力", learnBean.attention.toFloat() / 100),
            RadarView.RadarItem("表达欲", learnBean.expression.toFloat() / 100),
        )
        findViewById<RadarView>(R.id.radarView).setData(entries)
    }

    fun share() {
        // The path is fixed, so every share overwrites the last poster image.
        val file = File(context.externalCacheDir, "/SharePoster/1.jpg").apply { parentFile?.mkdirs() }
        // The bitmap is taken from this view itself, so it shows whatever setData last put into
        // it.
        drawToBitmap().save(file)

        ShareManager.share(
            context, ShareContent(
                "", findViewById<TextView>(R.id.tv_name).text.toString(),
                findViewById<TextView>(R.id.tv_day).text.toString(), ShareImage(file)
            )
        )
    }
}
