/*
 * Runs SelectImageActivity over the Gallery provider below and checks which paths come back after
 * the user picks a new picture and unpicks one that was passed in as chosen. Gallery is registered
 * under the MediaStore authority so that the activity's image query reaches it. The activity is
 * started from a host FragmentActivity and built from the intent that host launched.
 */
package com.minonix.app.ui.circle.fragment.send.image

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.minonix.app.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SelectImageActivityTest {

    /** The gallery: two pictures, newest first. */
    class Gallery : ContentProvider() {
        override fun onCreate() = true
        /**
         * Each query returns the same cursor whatever the uri, projection, selection or order: one
         * DATA column with b before a.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf("/sdcard/b.jpg")); addRow(arrayOf("/sdcard/a.jpg")) }
        /**
         * Type lookups and writes return null or 0 and change nothing.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun picksAndUnpicksPicturesAndReturnsBothLists() {
        Robolectric.setupContentProvider(Gallery::class.java, MediaStore.AUTHORITY)
        val opener = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // a.jpg is passed in as already chosen, and 7 is passed through as given.
        SelectImageActivity.start(opener, 7, arrayListOf("/sdcard/a.jpg"))
        val activity = Robolectric.buildActivity(SelectImageActivity::class.java, shadowOf(opener).nextStartedActivity).setup().get()
        val grid = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The idle lets the gallery load reach the adapter before the grid is laid out.
        shadowOf(Looper.getMainLooper()).idle()
        grid.measure(1080, 1920); grid.layout(0, 0, 1080, 1920)
        assertEquals(3, grid.adapter!!.itemCount) // the camera tile, then the two pictures

        grid.getChildAt(1).findViewById<View>(R.id.btn_select).performClick() // picks b
        // Laid out again after the first pick, so the children reflect it before the second click.
        grid.measure(1080, 1920); grid.layout(0, 0, 1080, 1920)
        // a came in chosen, so this click takes it out.
        grid.getChildAt(2).findViewById<View>(R.id.btn_select).performClick() // unpicks a
        activity.findViewById<View>(R.id.btn_ok).performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertEquals(listOf("/sdcard/b.jpg"), result.getStringArrayListExtra(SelectImageActivity.result_selectList))
        // A picture that came in chosen and was unpicked is reported in the cancel list, apart
        // from the new picks.
        assertEquals(listOf("/sdcard/a.jpg"), result.getStringArrayListExtra(SelectImageActivity.result_cancelList))
    }
}
