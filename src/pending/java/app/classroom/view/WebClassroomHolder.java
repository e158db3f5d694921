package app.classroom.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.classroomsdk.viewUi.DownloadProgressView;
import com.zalnotra.R;
import com.zalnotra.ui.view.floatbg.FloatBackground;

/**
 * View holder for the web classroom layout. It adds its own views to the base set.
 */
public class WebClassroomHolder extends BaseClassroomHolder {
    public RelativeLayout slideLineLayout;

    public DownloadProgressView downloadProgressView;
    public RelativeLayout tkParentLayout;
    public FloatBackground floatBackground;
    public RelativeLayout whiteboardContainer;
    public RelativeLayout videoWhiteboardLayout; // 摄像头+白板
    public View slideLineView;
    public FrameLayout whiteboardOriginLayout;
    public RelativeLayout menuLayout;
    public RelativeLayout videoChangeLayout;
    public ImageView videoChangeIcon;
    public RelativeLayout extraLayout;
    public RelativeLayout titleBarLayout2;
    public RelativeLayout webLayout;

    /**
     * rootView is assigned before findViews because every lookup starts from it.
     */
    public WebClassroomHolder(View view) {
        this.rootView = view;
        findViews();

    }

    @Override
    public void findViews() {
        super.findViews();
        View sourceView = rootView;
        // Uses the same R.id.title_bar as titleBarLayout and titleBarView in the base class, so
        // all three fields refer to one view.
        titleBarLayout2 = sourceView.findViewById(R.id.title_bar);
        webLayout = sourceView.findViewById(R.id.rl_web);
        videoWhiteboardLayout = sourceView.findViewById(R.id.ll_video_whiteboard);
        whiteboardContainer = sourceView.findViewById(R.id.ll_wb_container);
        menuLayout = sourceView.findViewById(R.id.lin_menu);
        videoChangeLayout = sourceView.findViewById(R.id.rel_video_change);
        videoChangeIcon = sourceView.findViewById(R.id.iv_video_change);
        downloadProgressView = sourceView.findViewById(R.id.fl_downloadprogress);
        tkParentLayout = sourceView.findViewById(R.id.tk_rel_parent);
        whiteboardOriginLayout = sourceView.findViewById(R.id.wb_protogenesis);
        floatBackground = sourceView.findViewById(R.id.fb_view);
        slideLineLayout = sourceView.findViewById(R.id.view_line_slide);
        slideLineView = sourceView.findViewById(R.id.view_line_slide1);
    }

}
