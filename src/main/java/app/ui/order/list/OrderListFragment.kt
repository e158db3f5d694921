/*
 * Shows the user's orders in a vertical list, optionally filtered by the type passed to
 * newInstance, and lets each row cancel, pay, order again, open its agreement or open the order
 * details. The list loads from lazyLoadData and also from the PayLiveData observer set up in init,
 * so any notifyChanged, such as the one after a cancel, reloads it. Paying fetches payment
 * parameters from OrderService and hands them to PayDispatcher. A credit check then opens a result
 * screen whose actions go home, retry with lastOrderNo or reload the list.
 */
package app.ui.order.list

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.api.baseData
import app.common.api.data
import app.common.api.dataOrNull
import app.image.loadUrlPlaceholder
import app.tree.SimpleAdapter
import app.ui.base.BaseFragment
import app.order.OrderService
import app.order.model.Order
import com.app.pay.AlipayInfo
import com.app.pay.OrderPayInfo
import com.app.pay.PayDispatcher
import app.pay.livedata.PayLiveData
import app.ui.order.agreement.AgreementDialog
import com.makeramen.roundedimageview.RoundedImageView
import com.minonix.app.R
import com.minonix.app.ui.main.MainActivity
import com.renvatec.sdk.pay.ui.product.detail.ProductDetailActivity
import com.renvatec.sdk.pay.ui.order.detail.OrderDetailActivity
import com.renvatec.sdk.pay.ui.order.pay.result.PayResultActivity
import kotlinx.android.synthetic.main.hxsdk_pay_order_list_fragment.*
import java.math.BigDecimal

class OrderListFragment : BaseFragment() {

    /**
     * Registered in init, so the observer exists before any view is created; every change
     * re-fetches the list.
     */
    init {
        PayLiveData.get().observeWithCallback(this) {
            fetchOrderList()
        }
    }

    /**
     * Falls back to -1 when there are no arguments or no key, and fetchOrderList treats -1 as "no
     * filter".
     */
    private val typeLazy by lazy {
        arguments?.getInt(BUNDLE_TYPE_KEY, -1) ?: -1
    }

    private val type
        get() = typeLazy

    /**
     * The binder runs with the row view as receiver, so findViewById and setOnClickListener act on
     * that row.
     */
    private val adapter = SimpleAdapter<Order>()
        .addItemType(Order::class.java, R.layout.hxsdk_pay_order_list_view_item) { order ->

            val ivImage = findViewById<RoundedImageView>(R.id.iv_image)
            ivImage.loadUrlPlaceholder(order.imageUrl, R.drawable.hx_sdk_default_image)
            val tvOrderNum = findViewById<TextView>(R.id.tv_orderNum)
            tvOrderNum.text = order.orderNo
            val tvState = findViewById<TextView>(R.id.tv_state)
            // States outside 0 to 3 show empty text.
            tvState.text = when (order.state) {
                0 -> "待付款"
                1 -> "已完成"
                2 -> "已取消"
                3 -> "已评价"
                else -> ""
            }
            // The hex literals exceed Int range and so are Long, hence toInt before passing the
            // ARGB value; only states 0 and 1 get their own colour.
            tvState.setTextColor(
                when (order.state) {
                    0 -> 0xffff7519
                    1 -> 0xff31a8be
                    else -> 0xff333333
                }.toInt()
            )
            val tvName = findViewById<TextView>(R.id.tv_name)
            tvName.text = order.name
            val tvDesc = findViewById<TextView>(R.id.tv_desc)
            tvDesc.text = order.desc
            val tvPrice = findViewById<TextView>(R.id.tv_price)
            // For a value of 100, stripTrailingZeros gives 1E+2 and toPlainString turns it back
            // into 100.
            tvPrice.text = BigDecimal(order.price).stripTrailingZeros().toPlainString()
            val btnCancel = findViewById<TextView>(R.id.btn_cancel)
            // Cancel and pay appear only for unpaid (state 0) non-credit orders, and order-again
            // only for non-credit orders in any other state, so credit orders show none of the
            // three.
            btnCancel.isVisible = order.payType != "creditpay" && order.state == 0
            val btnPay = findViewById<TextView>(R.id.btn_pay)
            btnPay.isVisible = order.payType != "creditpay" && order.state == 0
            val btnAgain = findViewById<TextView>(R.id.btn_again)
            btnAgain.isVisible = order.payType != "creditpay" && order.state != 0
            btnAgain.setOnClickListener {
                ProductDetailActivity.start(requireContext(), order.productId)
            }
            btnPay.setOnClickListener {
                pay(order.orderNo, order.orderId)
            }
            btnCancel.setOnClickListener {
                cancelOrder(order.orderNo)
            }
            val btnAgreement = findViewById<TextView>(R.id.btn_agreement)
            btnAgreement.setOnClickListener {
                AgreementDialog(requireContext(), order.agreement, false).show { }
            }
            // A tap elsewhere on the row opens the detail screen with the order's id and pay type.
            setOnClickListener {
                OrderDetailActivity.start(requireContext(), order.orderId, order.payType)
            }
            val tvIntegral = findViewById<TextView>(R.id.tv_integral)
            tvIntegral.text = "${order.integral}"
            // Both branches set all three views because rows are recycled, and a row last bound to
            // the other pay type would otherwise keep its old visibility.
            if (order.payType == "creditpay") {
                val vIntegral = findViewById<LinearLayout>(R.id.v_integral)
                vIntegral.visibility = View.VISIBLE
                val vPrice = findViewById<LinearLayout>(R.id.v_price)
                vPrice.visibility = View.GONE
                btnAgreement.visibility = View.GONE
            } else {
                val vIntegral = findViewById<LinearLayout>(R.id.v_integral)
                vIntegral.visibility = View.GONE
                val vPrice = findViewById<LinearLayout>(R.id.v_price)
                vPrice.visibility = View.VISIBLE
                btnAgreement.visibility = View.VISIBLE
            }

        }

