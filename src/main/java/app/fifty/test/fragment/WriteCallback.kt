package app.fifty.test.fragment

import app.fifty.api.model.FiftyQuestion

/**
 * Called by the writing view once all strokes are drawn: shows the loading dialog and saves and
 * scores the drawing off the main thread.
 */
class WriteCallback(val fragment: WriteTestFragment, val question: FiftyQuestion) :
    (Int, Int, ArrayList<ArrayList<FloatArray>>) -> Unit {
    override fun invoke(width: Int, height: Int, points: ArrayList<ArrayList<FloatArray>>) {
        fragment.loadingDialog.show()
        Thread(SaveResultRunnable(this, width, height, points)).start()
    }
}
