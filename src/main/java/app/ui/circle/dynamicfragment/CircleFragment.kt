/*
 * A fragment that shows a paged list of circle posts. When hosted by PersonalCircleActivity it
 * pages through queryDongtai; otherwise it pages through getDongtai with the user id taken from
 * its arguments. initView wires the list's callbacks to the loaders and the like and delete calls,
 * then starts the first load, and pull-to-refresh repeats that load. The loaders share
 * currentPage: a first load sets it to 1, and a load-more stores the next page only after the
 * response arrives. Every network call runs through launcher, which is loadingDialog.
 */
package app.ui.circle.dynamicfragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.base.BaseFragment
import app.common.api.dataOrNull
import app.toast.showShortToast
import app.minonix.ring.api.RingApi
import app.circle.model.CirclePost
import app.circle.dynamic.api.RetrofitDongtaiApi
import app.ui.circle.broadcast.PostActionReceiver
import app.ui.listeners.setOnRefreshListener
import com.minonix.app.R
import com.renvatec.sdk.circle.fragment.circlefragment.details.CricleDetailsActivity
import com.minonix.app.ui.circle.fragment.circlefragment.minecircle.PersonalCircleActivity
import com.renvatec.sdk.circle.fragment.dynamicfragment.details.PostsDetailsActivity
import com.minonix.app.ui.circle.fragment.dynamicfragment.listview.PostsListView
import com.renvatec.sdk.circle.fragment.send.SendPostActivity
import kotlinx.coroutines.Job

class CircleFragment : BaseFragment() {
    companion object {
        /**
         * This key is used both to write the id in newInstance and to read it in userIdLazy.
         */
        var intentId = "intent_id"  //用户 id 的参数键

        /**
         * The default id of 0 is sent to queryDongtai as null by the personal loaders, but
         * loadFirstPage and loadPosts pass it to getDongtai unchanged.
         */
        fun newInstance(userId: Int = 0): CircleFragment {
            return CircleFragment().apply {
                arguments = Bundle().apply {
                    putInt(intentId, userId)
                }
            }
        }
    }

