/*
 * Hands two lists to the activity's picture adapter on the UI thread, then refreshes the file view
 * and dismisses what getCoroutineScope returns, in that order.
 */
package com.renvatec.sdk.circle.fragment.send

class SubmitRunnable(private val activity: SendPostActivity, private val firstList:List<*>, private val secondList:List<*>
) : Runnable{
    override fun run() {
        activity.runOnUiThread {
            activity.getPictureAdapter().apply {

                this.setData(firstList
                , secondList)
            }
            activity.updateFileViewFromStatic()
            activity.getCoroutineScope().dismiss()

        }
    }

}
