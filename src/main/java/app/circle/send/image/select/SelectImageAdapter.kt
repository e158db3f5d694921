/*
 * Shows a RecyclerView list whose first row is a fixed camera entry, followed by one row per
 * ImageInfo. Each row's view type is its layout resource id, so onCreateViewHolder inflates that
 * id directly and picks CameraHolder or ImageHolder from it. Holders read the shared data list by
 * position and send clicks back through the OnImageActionListener passed in. That listener also
 * supplies the order number shown on selected images. The list starts empty until setImages or
 * addImage is called.
 */
package app.circle.send.image.select

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.minonix.app.R
import app.image.loadUrl

class SelectImageAdapter(
    private val onListener: OnImageActionListener
) : RecyclerView.Adapter<SelectImageAdapter.BaseHolder>() {

    interface OnImageActionListener {
        fun onCameraClick()
        fun onSelectClick(imageInfo: ImageInfo)
        fun onImageClick(imageInfo: ImageInfo, index: Int, view: View)
        /**
         * Called only while binding a selected image; the returned number is shown as the text of
         * its badge.
         */
        fun getSelectOrder(imageInfo: ImageInfo): Int
    }

    private val data = ArrayList<ListItem>()
    private val layoutCamera = R.layout.select_image_list_item_camera
    private val layoutImage = R.layout.select_image_list_item

    /**
     * A single instance is reused so that addImage can remove it by identity before putting it
     * back at the front.
     */
    private val cameraItem: CameraItem = CameraItem()

    override fun getItemViewType(position: Int): Int {
        val item = data[position]
        return when (item) {
            is CameraItem -> {
                layoutCamera
            }
            is ImageItem -> {
                layoutImage
            }
            else -> {
                super.getItemViewType(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return when (viewType) {
            layoutCamera -> {
                CameraHolder(view)
            }
            layoutImage -> {
                ImageHolder(view)
            }
            else -> {
                BaseHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: BaseHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun setImages(list: List<ImageInfo>) {
        data.clear()
        for (item in list) {
            data.add(ImageItem(item))
        }
        // Inserted after the loop, so with three images the camera sits at index 0 and the images
        // at indexes 1 to 3.
        data.add(0, cameraItem)
        notifyDataSetChanged()
    }

    // The camera entry is kept at the head of the list, new images go right after it.
    fun addImage(imageInfo: ImageInfo) {
        // Removing first keeps exactly one camera entry: adding B to [camera, A] gives [camera, B,
        // A].
        data.remove(cameraItem)
        data.add(0, ImageItem(imageInfo))
        data.add(0, cameraItem)
        notifyDataSetChanged()
    }

    open class ListItem

    open inner class BaseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        open fun bind(position: Int) {

        }
    }

    inner class CameraHolder(itemView: View) : BaseHolder(itemView) {
        init {
            itemView.setOnClickListener {
                onListener.onCameraClick()
            }
        }

        override fun bind(position: Int) {

        }
    }

    inner class ImageHolder(itemView: View) : BaseHolder(itemView) {
        private val image = itemView.findViewById<View>(R.id.image) as ImageView
        private val btnSelect = itemView.findViewById<View>(R.id.btn_select)
        private val tvSelect = itemView.findViewById<View>(R.id.tv_select) as TextView

        init {
            btnSelect.setOnClickListener {
                // adapterPosition is read at click time rather than at bind time, so the lookup
                // still matches after later inserts; it counts the camera row, so the index passed
                // to onImageClick is one more than the image's place among the images.
                val imageInfo = (data[adapterPosition] as ImageItem).imageInfo
                onListener.onSelectClick(imageInfo)
            }
            image.setOnClickListener {
                val imageInfo = (data[adapterPosition] as ImageItem).imageInfo
                onListener.onImageClick(imageInfo, adapterPosition, image)
            }
        }

        override fun bind(position: Int) {
            // Only ImageItem rows reach an ImageHolder, because each view type is tied to exactly
            // one layout, so this cast holds.
            val imageInfo = (data[position] as ImageItem).imageInfo
            if (imageInfo.isSelected) {
                tvSelect.text = onListener.getSelectOrder(imageInfo).toString()
                tvSelect.setBackgroundResource(R.drawable.select_image_list_item_select_1)
            } else {
                // Both text and background are reset because holders are recycled and may still
                // show an earlier image's order.
                tvSelect.text = ""
                tvSelect.setBackgroundResource(R.drawable.select_image_list_item_select_0)
            }
            image.loadUrl(imageInfo.path)
        }
    }

    class ImageItem(val imageInfo: ImageInfo) : ListItem()
    class CameraItem : ListItem()
}