    /**
     * Holds the order number of the latest pay call so the result screen's retry, which only gets
     * orderId, can pay again.
     */
    private var lastOrderNo = ""

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.hxsdk_pay_order_list_fragment, container, false)
    }

    override fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
    }

    override fun lazyLoadData() {
        fetchOrderList()
    }

    /**
     * Type -1 requests all orders with a null filter, and the empty view shows whenever the
     * returned list is empty.
     */
    private fun fetchOrderList() = networkStateView.launch(this) {
        (if (type == -1) OrderService.getMyOrders(null) else OrderService.getMyOrders(type)).data().let {
            adapter.submitList(it)
            v_empty.isVisible = it.isEmpty()
        }
    }

    /**
     * The response is discarded; the list reload comes from notifyChanged reaching the observer
     * registered in init.
     */
    private fun cancelOrder(orderNo: String) = loadingDialog().launchWithLoading(this) {
        OrderService.cancelOrder(orderNo).dataOrNull()
        PayLiveData.notifyChanged()
    }

    private fun pay(orderNo: String, orderId: Int) {
        lastOrderNo = orderNo
        loadingDialog().launchWithLoading(this) {
            // An unrecognised payType returns from the coroutine, so no payment starts and no
            // result screen opens.
            val info = OrderService.completePay(orderNo).data()
            val payInfo = when (info.payType) {
                "alipay" -> AlipayInfo(info.orderInfo)
                "wechatpay" -> OrderPayInfo(
                    info.appId,
                    info.partnerId,
                    info.prepayId,
                    info.packageValue,
                    info.nonceStr,
                    info.timeStamp,
                    info.sign
                )
                else -> return@launchWithLoading
            }
            // The dispatcher's Boolean outcome is passed on together with orderId to build the
            // result screen.
            PayDispatcher.pay(requireActivity(), payInfo) {
                showPayResult(it, orderId)
            }
        }
    }

    // 支付完成回调
    private fun showPayResult(isSuccess: Boolean, orderId: Int) {
        loadingDialog().launchWithLoading(this) {
            // Any exception from the credit check falls back to a total of 0, so the result screen
            // still opens.
            val total = try {
                OrderService.checkCredit(orderId).baseData().creditData.creditSum.toInt()
            } catch (e: Exception) {
                e.printStackTrace()
                0
            }
            requireActivity().let { context ->
                PayResultActivity.open(context, isSuccess, total) { action ->
                    when (action) {
                        // Starts the main activity and finishes the hosting one.
                        PayResultActivity.ResultAction.home -> {
                            context.startActivity(Intent(context, MainActivity::class.java))
                            context.finish()
                        }
                        // Retry reuses lastOrderNo, which a later pay call from another row would
                        // already have overwritten.
                        PayResultActivity.ResultAction.retry -> {
                            // 去支付
                            pay(lastOrderNo, orderId)
                        }
                        PayResultActivity.ResultAction.order -> {
                            // 加载订单
                            fetchOrderList()
                        }
                        else -> Unit
                    }
                }
            }
        }
    }

    companion object {

        private const val BUNDLE_TYPE_KEY = "bundle_type"

        /**
         * The type is stored in the arguments and read lazily by typeLazy on first use.
         */
        fun newInstance(type: Int): OrderListFragment {
            return OrderListFragment().apply {
                arguments = Bundle().apply {
                    putInt(BUNDLE_TYPE_KEY, type)
                }
            }
        }

    }

}
