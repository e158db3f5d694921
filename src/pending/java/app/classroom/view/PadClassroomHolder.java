package app.classroom.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.classroomsdk.viewUi.DownloadProgressView;
import com.zalnotra.R;
import com.zalnotra.ui.view.floatbg.FloatBackground;
import com.zalnotra.ui.view.videoViewPage.NoScrollViewPager;

/**
 * View holder for the pad classroom layout. It adds its own views to the base set.
 */
public class PadClassroomHolder extends BaseClassroomHolder {

    public RelativeLayout parentLayout;
    public RelativeLayout toolsLayout;

    public RelativeLayout whiteboardLayout;

    public RelativeLayout speakPlaceholderLayout;
    public ImageView placeholderIcon;
    public View videoDragView;
    public FloatBackground floatBackground;
    public NoScrollViewPager videoListPager;
    public RelativeLayout studentsLayout;
    public TextView rouletteTipsText;

    public LinearLayout bannerDotsLayout; // 引导圆点
    public View sideView;
    public RelativeLayout whiteboardContainer;
    public RelativeLayout tkParentLayout;
    public FrameLayout whiteboardOriginLayout;
    public DownloadProgressView downloadProgressView;

    /**
     * rootView must be set before findViews, which reads it. The holder is fully bound once the
     * constructor returns.
     */
    public PadClassroomHolder(View view) {
        rootView = view;
        findViews();
    }

    @Override
    public void findViews() {
        // Runs the base lookups first. Every lookup below searches the whole root, so their order
        // among themselves does not matter.
        super.findViews();

        View sourceView = rootView;
        sideView = sourceView.findViewById(R.id.side_view);
        studentsLayout = sourceView.findViewById(R.id.rel_students);
        rouletteTipsText = sourceView.findViewById(R.id.tk_tv_roulette_tips);
        parentLayout = sourceView.findViewById(R.id.rel_parent);
        tkParentLayout = sourceView.findViewById(R.id.tk_rel_parent);
        whiteboardLayout = sourceView.findViewById(R.id.rel_wb);
        whiteboardContainer = sourceView.findViewById(R.id.rel_wb_container);
        whiteboardOriginLayout = sourceView.findViewById(R.id.wb_protogenesis);
        downloadProgressView = sourceView.findViewById(R.id.fl_downloadprogress);
        speakPlaceholderLayout = sourceView.findViewById(R.id.speak_rl_zhanwei);
        placeholderIcon = sourceView.findViewById(R.id.tk_iv_zhanwei);
        videoDragView = sourceView.findViewById(R.id.v_video_drag);
        floatBackground = sourceView.findViewById(R.id.fb_view);
        bannerDotsLayout = sourceView.findViewById(R.id.rl_banner_dian);
        videoListPager = sourceView.findViewById(R.id.tk_vp_videolist);
        toolsLayout = sourceView.findViewById(R.id.rlyt_tools);
    }

}
