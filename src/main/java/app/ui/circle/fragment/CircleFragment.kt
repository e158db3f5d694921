/*
 * Hosts three pages in a ViewPager with a tab strip above it, plus a search button and the user's
 * avatar. The page fragments are built once with this object and the adapter hands back those same
 * instances, so a page's position in the list is its tab index. The avatar is fetched when
 * lazyLoadData runs for a logged-in user and again on every login event, and a logout puts the
 * default picture back. Selecting the third page either sends a logged-out user to login or
 * refreshes message counts.
 */
package app.ui.circle.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.common.UserSession.SessionManager
import app.common.api.dataOrNull
import app.ui.base.BaseFragment
import app.image.loadUrlPlaceholder
import app.util.dimen.dp2px
import app.events.AppEvents
import app.minonix.ring.api.RingApi
import app.ui.circle.fragment.dynamic.DynamicFragment
import app.ui.circle.dynamicfragment.CircleFragment as CircleHomeFragment
import app.circle.message.MessageFragment
import app.circle.message.event.MessageBus
import com.minonix.app.R
import com.minonix.app.ui.account.login.LoginActivity
import com.minonix.app.ui.circle.fragment.circlefragment.minecircle.PersonalCircleActivity
import com.renvatec.sdk.circle.fragment.dynamicfragment.search.CircleSearcherActivity
import com.minonix.app.ui.circle.view.CircleTabView
import de.hdodenhof.circleimageview.CircleImageView

class CircleFragment : BaseFragment() {

    /**
     * Kept as fields so the same instances sit in the page list and can be reached directly.
     */
    private val dynamicFragment = DynamicFragment()

    private val messageFragment = MessageFragment()

    private var tabTitles = ArrayList<String>()
    /**
     * Order sets the page index: 0 is the home page, 1 the dynamic page, 2 the message page, which
     * is the index the page listener checks.
     */
    private val fragments: ArrayList<Fragment> =
        arrayListOf(CircleHomeFragment.newInstance(), dynamicFragment, messageFragment)

    init {
        // A login loads the avatar and a logout resets it to the default picture. Both touch the
        // view, so the event must arrive while the view exists.
        AppEvents.login.observe(this) {
            // The same event fires for logins and logouts, so the current session decides which
            // branch runs.
            if (SessionManager.isLoggedIn()) {
                loadingDialog.launchWithLoading(this, false) {
                    loadHeadImage()
                }
            } else {
                requireView().findViewById<CircleImageView>(R.id.circle_head)
                    .setImageResource(R.drawable.user_head_default)
            }
        }
    }

    // The message tab requires a logged-in user
    private val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            when (position) {
                // Index 2 is messageFragment in the fragments list; reordering that list must
                // change this case too.
                2 -> {
                    if (!SessionManager.isLoggedIn()) {
                        // A detached fragment has no context, so nothing is opened and the count
                        // refresh is skipped too.
                        LoginActivity.start(context ?: return)
                        return
                    }
                    MessageBus.refreshCounts()
                }
            }
        }
    }

    /**
     * The request fails softly: dataOrNull gives null, and the null URL is passed on with the
     * default picture as placeholder.
     */
    suspend fun loadHeadImage() {
        val response = RingApi.getStudentInfo(SessionManager.userId).dataOrNull()
        requireView().findViewById<CircleImageView>(R.id.circle_head)
            .loadUrlPlaceholder(response?.user?.avatarUrl, R.drawable.user_head_default)

    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.layout_found_fragment, container, false)
    }

    override fun initView() {


        requireView().findViewById<ImageView>(R.id.search).setOnClickListener {
            CircleSearcherActivity.start(context ?: return@setOnClickListener)
        }


        tabTitles.add("动态")
        tabTitles.add("圈子")
        tabTitles.add("消息")

        val viewPager = requireView().findViewById<ViewPager>(R.id.viewPager)
        // With three pages a limit of 3 keeps every page attached, so switching tabs never
        // rebuilds one.
        viewPager.offscreenPageLimit = fragments.size
        // Only the visible page is resumed; the others stay started while attached.
        viewPager.adapter = object : FragmentPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }
        }
        viewPager.addOnPageChangeListener(pageChangeListener)

        val circleTabView = requireView().findViewById<CircleTabView>(R.id.circleTabView)
        circleTabView.setData(tabTitles, dp2px(20))
        // Bound after the adapter is set, so the tab view sees the pages.
        circleTabView.bind(viewPager)

        requireView().findViewById<CircleImageView>(R.id.circle_head).setOnClickListener {
            if (SessionManager.isLoggedIn()) {
                PersonalCircleActivity.start(context ?: return@setOnClickListener, SessionManager.userId)
            } else {
                LoginActivity.start(context ?: return@setOnClickListener)
            }
        }

    }

    /**
     * A logged-out user keeps the avatar from the layout until a login event arrives.
     */
    override fun lazyLoadData() {
        if (SessionManager.isLoggedIn()) {
            loadingDialog.launchWithLoading(this, false) {
                loadHeadImage()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
