/*
 * Holds one process-wide LiveData of Info entries that starts empty. getInstance creates it on the
 * first call.
 */
package com.renvatec.sdk.video.ui.download

import androidx.lifecycle.MutableLiveData

/**
 * 视频下载列表
 */
class DownloadVideoUtil private constructor() : MutableLiveData<List<DownloadVideoUtil.Info>>(emptyList()) {

    data class Info(val name: String, val size: Long = 0L)

    companion object {
        private val shared by lazy { DownloadVideoUtil() }

        fun getInstance() = shared
    }
}
