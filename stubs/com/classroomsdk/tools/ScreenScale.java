// Stand-in for the classroom SDK's ScreenScale (outside code no registry serves): screen size and
// density. Sizes given to getScaleValueBy* are dp; layouts are already in dp, so scaleView keeps
// the view as it is.
package com.classroomsdk.tools;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

public class ScreenScale {
    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static float getAndroiodDensity() {
        return metrics().density;
    }

    public static int getScaleValueByWidth(int value) {
        return Math.round(value * metrics().density);
    }

    public static int getScaleValueByHeight(int value) {
        return Math.round(value * metrics().density);
    }

    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static void scaleView(View view, String tag) {
    }
}
