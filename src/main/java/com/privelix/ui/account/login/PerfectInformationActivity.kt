/*
 * Collects a user's profile in two steps on one screen: name, class and phone first, then area and
 * detailed address, and sends them all through ProfileService before closing. onCreate picks the
 * mode from the launch extra. A first launch shows a skip link and fills the phone from LoginUtil;
 * otherwise the back button shows and the saved detail is loaded into the fields. The grade list
 * loads in the background for the class picker, and the gender and area fields are written by the
 * listeners and read by the upload.
 */
package com.privelix.ui.account.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.privelix.R
import app.common.api.baseData
import app.common.api.dataOrNull
import app.profile.ProfileService
import app.profile.model.Grade
import app.profile.model.UserDetail
import app.toast.showShortToast
import app.ui.base.BaseActivity
import app.dialog.grade.GradeSelectDialog
import com.privelix.ui.mine.address.SelectAreaDialog

import com.renvatec.sdk.login.LoginUtil

import kotlinx.coroutines.Job

class PerfectInformationActivity: BaseActivity() {
  /**
   * Starts as "男", which matches the boy tile drawn as selected. The tiles or setInformation
   * change it, and the upload sends it.
   */
  private var sex = "男"
  /**
   * getGradeList fills this list, and it is passed to each GradeSelectDialog that the class row
   * creates.
   */
  private var gradelist: ArrayList<Grade> = arrayListOf()
  /**
   * A launch without the extra counts as not first.
   */
  private val isFirst: Boolean by lazy {
    intent.getBooleanExtra(INTENT_IS_FIRST_KEY, false)
    
  }
  
