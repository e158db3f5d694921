/*
 * Shows one circle post's details from a CircleDetail passed in through the fragment arguments.
 * newInstance stores the detail in a Bundle, the lazy data property reads it back on first use,
 * and initView fills the screen from it. The header comes from the first member, and a text block
 * is shown or hidden depending on whether the post has text. Exactly one media panel (pictures,
 * audio or video preview) is shown, chosen by the post's media type. A members button opens the
 * member list for the post's id.
 */
package app.circle.interest.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.common.AppConfig
import app.image.loadUrl
import app.image.loadUrlPlaceholder
import app.ring.model.CircleDetail
import app.ui.base.BaseFragment
import com.makeramen.roundedimageview.RoundedImageView
import com.minonix.app.R
import com.renvatec.sdk.circle.fragment.circlefragment.details.theme.CirCleMembersActivity
import com.talraro.renvatec.japan.ui.circle.classes.audio.AudioPlayLargeView
import com.minonix.app.ui.circle.fragment.dynamicfragment.view.PictureGridView
import com.renvatec.sdk.video.ui.VideoPlayerActivity
import de.hdodenhof.circleimageview.CircleImageView

class CircleInterestDetailFragment : BaseFragment() {

	companion object {

		/**
		 * Bundle key shared by newInstance, which writes the detail, and the data property, which
		 * reads it.
		 */
		private const val INTENT_DATA_ARG = "intent_data"

		/**
		 * Although data defaults to null, initView needs a non-null CircleDetail under
		 * INTENT_DATA_ARG.
		 */
		fun newInstance(data: CircleDetail? = null): CircleInterestDetailFragment {
			val fragment = CircleInterestDetailFragment()
			fragment.arguments = Bundle().apply {
				putSerializable(INTENT_DATA_ARG, data)
			}
			return fragment
		}
	}
	/**
	 * Resolved on first access in initView; if the argument is absent or not a CircleDetail, the
	 * !! throws a NullPointerException at that point.
	 */
	private val data: CircleDetail by lazy { (arguments?.getSerializable(INTENT_DATA_ARG) as? CircleDetail)!! }

	override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View? = inflater.inflate(R.layout.circle_interest_detail_detail_fragment, container, false)

	override fun initView() {
		// The header reads members()[0], so the member list must hold at least one entry or this
		// throws IndexOutOfBoundsException.
		requireView().findViewById<CircleImageView>(R.id.head_img).loadUrlPlaceholder( data.members()[0].avatarUrl(),R.drawable.user_head_default)
		requireView().findViewById<TextView>(R.id.text_name).text=data.members()[0].nickname()
		requireView().findViewById<TextView>(R.id.user_desc).text=data.members()[0].intro()

		// Null or empty text hides both tv_desc and tv_introduce; the else branch only makes
		// tv_desc visible, so tv_introduce keeps its layout visibility.
		if(data.info().text().isNullOrEmpty()){
			requireView().findViewById<TextView>(R.id.tv_desc).visibility=View.GONE
			requireView().findViewById<TextView>(R.id.tv_introduce).visibility=View.GONE


		}else{
			requireView().findViewById<TextView>(R.id.tv_desc).visibility=View.VISIBLE
			requireView().findViewById<TextView>(R.id.tv_desc).text=data.info().text()
		}
		// Each branch sets the visibility of all three media views, so at most one is shown; any
		// type other than "1", "2" or "3" hides them all.
		when (data.info().mediaType()) {
			"1" -> {
				requireView().findViewById<PictureGridView>(R.id.pictureGridView)
					.updateData(data.info().pictures())
				requireView().findViewById<PictureGridView>(R.id.pictureGridView).visibility = View.VISIBLE
				requireView().findViewById<AudioPlayLargeView>(R.id.audioPlayLargeView).visibility = View.GONE
				requireView().findViewById<FrameLayout>(R.id.btn_video).visibility = View.GONE
			}
			"2" -> {
				// The duration is scaled by 1000 before it is passed on, so 12 becomes 12000.
				requireView().findViewById<AudioPlayLargeView>(R.id.audioPlayLargeView).update(
					data.info().audioUrl(), data.info().audioDuration() * 1000
				)
				requireView().findViewById<PictureGridView>(R.id.pictureGridView).visibility = View.GONE
				requireView().findViewById<AudioPlayLargeView>(R.id.audioPlayLargeView).visibility = View.VISIBLE
				requireView().findViewById<FrameLayout>(R.id.btn_video).visibility = View.GONE
			}
			"3" -> {
				requireView().findViewById<RoundedImageView>(R.id.iv_preview)
					.loadUrl(data.info().previewUrl())
				requireView().findViewById<RoundedImageView>(R.id.iv_preview).setOnClickListener {
					// Source "1" plays the URL as it is; any other source is resolved through AppConfig first
					if (data.info().videoSource() == "1") {
						// If the fragment has no context when tapped, the click does nothing.
						context?.let { context1 ->
							VideoPlayerActivity.start(
								context1,
								data.info().videoUrl(),
								"",
								true
							)
						}
					} else {
						context?.let { context1 ->
							VideoPlayerActivity.start(
								context1,
								AppConfig
									.resolveUrl(data.info().videoUrl()), "", true
							)
						}
					}
				}
				requireView().findViewById<PictureGridView>(R.id.pictureGridView).visibility = View.GONE
				requireView().findViewById<AudioPlayLargeView>(R.id.audioPlayLargeView).visibility = View.GONE
				requireView().findViewById<FrameLayout>(R.id.btn_video).visibility = View.VISIBLE
			}
			else -> {
				requireView().findViewById<PictureGridView>(R.id.pictureGridView).visibility = View.GONE
				requireView().findViewById<AudioPlayLargeView>(R.id.audioPlayLargeView).visibility = View.GONE
				requireView().findViewById<FrameLayout>(R.id.btn_video).visibility = View.GONE
			}
		}

		// The members screen receives the post id as a string together with the fixed flag "1".
		requireView().findViewById<LinearLayout>(R.id.btn_member).setOnClickListener {
			context?.let { context1 ->
				CirCleMembersActivity.start(
					context1,
					data.info().id().toString(),
					"1"
				)
			}
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	/**
	 * Nothing is loaded here; all content comes from the arguments and is bound in initView.
	 */
	override fun lazyLoadData() {

	}


}
