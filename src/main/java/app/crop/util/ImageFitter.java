package app.crop.util;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

/**
 * Computes and returns the rectangle bounds of the scaled bitmap.
 */
public class ImageFitter {

    /**
     * Fits a bitmap of the given size into the container, keeping its aspect ratio, and centers it
     * @param bitmapWidth (int) width of original bitmap
     * @param bitmapHeight (int) height of original bitmap
     * @param containerWidth (int) width of in where bitmap is displayed
     * @param containerHeight (int) height of view where bitmap is displayed
     * @return (Rect) bound by the height, width, and centered to container view
     */
    public static Rect fitRect(int bitmapWidth, int bitmapHeight, int containerWidth, int containerHeight) {
        return computeFitRect(bitmapWidth, bitmapHeight, containerWidth, containerHeight);
    }

    /**
     * Fits the bitmap into the container view, keeping its aspect ratio, and centers it
     * @param bitmap to fit into container
     * @param container view to compare to
     * @return (Rect) bound by the height, width, and centered to container view
     */
    public static Rect fitBitmapToView(Bitmap bitmap, View container) {
        return computeFitRect(bitmap.getWidth(), bitmap.getHeight(),
                container.getWidth(), container.getHeight());
    }

    /**
     * Fits a bitmap of the given size into the container, keeping its aspect ratio, and centers it.
     * Called by public versions of {@link #fitBitmapToView} and {@link #fitRect(int, int, int, int)}.
     * @param bitmapWidth (int) width of original bitmap
     * @param bitmapHeight (int) height of original bitmap
     * @param containerWidth (int) width of in where bitmap is displayed
     * @param containerHeight (int) height of view where bitmap is displayed
     * @return (Rect) bound by the height, width, and centered to container view
     */
    private static Rect computeFitRect(int bitmapWidth, int bitmapHeight, int containerWidth, int containerHeight) {

        // Infinity marks an axis that needs no shrinking, so the smaller finite ratio picks the
        // limiting axis. Images are only ever scaled down.
        double widthRatio = Double.POSITIVE_INFINITY;
        double heightRatio = Double.POSITIVE_INFINITY;

        if (containerWidth < bitmapWidth) {
            widthRatio = (double) containerWidth / bitmapWidth;
        }

        if (containerHeight < bitmapHeight) {
            heightRatio = (double) containerHeight / bitmapHeight;
        }

        double fitWidth;
        double fitHeight;

        // Image fits in container
        if (widthRatio == Double.POSITIVE_INFINITY && heightRatio == Double.POSITIVE_INFINITY) {

            // Both axes already fit, so the bitmap keeps its own size and is not enlarged.
            fitWidth = bitmapWidth;
            fitHeight = bitmapHeight;

        } else if (widthRatio <= heightRatio) {

            // Width limits. Example: 2000x1000 into 1000x800 gives widthRatio 0.5, heightRatio
            // Infinity, and a fit of 1000x500.
            fitWidth = containerWidth;
            fitHeight = fitWidth * bitmapHeight / bitmapWidth;

        } else {

            // Height limits. Example: 1000x2000 into 800x1000 gives widthRatio 0.8, heightRatio
            // 0.5, and a fit of 500x1000.
            fitHeight = containerHeight;
            fitWidth = fitHeight * bitmapWidth / bitmapHeight;
        }

        // Centering
        int x = 0;
        int y = 0;
        // When one side fills the container, only the other axis is centred. Example: 1000x500 in
        // 1000x800 gives y = 150.
        if (fitWidth == containerWidth) {
            y = (int) Math.round((containerHeight - fitHeight) / 2.0f);
        } else if (fitHeight == containerHeight) {
            x = (int) Math.round((containerWidth - fitWidth) / 2.0f);
        } else {
            x = (int) Math.round((containerWidth - fitWidth) / 2.0f);
            y = (int) Math.round((containerHeight - fitHeight) / 2.0f);
        }

        // Sizes are rounded up, so a fractional fit never loses its last pixel.
        return new Rect(x, y, x + (int) Math.ceil(fitWidth), y + (int) Math.ceil(fitHeight));
    }
}
