/*
 * Checks a finished drawing against the question's expected strokes and saves a snapshot of the
 * writing area. It then posts a DismissAndSaveRunnable to the WriteView, so the dismissal and
 * submission run on the UI thread.
 */
package app.fifty.test.fragment

import app.path.filter.PathFilters
import com.minonix.app.R
import com.minonix.app.elnolix.ui.fifty.WriteView
import com.minonix.app.elnolix.ui.fifty.test.TestActivity

class SaveResultRunnable(val callback: WriteCallback,
                         private val width: Int,
                         private val height: Int,
                         private val points: ArrayList<*>) : Runnable {
    override fun run() {
        val file = callback.fragment.createImageFile()
        val activity = callback.fragment.requireActivity() as TestActivity
        // The pass threshold comes from the hosting TestActivity, and the cast throws if the
        // fragment sits in any other activity.
        val isRight = PathFilters.checkStrokes(width,
            height,
            points,
            callback.question.strokes,
            activity.getRightScore())

        callback.fragment.requireView().findViewById<WriteView>(R.id.writeView).post(
            DismissAndSaveRunnable(this, file, isRight)
        )
    }
}
