/*
 * Lays achievements out three to a row, each with its icon and name. Tapping one opens an
 * AchievementDialog, and whatever value that dialog passes back is opened in WebViewActivity;
 * setDate replaces the items.
 */
package com.minonix.app.elnolix.ui.mine.myachievement

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.credit.model.Achievement
import app.common.AppConfig
import app.image.loadUrl
import app.tree.SimpleAdapter
import app.ui.dialog.achievement.AchievementDialog
import com.minonix.app.R
import com.minonix.app.common.ui.WebViewActivity

/** The achievement badges in a grid; a tap shows the badge's dialog. */
class AchievementRecycleView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    private val simpleAdapter = SimpleAdapter<Achievement>()
        .addItemType(Achievement::class.java, R.layout.my_achievement_item) { item: Achievement ->
            findViewById<ImageView>(R.id.img_achievement).loadUrl(AppConfig.resolveUrl(item.iconPath))
            findViewById<TextView>(R.id.tv_achievement_name).text = item.name
            setOnClickListener {
                // The listener is set again on each bind, so a recycled row always opens the
                // dialog for the item currently bound to it.
                AchievementDialog(context, item) { WebViewActivity.start(context, it) }.show()
            }
        }

    init {
        layoutManager = GridLayoutManager(context, 3)
        isNestedScrollingEnabled = false
        adapter = simpleAdapter
    }

    fun setDate(date: ArrayList<Achievement>) {
        simpleAdapter.submitList(date)
    }
}
