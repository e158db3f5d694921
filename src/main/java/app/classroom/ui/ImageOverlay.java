/*
 * Shows an image full-size over a RelativeLayout. The constructor builds a translucent FrameLayout
 * holding a centred, stretched ImageView. showImage attaches that layer to the parent and loads
 * the path with Glide into the ImageView. A tap anywhere on the layer removes it again.
 */
package app.classroom.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ImageOverlay {
    private Context context;
    private FrameLayout overlay;
    private ImageView imageView;
    private RelativeLayout parent;

    public ImageOverlay(Context context, RelativeLayout parent) {
        this.context = context;
        this.parent = parent;

        overlay = new FrameLayout(context);
        overlay.setBackgroundColor(Color.parseColor("#70000000"));

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setAdjustViewBounds(true);

        overlay.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The addView call with a width and height gave the image FrameLayout.LayoutParams, so
        // this cast holds, and the gravity change then takes effect.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(layoutParams);

        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageOverlay.hide(ImageOverlay.this);
            }
        });
    }

    /**
     * Static entry point used by the overlay's click listener. Removal does nothing if the overlay
     * or the parent is null.
     */
    public static void hide(ImageOverlay instance) {
        instance.removeOverlay();
    }

    private void removeOverlay() {
        if (overlay != null && parent != null) {
            parent.removeView(overlay);
        }
    }

    public void showImage(String imagePath) {
        // Removing first lets showImage be called again while the overlay is showing. A view that
        // still has a parent cannot be added again, and removing a view that is not a child does
        // nothing.
        parent.removeView(overlay);
        parent.addView(overlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        com.bumptech.glide.Glide.with(context).asBitmap().load(imagePath).into(imageView);
    }
}
