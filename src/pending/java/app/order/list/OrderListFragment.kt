/*
 * Shows a list of orders, optionally filtered by one order state, and lets the user pay for or
 * cancel pending orders from each row. The state comes from the arguments bundle built by
 * newInstance and is read lazily. loadData fetches orders from OrderService and submits them to an
 * ItemAdapter, which binds either an order row or a single empty placeholder row. The first load
 * happens in lazyLoadData, and the init observers reload the list whenever a cancel-order or
 * pay-result event fires. Tapping pay calls completePay, and if payment is still due, the returned
 * PayRequest is handed to PayManager for WeChat or Alipay.
 */
package app.order.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.response.dataOrNull
import app.events2.OrderEvents
import app.image2.loadUrlView
import app.order.remote.OrderService
import app.pay.model.Order
import app.pay.model.PayRequest
import app.toast.showShortToast
import app.tree2.ItemAdapter
import app.ui.base.BaseFragment
import com.makeramen.roundedimageview.RoundedImageView
import com.minonix.app.R
import kotlinx.android.synthetic.main.order_list_fragment.*
import kotlinx.coroutines.Job
import ui.order.pay.type.PayType

class OrderListFragment : BaseFragment() {
    companion object {
        private const val BUNDLE_STATE_KEY = "bundle_state"

        /**
         * A null state is stored as null, and stateLazy reads it back as null; that null is passed
         * unchanged to listOrdersByState.
         */
        fun newInstance(state: Order.OrderState?): OrderListFragment {
            val fragment = OrderListFragment()
            fragment.arguments = Bundle().apply {
                putSerializable(BUNDLE_STATE_KEY, state)
            }
            return fragment
        }
    }

    /**
     * Both observers use the fragment as lifecycle owner and trigger a full reload. cancelOrder
     * and pay never refresh the list themselves, so the list only updates through these events.
     */
    init {
        //监听订单是否被取消，是否支付
        OrderEvents.getCancelOrderEvent().observe(this) {
            loadData()
        }
        PayManager.instance.payResultEvent().observe(this) {
            loadData()
        }
    }

    /**
     * The as? cast gives null when the key is missing or holds another type. The value is cached
     * after the first read, so the arguments must already be set by then.
     */
    private val stateLazy by lazy { arguments?.getSerializable(BUNDLE_STATE_KEY) as? Order.OrderState }
    private val state: Order.OrderState? get() = stateLazy

    private val items = arrayListOf<OrderItem>()
    /**
     * Rows are bound by item class. Inside the binding lambda the receiver is the row View, which
     * is why it is aliased to item for the findViewById calls.
     */
    private val simpleAdapter = ItemAdapter<OrderListItem>()
        .register(OrderItem::class.java, R.layout.order_list_fragment_list_item) { data ->
            val item = this
            item.findViewById<TextView>(R.id.orderNo).text = "订单编号：${data.orderBean.orderNo}"
            item.findViewById<TextView>(R.id.tv_title).text = data.orderBean.title
            // Credit orders show creditPrice with no currency sign. Every other pay type gets a
            // yen prefix, so a payAmount of "9.90" is shown as "¥9.90".
            if (data.orderBean.payType == "creditpay") {
                item.findViewById<TextView>(R.id.zhifu_type).text = "支付惠学币："
                item.findViewById<TextView>(R.id.tv_price).text = data.orderBean.creditPrice
            } else {
                item.findViewById<TextView>(R.id.zhifu_type).text = "支付金额："
                item.findViewById<TextView>(R.id.tv_price).text = "¥" + data.orderBean.payAmount
            }
            item.findViewById<RoundedImageView>(R.id.img).run {
                loadUrlView(this, data.orderBean.imageUrl, R.drawable.default_image)
            }
            // The status codes 0 to 4 each set a label and colour. Only 0 shows lin2 and
            // ll_bottom, and 1 to 4 hide them. A code outside 0 to 4 matches no branch and leaves
            // these views as they were.
            when (data.orderBean.orderState) {
                0 -> {
                    item.findViewById<TextView>(R.id.tv_order_state).run {
                        text = "待支付"
                        setTextColor(item.context.resources.getColor(R.color.colorAccent))
                    }
                    item.findViewById<View>(R.id.lin2).visibility = View.VISIBLE
                    item.findViewById<LinearLayout>(R.id.ll_bottom).visibility =
                        View.VISIBLE
                }
                1 -> {
                    item.findViewById<TextView>(R.id.tv_order_state).run {
                        text = "已支付"
                        setTextColor(item.context.resources.getColor(R.color.text_color_shallow))
                    }
                    item.findViewById<View>(R.id.lin2).visibility = View.GONE
                    item.findViewById<LinearLayout>(R.id.ll_bottom).visibility =
                        View.GONE
                }
                2 -> {
                    item.findViewById<TextView>(R.id.tv_order_state).run {
                        text = "已取消"
                        setTextColor(item.context.resources.getColor(R.color.text_color_shallow))
                    }
                    item.findViewById<View>(R.id.lin2).visibility = View.GONE
                    item.findViewById<LinearLayout>(R.id.ll_bottom).visibility =
                        View.GONE
                }
                3 -> {
                    item.findViewById<TextView>(R.id.tv_order_state).run {
                        text = "已评价"
                        setTextColor(item.context.resources.getColor(R.color.text_color_shallow))
                    }
                    item.findViewById<View>(R.id.lin2).visibility = View.GONE
                    item.findViewById<LinearLayout>(R.id.ll_bottom).visibility =
                        View.GONE
                }
                4 -> {
                    item.findViewById<TextView>(R.id.tv_order_state).run {
                        text = "已失效"
                        setTextColor(item.context.resources.getColor(R.color.text_color_shallow))
                    }
                    item.findViewById<View>(R.id.lin2).visibility = View.GONE
                    item.findViewById<LinearLayout>(R.id.ll_bottom).visibility =
                        View.GONE
                }
            }

            item.findViewById<LinearLayout>(R.id.ll_order_list_item)
                .setOnClickListener { }
            // The listeners are set again on every bind, so a recycled row always acts on the
            // order number it currently shows.
            item.findViewById<TextView>(R.id.to_pay).setOnClickListener {
                pay(data.orderBean.orderNo)
            }
            item.findViewById<TextView>(R.id.cancle_order).setOnClickListener {
                cancelOrder(data.orderBean.orderNo)
            }

        }
        .register(EmptyItem::class.java, R.layout.order_list_fragment_list_item_empty) { }

