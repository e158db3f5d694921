/*
 * Renders a unit report into an inflated poster layout and shares a snapshot of it. setData fills
 * the avatar, the text fields, a five-axis radar chart and the evaluation. share then draws the
 * whole view to a bitmap, saves it under the external cache and sends it with the name and day
 * text as title and description, so it should follow setData.
 */
package com.minonix.app.ui.main.learn

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.drawToBitmap
import app.exam.model.UnitReport
import app.image.loadUrlPlaceholder
import app.image.save
import com.minonix.app.R
import com.privelix.ui.main.learn.RadarView
import de.hdodenhof.circleimageview.CircleImageView
import app.share.ShareContent
import app.share.ShareImage
import app.share.ShareManager
import java.io.File

class PosterView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    init {
        inflate(context, R.layout.learn_unit_poster_view, this)
    }

    fun setData(data: UnitReport) {
        findViewById<CircleImageView>(R.id.iv_head).loadUrlPlaceholder(data.avatar, R.drawable.user_head_default)
        findViewById<TextView>(R.id.tv_name).text = data.nickname
        findViewById<TextView>(R.id.tv_day).text = "在Little Learners的第${data.days}天"
        // An empty unit name blanks the line instead of showing the sentence with no name in it.
        findViewById<TextView>(R.id.tv_unit).text = if (data.unitName.isEmpty()) "" else "我在${data.unitName}中完成"
        findViewById<TextView>(R.id.tv_num1).text = data.count1.toString()
        findViewById<TextView>(R.id.tv_num2).text = data.count2.toString()
        findViewById<TextView>(R.id.tv_num3).text = data.count3.toString()
        findViewById<TextView>(R.id.tv_num4).text = data.count4.toString()

        // Each score is divided by 100 before charting, so 75 becomes 0.75.
        val radarEntries = arrayListOf(
            RadarView.RadarItem("课堂互动", data.interaction / 100f),
            RadarView.RadarItem("学习热情", data.enthusiasm / 100f),
            RadarView.RadarItem("愉悦度", data.appreciation / 100f),
            RadarView.RadarItem("注意力", data.attention / 100f),
            RadarView.RadarItem("表达欲", data.expression / 100f)
        )
        findViewById<RadarView>(R.id.radarView).setData(radarEntries)

        findViewById<TextView>(R.id.tv_evaluation).text = data.evaluation
    }

    fun share() {
        // The same path is used on every share, and mkdirs below creates the folder the save
        // needs.
        val file = File(context.externalCacheDir, "/SharePoster/1.jpg")
        file.parentFile?.mkdirs()
        // drawToBitmap needs the view to have been laid out, otherwise it throws.
        val bitmap = drawToBitmap()
        bitmap.save(file)
        val title = findViewById<TextView>(R.id.tv_name).text.toString()
        val desc = findViewById<TextView>(R.id.tv_day).text.toString()
        val image = ShareImage(file)
        val content = ShareContent("", title, desc, image)
        ShareManager.share(context, content)
    }
}
