/*
 * A three-column grid of picture paths followed by one camera tile. One adapter typed Any has two
 * item types: Strings bind to meal_comment_image_item, and the private Camera marker binds to a
 * tile whose tap runs the callback from setCamera. setData keeps its own copy of the paths and
 * submits them with Camera appended, so the tile always comes last. Init calls setData with no
 * paths, so the grid starts with only the tile.
 */
package com.minonix.app.elnolix.ui.meal.comment

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.image.loadUrl
import app.tree.SimpleAdapter
import com.minonix.app.R

/** The chosen pictures in a grid, followed by a camera tile that asks for more. */
class ImageListView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    /**
     * This is a singleton marker, so the same instance is the last item in every submitted list.
     */
    private object Camera

    private val pathList = ArrayList<String>()
    private var onCamera: () -> Unit = {}

    private val simpleAdapter = SimpleAdapter<Any>()
        .addItemType(String::class.java, R.layout.meal_comment_image_item) { item: String ->
            (this as ImageView).loadUrl(item)
        }
        .addItemType(Camera::class.java, R.layout.meal_comment_camera_item) { _: Camera ->
            setOnClickListener { onCamera() }
        }

    init {
        layoutManager = GridLayoutManager(context, 3)
        adapter = simpleAdapter
        setData(emptyList())
    }

    fun setCamera(block: () -> Unit) {
        onCamera = block
    }

    /**
     * Returns a new list, so callers cannot change pathList through it.
     */
    fun getPathList(): ArrayList<String> = ArrayList(pathList)

    fun setData(list: List<String>) {
        pathList.clear()
        pathList.addAll(list)
        // list + Camera builds a new List<Any>: paths a and b give [a, b, Camera], five grid cells
        // once three paths are set.
        simpleAdapter.submitList(list + Camera)
    }
}
