/*
 * A drop-down popup menu offering three entries; tapping one reports code 1, 2 or 3 to the
 * supplied listener and then closes the popup. Calling showAnchored dims the host activity's
 * window to 70% alpha before showing the menu below the anchor view. The overridden dismiss
 * restores full alpha, so every way the popup closes undoes the dimming.
 */
package app.circle.popup

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import app.util.dimen.DensityConverter as DensityUtils
import com.minonix.app.R

class MoreMenuPopup(private val context: Context,
                    onListener: OnMenuClickListener
)  : PopupWindow(context){

    private val tvMineDaka : TextView
    private val mineFocus : TextView
    private val mineCreate : TextView

    interface OnMenuClickListener {
        fun onMenuClick(type: Int)
    }

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.hot_circle_more_popupwindow, null)//填充布局
        setContentView(contentView)
        width = WindowManager.LayoutParams.WRAP_CONTENT
        height = WindowManager.LayoutParams.WRAP_CONTENT
        isFocusable = true
        setOutsideTouchable(true)
        // Setting a background drawable while the popup is outside-touchable lets a touch outside
        // the menu close it, and that close also goes through dismiss.
        setBackgroundDrawable(ColorDrawable())
        tvMineDaka = contentView.findViewById(R.id.tv_mine_daka)
        tvMineDaka.setOnClickListener {
            onListener.onMenuClick(1)
            dismiss()
        }
        mineFocus = contentView.findViewById(R.id.mine_focus)
        mineFocus.setOnClickListener {
            onListener.onMenuClick(2)
            dismiss()
        }

        mineCreate = contentView.findViewById(R.id.mine_create)
        mineCreate.setOnClickListener {
            onListener.onMenuClick(3)
            dismiss()
        }

    }

    /**
     * Only an Activity context has a window to dim, so with any other context this does nothing.
     * The attributes are assigned back to the window so the changed alpha is applied.
     */
    private fun setBackgroundAlpha(alpha: Float) {
        if (context is Activity) {
            val window: Window = context.window
            val params: WindowManager.LayoutParams = window.attributes
            params.alpha = alpha
            context.window.attributes = params
        }
    }

    /**
     * The popup is placed below the anchor, shifted 12dp left and 10dp down, with both offsets
     * converted to pixels for the current screen density.
     */
    fun showAnchored(v : View){
        setBackgroundAlpha(0.7f)
        val location = IntArray(2)
        v.getLocationOnScreen(location)

        super.showAsDropDown(v,-DensityUtils.dp2px(context,12f),DensityUtils.dp2px(context,10f))

    }

    /**
     * Item clicks, outside touches and the back key all close the popup through this method, so
     * each of them restores the window alpha to 1.
     */
    override fun dismiss() {
        super.dismiss()
        setBackgroundAlpha(1f)
    }
}
