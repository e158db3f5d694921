/*
 * Registers a fake media provider in place of MediaStore and grants read access to external
 * storage. It then opens JySelectImageActivity, selects the second of the two listed images and
 * confirms the choice. The result must be RESULT_OK with one path, and that path must point at a
 * local copy whose bytes match what the provider served. The provider's query feeds the list and
 * its openFile feeds the copy, so the content check ties the result back to the provider.
 */
package com.minonix.app.ui.main.mine.feedbook

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.minonix.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class JySelectImageActivityTest {

    /** Two gallery images, each a small file. */
    class Gallery : ContentProvider() {
        override fun onCreate() = true
        /**
         * Builds an in-memory cursor. A projection of null falls back to the _ID column alone.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor? {
            val columns: Array<String> = projection ?: arrayOf(MediaStore.Images.Media._ID)
            val cursor = MatrixCursor(columns)
            // A numeric last path segment means a query for one item, giving one row with that id.
            // Any other uri yields rows for ids 1 and 2.
            val one = uri.lastPathSegment?.toLongOrNull()
            for (id in if (one != null) longArrayOf(one) else longArrayOf(1L, 2L)) {
                val row = arrayOfNulls<Any>(columns.size)
                // The _ID column gets the id and every other requested column gets "img<id>.jpg".
                // For id 2 that gives 2 and "img2.jpg".
                for (i in columns.indices) row[i] = if (columns[i] == MediaStore.Images.Media._ID) id else "img$id.jpg"
                cursor.addRow(row)
            }
            return cursor
        }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
            // Writes "image " followed by the uri's last segment into a cache file named after
            // that segment on every call, then opens it read-only. For segment 2 the content is
            // "image 2".
            val file = File(context!!.cacheDir, "gallery-${uri.lastPathSegment}").apply { writeText("image ${uri.lastPathSegment}") }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        }
        /**
         * Every uri reports image/jpeg, and the write operations below change nothing.
         */
        override fun getType(uri: Uri) = "image/jpeg"
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun picksAnImageAndReturnsItsCopy() {
        // Binding the provider to MediaStore.AUTHORITY routes the activity's media queries and
        // file opens to Gallery.
        Robolectric.setupContentProvider(Gallery::class.java, MediaStore.AUTHORITY)
        // The permission is granted before the activity starts, because the activity is built
        // immediately afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(JySelectImageActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        // Two items correspond to the two rows returned for a non-numeric query.
        assertEquals(2, list.adapter!!.itemCount)

        // The asserts below expect the row at index 1 to be image 2.
        list.getChildAt(1).findViewById<android.view.View>(R.id.jy_btn_select).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<TextView>(R.id.btn_ok).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val paths = shadowOf(activity).resultIntent.getStringArrayListExtra(JySelectImageActivity.RESULT_SELECT_LIST)!!
        assertEquals(1, paths.size)
        // The path is also the assertion message, so a mismatch prints the actual path.
        assertTrue(paths[0], paths[0].endsWith("/2.img2"))
        // The copy must hold exactly what openFile served for image 2.
        assertEquals("image 2", File(paths[0]).readText())
    }
}
