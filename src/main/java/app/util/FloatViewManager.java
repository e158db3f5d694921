package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the classroom's floating views: views added or attached are shown and tracked, removed or
 * detached ones are hidden and dropped.
 */
public class FloatViewManager {
    private static volatile FloatViewManager instance;
    private final Set<View> views = new HashSet<>();

    public static FloatViewManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FloatViewManager.class) {
                if (instance == null) instance = new FloatViewManager();
            }
        }
        return instance;
    }

    public void addView(View view, Activity activity) {
        if (view == null) return;
        views.add(view);
        view.setVisibility(View.VISIBLE);
    }

    public void removeView(View view, Activity activity) {
        if (view == null) return;
        views.remove(view);
        view.setVisibility(View.GONE);
    }

    public void attachView(View view, Activity activity) {
        addView(view, activity);
    }

    public void detachView(View view, Activity activity) {
        removeView(view, activity);
    }

    public void showView(View view) {
        if (view != null) view.setVisibility(View.VISIBLE);
    }

    public void hideView(View view) {
        if (view != null) view.setVisibility(View.GONE);
    }

    /** Moves the view up by offset pixels, e.g. above the soft keyboard. */
    public void offsetView(View view, int offset) {
        if (view != null) view.setTranslationY(-offset);
    }

    public void resetView(View view) {
        if (view != null) view.setTranslationY(0);
    }
}
