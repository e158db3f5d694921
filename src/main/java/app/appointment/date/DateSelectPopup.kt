/*
 * Shows a full-screen, focusable popup holding a second date picker in month mode, which mirrors
 * the data and selection of the anchored picker passed to the constructor. The caller copies state
 * in with setDate, then calls show. show places the popup at the window's top-left, fades the
 * shade in and pads the shade's top so the content lines up with the anchor. Picking an item
 * writes the choice back to the anchor picker and closes the popup. The close button, a shade tap
 * and a selection all go through the overridden dismiss, which fades the shade out before the
 * window is removed.
 */
package app.appointment.date

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.core.widget.PopupWindowCompat
import app.dimen.getStatusBarHeight
import com.minonix.app.R
import com.minonix.app.ui.main.appointment.SelectDateView

class DateSelectPopup(private val context: Context, private val selectDateView: com.minonix.app.ui.main.appointment.SelectDateView) :
    PopupWindow(context) {

    private val view: View

    init {
        view = LayoutInflater.from(context)
            .inflate(R.layout.appointment_activity_time_fragment_select_date_dialog, null)
        contentView = view
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = true
        isOutsideTouchable = true
        // Zero turns off the window animation, so the shade fade in show and dismiss is the only
        // visible transition.
        animationStyle = 0
        PopupWindowCompat.setOverlapAnchor(this, false)
        //设置背景
        setBackgroundDrawable(ColorDrawable())

        view.findViewById<ImageView>(R.id.btn_expand).setOnClickListener {
            dismiss()
        }

        view.findViewById<LinearLayout>(R.id.v_shade).setOnClickListener {
            dismiss()
        }

        // A pick in the inner picker is copied to the anchor's selectItem, so the anchored view
        // shows the new choice after the popup closes.
        view.findViewById<com.minonix.app.ui.main.appointment.SelectDateView>(R.id.selectDateView).click = {
            this.selectDateView.selectItem = it
            dismiss()
        }
    }

    /**
     * This lets the animator listener below reach PopupWindow.dismiss, because inside the
     * anonymous listener object the word super refers to the listener's own base class.
     */
    private fun superDismiss() {
        super.dismiss()
    }

    fun setDate(selectDateView: com.minonix.app.ui.main.appointment.SelectDateView) {
        view.findViewById<com.minonix.app.ui.main.appointment.SelectDateView>(R.id.selectDateView)
            .setData(
                selectDateView.data,
                SelectDateView.ViewType.Month,
                selectDateView.selectItem
            )
        view.findViewById<com.minonix.app.ui.main.appointment.SelectDateView>(R.id.selectDateView).adapter?.notifyDataSetChanged()
    }

    /**
     * The shade fades from 1 to 0 over 150 ms, and the window is removed only when the animation
     * ends, so the popup stays on screen during the fade.
     */
    override fun dismiss() {
        view.findViewById<LinearLayout>(R.id.v_shade).alpha = 1f
        view.findViewById<LinearLayout>(R.id.v_shade).animate().alpha(0f).setDuration(150)
            .setListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator?) {
                    super.onAnimationEnd(animation)
                    superDismiss()
                }
            }).start()
    }

    fun show() {
        showAtLocation(selectDateView, Gravity.START or Gravity.TOP, 0, 0)
        view.findViewById<com.minonix.app.ui.main.appointment.SelectDateView>(R.id.selectDateView).adapter?.notifyDataSetChanged()
        // The shade starts fully transparent, then fades to opaque over 150 ms. setListener(null)
        // clears any dismiss listener left from an earlier close.
        view.findViewById<LinearLayout>(R.id.v_shade).alpha = 0f
        view.findViewById<LinearLayout>(R.id.v_shade).animate().alpha(1f).setDuration(150)
            .setListener(null).start()
        val location = IntArray(2)
        selectDateView.getLocationInWindow(location)
        // For example, if the anchor's top is at y=400 in the window and the status bar is 60
        // tall, the top padding becomes 340. The left, right and bottom padding stay as they were.
        view.findViewById<LinearLayout>(R.id.v_shade).setPadding(view.findViewById<LinearLayout>(R.id.v_shade).paddingLeft, location[1]-context.getStatusBarHeight(), view.findViewById<LinearLayout>(R.id.v_shade).paddingRight, view.findViewById<LinearLayout>(R.id.v_shade).paddingBottom)
    }
}
