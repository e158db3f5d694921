package com.privelix.ui.learn.appointment.top

import android.os.Bundle
import com.privelix.R

/** The card of a unit of type 4, on its own card layout. */
class TopType4Fragment : TopNormalFragment() {
    companion object {
        fun newInstance(position: Int) = TopType4Fragment().apply {
            arguments = Bundle().apply { putInt(POSITION_KEY, position) }
        }
    }

    override val layoutId = R.layout.learn_appointment_top_type4_fragment
}
