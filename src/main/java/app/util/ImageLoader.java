/*
 * Loads the classroom loading drawable into an ImageView with Glide, through one eagerly created
 * shared instance. Glide.with(context) ties each request to that context's lifecycle.
 */
package app.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalnotra.R;

public class ImageLoader {
    private static final ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    /** Shows the classroom loading image in the given view. */
    public void loadImage(Context context, ImageView imageView) {
        Glide.with(context).load(R.drawable.tk_loading).into(imageView);
    }
}
