/*
 * Builds one video tile. The constructor inflates the tile layout, pads it by the activity's scale
 * level, and sets up the tile's SurfaceViewRenderer on an EGL context shared by all tiles. It then
 * applies screen-scaled sizes and stores references to the child views. Callers read those fields,
 * along with the public position, row, column, label and highlight state, to place and update the
 * tile. itemView holds the inflated root.
 */
package app.classroom.view;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.classroomsdk.tools.ScreenScale;
import com.zalnotra.R;
import com.zalnotra.ui.activity.TKBaseActivity;
import com.zalnotra.ui.view.AutoFitTextView;

import app.util.VideoViewFactory;
import app.util.DialogUtils;

import org.tkwebrtc.EglBase;
import org.tkwebrtc.RendererCommon;
import org.tkwebrtc.SurfaceViewRenderer;

public class VideoItemHolder {

    public View chooseSelectedView;
    public LinearLayout rootLayout;
    public LinearLayout nameLabelLayout;
    public ImageView giftIcon;
    public FrameLayout giftLayout;
    public TextView nameText;
    public ProgressBar volumeBar;
    public ImageView handUpIcon;
    public ImageView closeIcon;
    public View speakerBgView;
    public ImageView penIcon;
    public ImageView videoBackIcon;
    public RelativeLayout groupLayout;
    public SurfaceViewRenderer videoRenderer;
    public RelativeLayout videoLabelLayout;
    public RelativeLayout backgroundLayout;
    public LinearLayout itemView;
    public LinearLayout retractLayout ;
    public LinearLayout rightRetractLayout ;
    /**
     * position, rowIndex and columnIndex start at -1 until a caller assigns them.
     */
    public int position = -1;
    public int rowIndex = -1;
    public int columnIndex = -1;
    /**
     * Starts as an empty string, so getLabel only returns null if a caller stores null here.
     */
    public String label = "";
    public boolean highlighted = false;
    public ImageView videoBackBgIcon;
    public AutoFitTextView giftNumText;
    public TextView homeText;
    public ConstraintLayout penLayout;
    public TextView speakerText;
    /**
     * Stays 0 until a caller sets it; the constructor does not compute it.
     */
    public int itemWidth;
    public LinearLayout bottomBar;
    public View bottomSpacer;
    public RelativeLayout nameBar;
    public LinearLayout infoLayout;
    public View videoView;
    public View cameraView;
    public View screenView;
    public View mediaView;
    public View coverView;
    public View placeholderView;
    public RelativeLayout placeholderLayout;
    public ImageView placeholderImage;
    public RelativeLayout maskLayout;
    public ImageView stateIcon;
    public ImageView colorIcon;
    public ImageView volumeIcon;


    /**
     * Static, so one instance is shared by every holder in the process. It is created on first
     * construction and never released in this class.
     */
    private static EglBase sharedEglBase;

    /**
     * All inflation, renderer setup and lookups run here, so the fields are ready right after
     * construction.
     */
    public VideoItemHolder(Activity activity) {
        initView(activity);
    }

    private void initView(Activity activity) {
        // Inflating with a null root leaves itemView without a parent, and the cast requires the
        // layout's root element to be a LinearLayout.
        itemView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.tk_item_video_frame_many, null);
        rootLayout = itemView.findViewById(R.id.ll_video_item_root);

        // The activity must be a TKBaseActivity, or this cast throws ClassCastException. Its
        // scaleWidthLevel is used as pixel padding on all four sides; for example, 4 gives 4 px on
        // each side.
        int scale = ((TKBaseActivity) activity).scaleWidthLevel;

        rootLayout.setPadding(scale, scale, scale, scale);

