/*
 * Shows a dialog with an image loaded from the given address and an add button. The content area
 * is sized from the screen width: 65 dp is kept on each side, and a 7:10 width-to-height ratio is
 * applied. Pressing the button passes the address, after the room manager resolves it, to the
 * callback and then closes the dialog.
 */
package app.live.popup

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.bus.RoomManager
import app.common.util.DensityUtils
import app.image2.loadContext
import com.minonix.app.R

class AddGroupDialog constructor(
    context: Context,
    img: String,
    onclick: (String) -> Unit
) : Dialog(context) {

    init {
        // Must run before setContentView, because window features can only be requested before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val view: View =
            layoutInflater.inflate(R.layout.addgoup_dialog, null)
        setContentView(
            view,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )

        setCancelable(true)
        setCanceledOnTouchOutside(true)

        val padding = DensityUtils.dp2px(context, 65f)
        val screenWidth = context.resources.displayMetrics.widthPixels
        val screenHeight = context.resources.displayMetrics.heightPixels
        // Example: a 1080 px screen at 3x density gives 195 px padding and a width of 690 px, so
        // the height is 690 / 7 * 10, which truncates to 985 px.
        val imgWidth = (screenWidth * 1f - padding * 2).toFloat()

        // Dialog content keeps a 7:10 aspect ratio
        val layoutParams = findViewById<ConstraintLayout>(R.id.constraintLayout).layoutParams
        layoutParams.width = (imgWidth).toInt()
        layoutParams.height = ((imgWidth / 7) * 10).toInt()
        findViewById<ConstraintLayout>(R.id.constraintLayout).layoutParams = layoutParams


        val img_qr_code = findViewById<ImageView>(R.id.qr_code)
        img_qr_code.loadContext(context, img, R.drawable.default_image)

        val add_btn = view.findViewById<ImageView>(R.id.img_btn_add)
        add_btn.setOnClickListener {

            onclick(RoomManager.getInstance().resolveUrl(img))
            dismiss()
        }

    }
}
