/*
 * Shows three learning summary figures from a Meal: boutique, topic and test. The layout is
 * inflated into this view once, at construction. Each setDate call then animates the three counts
 * and writes the three lesson counts as plain text.
 */
package com.minonix.app.elnolix.ui.learn.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.animation.NumberTextAnimator
import app.minonix.api.model.Meal
import com.minonix.app.R

class MyLearnMuneView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var learnBean: Meal? = null
    
    /**
     * Passing this as the root attaches the inflated children to this FrameLayout, which is what
     * lets the findViewById calls in setDate find them.
     */
    init {
        // 初始化视图
        View.inflate(context, R.layout.my_learn_mune_view,this)
    }

    fun setDate(learnBean: Meal) {
        this.learnBean = learnBean
        
        // 设置精选/精品数据
        val boutiqueCount = findViewById<TextView>(R.id.MyBoutiqueCount)
        // Only the count fields go through NumberTextAnimator. The lesson counts beside them are
        // set at once through toString.
        NumberTextAnimator.animateNumber(boutiqueCount,learnBean.boutiqueCount)
        findViewById<TextView>(R.id.boutiqueLessonCount).text = learnBean.boutiqueLessonCount.toString()
        
        // 设置专题数据
        val topicCount = findViewById<TextView>(R.id.MyTopicCount)
        NumberTextAnimator.animateNumber(topicCount,learnBean.topicCount)
        findViewById<TextView>(R.id.topicLessonCount).text = learnBean.topicLessonCount.toString()
        
        // 设置考试数据
        val testCount = findViewById<TextView>(R.id.testCount)
        NumberTextAnimator.animateNumber(testCount,learnBean.testCount)
        findViewById<TextView>(R.id.MyTestCount).text = learnBean.testLessonCount.toString()
    }
}
