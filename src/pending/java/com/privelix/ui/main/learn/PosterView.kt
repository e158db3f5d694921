/*
 * Renders a learning report poster from a UnitReportBean and can share it as an image. setData
 * fills the inflated layout with the avatar, name, day count, unit line, four counters, a
 * five-axis radar chart and the evaluation text. share snapshots the view as it currently looks
 * and writes it to a fixed JPEG in the external cache. It then passes that file to ShareManager,
 * with the name and day text as title and content, so setData must run first for the shared image
 * to carry data.
 */
package com.privelix.ui.main.learn

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.drawToBitmap
import com.renvatec.sdk.common.image.saveTo
import com.renvatec.sdk.share.LocalImage
import com.renvatec.sdk.share.ShareContent
import com.renvatec.sdk.share.ShareManager
import com.privelix.R
import com.privelix.api.learn.bean.UnitReportBean
import com.privelix.ext.loadUrl
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File

class PosterView(context: Context, attributeSet: AttributeSet? = null) :
    FrameLayout(context, attributeSet) {
    init {
        inflate(context, R.layout.learn_unit_poster_view, this)
    }

    fun setData(data: UnitReportBean) {
        val headImage = findViewById<CircleImageView>(R.id.iv_head)
        headImage.loadUrl(this, data.headUrl, R.drawable.user_head_default)
        findViewById<TextView>(R.id.tv_name).text = data.name
        findViewById<TextView>(R.id.tv_day).text = "在Example Academy的第" + data.days + "天"
        // An empty unitName leaves the line blank rather than showing the prefix with no unit
        // after it.
        findViewById<TextView>(R.id.tv_unit).text =
            if (data.unitName.isEmpty()) "" else "我在" + data.unitName + "中完成"
        findViewById<TextView>(R.id.tv_num1).text = data.num1.toString()
        findViewById<TextView>(R.id.tv_num2).text = data.num2.toString()
        findViewById<TextView>(R.id.tv_num3).text = data.num3.toString()
        findViewById<TextView>(R.id.tv_num4).text = data.num4.toString()
        // Each score is divided by 100f, so an interaction of 85 becomes 0.85f on its radar axis.
        val list = arrayListOf(
            RadarView.RadarItem("课堂互动", data.interaction / 100f),
            RadarView.RadarItem("学习热情", data.enthusiasm / 100f),
            RadarView.RadarItem("愉悦度", data.pleasure / 100f),
            RadarView.RadarItem("注意力", data.attention / 100f),
            RadarView.RadarItem("表达欲", data.expression / 100f)
        )
        findViewById<RadarView>(R.id.radarView).setData(list)
        findViewById<TextView>(R.id.tv_evaluation).text = data.evaluation
    }

    fun share() {
        // The file name never changes, so each share overwrites the previous snapshot.
        val filePath = File(context.externalCacheDir, "/SharePoster/1.jpg")
        filePath.parentFile?.mkdirs()
        val overlayBitmap = drawToBitmap()
        overlayBitmap.saveTo(filePath)
        val title = findViewById<TextView>(R.id.tv_name).text.toString()
        val content = findViewById<TextView>(R.id.tv_day).text.toString()
        val file = LocalImage(filePath)
        val shareData = ShareContent.Image(title, content, file)
        ShareManager.share(context, shareData)
    }
}
