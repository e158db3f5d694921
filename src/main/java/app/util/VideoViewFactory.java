package app.util;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import org.tkwebrtc.EglBase;
import org.tkwebrtc.RendererCommon;
import org.tkwebrtc.SurfaceViewRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the video renderers of the classroom tiles and gives views their rounded corners.
 */
public class VideoViewFactory {
    private static final VideoViewFactory instance = new VideoViewFactory();
    /** The renderers made here that are not released yet. */
    private final List<SurfaceViewRenderer> renderers = new ArrayList<>();
    /** The GL context shared by the renderers made here. */
    private EglBase eglBase;

    public static VideoViewFactory getInstance() {
        return instance;
    }

    /** A renderer for the peer, tagged with its peerId, with corners rounded by radius px. */
    public SurfaceViewRenderer createRenderer(Context context, String peerId, int radius) {
        SurfaceViewRenderer renderer = new SurfaceViewRenderer(context);
        if (eglBase == null) eglBase = EglBase.create();
        renderer.init(eglBase.getEglBaseContext(), null);
        renderer.setZOrderMediaOverlay(true);
        renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        renderer.setTag(peerId);
        applyScaledValue(renderer, radius);
        renderers.add(renderer);
        return renderer;
    }

    public SurfaceViewRenderer createVideoView(Context context, String peerId) {
        return createRenderer(context, peerId, 0);
    }

    public void releaseRenderer(SurfaceViewRenderer renderer) {
        if (renderer == null) return;
        renderers.remove(renderer);
        renderer.release();
        removeFromParent(renderer);
    }

    /** Rebinds a reused renderer to the peer it now shows. */
    public void bindPeer(SurfaceViewRenderer renderer, String peerId) {
        renderer.setTag(peerId);
    }

    /** Releases every renderer still held (room teardown). */
    public void clearCache() {
        for (SurfaceViewRenderer renderer : new ArrayList<>(renderers)) {
            releaseRenderer(renderer);
        }
        if (eglBase != null) {
            eglBase.release();
            eglBase = null;
        }
    }

    public void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Clips the view to a rounded rectangle of the given corner radius (px); 0 removes the clip. */
    public void applyScaledValue(View view, final int radius) {
        if (view == null) return;
        if (radius <= 0) {
            view.setClipToOutline(false);
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }
}
