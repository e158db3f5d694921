/*
 * Small view helpers: dp to px conversion through DensityConverter, hiding the soft keyboard, and
 * returning to immersive full screen.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.util.dimen.DensityConverter;

public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return DensityConverter.INSTANCE.dp2px(context, dp);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // hideSoftInputFromWindow needs a window token. A null view or missing input service turns
        // the call into a no-op.
        if (imm != null && view != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // When no view has focus, the decor view supplies the window token, so the keyboard can
        // still be hidden.
        hideKeyboard(activity, focus != null ? focus : activity.getWindow().getDecorView());
    }

    /**
     * Re-applies the full-screen flags after a popup or the keyboard brought the system bars back.
     */
    public static void refreshStatusBar(Activity activity) {
        // IMMERSIVE_STICKY lets a swipe show the bars briefly and then hides them again. The
        // LAYOUT flags keep content laid out behind the bars, so it does not jump when they come
        // and go.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
