/*
 * Builds the home screen by filling a greeting, a banner carousel, three content sections and an
 * optional small banner from the user and content services. The same loadDate path runs on lazy
 * load, on login and appointment events (both through networkStateView), and on swipe refresh
 * (directly). The change button reloads only the project class section while a rotating icon
 * plays. Banner auto-scrolling follows the fragment's pause and resume.
 */
package ui.home

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.makeramen.roundedimageview.RoundedImageView
import com.minonix.app.R
import com.zalrano.ui.main.home.banner.BannerView
import com.minonix.app.elnolix.ui.main.home.view.HotMealsView
import com.minonix.app.elnolix.ui.main.home.view.LiveClassroomView
import com.minonix.app.elnolix.ui.main.home.view.ProjectClassView
import com.renvatec.sdk.pay.ui.product.detail.ProductDetailActivity
import com.privelix.ui.home.searcher.HomeSearcherActivity
import com.minonix.app.common.ui.WebViewActivity
import com.minonix.app.elnolix.view.NetworkStateView

import app.api.response.dataOrNull
import app.ui.base.BaseFragment
import app.bus.SessionStore
import app.bus.setOnRefreshListener
import app.course.model2.Banner
import app.events2.AppointmentEvents
import app.events.AppEvents
import app.image.loadUrlPlaceholder
import app.network.content.ContentServiceImpl
import app.user.api.UserApi

class HomeFragment : BaseFragment() {

    /**
     * Loaded once in initView and reused for every tap on change_change. It stays null until
     * initView has run.
     */
    private var rotateAnimation: RotateAnimation? = null

