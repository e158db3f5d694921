/*
 * Serves pages of video items to a ViewPager, PAGE_SIZE items per page, and caches one inflated
 * page per position. instantiateItem fills three maps keyed by position plus a suffix, and callers
 * reach each page's root and placeholder layouts through the getters. clearAll empties the maps
 * together with the item list.
 */
package app.videopager;

import androidx.annotation.NonNull;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalnotra.R;

import app.classroom.view.VideoItem;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    private ArrayList<VideoItem> views;
    private Context context;
    /**
     * Keys are the position followed by PAGER_KEY, for example "2PAGER_KEY". placeholders uses
     * PLACEHOLDER_KEY instead.
     */
    private HashMap<String, View> pageViews;
    private HashMap<String, RelativeLayout> placeholders;
    private HashMap<String, RelativeLayout> pageRoots;

    public VideoPagerAdapter(Context context, ArrayList<VideoItem> views) {
        this.views = views;
        this.context = context;
        pageViews = new HashMap<>();
        placeholders = new HashMap<>();
        pageRoots = new HashMap<>();
    }

    @Override
    public int getCount() {
        // Returns the page count, rounded up and never below 1. With a page size of 4, 9 items
        // give 3 pages, 8 give 2 and 0 give 1.
        if (views.size() > VideoPagerManager.PAGE_SIZE) {
            if (views.size()%VideoPagerManager.PAGE_SIZE == 0) {
                return views.size()/VideoPagerManager.PAGE_SIZE;
            }
            return views.size()/VideoPagerManager.PAGE_SIZE + 1;
        }
        return 1;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returns POSITION_NONE for any object not held in pageViews.
        return pageViews.containsValue(object) ? super.getItemPosition(object) : POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Only detaches the view. The cached entry stays, so instantiateItem re-adds that same
        // view when this position is needed again.
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = View.inflate(context, R.layout.tk_item_viewlist, null);
        RelativeLayout tkRlZhanwei =  view.findViewById(R.id.tk_rl_zhanwei);
        RelativeLayout rlRoot =  view.findViewById(R.id.rl_videopager_root);
        // For a cached position the stored page view is added back to container and returned,
        // and the new inflation is dropped.
        View cachedView = pageViews.get(position + "PAGER_KEY");
        if (cachedView != null) {
            if (cachedView.getParent() == null) {
                container.addView(cachedView);
            }
            return cachedView;
        }

        pageViews.put(position + "PAGER_KEY", view);
        pageRoots.put(position + "PAGER_KEY", rlRoot);
        placeholders.put(position + "PLACEHOLDER_KEY", tkRlZhanwei);
        container.addView(view);

        return view;
    }

    public HashMap<String, RelativeLayout> getPlaceholders() {
        return placeholders;
    }

    public HashMap<String, RelativeLayout> getPageRoots() {
        return pageRoots;
    }

    public HashMap<String, View> getPageViews() {
        return pageViews;
    }

    /**
     * The list is the reference passed to the constructor, so clearing it also empties the
     * caller's list. Afterwards getItemPosition reports every old page as POSITION_NONE.
     */
    public void clearAll() {
        pageRoots.clear();
        pageViews.clear();
        placeholders.clear();
        views.clear();
    }
}
