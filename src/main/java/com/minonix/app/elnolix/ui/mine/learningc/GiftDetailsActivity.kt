/*
 * Shows the detail screen for one gift. The activity reads the goods id that launch put in the
 * intent, and NetworkStateView runs the suspend loadDetail. That call fetches the goods detail and
 * fills the main image, the title and a GiftDetailImgView with the resolved list images. The
 * exchange button opens ExchangeProductActivity with the same id when SessionStore reports a
 * login, and the login screen otherwise.
 */
package com.minonix.app.elnolix.ui.mine.learningc

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.common.AppConfig
import app.bus.SessionStore
import app.credit.api.CreditApiService
import app.api.response.dataOrNull
import app.image.loadUrlPlaceholder
import app.ui.base.BaseActivity
import com.minonix.app.R
import com.minonix.app.ui.account.login.LoginActivity
import com.renvatec.sdk.pay.ui.integral.exchange.ExchangeProductActivity
import com.minonix.app.elnolix.ui.mine.learningc.view.GiftDetailImgView
import com.minonix.app.elnolix.view.NetworkStateView
import com.privelix.view.TitleBarView

class GiftDetailsActivity : BaseActivity() {
    companion object Launcher {
        private const val mealIdKey = "intent_mealId";

        fun launch(context: Context, mealId: Int) {
            val i = Intent(context, GiftDetailsActivity::class.java);
            i.putExtra(mealIdKey, mealId);
            context.startActivity(i);
        }
    }

    /**
     * Falls back to 0 when the intent has no such extra, so callers should open the screen through
     * launch.
     */
    private val goodsId by lazy { intent.getIntExtra(mealIdKey, 0) };

    var imgList = arrayListOf<String>()
    private suspend fun loadDetail() {


        // A response without data throws here, before any view is filled.
        val info = CreditApiService.getGoodsDetail(goodsId).dataOrNull()!!;
        findViewById<ImageView>(R.id.gift_details_img).apply {
            loadUrlPlaceholder(info.imageUrl,R.drawable.default_image)
        }
        findViewById<TextView>(R.id.gift_details_title).text = info.title
        // Empty pieces from doubled or trailing commas are dropped, so "a.png,,b.png," yields two
        // URLs.
        info.imageList.split(",").filter { it.isNotEmpty() }.forEach{
            image:String->
            imgList.add(AppConfig.resolveUrl(image))
        }
        findViewById<GiftDetailImgView>(R.id.giftDetailImgView).setData(imgList)



    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_gift_details_activity);
        findViewById<TitleBarView>(R.id.titleBarView).setTitle("礼品详情")
        findViewById<NetworkStateView>(R.id.networkStateView).launch(this){
            loadDetail();
        }
        findViewById<TextView>(R.id.gift_detail_duihuan).setOnClickListener {

            // Login is checked on each click, not once when the screen opens.
            if(SessionStore.isLogin) {

                ExchangeProductActivity.start(this,goodsId)
            }else {
                LoginActivity.start(this)
            }

        }
    }
}
