/*
 * Builds a titleless confirmation dialog from cache_dialog, sized to its content and closable by
 * back or an outside tap, that shows the given integral string in tv_cache; btn_ok calls onLogout
 * before dismissing, and btn_cancel only dismisses.
 */
package app.dialog2

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.minonix.app.R

class CacheDialog(context: Context, integral: String, onLogout: () -> Unit) : Dialog(context){
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val view = layoutInflater.inflate(R.layout.cache_dialog, null)
        setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        // This lookup goes through the dialog rather than view, which works because setContentView
        // has already attached the layout.
        findViewById<TextView>(R.id.tv_cache).text=integral

        view.findViewById<View>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }
        view.findViewById<View>(R.id.btn_ok).setOnClickListener {
            onLogout()
            dismiss()
        }
    }

}
