/*
 * Runs an intent from a headless fragment and passes its result code and data to a callback.
 * ActivityResultFragment starts the intent in onCreate on a fresh start. In onActivityResult it
 * ignores other request codes, commits its own removal and only then invokes the callback.
 */
package app.activityresult

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment

object IntentCallback {
    class Result(val resultCode: Int, val data: Intent?)

    class ActivityResultFragment() : Fragment() {
        private var intent: Intent? = null
        private var requestCode = 0
        private var callback: ((Result) -> Unit)? = null

        constructor(intent: Intent, requestCode: Int, callback: (Result) -> Unit) : this() {
            this.intent = intent
            this.requestCode = requestCode
            this.callback = callback
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // A fragment recreated through the no-argument constructor has no intent, so it just
            // removes itself.
            val intent = intent ?: return run { requireFragmentManager().beginTransaction().remove(this).commit() }
            if (savedInstanceState == null) startActivityForResult(intent, requestCode)
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode != this.requestCode) return
            requireFragmentManager().beginTransaction().remove(this).commit()
            callback?.invoke(Result(resultCode, data))
        }
    }
}
