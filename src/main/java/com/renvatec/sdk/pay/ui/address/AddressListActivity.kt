/*
 * Shows the user's delivery addresses from the account API and either hands a tapped address back
 * to the caller or opens it for editing. Callers use open, which passes the selection flag and
 * reads the chosen address from the result. Deletes post an address event that this screen
 * observes, so the list is fetched again instead of being changed in place.
 */
package com.renvatec.sdk.pay.ui.address

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.api.AccountApi
import app.account.api.model.Delivery
import app.activityresult.startActivityWithCallback
import app.common.api.data
import app.common.api.dataOrNull
import app.tree.SimpleAdapter
import app.ui.base.BaseActivity
import com.renvatec.sdk.common.view.NetworkStateView
import com.privelix.view.TitleBarView
import com.renvatec.sdk.pay.R
import com.renvatec.sdk.pay.event.address.AddressEvent
import kotlinx.coroutines.Job

class AddressListActivity : BaseActivity() {

    companion object {

        private const val isSelectExtra = "intent_isSelect"
        private const val addressExtra = "intent_address"

        fun open(activity: FragmentActivity,
                 isSelect: Boolean,
                 callback: (Delivery) -> Unit) {
            Intent(activity, AddressListActivity::class.java).let { intent ->
                intent.putExtra(isSelectExtra, isSelect)
                // The callback fires only on RESULT_OK, which this screen sets only after a row
                // tap in selection mode; leaving any other way gives no callback.
                activity.startActivityWithCallback(intent) {
                    if (it.resultCode == Activity.RESULT_OK) {
                        // The cast relies on the extra being present, which holds because the only
                        // RESULT_OK path stores the tapped address under this same key.
                        callback(it.data?.getSerializableExtra(addressExtra) as Delivery)
                    }
                }
            }
        }

    }

    /**
     * Registered at construction with this activity as lifecycle owner, so every posted address
     * event, including the one from delete, reloads the list.
     */
    init {
        // Reload the list whenever an address changes
        AddressEvent.get().observe(this@AddressListActivity) {
            loadData()
        }
    }

    /**
     * Lazy because the launching intent cannot be read while fields are initialised; it is first
     * read in onCreate or a click.
     */
    private val isSelect by lazy {
        return@lazy intent.getBooleanExtra(isSelectExtra, false)
    }

    private val adapter = SimpleAdapter<Delivery>()
            .addItemType(Delivery::class.java, R.layout.hxsdk_pay_address_list_activity_list_item) { data ->
                findViewById<TextView>(R.id.tv_name).text = data.name
                findViewById<TextView>(R.id.tv_phone).text = data.phone
                // Parts are joined with no separator, so province "A", city "B", area "C" and
                // address "D" show as "ABCD".
                findViewById<TextView>(R.id.tv_address).text = data.province + data.city + data.area + data.address
                findViewById<TextView>(R.id.btn_edit).setOnClickListener {
                    EditActivity.start(this@AddressListActivity, data)
                }
                findViewById<TextView>(R.id.btn_delete).setOnClickListener {
                    AlertDialog.Builder(this@AddressListActivity)
                        .setMessage("删除地址吗？")
                        .setPositiveButton("删除") { _, _ ->
                            delete(data)
                        }
                        .setNegativeButton("取消", null)
                        .create().show()
                }
                // In selection mode a row tap returns the address and closes; otherwise it opens
                // the same editor as the edit button.
                setOnClickListener {
                    if (isSelect) {
                        setResult(Activity.RESULT_OK, Intent().apply {
                            putExtra(addressExtra, data)
                        })
                        finish()
                    } else {
                        EditActivity.start(this@AddressListActivity, data)
                    }
                }
            }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hxsdk_pay_address_list_activity)
        findViewById<TitleBarView>(R.id.titleBarView).setTitle(if (isSelect) "选择地址" else "收货地址")
        findViewById<RecyclerView>(R.id.recyclerView)
                .also { recyclerView ->
                    recyclerView.layoutManager = LinearLayoutManager(this@AddressListActivity, LinearLayoutManager.VERTICAL, false)
                    recyclerView.adapter = adapter
                }
        findViewById<TextView>(R.id.btn_add).setOnClickListener {
            EditActivity.start(this@AddressListActivity, null)
        }
        loadData()
    }

    private fun loadData(): Job {
        return findViewById<NetworkStateView>(R.id.networkStateView)
                .launch(this@AddressListActivity) {
                    // Each load replaces the whole adapter list with the server's list.
                    adapter.submitList(AccountApi.getDeliveryList().data())
                }
    }

    private fun delete(addressBean: Delivery): Job {
        return loadingDialog.launchWithLoading(this@AddressListActivity) {
            // The delete result is not checked; the event posted next triggers the reload that
            // removes the row.
            AccountApi.deleteDelivery(addressBean.id).dataOrNull()
            AddressEvent.post()
        }
    }

}
