/*
 * Default item click callback that takes the name and ignores it.
 */
package com.privelix.ui.account.login

object NoOpItemClickListener : (String) -> Unit {

    override fun invoke(p1: String) {
    }

}
