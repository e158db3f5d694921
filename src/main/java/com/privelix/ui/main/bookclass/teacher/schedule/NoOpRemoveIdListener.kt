/*
 * Default remove-id callback that takes an id and ignores it.
 */
package com.privelix.ui.main.bookclass.teacher.schedule

object NoOpRemoveIdListener: Function1<String, Unit> {
    override fun invoke(id: String) {
        // NO OP
    }
}
