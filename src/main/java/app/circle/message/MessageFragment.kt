package app.circle.message

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.circle.message.event.MessageBus
import app.common.api.dataOrNull
import app.network.api.CircleApiImpl
import app.ui.base.BaseFragment
import com.minonix.app.R
import com.minonix.app.ui.circle.fragment.messagefragment.MessageCircleActivity
import kotlinx.android.synthetic.main.layout_message_fragment.*

class MessageFragment : BaseFragment() {

    init {
        // Registered in the constructor, so every post to messageUpdate reloads the counts under a
        // loading dialog. The posted value is never read.
        MessageBus.messageUpdate.observe(this) {
            loadingDialog().launchWithLoading(this) {
                loadNotificationCounts()
            }
        }
    }

    suspend fun loadNotificationCounts(){
        val res = CircleApiImpl.queryUnreadRingSummary(0, 1, 10).dataOrNull()
        // A failed request or empty response gives null, which leaves all three badges unchanged.
        res?.let {
            // A count of zero or below hides the badge instead of showing "0".
            if(it.commentCount >0){
                tv_comments_num.visibility = View.VISIBLE
                tv_comments_num.text = it.commentCount.toString()
            }else{
                tv_comments_num.visibility = View.GONE
            }
            if(it.likeCount>0){
                tv_like_num.visibility = View.VISIBLE
                tv_like_num.text = it.likeCount.toString()
            }else{
                tv_like_num.visibility = View.GONE
            }
            if(it.notificationCount>0){
                tv_tongzhi_num.visibility = View.VISIBLE
                tv_tongzhi_num.text = it.notificationCount.toString()
            }else{
                tv_tongzhi_num.visibility = View.GONE
            }
        }
    }



    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.layout_message_fragment, container, false)
    }

    override fun lazyLoadData() {
    }

    override fun initView() {
        ll_comments.setOnClickListener {
            // context is null once the fragment is detached, so a late click does nothing.
            context?.let { it1 -> MessageCircleActivity.start(it1,"2") }
        }
        ll_like.setOnClickListener {
            context?.let { it1 -> MessageCircleActivity.start(it1,"1") }
        }
        ll_tongzhi.setOnClickListener {
            context?.let { it1 -> MessageCircleActivity.start(it1,"3") }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
