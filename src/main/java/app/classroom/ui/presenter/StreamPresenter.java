package app.classroom.ui.presenter;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velmeren.room.TKRoomManager;
import com.zalnotra.R;

import org.tkwebrtc.EglBase;
import org.tkwebrtc.RendererCommon;
import org.tkwebrtc.SurfaceViewRenderer;

import app.callback.CloseListener;

/**
 * A shared stream (screen, file or media) shown in the share container, with a small window for a
 * user's video while the share is full screen. The activity adds the fragment to fl_share_screen
 * and unplays the stream itself when the share stops.
 */
public abstract class StreamPresenter extends Fragment {
    protected FrameLayout rootLayout;
    protected SurfaceViewRenderer streamRenderer;
    private FrameLayout userVideoLayout;
    private SurfaceViewRenderer userRenderer;
    private EglBase eglBase;
    private TextView hintText;
    private ImageView closeButton;

    protected String peerId = "";
    private String userPeerId = "";
    private boolean userVideoVisible = true;
    private int hintRes;
    private ViewGroup.LayoutParams containerParams;
    private int videoWidth;
    private int videoHeight;
    private CloseListener listener;

    public String getPeerId() {
        return peerId;
    }

    /** Tells the listener when the teacher closes the share with the close button. */
    public void setListener(CloseListener listener) {
        this.listener = listener;
        updateCloseButton();
    }

    /** Size of the small user video window. */
    public void attachLayout(ViewGroup.LayoutParams videoParams) {
        videoWidth = videoParams.width;
        videoHeight = videoParams.height;
        applyVideoSize();
    }

    /** Gives the presenter the size of the container it fills; full screen shows the user video window. */
    public void updateLayout(ViewGroup.LayoutParams params, boolean fullScreen) {
        containerParams = params;
        applyContainerSize();
        if (!fullScreen) {
            reset();
        }
    }

    /** Plays a user's video in the small window. */
    public void showTeacherVideo(String userPeerId) {
        if (!this.userPeerId.isEmpty() && !this.userPeerId.equals(userPeerId)) {
            TKRoomManager.getInstance().unPlayVideo(this.userPeerId);
        }
        this.userPeerId = userPeerId == null ? "" : userPeerId;
        userVideoVisible = true;
        playUserVideo();
    }

    public void setVideoVisible(String userPeerId, boolean visible) {
        if (!userPeerId.equals(this.userPeerId)) {
            return;
        }
        userVideoVisible = visible;
        if (visible) {
            playUserVideo();
        } else {
            TKRoomManager.getInstance().unPlayVideo(userPeerId);
            if (userRenderer != null) {
                userRenderer.setVisibility(View.INVISIBLE);
            }
        }
    }

    /** Stops the user video and hides its window. */
    public void hide() {
        if (!userPeerId.isEmpty()) {
            TKRoomManager.getInstance().unPlayVideo(userPeerId);
        }
        userPeerId = "";
        hintRes = 0;
        if (userVideoLayout != null) {
            userVideoLayout.setVisibility(View.GONE);
            hintText.setVisibility(View.GONE);
        }
    }

    /** Leaves full screen: the user video window goes away. */
    public void reset() {
        hide();
    }

    /** Shows that the teacher (role 0) or the student (other roles) has put the app in the background. */
    public void setBackgroundHint(boolean inBackground, int role) {
        hintRes = inBackground ? (role == 0 ? R.string.tea_background : R.string.stu_background) : 0;
        updateHint();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = new FrameLayout(inflater.getContext());
        rootLayout.setBackgroundColor(Color.BLACK);
        eglBase = EglBase.create();
        EglBase.Context eglContext = eglBase.getEglBaseContext();
        streamRenderer = new SurfaceViewRenderer(inflater.getContext());
        streamRenderer.init(eglContext, null);
        rootLayout.addView(streamRenderer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        userVideoLayout = new FrameLayout(inflater.getContext());
        userVideoLayout.setBackgroundColor(Color.DKGRAY);
        userRenderer = new SurfaceViewRenderer(inflater.getContext());
        userRenderer.init(eglContext, null);
        userRenderer.setZOrderMediaOverlay(true);
        userVideoLayout.addView(userRenderer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        hintText = new TextView(inflater.getContext());
        hintText.setTextColor(Color.WHITE);
        hintText.setGravity(Gravity.CENTER);
        hintText.setBackgroundColor(0x99000000);
        userVideoLayout.addView(hintText, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.addView(userVideoLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        closeButton = new ImageView(inflater.getContext());
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopShare();
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        rootLayout.addView(closeButton, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));

        applyContainerSize();
        applyVideoSize();
        updateCloseButton();
        if (userPeerId.isEmpty()) {
            userVideoLayout.setVisibility(View.GONE);
        } else {
            playUserVideo();
        }
        updateHint();
        return rootLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!peerId.isEmpty()) {
            playStream();
        }
    }

    @Override
    public void onDestroyView() {
        hide();
        streamRenderer.release();
        userRenderer.release();
        eglBase.release();
        eglBase = null;
        streamRenderer = null;
        userRenderer = null;
        userVideoLayout = null;
        rootLayout = null;
        super.onDestroyView();
    }

    /** Shows the stream of peerId once the view exists. */
    protected void openStream(String id) {
        peerId = id == null ? "" : id;
        if (streamRenderer != null && !peerId.isEmpty()) {
            playStream();
        }
    }

    private void playStream() {
        TKRoomManager.getInstance().playVideo(peerId, streamRenderer, RendererCommon.ScalingType.SCALE_ASPECT_FIT);
    }

    /** Ends the share for everyone (teacher's close button). */
    protected abstract void stopShare();

    private void playUserVideo() {
        if (userRenderer == null || userPeerId.isEmpty()) {
            return;
        }
        userVideoLayout.setVisibility(View.VISIBLE);
        if (userVideoVisible) {
            userRenderer.setVisibility(View.VISIBLE);
            TKRoomManager.getInstance().playVideo(userPeerId, userRenderer, RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        } else {
            userRenderer.setVisibility(View.INVISIBLE);
        }
    }

    private void updateHint() {
        if (hintText == null) {
            return;
        }
        if (hintRes != 0) {
            hintText.setText(hintRes);
            hintText.setVisibility(View.VISIBLE);
        } else {
            hintText.setVisibility(View.GONE);
        }
    }

    private void updateCloseButton() {
        if (closeButton != null) {
            boolean teacher = TKRoomManager.getInstance().getMySelf() != null
                    && TKRoomManager.getInstance().getMySelf().role == 0;
            closeButton.setVisibility(listener != null && teacher ? View.VISIBLE : View.GONE);
        }
    }

    private void applyContainerSize() {
        if (rootLayout == null || containerParams == null) {
            return;
        }
        ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(containerParams.width, containerParams.height);
        } else {
            params.width = containerParams.width;
            params.height = containerParams.height;
        }
        rootLayout.setLayoutParams(params);
    }

    private void applyVideoSize() {
        if (userVideoLayout == null || videoWidth <= 0) {
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) userVideoLayout.getLayoutParams();
        params.width = videoWidth;
        params.height = videoHeight > 0 ? videoHeight : videoWidth * 3 / 4;
        userVideoLayout.setLayoutParams(params);
    }
}
