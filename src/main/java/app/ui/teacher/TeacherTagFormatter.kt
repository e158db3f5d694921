/*
 * Maps each label to its name when row labels are joined.
 */
package app.ui.teacher

import app.schedule.model.Label

object TeacherTagFormatter: (Label) -> CharSequence {
    override fun invoke(label: Label): CharSequence {
        return label.name
    }

}
