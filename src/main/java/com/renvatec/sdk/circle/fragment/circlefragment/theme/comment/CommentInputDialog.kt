package com.renvatec.sdk.circle.fragment.circlefragment.theme.comment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.widget.Toast
import app.classwork.model.AnswerDetail
import app.common.api.dataOrNull
import app.network.api.CircleApiImpl
import com.minonix.app.ui.circle.fragment.send.image.SelectImageActivity
import com.renvatec.sdk.circle.fragment.util.CompressUtil
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.io.File

/**
 * The clock-in list's comment input: a picture picked for it (SelectImageActivity, [requestCodePicture])
 * is compressed and sent as a picture comment on [answerId]; [OnRefreshListener.onRefresh] tells the
 * host when sending starts (true) and ends (false).
 */
class CommentInputDialog(private val activity: Activity, private val listener: OnRefreshListener) : Dialog(activity) {

    interface OnRefreshListener {
        fun onRefresh(delete: Boolean)
    }

    var answerId = 0

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val path = data?.getStringArrayListExtra(SelectImageActivity.result_selectList)?.firstOrNull()
        if (requestCode != requestCodePicture || resultCode != Activity.RESULT_OK || path == null) return
        MainScope().launch {
            listener.onRefresh(true)
            runCatching {
                CircleApiImpl.comment(false, answerId, 0, 0, 0, "", CompressUtil.compress(activity, File(path)), AnswerDetail.typePicture, 0, 0).dataOrNull()
            }.onFailure {
                Toast.makeText(activity, "内容发送失败，请重新发送", Toast.LENGTH_SHORT).show()
            }
            listener.onRefresh(false)
        }
    }

    companion object {
        const val requestCodePicture = 100
    }
}
