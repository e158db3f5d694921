/*
 * Makes a ViewPager animate page changes over a fixed duration. install puts a linear-interpolated
 * instance into the pager's private scroller field. After that, both startScroll overloads hand
 * Scroller the stored duration in place of the caller's, so a later setDuration applies from the
 * next scroll on.
 */
package app.loading;

import android.content.Context;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class ViewPagerScroller extends Scroller {
    /**
     * Milliseconds; both constructors start it at 1500.
     */
    private int duration;

    public ViewPagerScroller(Context context) {
        super(context);
        this.duration = 1500;
    }

    public ViewPagerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
        this.duration = 1500;
    }

    // Replaces the ViewPager's private scroller via reflection so page changes use a fixed duration.
    public static void install(Context context, ViewPager viewPager, int duration) {
        try {
            // A missing or inaccessible field throws, and the catch below only prints the trace,
            // so the pager then keeps its own scroller.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            ViewPagerScroller scroller = new ViewPagerScroller(context, new LinearInterpolator());
            field.set(viewPager, scroller);
            scroller.setDuration(duration);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public int getScrollDuration() {
        return this.duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    // The requested duration is ignored in favour of the configured one.
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
