/*
 * Shows a titled, vertical list of public class videos with a link to a fuller list. The
 * constructor inflates the layout and attaches a LinearLayoutManager and a SimpleAdapter to the
 * RecyclerView, and setDate then supplies the items. Each item loads its cover from frame and
 * shows title, subTitle as the teacher name, and playNum with a suffix. Clicking an item opens
 * VideoDetailActivity with its id.
 */
package com.privelix.ui.home.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.minonix.app.ui.main.home.video.detail.VideoDetailActivity
import com.privelix.R
import com.privelix.api.home.bean.StuVideoListBean
import app.image.loadUrl
import app.tree.SimpleAdapter
import com.privelix.ui.home.college.CollegeMoreActivity
import com.makeramen.roundedimageview.RoundedImageView
import kotlinx.android.synthetic.main.open_class_recycleview.view.*

class PublicClassListRecycleView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {

    private var type = "0"
    private var simpleAdapter: SimpleAdapter<StuVideoListBean> =
        SimpleAdapter<StuVideoListBean>().addItemType(StuVideoListBean::class.java, R.layout.public_class_list_item) { data ->
            val imageView1 = findViewById<RoundedImageView>(R.id.public_class_img)
            imageView1.loadUrl(data.frame)
            findViewById<TextView>(R.id.public_class_title).text = data.title
            findViewById<TextView>(R.id.public_class_teacher_name).text = data.subTitle
            // playNum is joined to the suffix as text and is shown just as the bean holds it.
            findViewById<TextView>(R.id.tv_play_num).text = data.playNum+"次播放"
            setOnClickListener {
                VideoDetailActivity.start(context, data.id)
            }
        }

    // Does nothing until a caller assigns a handler.
    var dianzan: (id: Int) -> Unit = {


    }

    fun setDate(data: List<StuVideoListBean>, type: String = "") {
        Log.d("xyz", "data:::" + data.size)
        this.type = type
        simpleAdapter.submitList(data)

    }

    init {
        inflate(context, R.layout.open_class_recycleview, this)
        // Turning off nested scrolling keeps the list from passing nested scroll events to an
        // enclosing scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.setAdapter(simpleAdapter)
        // Zero change duration keeps a rebound item from fading.
        recyclerView.getItemAnimator()?.changeDuration = 0
        findViewById<TextView>(R.id.tv_title).setText("公开课")

        findViewById<LinearLayout>(R.id.home_stuvideo_more).setOnClickListener {
            // Passes 5 to CollegeMoreActivity, where the student video block passes 1.
            CollegeMoreActivity.start(context, 5)

        }
    }

}
