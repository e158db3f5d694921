/*
 * Shows one ClassInfo handed over through the fragment arguments: the first member's avatar and
 * name, an optional description, and a single media block picked by mediaType while the other
 * media views are hidden. The Factory's create stores the object in the arguments bundle, and the
 * lazy data property reads it back the first time initView touches it. For that reason the
 * fragment has to be built through create with a non-null ClassInfo. Clicks on the preview and on
 * the member button open the video player and the members screen.
 */
package app.circle.interest.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.classwork.model.ClassInfo
import app.common.AppConfig
import app.image.loadUrl
import app.image.loadUrlPlaceholder
import app.ui.base.BaseFragment
import com.makeramen.roundedimageview.RoundedImageView
import com.minonix.app.R
import com.renvatec.sdk.circle.fragment.circlefragment.details.theme.CirCleMembersActivity
import com.talraro.renvatec.japan.ui.circle.classes.audio.AudioPlayLargeView
import com.minonix.app.ui.circle.fragment.dynamicfragment.view.PictureGridView
import com.renvatec.sdk.video.ui.VideoPlayerActivity
import de.hdodenhof.circleimageview.CircleImageView

class CircleInterestDetailFragment2 : BaseFragment() {

    /**
     * Left empty on purpose, since all binding happens synchronously in initView from the argument
     * data.
     */
    override fun lazyLoadData() {

    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.circle_interest_detail_detail_fragment, container, false)
    }

    override fun initView() {

        // Only the first member is shown. With an empty list the avatar and name keep whatever the
        // layout defines.
        if (data.members.size > 0) {
            val member = data.members[0]
            requireView().findViewById<CircleImageView>(R.id.head_img)
                .loadUrlPlaceholder(member.avatarUrl, R.drawable.user_head_default)

            requireView().findViewById<TextView>(R.id.text_name).text = member.name
        }

        // A null or empty description hides both the description and its heading. Otherwise only
        // tv_desc is made visible, and tv_introduce is left as the layout sets it.
        if (data.description.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_desc).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_introduce).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_desc).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_desc).text =
                data.description
        }

        // media type: "1" pictures, "2" audio, "3" video
        when(data.mediaType) {
            "1" -> {
                requireView().findViewById<PictureGridView>(R.id.pictureGridView).run {
                    updateData(data.pictures)
                    visibility = View.VISIBLE
                }
                requireView().findViewById<AudioPlayLargeView>(R.id.audioPlayLargeView).run {
                    visibility = View.GONE
                }
                requireView().findViewById<FrameLayout>(R.id.btn_video).run {
                    visibility = View.GONE
                }
            }
            "2" -> {
                requireView().findViewById<AudioPlayLargeView>(R.id.audioPlayLargeView).run {
                    // The duration is multiplied by 1000 before it is passed on, so a duration of
                    // 45 reaches the view as 45000.
                    update(data.audioUrl,data.duration.times(1000))
                }
                requireView().findViewById<PictureGridView>(R.id.pictureGridView).run {
                    visibility = View.GONE
                }
                // The audio view is filled by update before it is made visible. The same view is
                // looked up twice.
                requireView().findViewById<AudioPlayLargeView>(R.id.audioPlayLargeView).run {
                    visibility = View.VISIBLE
                }
                requireView().findViewById<FrameLayout>(R.id.btn_video).run {
                    visibility = View.GONE
                }
            }
            "3" -> {
                // The click listener is attached to the preview image, not to btn_video. The
                // handlers read data at click time.
                requireView().findViewById<RoundedImageView>(R.id.iv_preview).apply {
                    this.loadUrl(data.previewUrl)
                    setOnClickListener {
                        // When videoEncryption is exactly "1" the stored videoUrl is passed
                        // unchanged. Any other value, including null, passes it through
                        // AppConfig.resolveUrl first.
                        if (data.videoEncryption == "1") {
                            this@CircleInterestDetailFragment2.context?.let {
                                VideoPlayerActivity.start(
                                    it,
                                    data.videoUrl,
                                    "",
                                    true
                                )
                            }
                        } else {
                            this@CircleInterestDetailFragment2.context?.let {
                                VideoPlayerActivity.start(
                                    it,
                                    AppConfig.resolveUrl(data.videoUrl),
                                    "",
                                    true
                                )
                            }
                        }
                    }
                }
                requireView().findViewById<PictureGridView>(R.id.pictureGridView).run {
                    visibility = View.GONE
                }
                requireView().findViewById<AudioPlayLargeView>(R.id.audioPlayLargeView).run {
                    visibility = View.GONE
                }
                requireView().findViewById<FrameLayout>(R.id.btn_video).run {
                    visibility = View.VISIBLE
                }
            }
            else -> {
                requireView().findViewById<PictureGridView>(R.id.pictureGridView).run {
                    visibility = View.GONE
                }
                requireView().findViewById<AudioPlayLargeView>(R.id.audioPlayLargeView).run {
                    visibility = View.GONE
                }
                requireView().findViewById<FrameLayout>(R.id.btn_video).run {
                    visibility = View.GONE
                }
            }
        }


        // The class id is passed as a string together with the fixed argument "1". A null context,
        // for example after detach, starts nothing.
        requireView().findViewById<LinearLayout>(R.id.btn_member).setOnClickListener {
            context?.let {
                CirCleMembersActivity.start(
                  it, data.id.toString(), "1"
                )
            }
        }

    }

    /**
     * Only delegates to the superclass and adds no cleanup.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Resolved once and then cached. If the argument is missing or is not a ClassInfo, the as?
     * cast yields null and the !! throws on first access.
     */
    private val data: ClassInfo by lazy {
        (arguments?.getSerializable(intentDataKey) as? ClassInfo)!!
    }

    companion object Factory {
        private const val intentDataKey = "intent_data"

        /**
         * The null default is accepted here, but such a fragment throws as soon as initView reads
         * data.
         */
        fun create(data: ClassInfo? = null) = CircleInterestDetailFragment2().also { fragment ->
            fragment.arguments = Bundle().apply {
                putSerializable(intentDataKey, data)
            }
        }

    }
}
