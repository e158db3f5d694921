package com.minonix.app.elnolix.ui.fifty.test.type

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.minonix.app.R

/** One option of a choice question: its letter, its text, and the answer number it stands for. */
class TestOptionView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var answer = ""
    private val tvSeq: TextView
    private val tvText: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.fifty_test_option_view, this, true)
        tvSeq = findViewById(R.id.tv_seq)
        tvText = findViewById(R.id.tv_text)
        setStyle(R.drawable.fifty_test_option_normal, 0xFF333333.toInt())
    }

    fun setAnswer(answer: String) {
        this.answer = answer
    }

    fun getAnswer() = answer

    fun setSeq(seq: String) {
        tvSeq.text = seq
    }

    fun setText(text: String) {
        tvText.text = text
    }

    /** The user chose right: the chosen option turns green. */
    fun setAnswerTrueStyle(userAnswer: String) {
        if (answer == userAnswer) setStyle(R.drawable.fifty_test_option_right, 0xFF23C68B.toInt())
        else setStyle(R.drawable.fifty_test_option_normal, 0xFF333333.toInt())
    }

    /** The user chose wrong: the right option turns green and the chosen one red. */
    fun setAnswerFalseStyle(correctAnswer: String, userAnswer: String) {
        when (answer) {
            correctAnswer -> setStyle(R.drawable.fifty_test_option_right, 0xFF23C68B.toInt())
            userAnswer -> setStyle(R.drawable.fifty_test_option_wrong, 0xFFFF5463.toInt())
            else -> setStyle(R.drawable.fifty_test_option_normal, 0xFF333333.toInt())
        }
    }

    private fun setStyle(background: Int, textColor: Int) {
        setBackgroundResource(background)
        tvSeq.setTextColor(textColor)
        tvText.setTextColor(textColor)
    }
}
