/*
 * Shows a purchasable meal's detail screen: the meal id and an optional course id come from the
 * launching intent, the detail is fetched, and the header, text fields, intro and buy dialog are
 * filled from it. A login event triggers the same fetch again. The fetched bean is kept in
 * product, and the play, share, phone and buy handlers read it, so they see an empty bean until
 * the first load finishes. Buying sends the dialog's selection to order payment, or sends the user
 * to login first.
 */
package com.renvatec.sdk.pay.ui.product.detail

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import app.image.loadUrlPlaceholder
import app.common.api.data
import app.events.AppEvents
import app.meal.BuyDialog
import app.ui.base.BaseActivity
import com.renvatec.sdk.login.LoginUtil
import com.renvatec.sdk.pay.R
import app.video.api.VideoApiClient
import app.video.api.model.MealBean
import com.renvatec.sdk.pay.ui.order.pay.OrderPayActivity
import app.share.ShareContent
import app.share.ShareImage
import app.share.ShareManager
import app.video.player.VideoPlayFragment
import kotlinx.android.synthetic.main.hxsdk_pay_product_detail_activity.*
import kotlinx.android.synthetic.main.hxsdk_pay_product_detail_activity.view.*

class ProductDetailActivity : BaseActivity() {

    companion object ProductDetailLauncher {

        const val MEAL_ID_EXTRA = "intent_mealId"
        const val COURSE_ID_EXTRA = "intent_courseId"

        /**
         * @param mealId 商品id
         */
        fun start(context: Context, mealId: Int, courseId: Int? = null) {
            val intent = Intent(context, ProductDetailActivity::class.java).apply {
                putExtra(MEAL_ID_EXTRA, mealId)
                // A null courseId is read back by getIntExtra as 0, which loadData then sends as
                // no course.
                putExtra(COURSE_ID_EXTRA, courseId)
            }
            context.startActivity(intent)
        }
    }

    private val mealId by lazy { intent.getIntExtra(MEAL_ID_EXTRA, 0) }
    // 0 means no course; loadData turns it into null before the request.
    private val courseId by lazy { intent.getIntExtra(COURSE_ID_EXTRA, 0) }
    private val buyDialog by lazy {
        BuyDialog(this) {
            // An empty selection closes out with no order and no login prompt.
            if (it.isEmpty()) return@BuyDialog
            if (!LoginUtil.isLogin()) {
                LoginUtil.toLogin(this@ProductDetailActivity)
                return@BuyDialog
            }
            // The id, price text and name lists stay parallel by index; the total is the sum of
            // item prices, e.g. items priced 100 and 50 give 150, and the discount comes from the
            // last loaded product.
            OrderPayActivity.start(
                this@ProductDetailActivity,
                mealId,
                it.map { it.id },
                it.map { it.priceText },
                it.map { it.name },
                it.sumBy { it.price },
                product.info.discount
            )
        }
    }
    private val videoFragment = VideoPlayFragment()
    // Starts as an empty bean and is replaced on each successful loadData.
    private var product = MealBean()

    // A login event reloads the product detail.
    init {
        // 重新获取数据
        AppEvents.login.observe(this) { loadData() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hxsdk_pay_product_detail_activity)

        // 视频播放器
        supportFragmentManager.beginTransaction().replace(R.id.v_video, videoFragment).commit()

        // 视频
        v_top.btn_play.setOnClickListener {
            // Uses whatever product was last loaded, then hides the play button's parent overlay
            // so the video shows.
            videoFragment.setVideo(product.info.videoUrl, product.info.imageUrl)
            videoFragment.requestPlay()
            (it.parent as View).visibility = View.INVISIBLE
        }

        // 分享
        btn_share.setOnClickListener {
            loadingDialog.launchWithLoading(this@ProductDetailActivity) {
                // The share link is fetched on each click while the loading dialog is shown.
                val link = VideoApiClient.getMealShare(mealId).data()
                ShareManager.share(this@ProductDetailActivity, ShareContent(link, product.info.title, product.info.desc, ShareImage((product.info.imageUrl))))
            }
        }

        // 电话
        btn_phone.setOnClickListener {
            try {
                val phone = product.info.phone
                // An empty phone does nothing; the catch also covers a device with no app that can
                // dial.
                if (phone.isEmpty()) return@setOnClickListener
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // 立即购买
        btn_buy.setOnClickListener {
            buyDialog.show()
        }
        loadData()
    }

    @SuppressLint("SetTextI18n")
    private fun loadData() = networkStateView.launch(this) {
        // The same call serves the first load and every reload after login.
        product = VideoApiClient.getMealDetail(mealId, courseId.takeIf { it != 0 }).data()
        // 图片
        v_top.iv_imageTop.loadUrlPlaceholder(product.info.imageUrl, R.drawable.hx_sdk_default_image)
        // 播放按钮
        v_top.btn_play.visibility = if (product.info.videoUrl.isEmpty()) View.GONE else View.VISIBLE
        // 标题
        v_detail.tv_title.text = product.info.title
        v_detail.tv_desc.text = product.info.desc
        v_detail.tv_price.text = product.info.price
        v_detail.tv_peopleNum.text = "${product.info.buyCount}人已购买"
        // 详情
        v_intro.introduceView.setData(product.info.introduce)

        // 弹框
        buyDialog.setMealBean(product)
    }
}
