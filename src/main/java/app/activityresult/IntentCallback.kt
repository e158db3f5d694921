package app.activityresult

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment

object IntentCallback {
    class Result(val resultCode: Int, val data: Intent?)

    class ActivityResultFragment(
        private val intent: Intent,
        private val requestCode: Int,
        private val callback: (Result) -> Unit,
    ) : Fragment() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            startActivityForResult(intent, requestCode)
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode != this.requestCode) return
            requireFragmentManager().beginTransaction().remove(this).commit()
            callback(Result(resultCode, data))
        }
    }
}
