/*
 * Shows a question's answer options as a vertical list and marks each row right or wrong, either
 * as the user taps it or when results are shown. setData must be called first: it stores the
 * AnswerOption, copies its correct-answer letters and option strings, clears earlier picks and
 * submits the list. The first character of each option is used as its letter. Taps gather distinct
 * letters, and once as many are picked as tureAnswer has characters, the sorted letters go to
 * userAnswer and onClickItem. update switches result mode and rebinds every row.
 */
package com.minonix.app.elnolix.ui.practice.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.test.model.TestQuestion2
import app.tree.SimpleAdapter as ItemAdapter
import com.minonix.app.R
import com.minonix.app.elnolix.ui.practice.exercise.ExerciseActivity

class ManyOptionListView (context: Context, attrs: AttributeSet?) :
	RecyclerView(context, attrs) {

	private lateinit var simpleAdapter: ItemAdapter<String>
	private var questionBean: TestQuestion2.AnswerOption? = null

	private var isShowResult: Boolean = false

	/**
	 * Read on every access by casting context, so the view must sit inside an ExerciseActivity or
	 * the cast throws.
	 */
	private val type: ExerciseActivity.Type
		get() = (context as ExerciseActivity).getExerciseType()

	var onClickItem:(String)->Unit = {}

	/**
	 * Letters picked since the last setData, with no repeats.
	 */
	private var chooseAnswers = arrayListOf<String>()

	private var tureAnswer:String = ""

	private var date:ArrayList<String> = arrayListOf()

	init {
		// The binder runs with the row view as its receiver, and rows are reused, so each branch
		// below sets the background and both icons.
		simpleAdapter = ItemAdapter<String>()
				.addItemType(String::class.java, R.layout.exercise_question_option_list_item) { item ->
					val view = this
					view.findViewById<TextView>(R.id.tv_option).text = item
					view.setOnClickListener {
						// Rows ignore taps while results are shown.
						if (isShowResult) {
							return@setOnClickListener
						}
						// In Continue mode, a question that already has an answer is locked.
						questionBean?.let { bean ->
							if (bean.userAnswer.isNotEmpty()
									&& bean.userAnswer!= ""
									&& type == ExerciseActivity.Type.Continue) {
								return@setOnClickListener
							}
						}
						// Immediate feedback: "B. text" gives "B", which is checked against
						// tureAnswer such as "AB".
						if (tureAnswer.contains(item.substring(0,1))) {
							view.findViewById<TextView>(R.id.tv_option).setBackgroundResource(R.drawable.question_item_true_bg)
							view.findViewById<ImageView>(R.id.icon_ture).visibility = VISIBLE
							view.findViewById<ImageView>(R.id.icon_wrong).visibility = GONE
						} else {
							view.findViewById<TextView>(R.id.tv_option).setBackgroundResource(R.drawable.question_item_wrong_bg)
							view.findViewById<ImageView>(R.id.icon_ture).visibility = GONE
							view.findViewById<ImageView>(R.id.icon_wrong).visibility = VISIBLE
						}

						if (chooseAnswers.size <=0){
							chooseAnswers.add(item.substring(0,1))
						}else{
							if (!chooseAnswers.contains(item.substring(0,1)))
								chooseAnswers.add(item.substring(0,1))
						}
						// Example: tureAnswer "AC", taps on B then A give [B, A]. The size 2
						// reaches the length 2, so userAnswer becomes "AB" and is reported. Later
						// taps add letters and report again.
						if (chooseAnswers.size>=tureAnswer.length) {
							questionBean?.let { bean ->
								bean.userAnswer = chooseAnswers.sortedBy { it }.joinToString("")
								onClickItem(bean.userAnswer)
							}
						}
					}
					// Marks are drawn only in result mode or for an answered Continue question.
					// Otherwise the row gets the plain style.
					questionBean?.let { bean ->
						if (isShowResult || (bean.userAnswer.isNotEmpty()
										&& bean.userAnswer != "" && type == ExerciseActivity.Type.Continue)) {
							// Chosen and correct.
							if (bean.userAnswer.contains(item.substring(0,1)) && tureAnswer.contains(item.substring(0,1))) {
								view.findViewById<TextView>(R.id.tv_option).setBackgroundResource(R.drawable.question_item_true_bg)
								view.findViewById<ImageView>(R.id.icon_ture).visibility = VISIBLE
								view.findViewById<ImageView>(R.id.icon_wrong).visibility = GONE
							} else if (!tureAnswer.contains(item.substring(0,1)) && bean.userAnswer.contains(item.substring(0,1))) {
								// Chosen but not correct.
								view.findViewById<TextView>(R.id.tv_option).setBackgroundResource(R.drawable.question_item_wrong_bg)
								view.findViewById<ImageView>(R.id.icon_ture).visibility = GONE
								view.findViewById<ImageView>(R.id.icon_wrong).visibility = VISIBLE
							} else if (!tureAnswer.contains(item.substring(0,1))) {
								// Neither chosen nor correct, so it stays plain.
								view.findViewById<TextView>(R.id.tv_option).setBackgroundResource(R.drawable.question_item_bg1)
								view.findViewById<ImageView>(R.id.icon_ture).visibility = GONE
								view.findViewById<ImageView>(R.id.icon_wrong).visibility = GONE
							} else {
								// correct options are always marked when results are shown
								view.findViewById<TextView>(R.id.tv_option).setBackgroundResource(R.drawable.question_item_true_bg)
								view.findViewById<ImageView>(R.id.icon_ture).visibility = VISIBLE
								view.findViewById<ImageView>(R.id.icon_wrong).visibility = GONE
							}
						} else {
							view.findViewById<TextView>(R.id.tv_option).setBackgroundResource(R.drawable.question_item_bg1)
							view.findViewById<ImageView>(R.id.icon_ture).visibility = GONE
							view.findViewById<ImageView>(R.id.icon_wrong).visibility = GONE
						}
					}
				}
		layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
		// Nested scrolling is turned off so the list scrolls with its parent.
		isNestedScrollingEnabled = false
		overScrollMode = View.OVER_SCROLL_NEVER
		adapter = simpleAdapter
	}

	fun setData(questionBean: TestQuestion2.AnswerOption,isShowResult: Boolean = false) {
		this.isShowResult = isShowResult
		this.questionBean = questionBean
		tureAnswer = questionBean.answer
		// Clearing the picks means a reused view starts each question fresh.
		chooseAnswers.clear()
		date.clear()
		date.addAll(questionBean.options)

		simpleAdapter.submitList(date)
	}

	fun update(isShowResult:Boolean = false) {
		this.isShowResult = isShowResult
		// Full rebind, so every row is drawn again under the new result mode.
		simpleAdapter.notifyDataSetChanged()
	}

}