    /**
     * The two events below both reload the whole page through networkStateView. Each handler
     * calls requireView(), so it relies on the view existing when the event arrives.
     */
    init {
        AppEvents.login.observe(this) {
           requireView().findViewById<NetworkStateView>(R.id.networkStateView).launch(this) {
               loadDate()
           }
        }
        AppointmentEvents.appointment.observe(this){
            requireView().findViewById<NetworkStateView>(R.id.networkStateView).launch(this) {
                loadDate()
            }
        }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        // attachToRoot is false, so the returned view is not added to container here.
        return inflater.inflate(R.layout.home_fragment, container, false)
    }
    override fun initView() {
        applyStatusBarPadding(requireView().findViewById<LinearLayout>(R.id.home_title))
        requireView().findViewById<ImageView>(R.id.btn_search).setOnClickListener {
            val intent = Intent(context, HomeSearcherActivity::class.java)
            startActivity(intent)
        }
        val interpolator = LinearInterpolator()
        // The cast requires the root of change_change_anim to be a rotate element. The linear
        // interpolator keeps the spin at a constant speed.
        rotateAnimation = AnimationUtils.loadAnimation(context,R.anim.change_change_anim) as RotateAnimation
        rotateAnimation!!.interpolator = interpolator
        requireView().findViewById<ConstraintLayout>(R.id.change_change).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.img_change).startAnimation(rotateAnimation)
            // The finally block stops the spinning icon whether projectDate returns or throws.
            loadingProgress.runWithLoading(this) {
                try {
                    projectDate()
                } finally {
                    requireView().findViewById<ImageView>(R.id.img_change).clearAnimation()
                }
            }
        }

        // Unlike the other reload paths, swipe refresh calls loadDate without going through
        // networkStateView.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(this) {
            loadDate()
        }
    }

    override fun lazyLoadData() {
        requireView().findViewById<NetworkStateView>(R.id.networkStateView).launch(this) {
            loadDate()
        }
    }

    /**
     * The calls run one after another: user info (only when logged in), then banners, small banner
     * and home meal. No section is updated until all three content calls have returned. For
     * example, the nickname "Ann" gives "Ann，こんにちは！", while a nickname beginning with "hry_" gets
     * the plain greeting.
     */
    private suspend fun loadDate(){
        if (!SessionStore.isLogin) {
            requireView().findViewById<TextView>(R.id.tv_timeholle).text = "こんにちは！"
        }else{
            UserApi.getUserInfo().dataOrNull()!!.nickname.let {
                requireView().findViewById<TextView>(R.id.tv_timeholle).text = if (it.startsWith("hry_")) {
                    "こんにちは！"
                }else{
                    "$it，こんにちは！"
                }
            }
        }
        val banners = ContentServiceImpl.getBanners().dataOrNull()!!
        // This is the only result here that may be null. When it is null, the block at the end is
        // skipped and the small banner keeps whatever it showed before.
        val smallBanner = ContentServiceImpl.getSmallBanner().dataOrNull()
        val homeData = ContentServiceImpl.getHomeMeal().dataOrNull()!!

        requireView().findViewById<BannerView>(R.id.bannerView).setData(banners)

        // Each of the three sections follows the same rule. An empty list sets the view to GONE,
        // so it takes no space. A non-empty list makes the view visible and passes the data to it.
        if (homeData.hotMeals.size>0){
            requireView().findViewById<HotMealsView>(R.id.hot_meals_view).visibility = View.VISIBLE
            requireView().findViewById<HotMealsView>(R.id.hot_meals_view).setDate(homeData.hotMeals)
        }else{
            requireView().findViewById<HotMealsView>(R.id.hot_meals_view).visibility = View.GONE
        }

        if (homeData.projectClasses.size>0){
            requireView().findViewById<ProjectClassView>(R.id.project_class_view).visibility = View.VISIBLE
            requireView().findViewById<ProjectClassView>(R.id.project_class_view).setDate(homeData.projectClasses)
        }else{
            requireView().findViewById<ProjectClassView>(R.id.project_class_view).visibility = View.GONE
        }

        if (homeData.liveClassrooms.size>0){
            requireView().findViewById<LiveClassroomView>(R.id.live_classroom_view).visibility = View.VISIBLE
            requireView().findViewById<LiveClassroomView>(R.id.live_classroom_view).setDate(homeData.liveClassrooms)
        }else{
            requireView().findViewById<LiveClassroomView>(R.id.live_classroom_view).visibility = View.GONE
        }

        smallBanner?.let {
            val bannerView = requireView().findViewById<RoundedImageView>(R.id.smallBanner_img)
           bannerView.loadUrlPlaceholder(it.imageUrl, R.drawable.default_image)
            // A fresh listener bound to the current banner replaces the old one on each load.
            bannerView.setOnClickListener(MealItemClickListener(this@HomeFragment,it))
        }
    }

    /**
     * Replaces only the data of project_class_view and leaves its visibility unchanged. If that
     * section was hidden by loadDate, it stays hidden.
     */
    private suspend fun projectDate(){
        val homeData = ContentServiceImpl.getMealsWithLimit("2","limit").dataOrNull()!!
        requireView().findViewById<ProjectClassView>(R.id.project_class_view).setDate(homeData)
    }


    /**
     * Dispatches a tap by banner.type. Type 2 opens the trimmed linkUrl in WebViewActivity, but
     * only when it starts with "http". Type 3 opens ProductDetailActivity, but only when mealId is
     * non-empty. Any other type does nothing. If the fragment has no context, nothing opens.
     */
    private class MealItemClickListener(val fragment: HomeFragment, private val banner: Banner) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            if (banner.type == 2) {
                val mealUrl = banner.linkUrl.trim()
                if (mealUrl.startsWith("http")) fragment.context?.let {
                    WebViewActivity.start(
                        it, mealUrl
                    )
                }
            } else if (banner.type == 3 && banner.mealId.isNotEmpty()) fragment.context?.let {
                ProductDetailActivity.start(
                    it, banner.mealId.toInt()
                )
            }
        }
    }

    override fun onPause() {
        super.onPause()
       // Pausing and resuming together make the carousel auto-scroll only while the fragment is
       // resumed.
       requireView().findViewById<BannerView>(R.id.bannerView).stopScroll()
    }

    override fun onResume() {
        super.onResume()
       requireView().findViewById<BannerView>(R.id.bannerView).startScroll()
    }
}
