/*
 * Handles the video button tap: it opens the task's link URL through Navigator when linkType is
 * "1", and otherwise opens a URL built from its audio path.
 */
package com.renvatec.sdk.circle.fragment.circlefragment.theme.view

import android.view.View
import com.renvatec.sdk.circle.MediaUrls
import com.renvatec.sdk.router.Navigator

class VideoButtonClickListener(private val questionDetailsView: QuestionDetailsView) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Nothing happens before setData has stored a task, or when the view has no context.
        questionDetailsView.classTask?.also { classTask ->
            if (classTask.linkType() == "1") {
                questionDetailsView.context?.also { activity ->
                        Navigator.open(activity,   classTask.linkUrl(), "", true)
                }
             } else {
                questionDetailsView.context?.also { activity ->
                        val url = MediaUrls.builder().url( classTask.audioPath())
                        Navigator.open(activity,   url, "", true)
                  }
            }
        }
    }


}
