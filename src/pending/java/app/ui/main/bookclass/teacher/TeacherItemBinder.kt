/*
 * Fills one teacher list row from a TeacherProfile and wires its click. The binder is a function
 * of view and item: it sets the photo, joins the subject label names with a spaced bar, shows
 * nickname, age and matching score, turns that score into stars, and attaches a click listener
 * that captures the row's view and item.
 */
package app.ui.main.bookclass.teacher

import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import app.common.UserSession
import app.image.loadUrl
import app.schedule.model.Label
import app.schedule.model.TeacherProfile
import com.minonix.app.R
import com.minonix.app.ui.account.login.LoginActivity
import com.minonix.app.ui.main.bookclass.teacher.TeacherDetailActivity

object TeacherItemBinder : (View, TeacherProfile) -> Unit {
    object SubjectLabelFormatter : (Label) -> CharSequence {
        override fun invoke(label: Label): CharSequence = label.name
    }

    /**
     * The listener keeps the row view only to get a Context for starting either activity.
     */
    class TeacherClickListener(
        private val view: View,
        private val item: TeacherProfile,
    ) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            // Login state is read on every click rather than at bind time, so signing in later
            // changes the target without rebinding.
            if (!UserSession.SessionManager.isLoggedIn()) {
                LoginActivity.start(view.context)
            } else {
                TeacherDetailActivity.start(view.context, item)
            }
        }
    }

    override fun invoke(view: View, item: TeacherProfile) {
        view.findViewById<ImageView>(R.id.appointment_teacher_img1).loadUrl(item.imageUrl)
        // Labels named "A" and "B" show as "A   |   B"; an empty label list leaves the text empty.
        view.findViewById<TextView>(R.id.labelseacherRecycleView)
            .setText(item.labels.joinToString("   |   ", transform = SubjectLabelFormatter))
        view.findViewById<TextView>(R.id.tv_teacher_name).setText(item.nickname)
        view.findViewById<TextView>(R.id.tv_teacher_age).setText("${item.age}岁")
        view.findViewById<TextView>(R.id.tv_teacher_score).setText(item.matching)
        if (item.matching != null) {
            // The score is divided by 20, so "80" gives 4.0 stars. Text that is not a number makes
            // toFloat throw.
            val rating: Float = item.matching.toFloat().div(10).div(2)
            with(view.findViewById<RatingBar>(R.id.rb_star)) {
                setRating(rating)
            }
        } else {
            // A missing score sets the stars to zero, so a reused row does not keep the previous
            // teacher's rating.
            view.findViewById<RatingBar>(R.id.rb_star).setRating(0f)
        }

        // A new listener is set on each bind, replacing the one left from the row's previous item.
        view.setOnClickListener(TeacherClickListener(view, item))
    }
}
