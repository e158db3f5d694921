/*
 * Displays a teacher's certification images as a vertical list, plus experience and outcome text.
 * newInstance stores the profile as a Serializable argument, and teacherBean reads it back lazily
 * on first access. The fragment must therefore be built through newInstance before initView runs.
 * createContentView inflates the layout and initView fills it; lazyLoadData is empty because all
 * shown data comes from the arguments.
 */
package app.appointment.teacher.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.image.loadUrlPlaceholder
import com.minonix.app.R

/**
 * 講師介绍
 */
class TeacherInfoFragment : app.ui.base.BaseFragment() {
    companion object {
        private const val BUNDLE_KEY_TEACHER_BEAN = "bundle_teacherBean"

        fun newInstance(teacherBean: app.schedule.model.TeacherProfile): TeacherInfoFragment {
            val fragment = TeacherInfoFragment()
            val bundle = Bundle().apply {
                putSerializable(BUNDLE_KEY_TEACHER_BEAN, teacherBean)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The cast is to a non-null type, so a missing argument throws here on first access.
     */
    private val teacherBean by lazy { arguments?.getSerializable(BUNDLE_KEY_TEACHER_BEAN) as app.schedule.model.TeacherProfile }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View? {
        return inflater.inflate(
            R.layout.appointment_teacher_detail_activity_information_fragment, container, false
        )
    }

    override fun initView() {
        // Turning nested scrolling off stops the list from taking scroll gestures from an
        // enclosing scrolling parent.
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_imageList).isNestedScrollingEnabled = false
        
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_imageList).layoutManager =
            androidx.recyclerview.widget.LinearLayoutManager(
                requireContext(),
                androidx.recyclerview.widget.RecyclerView.VERTICAL,
                false
            )
        // Each certification string is used as an image URL, loaded into iv_image with
        // default_image as the placeholder.
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_imageList).adapter = app.tree.SimpleAdapter<String>()
            .addItemType(String::class.java, R.layout.appointment_teacher_detail_activity_information_fragment_image) { item ->
                val ivImage = findViewById<android.widget.ImageView>(R.id.iv_image)
                ivImage.loadUrlPlaceholder(item, R.drawable.default_image)
            }.also {
                it.submitList(teacherBean.certifications)
            }

        requireView().findViewById<TextView>(R.id.tv_experience).text = teacherBean.experience
        requireView().findViewById<TextView>(R.id.tv_outcome).text = teacherBean.outcome
    }

    override fun lazyLoadData() {
    }
}
