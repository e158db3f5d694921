/*
 * Lets the user create a delivery address, or edit one passed in through the Intent extra that
 * start writes and addressBean reads back. onCreate uses that bean to pick the title and prefill
 * the form. Province, city and area are kept in fields, set either from the bean or by the area
 * dialog's callback. submit checks the form, sends an add or modify request, posts AddressEvent
 * and closes the screen.
 */
package com.renvatec.sdk.pay.ui.address

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import app.account.api.AccountApi
import app.account.api.model.Delivery
import app.common.api.dataOrNull
import com.privelix.ui.mine.address.SelectAreaDialog
import com.privelix.view.TitleBarView
import com.renvatec.sdk.pay.R
import app.ui.base.BaseActivity
import com.renvatec.sdk.pay.event.address.AddressEvent

class EditActivity : BaseActivity() {

    companion object {
        const val INTENT_ADDRESS_BEAN = "intent_addressBean"
        fun start(context: Context, addressBean: Delivery?) {
            val intent = Intent(context, EditActivity::class.java)
            intent.putExtra(INTENT_ADDRESS_BEAN, addressBean)
            context.startActivity(intent)
        }
    }

    /**
     * Null when the extra is absent or is not a Delivery, which puts the screen in add mode.
     */
    private val addressBean by lazy { intent.getSerializableExtra(INTENT_ADDRESS_BEAN) as? Delivery }
    /**
     * Built on the first tap; its callback stores the three parts and shows them joined with no
     * separator, e.g. "A", "B", "C" gives "ABC".
     */
    private val selectAreaDialog by lazy { SelectAreaDialog(this) { province, city, area ->
        this.province = province
        this.city = city
        this.area = area
        findViewById<TextView>(R.id.btn_selectArea).text = "$province$city$area"
    } }
    /**
     * Empty until prefilled from the bean or chosen in the dialog; submit treats an empty value as
     * missing.
     */
    private var province: String = ""
    private var city: String = ""
    private var area: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hxsdk_pay_address_edit_activity)

        findViewById<TitleBarView>(R.id.titleBarView).setTitle(if (addressBean == null) "新增地址" else "修改地址")

        val bean = addressBean
        if (bean != null) {
            findViewById<EditText>(R.id.et_name).setText(bean.name)
            findViewById<EditText>(R.id.et_phone).setText(bean.phone)
            // Copying the bean's area into the fields lets an unchanged edit resubmit the existing
            // area without reopening the dialog.
            this.province = bean.province
            this.city = bean.city
            this.area = bean.area
            findViewById<TextView>(R.id.btn_selectArea).text = "${bean.province}${bean.city}${bean.area}"
            findViewById<EditText>(R.id.et_address).setText(bean.address)
            findViewById<DragCheckBoxView>(R.id.cb_default).setChecked(bean.isDefault)
        }
        findViewById<TextView>(R.id.btn_selectArea).setOnClickListener {
            selectAreaDialog.show()
        }
        findViewById<TextView>(R.id.btn_submit).setOnClickListener {
            submit()
        }
    }

    // Creates a new address when none was passed in, otherwise updates the existing one.
    private fun submit() = loadingDialog.launchWithLoading(this) {
        val name = findViewById<EditText>(R.id.et_name).text.toString().trim()
        val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        // Local copies shadow the fields for the checks and the request below.
        val province = province
        val city = city
        val area = area
        val address = findViewById<EditText>(R.id.et_address).text.toString().trim()
        val isDefault = findViewById<DragCheckBoxView>(R.id.cb_default).isChecked
        // Any empty value ends the block before a request is sent, so the screen stays open.
        if (name.isEmpty()) return@launchWithLoading
        if (phone.isEmpty()) return@launchWithLoading
        if (province.isEmpty()) return@launchWithLoading
        if (city.isEmpty()) return@launchWithLoading
        if (area.isEmpty()) return@launchWithLoading
        if (address.isEmpty()) return@launchWithLoading

        // A null id, as when no bean was passed, takes the add path.
        val id = addressBean?.id
        if (id == null) {
            // The default checkbox is sent as 1 or 0.
            AccountApi.addDelivery(phone, name, address, province, city, area, if (isDefault) 1 else 0).dataOrNull()
        } else {
            AccountApi.modifyDelivery(id, phone, name, address, province, city, area, if (isDefault) 1 else 0).dataOrNull()
        }
        // Posted after the request returns, then the screen closes.
        AddressEvent.post()
        finish()
    }
}
