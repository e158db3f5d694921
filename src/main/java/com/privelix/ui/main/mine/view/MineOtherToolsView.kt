/*
 * Inflates a titled card with a four-column grid of five tool entries, each pairing an icon, a
 * label and a click listener that ToolItemBinder attaches to its cell. Hosts pass user data
 * through setDate, a count through updateNum, and share and clear-cache behaviour by assigning
 * shareApp and onDeleteCache.
 */
package com.privelix.ui.main.mine.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvatec.sdk.login.LoginUtil
import com.privelix.R
import com.minonix.app.elnolix.api.account.bean.UserInfoBean as UsercenterBean
import app.tree.SimpleAdapter
import com.minonix.app.elnolix.ui.mine.SettingActivity

class MineOtherToolsView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {

    /**
     * This block runs first, so the RecyclerView that the later init block looks up already
     * exists.
     */
    init {
        View.inflate(context, R.layout.layout_mine_class_view, this)
        findViewById<TextView>(R.id.title).text = "其他工具"
    }

    /**
     * Read only when account settings is clicked, so setDate may come at any time after
     * construction.
     */
    var userInfo: UsercenterBean? = null

    fun setDate(userInfo: UsercenterBean? = null) {
        this.userInfo = userInfo
    }

    private val list = arrayListOf(
        Item(
            R.drawable.mine_icon_account_settings,
            R.string.mine_account_settings,
            View.OnClickListener {
                // Without a login the click opens the login flow. With a null userInfo, settings
                // gets a freshly constructed bean.
                if (!LoginUtil.isLogin()) {
                    context?.let { LoginUtil.toLogin(it) }
                } else {
                    SettingActivity.launch(context, userInfo ?: UsercenterBean())
                }
            }
        ),
        Item(R.drawable.mine_icon_feedback, R.string.mine_feedback, FeedbackClickListener(context)),
        Item(R.drawable.mine_icon_about, R.string.mine_about, AboutClickListener(context)),
        Item(R.drawable.mine_icon_share, R.string.mine_share, View.OnClickListener {
            // The lambda reads shareApp at click time, so a value assigned after construction
            // replaces the no-op default.
            shareApp.invoke()
        }),
        Item(R.drawable.mine_icon_clear_cache, R.string.mine_clear_cache, View.OnClickListener {
            onDeleteCache.invoke()
        }),
    )

    data class Item(val icon: Int, val name: Int, val onClickListener: View.OnClickListener)

    var num = 0

    @SuppressLint("NotifyDataSetChanged")
    fun updateNum(num: Int) {
        this.num = num
        // Rebinds every row, so the adapter's lambda reads the new num.
        findViewById<RecyclerView>(R.id.MineRecyclerView).adapter?.notifyDataSetChanged()
    }

    var shareApp = DefaultShareAction
    var onDeleteCache = DefaultDeleteCacheAction

    init {
        findViewById<RecyclerView>(R.id.MineRecyclerView).isNestedScrollingEnabled = false

        findViewById<RecyclerView>(R.id.MineRecyclerView).layoutManager =
            GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false)
        val adapter = SimpleAdapter<Item>().addItemType(Item::class.java, R.layout.mine_menu_list_item) { item: Item -> ToolItemBinder(this, item, num) }
        adapter.submitList(list)
        findViewById<RecyclerView>(R.id.MineRecyclerView).adapter = adapter
    }
}
