/*
 * Shows the user's video watch records, filtered by a state string passed in the arguments, and
 * lets the user select records to delete or open one in the video player. The list is fetched on
 * each resume and after each delete, sorted newest first, and handed to WatchHistoryView. The view
 * reports selections through its add and remove callbacks, which fill deleteId. The delete button
 * joins those ids into one string and sends it to the API after a confirmation dialog. An
 * editor-visibility observer, registered when the fragment is constructed, shows or hides the
 * editor bar and switches the list view's edit mode.
 */
package app.watch.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.api.course.CourseApiClient
import app.api.response.dataOrNull
import app.minonix.api.model.VideoRecord
import app.player.VideoInfo
import app.toast.showShortToast
import app.ui.base.BaseFragment
import com.minonix.app.R
import com.minonix.app.elnolix.player.video.VideoPlayerActivity
import com.minonix.app.elnolix.ui.learn.watchhistory.WatchHistoryView
import com.minonix.app.elnolix.view.NetworkStateView

class WatchHistoryFragment : BaseFragment() {

    companion object {
        private const val BUNDLE_STATE_KEY = "bundle_state"

        /**
         * Stores state in the arguments under BUNDLE_STATE_KEY so the lazy state property can read
         * it back.
         */
        fun newInstance(state: String): WatchHistoryFragment {
            return WatchHistoryFragment().apply {
                arguments = Bundle().apply { putString(BUNDLE_STATE_KEY, state) }
            }
        }
    }

    private val state: String? by lazy {
        arguments?.getString(BUNDLE_STATE_KEY)
    }

    /**
     * Holds the ids currently selected for deletion. The view's add and remove callbacks keep it
     * in step, and it is cleared after a delete request.
     */
    private var deleteId = arrayListOf<Int>()
    private var allId = arrayListOf<Int>()
    var isCheckAll = false
    var stringId = ""
    init {
        HistoryManager.getInstance().observeEditorVisible(this) { isEditor ->
            if (isEditor) {
                requireView().findViewById<LinearLayout>(R.id.ll_editor).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll_editor).visibility = View.GONE
            }
            requireView().findViewById<WatchHistoryView>(R.id.watchHistoryView).isEditor(isEditor)
        }
    }

    /**
     * Runs the delete request under the loading indicator and ignores the returned data, then
     * clears the selection and reloads the list.
     */
    private fun delete(ids:String) = loadingProgress.runWithLoading(this) {
        CourseApiClient.deleteVideoRecords(ids).dataOrNull()
        deleteId.clear()
        getDate()
    }

    private fun getDate(isEditor:Boolean=false) = requireView().findViewById<NetworkStateView>(R.id.networkStateView).launch(this) {
       // A state of 0 becomes a null filter: "3" requests records for 3, while "0" requests with
       // null. If state is absent or the fetch gives null, setDate is not called and the list
       // keeps its old contents.
       state?.toInt()?.run {
            CourseApiClient.getMyVideoRecords(if (this != 0) { this } else { null }).dataOrNull()?.sortedByDescending { it.createTime }
       }?.apply {
           requireView().findViewById<WatchHistoryView>(R.id.watchHistoryView).setDate(this)
       }
    }

    private fun openVideo(bean: VideoRecord) = loadingProgress.runWithLoading(this) {
        VideoPlayerActivity.start(requireContext(),
            VideoInfo(bean.videoId)
        )
    }

    override fun onResume() {
        super.onResume()
        getDate()
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? =
        inflater.inflate(R.layout.watch_history_fragment, container,false)

    override fun initView() {

        requireView().findViewById<WatchHistoryView>(R.id.watchHistoryView).setRemoveId = {
            deleteId.remove(it)
        }

        requireView().findViewById<WatchHistoryView>(R.id.watchHistoryView).setAddId = {
            deleteId.add(it)
        }

        requireView().findViewById<TextView>(R.id.check_all).setOnClickListener{
            // Each tap flips the select-all flag and passes the new value to the list view.
            isCheckAll = !isCheckAll
            requireView().findViewById<WatchHistoryView>(R.id.watchHistoryView).setUpdate(isCheckAll)
        }

        requireView().findViewById<TextView>(R.id.delete).setOnClickListener{
            if (deleteId.size<=0){
                context?.showShortToast("请选择要删除的记录")
            }else{
                // Resetting first keeps ids from an earlier tap from piling up. For example, ids
                // [5, 9] give "5,9,".
                stringId = ""
                deleteId.forEach {
                    stringId = stringId+it+","
                }
                context?.apply {
                    // The delete runs only from the dialog's callback, so nothing is sent until
                    // the user confirms.
                    DeleteWatchDialog(this){
                        delete(stringId)
                    }.show()
                }

            }

        }
        requireView().findViewById<WatchHistoryView>(R.id.watchHistoryView).clickItem = {
            openVideo(it)
        }

    }

    override fun lazyLoadData() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