        retractLayout = itemView.findViewById(R.id.ll_retract);
        rightRetractLayout = itemView.findViewById(R.id.ll_r_retract);
        videoRenderer = itemView.findViewById(R.id.sf_video);
        // One EglBase is created once and kept for all tiles, so renderers share its EGL context
        // as their parent. The null argument means no renderer event callbacks.
        if (sharedEglBase == null) {
            sharedEglBase = EglBase.create();
        }
        // init must come before the z-order and scaling calls below, which configure the renderer
        // already bound to the shared context.
        videoRenderer.init(sharedEglBase.getEglBaseContext(), null);
        // Places this surface above other SurfaceViews in the same window, while it still stays
        // behind the window's own content.
        videoRenderer.setZOrderMediaOverlay(true);
        // Aspect fit shows the whole frame, leaving empty bands where the frame's aspect ratio
        // differs from the view's.
        videoRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);

        videoLabelLayout = itemView.findViewById(R.id.rel_video_label);

        // The label layout and the renderer get the same value: 12 on large screens and 10
        // otherwise, scaled by screen height.
        VideoViewFactory.getInstance().applyScaledValue(videoLabelLayout, ScreenScale.getScaleValueByHeight(DialogUtils.isLargeScreen(activity) ? 12 : 10));
        VideoViewFactory.getInstance().applyScaledValue(videoRenderer, ScreenScale.getScaleValueByHeight(DialogUtils.isLargeScreen(activity) ? 12 : 10));

        groupLayout = itemView.findViewById(R.id.rel_group);

        videoBackIcon = itemView.findViewById(R.id.img_video_back);
        videoBackBgIcon = itemView.findViewById(R.id.bg_video_back);
        penIcon = itemView.findViewById(R.id.img_pen);
        penLayout = itemView.findViewById(R.id.cl_pen);
        closeIcon = itemView.findViewById(R.id.img_close);
        handUpIcon = itemView.findViewById(R.id.img_hand_up);
        volumeBar = itemView.findViewById(R.id.volume_bar);
        nameText = itemView.findViewById(R.id.txt_name);
        giftLayout = itemView.findViewById(R.id.lin_gift);
        giftIcon = itemView.findViewById(R.id.icon_gif);
        giftNumText = itemView.findViewById(R.id.txt_gift_num);
        nameLabelLayout = itemView.findViewById(R.id.lin_name_label);

        chooseSelectedView = itemView.findViewById(R.id.view_choose_selected);

        speakerBgView = itemView.findViewById(R.id.speaker_bg);

        backgroundLayout = itemView.findViewById(R.id.re_background);

        homeText = itemView.findViewById(R.id.tv_home);
        // COMPLEX_UNIT_PX takes the scaled value as raw pixels: 14 scaled by width on large
        // screens, 7 otherwise.
        homeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScale.getScaleValueByWidth(DialogUtils.isLargeScreen(activity) ? 14 : 7));

        speakerText = itemView.findViewById(R.id.speaker_tv);
        // The lookups from here on only store references and make no further setup calls.
        bottomBar = itemView.findViewById(R.id.oto_vh_bottom_bar);
        bottomSpacer = itemView.findViewById(R.id.oto_vh_bottom_spacer);
        nameBar = itemView.findViewById(R.id.oto_vh_name_bar);
        infoLayout = itemView.findViewById(R.id.oto_vh_info_layout);
        videoView = itemView.findViewById(R.id.oto_vh_video_view);
        cameraView = itemView.findViewById(R.id.oto_vh_camera_view);
        screenView = itemView.findViewById(R.id.oto_vh_screen_view);
        mediaView = itemView.findViewById(R.id.oto_vh_media_view);
        coverView = itemView.findViewById(R.id.oto_vh_cover_view);
        placeholderView = itemView.findViewById(R.id.oto_vh_placeholder_view);
        placeholderLayout = itemView.findViewById(R.id.oto_vh_placeholder_layout);
        placeholderImage = itemView.findViewById(R.id.oto_vh_placeholder_image);
        maskLayout = itemView.findViewById(R.id.oto_vh_mask_layout);
        stateIcon = itemView.findViewById(R.id.oto_vh_state_icon);
        colorIcon = itemView.findViewById(R.id.oto_vh_color_icon);
        volumeIcon = itemView.findViewById(R.id.oto_vh_volume_icon);

    }


    /**
     * Returns whatever a caller last stored in label, the empty string by default.
     */
    public String getLabel() {
        return label;
    }

}
