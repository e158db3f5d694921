/*
 * Starts an intent from a headless fragment and hands its result to a callback once.
 * ResultFragment keeps the intent, request code and callback given to its second constructor.
 * onCreate launches the intent only on a fresh start. onActivityResult ignores other request
 * codes, calls back, then removes the fragment.
 */
package app.activity

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment

/** The pieces behind [startActivityForResult]: a headless fragment that starts the intent and hands back its result. */
object IntentCallback {

    class ResultData(val resultCode: Int, val data: Intent?)

    class ResultFragment() : Fragment() {
        private var intent: Intent? = null
        private var requestCode = 0
        private var callback: ((ResultData) -> Unit)? = null

        constructor(intent: Intent, requestCode: Int, callback: (ResultData) -> Unit) : this() {
            this.intent = intent
            this.requestCode = requestCode
            this.callback = callback
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // A fragment the system recreates goes through the no-argument constructor, so intent
            // is null and the fragment removes itself without calling back.
            val intent = intent ?: return run { requireFragmentManager().beginTransaction().remove(this).commit() }
            if (savedInstanceState == null) startActivityForResult(intent, requestCode)
        }

        @Deprecated("Deprecated in Java")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode != this.requestCode) return
            callback?.invoke(ResultData(resultCode, data))
            requireFragmentManager().beginTransaction().remove(this).commit()
        }
    }
}
