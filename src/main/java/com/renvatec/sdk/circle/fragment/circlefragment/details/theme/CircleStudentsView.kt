package com.renvatec.sdk.circle.fragment.circlefragment.details.theme

import android.content.Context
import android.util.AttributeSet
import com.renvatec.sdk.circle.R

/** The students of a circle, shown like the owners. */
class CircleStudentsView(context: Context, attrs: AttributeSet?) :
    CircleTeacherView(context, attrs, R.layout.circle_members_student_view)