  /**
   * Only the area dialog's callback sets these three fields. While they are empty, et_city stays
   * empty and the second step refuses to submit.
   */
  private var province = ""
  private var city = ""
  private var area = ""
  
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.perfect_information_activity)
    setupStatusBar()
    applyStatusBarPadding(findViewById<LinearLayout>(R.id.ll_perfect_information_xml))
    if(isFirst) {
      findViewById<TextView>(R.id.skip).visibility = View.VISIBLE
      findViewById<ImageView>(R.id.img_back).visibility = View.GONE
      findViewById<EditText>(R.id.et_phone).setText(LoginUtil.getPhone())

    }else {
      findViewById<TextView>(R.id.skip).visibility = View.GONE
      findViewById<ImageView>(R.id.img_back).visibility = View.VISIBLE
      // Only the returning path fetches stored detail. A first-time user starts with every field
      // empty except the phone.
      getDate()
    }
    initView()
    getGradeList()

  }

  fun getDate() : Job {
    return loadingDialog.launchWithLoading(this) {
      val result = ProfileService.getUserDetail().baseData()
      if (result?.code != 0) {
        result?.let {
          setInformation(it.data)
        }
      }
    }
  }
  /**
   * The dialog is built on the first tap and then reused. Each show passes the current selection
   * back in, and the callback stores it and refreshes the label.
   */
  private val selectAreaDialog: SelectAreaDialog by lazy {
    SelectAreaDialog(this) { province, city, area ->
      this.province = province
      this.city = city
      this.area = area
      updateAreaData()
    }
  }
  fun initView() {
    findViewById<RelativeLayout>(R.id.ll_boy).setOnClickListener {
      findViewById<RelativeLayout>(R.id.ll_boy).setBackgroundResource(R.drawable.information_boy_0)
      findViewById<RelativeLayout>(R.id.ll_girl).setBackgroundResource(R.drawable.information_girl_1)
      sex = "男"
    }
    findViewById<RelativeLayout>(R.id.ll_girl).setOnClickListener {
      findViewById<RelativeLayout>(R.id.ll_boy).setBackgroundResource(R.drawable.information_boy_1)
      findViewById<RelativeLayout>(R.id.ll_girl).setBackgroundResource(R.drawable.information_girl_0)
      sex = "女"
    }
    findViewById<LinearLayout>(R.id.ll_home).setOnClickListener {
      selectAreaDialog.show(province, city, area)
    }
    findViewById<LinearLayout>(R.id.ll_class).setOnClickListener {
      val classDialog = GradeSelectDialog(this, gradelist) { item ->
        findViewById<TextView>(R.id.et_class).text = item
      }
      classDialog.show()
    }
    // The button's text holds the step. While it reads "下一步", the button checks name, class and
    // phone in that order and shows a toast for the first empty one. If all three are filled, it
    // relabels itself "提交", hides those rows and reveals the address rows. Any other label runs
    // the address checks instead.
    findViewById<TextView>(R.id.btn_down_step).setOnClickListener {
      if (findViewById<TextView>(R.id.btn_down_step).text.equals("下一步")) {
        if(findViewById<EditText>(R.id.et_name).text.isEmpty()) {
          showShortToast("请填写姓名")
        }else if (findViewById<TextView>(R.id.et_class).text.isEmpty()) {
          showShortToast("请选择班级")
        }else if (findViewById<EditText>(R.id.et_phone).text.isEmpty()) {
          showShortToast("请填写联系方式")
        }else {
          findViewById<TextView>(R.id.btn_down_step).text = "提交"
          findViewById<LinearLayout>(R.id.ll_information_name).visibility = View.GONE
          findViewById<LinearLayout>(R.id.ll_class).visibility = View.GONE
          findViewById<LinearLayout>(R.id.ll_phone).visibility = View.GONE
          findViewById<LinearLayout>(R.id.ll_home).visibility = View.VISIBLE
          findViewById<LinearLayout>(R.id.ll_address).visibility = View.VISIBLE
        }
      }else {
        if (findViewById<TextView>(R.id.et_city).text.isEmpty()) {
          showShortToast("请选择地址")
        }else if (findViewById<EditText>(R.id.et_address).text.isEmpty()) {
          showShortToast("请填写详细地址")
        } else {
          uploadUserDetailMessage()
        }
      }
    }
    findViewById<TextView>(R.id.skip).setOnClickListener {
      finish()
    }
    findViewById<ImageView>(R.id.img_back).setOnClickListener {
      finish()
    }
  }

  /**
   * Null data leaves every field unchanged. The phone always comes from LoginUtil, and any sex
   * other than "男" selects the girl tile.
   */
  fun setInformation(data: UserDetail?) {
    data?.let {
      findViewById<EditText>(R.id.et_name).setText(data.username)
      findViewById<TextView>(R.id.et_class).text = data.gradeName
      findViewById<EditText>(R.id.et_phone).setText(LoginUtil.getPhone())
      findViewById<EditText>(R.id.et_address).setText(data.schoolDelivery)
      sex = data.sex
      if (sex == "男") {
        findViewById<RelativeLayout>(R.id.ll_boy).setBackgroundResource(R.drawable.information_boy_0)
        findViewById<RelativeLayout>(R.id.ll_girl).setBackgroundResource(R.drawable.information_girl_1)
      } else {
        findViewById<RelativeLayout>(R.id.ll_boy).setBackgroundResource(R.drawable.information_boy_1)
        findViewById<RelativeLayout>(R.id.ll_girl).setBackgroundResource(R.drawable.information_girl_0)
      }
      
    }

  }
  
  private fun getGradeList() : Job {
    return loadingDialog.launchWithLoading(this) {
      val result = ProfileService.getGradeList().dataOrNull()
      result?.let{
        // Items are appended, so the list holds whatever the one call made from onCreate returns.
        // A null result leaves the list empty.
        gradelist.addAll(result)
      }
    }
  }
  
  private fun updateAreaData() {
    // The three parts are joined with no separator, so "A", "B" and "C" give "ABC".
    findViewById<TextView>(R.id.et_city).text = province + city + area
  }
  
  private fun uploadUserDetailMessage(): Job {
    return loadingDialog.launchWithLoading(this) {
      // The name is trimmed; the area and address go out joined, as shown.
      val call = ProfileService.uploadUserDetail(sex,
        findViewById<EditText>(R.id.et_name).text.toString().trim(),
        province + city + area + findViewById<EditText>(R.id.et_address).text.toString(),
        findViewById<TextView>(R.id.et_class).text.toString())
      call.baseData()
      // The screen closes as soon as the upload call returns.
      finish()
    }
  }
  
  companion object {
    const val INTENT_IS_FIRST_KEY = "intent_isFirst"

    /**
     * Passing true gives the first-launch mode with skip; the default false gives the editable
     * mode with a back button.
     */
    fun start(context: Context, isFirst: Boolean = false) {
      val intent = Intent(context, PerfectInformationActivity::class.java)
      intent.putExtra(INTENT_IS_FIRST_KEY, isFirst)
      context.startActivity(intent)
    }
  }
}
