/*
 * Hosts an AppointmentRecordFragment and, once during creation, fills it with the booked live list
 * fetched from CourseApiClient.
 */
package com.minonix.app.elnolix.ui.home.livelesson.record

import android.os.Bundle
import app.api.course.CourseApiClient
import app.api.response.dataOrNull
import app.ui.base.BaseActivity
import app.ui.base.live.appointment.record.AppointmentRecordFragment
import com.minonix.app.R
import kotlinx.coroutines.launch

class AppointmentRecordActivity : BaseActivity() {

    private val fragment = AppointmentRecordFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.live_appointment_record_activity)
        supportFragmentManager.beginTransaction().replace(R.id.fl_container, fragment).commit()
        launch {
            // When dataOrNull returns null, the let block is skipped and setData is never called,
            // so the fragment keeps whatever state it started with.
            CourseApiClient.getAppointLiveList().dataOrNull()?.let { fragment.setData(it) }
        }
    }
}
