package com.renvatec.sdk.pay.ui.address

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.renvatec.sdk.common.view.TitleBarView
import com.renvatec.sdk.pay.R
import com.renvatec.sdk.common.net.execute
import com.renvatec.sdk.common.ui.BaseActivity
import com.renvatec.sdk.common.coroutine.launch
import com.renvatec.sdk.pay.api.address.request.AddressRequests
import com.renvatec.sdk.pay.api.address.bean.AddressBean
import com.renvatec.sdk.pay.widget.dialog.Dialogs

class EditActivity : BaseActivity() {

    companion object {
        const val INTENT_ADDRESS_BEAN = "intent_addressBean"
        fun start(context: Context, addressBean: AddressBean?) {
            val intent = Intent(context, EditActivity::class.java)
            intent.putExtra(INTENT_ADDRESS_BEAN, addressBean)
            context.startActivity(intent)
        }
    }

    /**
     * Null when the extra is missing or not an AddressBean, which puts the screen in create mode.
     */
    private val addressBean by lazy { intent.getSerializableExtra(INTENT_ADDRESS_BEAN) as? AddressBean }
    /**
     * The picker callback keeps the three parts separately for the request and shows them joined,
     * as in "$province$city$area".
     */
    private val selectAreaDialog by lazy { SelectAreaDialog(this) { province, city, area ->
        this.province = province
        this.city = city
        this.area = area
        findViewById<TextView>(R.id.btn_selectArea).text = "$province$city$area"
    } }
    private var province: String = ""
    private var city: String = ""
    private var area: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hxsdk_pay_address_edit_activity)

        findViewById<TitleBarView>(R.id.titleBarView).setTitle(if (addressBean == null) "新增地址" else "修改地址")

        // Copied to a local because a lazy delegated property cannot be smart-cast after the null
        // check.
        val bean = addressBean
        if (bean != null) {
            findViewById<EditText>(R.id.et_name).setText(bean.name)
            findViewById<EditText>(R.id.et_phone).setText(bean.phone)
            // Prefilled so an edit can be submitted without picking the area again.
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
    private fun submit() = scope.launch(this) {
        val name = findViewById<EditText>(R.id.et_name).text.toString().trim()
        val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        val province = province
        val city = city
        val area = area
        val address = findViewById<EditText>(R.id.et_address).text.toString().trim()
        val isDefault = findViewById<DragCheckBoxView>(R.id.cb_default).isChecked
        // Any blank field ends the submit without a message or request.
        if (name.isEmpty()) return@launch
        if (phone.isEmpty()) return@launch
        if (province.isEmpty()) return@launch
        if (city.isEmpty()) return@launch
        if (area.isEmpty()) return@launch
        if (address.isEmpty()) return@launch

        // A passed-in bean whose id is null is also sent as a create.
        val id = addressBean?.id
        if (id == null) {
            execute(AddressRequests.create(phone, name, address, province, city, area, isDefault))
        } else {
            execute(AddressRequests.update(id, phone, name, address, province, city, area, isDefault))
        }
        // Runs only after the request has returned.
        Dialogs.dismiss()
        finish()
    }
}
