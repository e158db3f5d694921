/*
 * Shows a six-cell code entry from an inflated layout, where one edit text holds the typed string
 * and six text views mirror its characters. Six indicator views mark a position. Each text change
 * fills the cells, reports complete or incomplete input to the listener, and moves the indicator
 * to the cursor. Taps map to a cell, and becoming visible focuses the edit text and requests the
 * soft keyboard.
 */
package com.renvatec.sdk.login.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.TextView
import com.renvatec.sdk.login.R

class VerifyCodeView1 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Both lists are filled in layout order in init, so index n in each list refers to the same
     * cell.
     */
    private val textViews = ArrayList<TextView>()
    private val indexList = ArrayList<View>()

    // Moves the cursor to the character cell under the touch point
    @SuppressLint("ClickableViewAccessibility")
    private val onTouchListener : OnTouchListener = object : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_UP) {
                val width = textViews.size.toFloat()
                // Cell width is the field width divided by the cell count: for a 600 px field, a
                // tap at x=250 gives 2.5, so i is 3.
                val index = event.x / (findViewById<MyEditText>(R.id.edit_text_view).width / width)
                val i = index.toInt() + 1
                val length = findViewById<MyEditText>(R.id.edit_text_view).text?.length ?: 0
                // Returning false lets the edit text handle the touch too, and posting runs this
                // selection change after that handling.
                findViewById<MyEditText>(R.id.edit_text_view).post {
                    findViewById<MyEditText>(R.id.edit_text_view).setSelection(i.coerceIn(0,length))
                    // This marks the cell before the cursor. With an empty field, i clamps to 1,
                    // so the first cell is marked.
                    updateIndex(i.coerceIn(0,length + 1) - 1)
                }
            }
            return false
        }
    }
    private var inputCompleteListener: VerifyCodeView.InputCompleteListener? = null
    init {
        View.inflate(context, R.layout.view_verify_code, this)

        textViews.add(findViewById(R.id.tv_0))
        textViews.add(findViewById(R.id.tv_1))
        textViews.add(findViewById(R.id.tv_2))
        textViews.add(findViewById(R.id.tv_3))
        textViews.add(findViewById(R.id.tv_4))
        textViews.add(findViewById(R.id.tv_5))
        indexList.add(findViewById<View>(R.id.i_1))
        indexList.add(findViewById<View>(R.id.i_2))
        indexList.add(findViewById<View>(R.id.i_3))
        indexList.add(findViewById<View>(R.id.i_4))
        indexList.add(findViewById<View>(R.id.i_5))
        indexList.add(findViewById<View>(R.id.i_6))

        findViewById<MyEditText>(R.id.edit_text_view).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i2: Int,
                i3: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i2: Int,
                i3: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable?) {
                val str = editable?.toString() ?: ""
                // Using >= means longer text also counts as complete. The listener is called on
                // every change, not only on transitions.
                if (str.length >= textViews.size) {
                    inputCompleteListener?.onInputComplete(str)
                } else {
                    inputCompleteListener?.onInputIncomplete()
                }
                // Cells beyond the string are set to "", so deleting blanks the trailing cells.
                textViews.forEachIndexed { index, ts -> ts.setText(str.getOrNull(index)?.toString() ?: "") }
                val editText = findViewById<MyEditText>(R.id.edit_text_view)
                // This marks the cell at the cursor, which is the next cell to fill. After six
                // characters no indicator matches index 6, so none is shown.
                updateIndex(editText.selectionStart)
            }
        })

        findViewById<MyEditText>(R.id.edit_text_view).setOnTouchListener(onTouchListener)

        updateIndex(0)
    }

    // Highlights the indicator under the current cell
    private fun updateIndex(i: Int) {
        indexList.forEachIndexed { index, vs ->
            vs.setBackgroundColor(if (i == index) 0xFFFF801A.toInt() else Color.TRANSPARENT)
        }
    }

    fun setInputCompleteListener(inputCompleteListener: VerifyCodeView.InputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener
    }


    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == VISIBLE) {
            // Focus is requested after the visibility change, and the keyboard request is posted
            // once more after focus.
            post {
                findViewById<MyEditText>(R.id.edit_text_view).requestFocus()
                findViewById<MyEditText>(R.id.edit_text_view).post {
                    val inputMgr: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMgr.showSoftInput(findViewById<MyEditText>(R.id.edit_text_view), InputMethodManager.SHOW_IMPLICIT)
                }
            }
        }
    }
}
