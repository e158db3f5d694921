package com.renvatec.sdk.circle.fragment.util

import android.app.Activity
import android.content.Intent
import com.minonix.app.ui.circle.fragment.send.image.SelectImageActivity
import java.io.File

/** Picks one picture from the gallery (open) and hands it to [onAddListener] when the picker returns. */
class GetImage(private val activity: Activity, private val onAddListener: (File) -> Unit) {

    private val requestCode = 1004

    fun open() = SelectImageActivity.startWithMaxSelect(activity, 1, requestCode, arrayListOf())

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            data?.getStringArrayListExtra(SelectImageActivity.result_selectList)?.firstOrNull()?.let { onAddListener(File(it)) }
        }
    }
}
