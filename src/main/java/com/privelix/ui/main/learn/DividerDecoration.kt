package com.privelix.ui.main.learn

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.util.dimen.DensityConverter

class DividerDecoration(private val context: Context) : RecyclerView.ItemDecoration() {

    private val paint = Paint()

    init {
        paint.color = 0xFFEEEEEE.toInt()
        // The stroke is half of one dp converted to pixels, kept as a float.
        paint.strokeWidth = DensityConverter.dp2px(context , 1) / 2F
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        parent.children.filter {
            val position = parent.getChildAdapterPosition(it)
            // Positions 0, 3 and 6 give 0 and get no line. A child reporting -1 also fails the
            // test.
            position % 3 > 0
        }.forEach { view ->
            val lineHeight = DensityConverter.dp2px(context , 28)
            val lineWidth = DensityConverter.dp2px(context , 1) / 2
            val height = view.height
            val width = view.width
            // vertically centre a line of lineHeight inside the item
            val margin = (height - lineHeight) / 2F
            c.drawLine(
                view.left + 0F,
                view.top + margin,
                view.left + 0F,
                view.top + margin + lineHeight,
                paint
            )
        }
    }
}