    /**
     * Runs behind loadingProgress, and the cancel result is discarded here.
     */
    private fun cancelOrder(orderNo: String): Job {
        return loadingProgress.launch(this) {
            OrderService.instance.cancelOrder(orderNo).dataOrNull()
        }
    }

    /**
     * Each Order is wrapped in an OrderItem. An empty result becomes one EmptyItem so the
     * placeholder layout appears, for example 3 orders give 3 rows and 0 orders give one empty
     * row.
     */
    private fun loadData(): Job {
        return networkStateView.launch(this) {
            val data = OrderService.instance.listOrdersByState(state).dataOrNull()!!
            val list = data.map { OrderItem(it) }
            simpleAdapter.submitList(list.ifEmpty { arrayListOf(EmptyItem()) })
        }
    }


    /**
     * When toPay is false, PayManager is reset instead of starting a payment. Alipay is checked
     * before WeChat, a credit-pay request starts nothing here, and any other type shows a short
     * toast.
     */
    private fun pay(orderNum: String): Job {
        return loadingProgress.launch(this) {
            val completionPayResponse = OrderService.instance.completePay(orderNum)
            val data = completionPayResponse.dataOrNull()!!
            if (data.toPay) {
                when {
                    data.isAlipay() -> {
                        startPayment(PayType.zfb, data)
                    }
                    data.isWechatPay() -> {
                        //微信支付
                        startPayment(PayType.wx, data)
                    }
                    data.isCreditPay() -> {
                    }
                    else -> {
                        showShortToast("不支持支付")
                    }
                }
            } else {
                PayManager.instance.reset()
            }
        }
    }

    /**开启支付入口*/
    private fun startPayment(payType: PayType, data: PayRequest) {
        // WeChat needs the full signed set of PayRequest fields, while Alipay needs only
        // orderInfo. requireActivity throws if the fragment is not attached to an activity.
        when (payType) {
            PayType.wx -> {
                PayManager.instance.startWechatPay(
                    requireActivity(),
                    data.appId,
                    data.partnerId,
                    data.prepayId,
                    data.packageValue,
                    data.nonceStr,
                    data.timeStamp,
                    data.sign
                )
            }
            PayType.zfb -> {
                PayManager.instance.startAlipay(requireActivity(), data.orderInfo)
            }
            else -> {
            }
        }
    }

    /**
     * Passes false for attachToRoot so the inflated view is returned unattached, leaving the
     * container to add it.
     */
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.order_list_fragment, container, false)
    }

    /**
     * recyclerView is the synthetic view from order_list_fragment, so this must run after
     * createContentView has inflated that layout.
     */
    override fun initView() {
        recyclerView.run {
            layoutManager = LinearLayoutManager(this@OrderListFragment.context, RecyclerView.VERTICAL, false)
            adapter = simpleAdapter
        }
    }

    override fun lazyLoadData() {
        loadData()
    }

    /**
     * This common base type lets order rows and the empty row share one adapter list.
     */
    private open class OrderListItem

    private class EmptyItem : OrderListItem()

    private class OrderItem(val orderBean: Order) : OrderListItem()

}
