/*
 * Popup with two switch rows, one for video isolation and one for audio isolation. The constructor
 * inflates and scales the layout, configures the window, sets each row's visibility and starting
 * switch state from RoomControler and FeatureFlags, then binds clicks. Each click flips the
 * matching boolean, swaps the icon and reports the new value to the registered IsolationListener,
 * if there is one. showNearAnchor defers to the anchor's message queue, then shows the popup below
 * the anchor, centred on it horizontally.
 */
package app.classroom.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.classroomsdk.common.RoomControler;
import com.classroomsdk.utils.TKLog;
import com.zalnotra.R;

import app.classroom.FeatureFlags;
import app.util.ScreenUtils;
import com.classroomsdk.tools.ScreenScale;

public class IsolationPopup extends PopupWindow implements View.OnClickListener {
    private Context context;
    public LinearLayout videoContainer;
    public LinearLayout audioContainer;
    public View divider;
    public ImageView videoIcon;
    public ImageView audioIcon;

    private View rootView;
    /**
     * Stays null until setListener is called. The notify methods skip the callback then, but the
     * switch still flips.
     */
    private IsolationListener listener;
    /**
     * Switch positions shown by the icons. Both start false; updateState sets audioOpen to true
     * only when audio isolation is enabled.
     */
    private boolean videoOpen;
    private boolean audioOpen;

    public interface IsolationListener {
        void onVideoIsolationChanged(boolean enabled);

        void onAudioIsolationChanged(boolean enabled);
    }

    /**
     * Static accessor for the root view, used by the deferred code in showNearAnchor.
     */
    public static View getView(IsolationPopup popup) {
        return popup.rootView;
    }

    /**
     * Order matters: initViews must run first because setupPopup, updateState and bindClicks all
     * use the views it looks up.
     */
    public IsolationPopup(Context context) {
        super(context);
        this.context = context;

        initViews();
        setupPopup();
        updateState();
        bindClicks();
    }

    /**
     * The video row is shown with its switch off only when RoomControler reports no student video
     * isolation; otherwise the row and the divider are hidden. The audio row is shown with its
     * switch on when the feature flag is enabled. Hiding either row also hides the shared divider.
     */
    private void updateState() {
        if (!RoomControler.isStudentVideoIsolation()) {
            videoContainer.setVisibility(View.VISIBLE);
            videoOpen = false;
            videoIcon.setImageResource(R.drawable.tk_allaction_switch_close_icon);
        } else {
            videoContainer.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        if (FeatureFlags.isAudioIsolationEnabled()) {
            audioContainer.setVisibility(View.VISIBLE);
            audioOpen = true;
            audioIcon.setImageResource(R.drawable.tk_allaction_switch_open_icon);
        } else {
            audioContainer.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        // Checked last so the hidden flag wins over the enabled flag.
        if (FeatureFlags.isAudioIsolationHidden()) {
            audioContainer.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }

    private void bindClicks() {
        videoIcon.setOnClickListener(this);
        audioIcon.setOnClickListener(this);
    }

    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.tk_layout_av_isolation, null);
        ScreenScale.scaleView(rootView, "IsolationPopup");

        videoContainer = (LinearLayout) rootView.findViewById(R.id.ll_aa_video_isolation);
        videoIcon = (ImageView) rootView.findViewById(R.id.iv_aa_video_isolation);
        audioContainer = (LinearLayout) rootView.findViewById(R.id.ll_aa_audio_isolation);
        audioIcon = (ImageView) rootView.findViewById(R.id.iv_aa_audio_isolation);
        divider = rootView.findViewById(R.id.view_isolation_line);
    }

    private void setupPopup() {
        setContentView(rootView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background lets only the inflated layout draw.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    private void notifyAudioIsolation(boolean isOpen) {
        if (listener != null) {
            listener.onAudioIsolationChanged(isOpen);
        }
    }

    private void notifyVideoIsolation(boolean isOpen) {
        if (listener != null) {
            listener.onVideoIsolationChanged(isOpen);
        }
    }

    /**
     * Can be set at any time; clicks made before it is set flip state without notifying anyone.
     */
    public void setListener(IsolationListener listener) {
        this.listener = listener;
    }

    public void showNearAnchor(View anchor) {
        // Posting runs the sizing after any pending layout of the anchor, so anchor.getWidth()
        // reflects its laid-out size.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                int offsetX;
                getView(IsolationPopup.this).measure(0, 0);
                TKLog.d("goyw", "mView:" + getView(IsolationPopup.this).getMeasuredWidth() + " parent :" + anchor.getWidth() / 2);
                // 让弹窗与锚点水平居中对齐
                offsetX = getView(IsolationPopup.this).getMeasuredWidth() / 2 - anchor.getWidth() / 2;
                if (!isShowing()) {
                    // Example: a popup 200px wide and an anchor 80px wide give offsetX = 100 - 40
                    // = 60. Shifting left by 60 puts the popup's centre at 40, the same as the
                    // anchor's. The isShowing check stops a second post from showing it twice.
                    showAsDropDown(anchor, -offsetX, ScreenUtils.dpToPx(14), Gravity.CENTER);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each branch changes its flag and icon together so the two stay in step, then passes the
        // new value to the listener.
        if (v.getId() == R.id.iv_aa_video_isolation) {
            if (videoOpen) {
                videoOpen = false;
                videoIcon.setImageResource(R.drawable.tk_allaction_switch_close_icon);
                notifyVideoIsolation(videoOpen);
            } else {
                videoOpen = true;
                videoIcon.setImageResource(R.drawable.tk_allaction_switch_open_icon);
                notifyVideoIsolation(videoOpen);
            }
        } else if (v.getId() == R.id.iv_aa_audio_isolation) {
            if (audioOpen) {
                audioOpen = false;
                audioIcon.setImageResource(R.drawable.tk_allaction_switch_close_icon);
                notifyAudioIsolation(audioOpen);
            } else {
                audioOpen = true;
                audioIcon.setImageResource(R.drawable.tk_allaction_switch_open_icon);
                notifyAudioIsolation(audioOpen);
            }
        }
    }
}