    private var posts = ArrayList<CirclePost>()
    private var isLoad = false
    var lastId = 0
    /**
     * The last page shown. For example, with currentPage at 3 a load-more asks for page 4; if that
     * fails, the value stays 3, so a retry asks for page 4 again.
     */
    private var currentPage = 1


    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.layout_circle_fragment, container, false)
    }

    fun bindReleaseButton() {
        requireView().findViewById<ImageView>(R.id.release_btn).setOnClickListener {
            context?.let {
                SendPostActivity.startPostActivity(it as Activity, "0")
            }
        }
    }

    override fun initView() {
        bindReleaseButton()
        //列表发布按钮处理
        if (context is PersonalCircleActivity || context is CricleDetailsActivity) {
            requireView().findViewById<ImageView>(R.id.release_btn).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.release_btn).visibility = View.VISIBLE
        }

        //配置列表
        requireView().findViewById<PostsListView>(R.id.postsListView).apply {
            setBaseDataSource(CircleDataSource())

            config.apply {
                setLoadMoreEnabled(true)
                setShowEmptyView(true)
                setEmptyText("没有最新动态")
            }

            setOnListener(object : PostsListView.PostsListListener {
                override fun onItemClick(postsBean: CirclePost) {
                    // 点击列表进入详情页
                    this@CircleFragment.context?.let {
                        PostsDetailsActivity.launch(it, postsBean.id, true)
                    }
                }

                override fun setSwipeRefresh(refreshing: Boolean) {
                    // This goes through the nullable view, so it does nothing once the fragment's
                    // view is gone.
                    this@CircleFragment.view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = refreshing
                }

                override fun onLoading(loading: Boolean) {
                }
            })


            setDianzhan { post ->
                toggleLike(post)
            }

            setDeleteDongtai { postId ->
                deletePost(postId)
            }

            // The same host check as the first load and the refresh decides which API the list
            // pages through.
            setLoadMore { isFirstLoad ->
                if (this@CircleFragment.context is PersonalCircleActivity) {
                    loadMorePersonalPosts(isFirstLoad)
                } else {
                    loadPosts(isFirstLoad)
                }
            }
        }


        //加载自动列表
        launcher.launchWithLoading(this) {
            // In the personal branch, loadMyPosts starts its own launchWithLoading job. The other
            // branch suspends inside this job.
            if (context is PersonalCircleActivity) {
                loadMyPosts()
            } else {
                loadFirstPage()
            }
        }


        //下拉刷新逻辑
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(this) {
            if (context is PersonalCircleActivity) {
                loadMyPosts()
            } else {
                loadFirstPage()
            }
        }
    }

    /**
     * This is read once and then cached. It is null when the fragment has no arguments, and 0 when
     * the key is missing.
     */
    private val userIdLazy by lazy {
        arguments?.getInt(intentId, 0)
    }

    // 加载个人界面的数据
    fun loadMyPosts() = launcher.launchWithLoading(this) {
        // An id of 0 means no specific user, so queryDongtai receives null.
        val uid = userIdLazy.let { if (it == 0) null else it }
        // If dataOrNull yields null, the method returns before currentPage or the list changes.
        val data = RetrofitDongtaiApi.queryDongtai(uid, 1, 20).dataOrNull() ?: return@launchWithLoading
        currentPage = 1
        showPosts(data, true)
    }

    private fun showPosts(list: List<CirclePost>, isFirst: Boolean) {
        // Results that arrive after the view is destroyed are dropped, because the lookup is
        // nullable.
        val view = this.view?.findViewById<PostsListView>(R.id.postsListView)
        view?.setData(list, isFirst)
    }


    /**
     * This returns early only when there are no arguments. An id of 0 still reaches getDongtai.
     * Unlike queryDongtai, getDongtai's result wraps the posts in dataList.
     */
    suspend fun loadFirstPage() {
        userIdLazy.let {
            if (it == null) return
            it
        }.let { uid ->
            val list = RetrofitDongtaiApi
                .getDongtai(0, 1, 20, uid)
                .dataOrNull() ?: return

            currentPage = 1
            showPosts(list.dataList, true)
        }
    }


    fun loadPosts(isFirstLoad: Boolean): Job =
        launcher.launchWithLoading(this, false) {
            val newPage = if (isFirstLoad) {
                1
            } else {
                currentPage + 1
            }

            // The block yields null when userIdLazy is null or dataOrNull gives nothing. The run
            // branch below then marks the footer failed. Thrown errors are handled inside
            // loadMoreOrFail instead.
            loadMoreOrFail {
                userIdLazy?.let {
                    RetrofitDongtaiApi
                        .getDongtai(0, newPage, 20, it)
                        .dataOrNull()
                }
            }?.let { result ->
                // 加载成功,更新页码
                currentPage = newPage
                showPosts(result.dataList, isFirstLoad)
            } ?: run {
                view?.findViewById<PostsListView>(R.id.postsListView)?.loadMoreFailed()
            }
        }

    fun loadMorePersonalPosts(isFirstLoad: Boolean) = launcher.launchWithLoading(this) {
        val newPage = if (isFirstLoad) {
            1
        } else {
            currentPage + 1
        }
        // As in loadPosts, the page is stored only after a successful response.
        val uid = userIdLazy.let { if (it == 0) null else it }
        // The uid is resolved the same way as in loadMyPosts, so the first page and later pages
        // query the same user.
        loadMoreOrFail { RetrofitDongtaiApi.queryDongtai(uid, newPage, 20).dataOrNull() }
            ?.let { result ->
                currentPage = newPage
                showPosts(result, isFirstLoad)
            } ?: run {
                // This covers only a null result. Exceptions mark the footer failed in
                // loadMoreOrFail and then propagate.
                view?.findViewById<PostsListView>(R.id.postsListView)?.loadMoreFailed()
            }

    }

    // A failed request throws out of dataOrNull; the footer is marked failed (so it can be tapped
    // to retry) and the error goes on to launchWithLoading's toast.
    private suspend fun <T> loadMoreOrFail(request: suspend () -> T): T = try {
        request()
    } catch (e: Exception) {
        view?.findViewById<PostsListView>(R.id.postsListView)?.loadMoreFailed()
        // The exception is rethrown, so the caller's let and run chain never runs for it, and
        // currentPage keeps its old value.
        throw e
    }

    fun deletePost(postsBeanId: Int) = launcher.launchWithLoading(this) {
        RingApi.deleteDongtai(postsBeanId).dataOrNull()
        // A failed call throws out of dataOrNull(), so the toast and the broadcast follow only a
        // successful one.
        showShortToast("删除成功")
        context?.let {
            // Other screens learn of the deletion through this broadcast. The list itself is not
            // edited here.
            PostActionReceiver.BROADCASTER.sendNewPost(it)
        }
    }

    fun toggleLike(postsBean: CirclePost) = launcher.launchWithLoading(this, false) {
        // A likeStatus of 1 means already liked, so the tap cancels the like. The broadcast is
        // sent after the call succeeds; a failure throws out of dataOrNull().
        if (postsBean.likeStatus != 1) {
            RingApi.likeDongtai(postsBean.id).dataOrNull()
            context?.let {
                PostActionReceiver.BROADCASTER.sendAddLike(it, postsBean.id)
            }
        } else {
            RingApi.cancelTeaLike(postsBean.id).dataOrNull()
            // The local postsBean is not changed here. Its likeStatus is only what the list last
            // supplied.
            context?.let { PostActionReceiver.BROADCASTER.sendDeleteLike(it, postsBean.id) }
        }


    }


    /**
     * This is left empty because loading starts in initView.
     */
    override fun lazyLoadData() {
    }

    /**
     * A getter, so loadingDialog is read again on every use of launcher.
     */
    private val launcher get() = loadingDialog

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
