package app.meal

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import app.dialog.LoadingDialog
import app.image.ImageLoad
import app.video.api.model.MealBean
import com.minonix.app.R
import com.renvatec.sdk.pay.ui.product.detail.IntroduceView
import com.renvatec.sdk.pay.ui.product.detail.SelectCourse
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope

class BuyDialog(context: Context, buy:(List<MealBean.Course>)->Unit): Dialog(context) {

    private var mealBean = MealBean()

    // The latest load; a new selection cancels it. It runs in the host activity's scope, which
    // BaseActivity cancels in onDestroy, so it may finish while the dialog is hidden.
    private var loadJob: Job? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setGravity(Gravity.BOTTOM)
        val view = layoutInflater.inflate(R.layout.hxsdk_pay_product_detail_activity_buy_dialog, null)
        // Full screen width and 70% of the height. For example, a 2000 px tall screen gives a 1400
        // px sheet, pinned to the bottom by the gravity above.
        setContentView(view, ViewGroup.LayoutParams(context.resources.displayMetrics.widthPixels, (context.resources.displayMetrics.heightPixels * 0.7f).toInt()))
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        findViewById<TextView>(R.id.tv_title).text = ""
        findViewById<TextView>(R.id.tv_price).text = "0"
        findViewById<SelectCourse>(R.id.selectCourse).apply {
            onSelectItem = { it->
                this@BuyDialog.findViewById<TextView>(R.id.tv_title).text = it.joinToString(","){
                    it.name
                }
                // Prices are summed exactly, truncated to 2 decimals, then trailing zeros are
                // dropped. For example, 12.5 + 7.499 shows "19.99", 10.00 shows "10", and an empty
                // selection shows "0".
                this@BuyDialog.findViewById<TextView>(R.id.tv_price).text = it.fold(BigDecimal.ZERO){ acc, mealCourse ->
                    acc.plus(BigDecimal(mealCourse.priceText))
                }.setScale(2,RoundingMode.DOWN).stripTrailingZeros().toPlainString()
                // Resolve the files of the selected courses and show them in the introduction view
                loadJob?.cancel()
                loadJob = LoadingDialog(context as Activity).launchWithLoading(context as? CoroutineScope ?: MainScope()){
                    val paths=
                    it.map {
                        it.files
                    }.flatten()
                    // Sources that fail to load are dropped, so the view may get fewer items than
                    // paths.
                    val list = paths.map { ImageLoad.loadSourceOrNull(context, it) }.filterNotNull()
                    this@BuyDialog.findViewById<IntroduceView>(R.id.introduceView).setData(list)
                }
            }
        }
        findViewById<TextView>(R.id.btn_ok).setOnClickListener {
            // When isBuy is true, courses whose isBuy is true are left out of the purchase.
            val selectedList = if (mealBean.isBuy)
                findViewById<SelectCourse>(R.id.selectCourse).selectList.filter {
                    !it.isBuy
                }
            else findViewById<SelectCourse>(R.id.selectCourse).selectList
            buy.invoke(selectedList)
            dismiss()
        }
    }

    /**
     * Until this is called, mealBean is an empty MealBean, and btn_ok uses its isBuy.
     */
    fun setMealBean(mealBean: MealBean){
        this.mealBean = mealBean
        findViewById<SelectCourse>(R.id.selectCourse).setData(mealBean)
    }
}
