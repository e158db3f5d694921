package app.animation

import android.animation.ValueAnimator
import android.widget.TextView

/** Counts a TextView's number up from 0; a new call restarts the count. */
object NumberTextAnimator {
    fun animateNumber(textView: TextView, number: Int) {
        (textView.tag as? ValueAnimator)?.cancel()
        textView.tag = ValueAnimator.ofInt(0, number).apply {
            duration = 800
            addUpdateListener { textView.text = it.animatedValue.toString() }
            start()
        }
    }
}
