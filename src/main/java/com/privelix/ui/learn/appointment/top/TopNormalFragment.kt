/*
 * Fragment showing one course unit's name, looked up from the hosting AppointmentActivity by the
 * position stored in its arguments. Subclasses change the card by overriding layoutId.
 */
package com.privelix.ui.learn.appointment.top

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.base.BaseFragment
import com.privelix.R
import com.privelix.ui.learn.appointment.AppointmentActivity

/** The card of one unit of the course, at its position in the unit list. */
open class TopNormalFragment : BaseFragment() {
    companion object {
        const val POSITION_KEY = "intent_position"

        /**
         * Use this factory: initView reads POSITION_KEY through requireArguments, which throws
         * when no arguments were set.
         */
        fun newInstance(position: Int) = TopNormalFragment().apply {
            arguments = Bundle().apply { putInt(POSITION_KEY, position) }
        }
    }

    /**
     * Open so a subclass can inflate another layout; that layout still needs a tv_name view.
     */
    protected open val layoutId = R.layout.learn_appointment_top_normal_fragment

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? =
        inflater.inflate(layoutId, container, false)

    override fun initView() {
        // The host must be an AppointmentActivity, otherwise this cast throws.
        val unit = (requireActivity() as AppointmentActivity).getUnit(requireArguments().getInt(POSITION_KEY))
        requireView().findViewById<TextView>(R.id.tv_name).text = unit.name
    }

    /**
     * Nothing is fetched here; all content comes from the activity.
     */
    override fun lazyLoadData() {
    }
}
