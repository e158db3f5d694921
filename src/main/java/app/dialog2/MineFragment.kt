/*
 * Shows the user's profile screen: name, avatar, unread-message dot, lesson-hour counts and a
 * six-slot study dashboard. It also offers entry points to messages, settings, posters, app
 * sharing and cache clearing. All screen data passes through loadDataSuspend, which is reached
 * from onResume, from login events and from pull-to-refresh. When logged out it resets the views;
 * otherwise it makes three API calls one after another and fills the views from them. Cache size
 * is measured and cleared on the IO dispatcher while loadingProgress is shown.
 */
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
import app.ui.listeners.setOnRefreshListener
import app.course.api.CourseApiService
import app.events.AppEvents
import app.image.loadUrlPlaceholder
import app.profile.ProfileService
import app.share.ShareContent
import app.share.ShareImage
import app.share.ShareManager
import app.video.api.VideoApiClient
import app.ui.base.BaseFragment
import com.minonix.app.R
import com.minonix.app.elnolix.ui.mine.SettingActivity
import com.minonix.app.ui.account.login.LoginActivity
import com.privelix.ui.account.login.PerfectInformationActivity
import com.minonix.app.ui.main.mine.SharePosterActivity
import com.minonix.app.elnolix.ui.mine.message.MessageActivity
import kotlinx.android.synthetic.main.main_mine_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MineFragment : BaseFragment() {
    init {
        // A login change reloads the data, so the header and sections switch between the logged-in
        // and logged-out layouts.
        AppEvents.login.observe(this) { loadData() }//监听登陆状态变化的
        AppEvents.perfectInfo.observe(this) {
            PerfectInformationActivity.start(requireContext(),true)
        }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.main_mine_fragment, container, false)
    }

    override fun initView() {
        mineMenuView.setdata()

        btn_message.setOnClickListener {
            // The run block opens login and also leaves the lambda, so MessageActivity is reached
            // only when logged in.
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
        mineOtherToolsView.shareApp = {
            loadingProgress.runWithLoading(this){
                // The share sheet is built only after the share-link request has returned its
                // data.
                val link = VideoApiClient.getShareApp().data()
                ShareManager.share(requireContext(),
                    ShareContent(link, "彩虹学堂","让孩子专注英语学习", ShareImage(
                        BitmapFactory.decodeResource(this@MineFragment.resources, R.drawable.ic_logo)
                    ))
                )
            }
        }
        mineOtherToolsView.onDeleteCache = {
            loadingProgress.runWithLoading(this){
                //计算文件大小
                val cacheSizeFormat = withContext(Dispatchers.IO){
                    // The cache folders are walked on the IO dispatcher, and the byte total is
                    // turned into a readable size string for the dialog.
                    val cacheSize = CacheManager.size(AppConfig.getCacheDirs())
                    Formatter.formatFileSize(context,cacheSize)
                }
                // Deletion happens only through the dialog's callback, so showing the size never
                // clears anything by itself.
                CacheDialog(requireContext(),cacheSizeFormat){deleteCache()}.show()
            }
        }

        // The refresh path calls the suspend loader directly and runs under the refresh listener's
        // scope instead of networkStateView.
        swipeRefreshLayout.setOnRefreshListener(this){ loadDataSuspend() }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume picks up changes made on other screens, such as settings or
        // messages.
        loadData()
    }

    // The first load comes from onResume too.
    override fun lazyLoadData() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }

    //删除缓存
    private fun deleteCache() = loadingProgress.runWithLoading(this) {
        withContext(Dispatchers.IO) {
            CacheManager.clear(AppConfig.getCacheDirs())
        }
    }

    /**
     * Wraps the shared loader in networkStateView.launch, which is used by onResume and login
     * events.
     */
    private fun loadData() = networkStateView.launch(this){
        loadDataSuspend()
    }

    suspend fun loadDataSuspend(){
        // The logged-out branch hides both data sections, clears the dot and rebuilds the menu
        // with its default setdata().
        if (!UserSession.isLoggedIn()) {
            tv_name.text = "点击登录"
            headImg.setImageResource(R.drawable.icon_default_head)
            red_message.visibility = View.GONE
            mineMenuView.setdata()
            v_userLearnData.visibility = View.GONE
            v_lessonPeriod.visibility = View.GONE
            return
        }
        //获取用户数据
        val userInfo = AccountApi.instance.getMyCenter().data()
        tv_name.text = userInfo.user.nickname
        // A count of 0 hides the dot, and 3 shows it.
        red_message.visibility = if (userInfo.unreadCount <=0) View.GONE else View.VISIBLE
        headImg.loadUrlPlaceholder(userInfo.user.imageUrl,R.drawable.icon_default_head)
        // The menu is rebuilt depending on whether the user is a teacher.
        mineMenuView.setdata(userInfo.user.isTeacher)

        //课时数量
        val lessonPeriod = ProfileService.getLessonPeriod().data()
        tv_allPeriod.text = "总课时："+lessonPeriod.total
        tv_surplusPeriod.text = lessonPeriod.surplus.toString()
        tv_usePeriod.text = lessonPeriod.used.toString()
        tv_deductionPeriod.text = lessonPeriod.deduction.toString()
        // The section is revealed only after all four counts are set, and the study request starts
        // only after this call returns.
        v_lessonPeriod.visibility = View.VISIBLE

        val userLearnData = CourseApiService.getMyStudyData().data()
        tv_day.text = userLearnData.day.toString()
        // Indices 0 to 5 are the dashboard's fixed slots, filled in order: study, participation,
        // homework, practice, review, test.
        userDashboard.setNum(0,userLearnData.study)
        userDashboard.setNum(1,userLearnData.participation)
        userDashboard.setNum(2,userLearnData.homework)
        userDashboard.setNum(3,userLearnData.practice)
        userDashboard.setNum(4,userLearnData.review)
        userDashboard.setNum(5,userLearnData.test)
        v_userLearnData.visibility = View.VISIBLE
    }
}
