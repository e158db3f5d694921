/*
 * Closes the fragment's loading dialog, then submits the saved drawing and its result with an
 * AfterSaveCallback that finishes the view update.
 */
package app.fifty.test.fragment

import java.io.File

class DismissAndSaveRunnable(val saveResult: SaveResultRunnable,
                             val file: File,
                             val isRight: Boolean) : Runnable {
    override fun run() {
        saveResult.callback.fragment.loadingDialog.dismiss()
        saveResult.callback.fragment.submitRecording(file, isRight, AfterSaveCallback(this))
    }
}
