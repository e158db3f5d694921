/*
 * Bottom sheet with three text fields for province, city and area. show prefills them, and the
 * confirm button closes the sheet and passes the trimmed texts to onSelect.
 */
package com.privelix.ui.mine.address

import android.content.Context
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.privelix.R

class SelectAreaDialog(
    context: Context,
    private val onSelect: (province: String, city: String, area: String) -> Unit
) : BottomSheetDialog(context, R.style.BottomSheetDialog) {

    /**
     * Inflated without a parent and set as the content in init; the fields are looked up on it
     * each time they are read or written.
     */
    private val view = LayoutInflater.from(context).inflate(R.layout.select_area_dialog, null)

    init {
        setContentView(view)
        view.findViewById<TextView>(R.id.btn_area_confirm).setOnClickListener {
            dismiss()
            // Runs after dismiss but reads the same view, so the typed values are still there.
            onSelect(text(R.id.et_area_province), text(R.id.et_area_city), text(R.id.et_area_area))
        }
    }

    /**
     * Fills the fields first, then calls the dialog's own no-argument show.
     */
    fun show(province: String, city: String, area: String) {
        view.findViewById<EditText>(R.id.et_area_province).setText(province)
        view.findViewById<EditText>(R.id.et_area_city).setText(city)
        view.findViewById<EditText>(R.id.et_area_area).setText(area)
        show()
    }

    /**
     * Trimmed, so a field holding only spaces arrives as an empty string.
     */
    private fun text(id: Int) = view.findViewById<EditText>(id).text.toString().trim()
}
