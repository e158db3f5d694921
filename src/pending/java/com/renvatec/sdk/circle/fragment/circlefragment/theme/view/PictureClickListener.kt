/*
 * Opens the image browser on the tapped picture of a QuestionDetailsView grid, passing the whole
 * picture list and the tapped index.
 */
package com.renvatec.sdk.circle.fragment.circlefragment.theme.view

import android.app.Activity
import android.view.View
import com.renvatec.sdk.circle.fragment.dynamicfragment.view.PictureGridView
import com.talraro.renvatec.japan.ui.circle.image.browse.ImageBrowseActivity

class PictureClickListener(private val questionDetailsView: QuestionDetailsView) : PictureGridView.Listener {
    override fun onPictureClick(pictures: ArrayList<String>, index: Int, view: View) {
        // The view's context is cast to Activity, so the view must be created with an Activity
        // context or this cast throws.
        ImageBrowseActivity.launchList((questionDetailsView.context as Activity), pictures, index)
    }
}
