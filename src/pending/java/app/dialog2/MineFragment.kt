package app.dialog2

import android.content.Intent
import android.graphics.BitmapFactory
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.account.api.AccountApi
import app.common.AppConfig
import app.common.UserSession
import app.common.api.data
import app.common.cache.CacheManager
import app.common.setOnRefreshCoroutine
import app.course.api.CourseApiService
import app.events.AppEvents
import app.image.loadUrlPlaceholder
import app.pay.livedata.PayEvents
import app.profile.ProfileService
import app.share.BitmapImage
import app.share.ShareContent
import app.share.ShareManager
import app.video.api.VideoApiClient
import app.ui.base.BaseFragment
import com.minonix.app.R
import com.minonix.app.elnolix.ui.mine.SettingActivity
import com.minonix.app.ui.account.login.LoginActivity
import com.privelix.ui.account.login.PerfectInformationActivity
import com.privelix.ui.home.test.EnglishTestActivity
import com.minonix.app.ui.main.mine.SharePosterActivity
import com.minonix.app.elnolix.ui.mine.message.MessageActivity
import kotlinx.android.synthetic.main.main_mine_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MineFragment : BaseFragment() {
    init {
        // These observers are registered in init with the fragment as owner, so each event reloads
        // the data for as long as the fragment exists.
        AppEvents.instance.loginState().observe(this) { loadData() }//监听登陆状态变化的
        AppEvents.instance.loginChange().observe(this) { loadData() }//监听登陆状态变化的
        PayEvents.instance.paySuccess().observe(this) { loadData() }//监听支付成功，重新加载数据
        AppEvents.instance.perfectInfo().observe(this) {
            // Opens the profile-completion screen with true whenever a perfectInfo event arrives.
            PerfectInformationActivity.start(requireContext(),true)
        }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.main_mine_fragment, container, false)
    }

    override fun initView() {
        bindNetworkState(networkStateView)
        // Shows the menu as a non-member until the user info request sets the real status.
        mineMenuView.setData(false)
        //测试按钮
        mineMenuView.setMyLevel {
            EnglishTestActivity.start(requireActivity())
        }

        btn_message.setOnClickListener {
            // Logged-out users go to the login screen instead of messages.
            if (!UserSession.isLoggedIn()) return@setOnClickListener run { LoginActivity.start(requireContext()) }
            MessageActivity.start(requireContext())
        }
        v_userInfo.setOnClickListener {
            if (!UserSession.isLoggedIn()) return@setOnClickListener run { LoginActivity.start(requireContext()) }
            startActivity(Intent(requireContext(), SettingActivity::class.java))
        }

        //海报
        btn_makePoster.setOnClickListener {
            startActivity(Intent(requireContext(),SharePosterActivity::class.java))
        }

        //其他工具
        mineOtherToolsView.setShareApp {
            loadingProgress.runWithLoading(this){
                val link = VideoApiClient.getShareApp().data()
                ShareManager.instance.share(requireContext(),
                    ShareContent(link, "彩虹学堂","让孩子专注英语学习", BitmapImage(
                        BitmapFactory.decodeResource(this@MineFragment.resources, R.drawable.ic_logo)
                    ))
                )
            }
        }
        mineOtherToolsView.setOnDeleteCache {
            loadingProgress.runWithLoading(this){
                //计算文件大小
                val cacheSizeFormat = withContext(Dispatchers.IO){
                    val cacheSize = CacheManager.instance.size(AppConfig.getCacheDirs())
                    Formatter.formatFileSize(context,cacheSize)
                }
                // The cache is cleared only when this dialog's callback runs, after the size has
                // been shown.
                CacheDialog(requireContext(),cacheSizeFormat){deleteCache()}.show()
            }
        }

        // Pull-to-refresh runs the suspend load directly rather than through networkStateView.
        swipeRefreshLayout.setOnRefreshCoroutine(this){ loadDataSuspend() }
    }

    override fun onVisible() {
        // Reloads every time the page becomes visible.
        loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    //删除缓存
    private fun deleteCache() = loadingProgress.runWithLoading(this) {
        withContext(Dispatchers.IO) {
            CacheManager.instance.clear(AppConfig.getCacheDirs())
        }
    }

    private fun loadData() = networkStateView.launch(this){
        loadDataSuspend()
    }

    /**
     * Logged-out users see placeholders with both data sections hidden, and no request is sent.
     * Logged-in users trigger three requests in order, and each section becomes visible only after
     * its own values are set.
     */
    suspend fun loadDataSuspend(){
        if (!UserSession.isLoggedIn()) {
            tv_name.text = "点击登录"
            headImg.setImageResource(R.drawable.icon_default_head)
            v_userLearnData.visibility = View.GONE
            v_lessonPeriod.visibility = View.GONE
            return
        }
        //获取用户数据
        val userInfo = AccountApi.instance.getUserInfo().data()
        tv_name.text = userInfo.user().nickname()
        // A count of zero or less hides the unread badge.
        red_message.visibility = if (userInfo.unreadCount() <=0) View.GONE else View.VISIBLE
        headImg.loadUrlPlaceholder(userInfo.user().avatar(),R.drawable.icon_default_head)
        // Member menu only when memberStatus is exactly 1.
        mineMenuView.setData(userInfo.user().memberStatus() == 1)

        //课时数量
        val lessonPeriod = ProfileService.instance.getLessonPeriod().data()
        tv_allPeriod.text = "总课时："+lessonPeriod.total()
        tv_surplusPeriod.text = lessonPeriod.surplus().toString()
        tv_usePeriod.text = lessonPeriod.used().toString()
        tv_deductionPeriod.text = lessonPeriod.deduction().toString()
        v_lessonPeriod.visibility = View.VISIBLE

        val userLearnData = CourseApiService.getMyStudyData().data()
        tv_day.text = userLearnData.studyDays().toString()
        // Slot 0 shows study count against total count; slots 1 to 5 take one number each.
        userDashboard.setNum(0,userLearnData.studyCount(),userLearnData.totalCount())
        userDashboard.setNum(1,userLearnData.testCount())
        userDashboard.setNum(2,userLearnData.practiceCount())
        userDashboard.setNum(3,userLearnData.wordCount())
        userDashboard.setNum(4,userLearnData.listenCount())
        userDashboard.setNum(5,userLearnData.speakCount())
        v_userLearnData.visibility = View.VISIBLE
    }
}
