/*
 * Places participant video views in a ViewPager, six cells to a page, and starts or stops each
 * stream according to which page is showing. One shared instance holds the adapter, the item list,
 * the cell geometry and tagMap, which records the last occupied slot on each page. init must run
 * while enabled is true before the placement methods, because they use the adapter it creates.
 * addVideo fills the first page that has a free slot and puts a placeholder image behind it,
 * removeVideo clears slots from the removed item onward and re-adds the items after it, and
 * refreshAll rebuilds every page. onPageSelected stops the streams on the old page and plays those
 * on the new one, and computeLayout derives cell sizes from the screen size, spacing and aspect
 * ratio.
 */
package app.videopager;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.zalnotra.R;
import com.zalnotra.ui.activity.TKBaseActivity;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import app.classroom.RoomState;
import app.util.VideoViewFactory;
import app.util.DialogUtils;
import app.util.ScreenUtils;
import app.classroom.view.VideoItem;
import app.classroom.popup2.VideoLayoutHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.tkwebrtc.RendererCommon;
import org.tkwebrtc.SurfaceViewRenderer;

/**
 * Registered as its own page-change listener in init, so paging drives onPageSelected.
 */
public class VideoPagerManager implements ViewPager.OnPageChangeListener {
    /**
     * Cells per page. Page counts in this class are ceil(count / 6) with a minimum of 1, so 13
     * items give 3 pages and 0 items give 1 page.
     */
    public static final int PAGE_SIZE = 6;

    /**
     * Created lazily by getInstance and set back to null by release, so the next getInstance
     * builds a new manager whose enabled flag starts false.
     */
    private static VideoPagerManager instance;
    private ArrayList<VideoItem> videoItems;
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private VideoPagerAdapter adapter;
    /**
     * Keys are PAGER_NUM_TAG plus a page index and values are PAGER_NUM_TAG plus the last slot
     * used on that page. The slot is read back by stripping the prefix, so "PAGER_NUM_KEY2" stored
     * for page 0 means the next video on page 0 takes slot 3. A missing or empty value means the
     * page is empty.
     */
    private HashMap<String, String> tagMap = new HashMap<>();
    private int cellWidth;
    private int cellHeight;
    private int currentPage = 0;
    private int spacing;
    private int itemMargin;
    private int verticalMargin;
    /**
     * The aspect pair scales width to height as width * aspectMultiplier / aspectDivisor, so
     * aspectDivisor must be non-zero before computeLayout runs.
     */
    private int aspectDivisor;
    private int aspectMultiplier;
    private int bottomInset;
    private Context context;
    /**
     * While false, init and updatePages return early and the canUse methods report false.
     */
    private boolean enabled;
    /**
     * Throws if an instance already exists, so getInstance is the only way to obtain one.
     */
    private VideoPagerManager() {
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    public static VideoPagerManager getInstance() {
        if (instance == null) {
            synchronized (VideoPagerManager.class) {
                if (instance == null) {
                    instance = new VideoPagerManager();
                }
            }
        }
        return instance;
    }

    /**
     * The adapter maps are keyed by the page index followed by PAGER_TAG or PLACEHOLDER_TAG, for
     * example "0PAGER_KEY". tagMap puts PAGER_NUM_TAG before the index instead.
     */
    public static final String PAGER_TAG = "PAGER_KEY";
    public static final String PAGER_NUM_TAG = "PAGER_NUM_KEY";
    public static final String PLACEHOLDER_TAG = "PLACEHOLDER_KEY";

    /**
     * Holds the class lock so slot numbering in tagMap cannot interleave with removeVideo,
     * refreshAll or moveVideosTo, which take the same lock.
     */
    public void addVideo(VideoItem videoItem) {
        synchronized (VideoPagerManager.class) {
            // A moved item's view lives outside the pager, so it is not detached. Only its
            // placeholder is shown, further down.
            if (!videoItem.isMoved) {
                VideoViewFactory.getInstance().removeFromParent(videoItem.videoLayout);
            }
            // Pages are scanned in order, and the first page that has fewer than six children and
            // whose recorded last slot is not 5 receives the item.
            for (int i = 0; i < adapter.getCount(); i++) {
                boolean inside = false;
                RelativeLayout layout = (RelativeLayout) adapter.getPageRoots().get(i + PAGER_TAG);
                RelativeLayout placeHolderLayout = (RelativeLayout) adapter.getPlaceholders().get(i + PLACEHOLDER_TAG);
                // The ViewPager has not built this page yet, for example when it lies beyond the
                // offscreen limit. It is built here so that both maps have entries for it.
                if (layout == null) {
                    adapter.instantiateItem(viewPager, i);
                    layout = (RelativeLayout) adapter.getPageRoots().get(i + PAGER_TAG);
                    placeHolderLayout = (RelativeLayout) adapter.getPlaceholders().get(i + PLACEHOLDER_TAG);
                }
                if (layout.getChildCount() < PAGE_SIZE) {
                    String pageTag = tagMap.get(PAGER_NUM_TAG + i);
                    if (!TextUtils.isEmpty(pageTag)) {
                        if (Integer.parseInt(pageTag.substring(PAGER_NUM_TAG.length())) == PAGE_SIZE - 1) {
                            inside = true;
                        }
                    }
                    if (!inside) {
                        // Only items on the visible page play. A moved item plays whatever page
                        // its slot is on.
                        if (i != currentPage && !videoItem.isMoved) {
                            TKRoomManager.getInstance().unPlayVideo(videoItem.peerId);
                        } else {
                            TKRoomManager.getInstance().playVideo(videoItem.peerId, videoItem.surfaceView, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
                        }
                        videoItem.pageIndex = i;
                        // The slot follows the last recorded one: "PAGER_NUM_KEY2" gives 2 + 1 =
                        // 3. An empty page starts at slot 0.
                        if (!TextUtils.isEmpty(pageTag)) {
                            videoItem.positionInPage = Integer.parseInt(pageTag.substring(PAGER_NUM_TAG.length())) + 1;
                        } else {
                            videoItem.positionInPage = 0;
                        }
                        // The slot number is stored as the view tag. removeVideo parses it to
                        // decide which views to clear.
                        videoItem.videoLayout.setTag(videoItem.positionInPage);
                        // Each slot gets a hidden placeholder image, so on a page filled in order
                        // a placeholder's child index equals its slot.
                        ImageView imageView = new ImageView(context);
                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                        imageView.setBackgroundResource(DialogUtils.isLargeScreen(context) ? R.drawable.bg_corners : R.drawable.tk_bg_corners10);
                        placeHolderLayout.addView(imageView);
                        imageView.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams placeHolderParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                        // On large screens the cell is a single row: the left edge is spacing +
                        // cellWidth * slot and the top is spacing + verticalMargin / 2. Otherwise
                        // slots form a three-column grid with column = slot % 3 and row = slot /
                        // 3, so slot 4 sits in column 1, row 1.
                        placeHolderParams.width = cellWidth - (DialogUtils.isLargeScreen(context) ? spacing * 2 : itemMargin);
                        placeHolderParams.height = cellHeight - (DialogUtils.isLargeScreen(context) ? spacing * 2 : verticalMargin);
                        placeHolderParams.leftMargin = spacing + cellWidth * (DialogUtils.isLargeScreen(context) ? videoItem.positionInPage : videoItem.positionInPage % 3);
                        placeHolderParams.topMargin = (DialogUtils.isLargeScreen(context) ? spacing : ((cellWidth - itemMargin) * aspectMultiplier / aspectDivisor + verticalMargin) * (videoItem.positionInPage / 3)) + verticalMargin / 2;
                        imageView.setPadding(10, 10, 10, 10);
                        imageView.setLayoutParams(placeHolderParams);
                        // The slot is recorded before the moved-item return so that the slot stays
                        // reserved while the view is elsewhere.
                        tagMap.put(PAGER_NUM_TAG + i, PAGER_NUM_TAG + videoItem.positionInPage);

                        if (videoItem.isMoved) {
                            imageView.setVisibility(View.VISIBLE);
                            return;
                        }
                        layout.addView(videoItem.videoLayout);
                        VideoLayoutHelper.setVideoItemLayoutSize(context, videoItem, cellWidth, cellHeight,
                                placeHolderParams.width, placeHolderParams.height);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoItem.videoLayout.getLayoutParams();
                        // On small screens the video frame is shifted left by itemMargin / 2
                        // relative to the placeholder, and its top is cellHeight times the row.
                        params.leftMargin = DialogUtils.isLargeScreen(context) ? cellWidth * videoItem.positionInPage : (cellWidth * (videoItem.positionInPage % 3) + spacing - itemMargin / 2);
                        params.topMargin = DialogUtils.isLargeScreen(context) ? 0 : cellHeight * (videoItem.positionInPage / 3);
                        videoItem.videoLayout.setLayoutParams(params);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Puts an item's view back into a page. The margins come from the item's own positionInPage,
     * while index only selects which placeholder to hide. Nothing happens if the page has not been
     * built, and neither tagMap nor playback is changed.
     */
    public void attachVideo(VideoItem videoItem, int page, int index) {
        synchronized (VideoPagerManager.class) {
            RelativeLayout layout = (RelativeLayout) adapter.getPageRoots().get(page + PAGER_TAG);
            RelativeLayout placeholderLayout = (RelativeLayout) adapter.getPlaceholders().get(page + PLACEHOLDER_TAG);
            if (layout == null) {
                return;
            }
            if (layout.getChildCount() < PAGE_SIZE) {
                VideoViewFactory.getInstance().removeFromParent(videoItem.videoLayout);
                layout.addView(videoItem.videoLayout);
                if (placeholderLayout.getChildAt(index) != null) {
                    placeholderLayout.getChildAt(index).setVisibility(View.GONE);
                }
                VideoLayoutHelper.setVideoItemLayoutSize(context, videoItem, cellWidth, cellHeight,
                        cellWidth - (DialogUtils.isLargeScreen(context) ? spacing * 2 : itemMargin),
                        cellHeight - (DialogUtils.isLargeScreen(context) ? spacing * 2 : verticalMargin));
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoItem.videoLayout.getLayoutParams();
                params.leftMargin = DialogUtils.isLargeScreen(context) ? cellWidth * videoItem.positionInPage : (cellWidth * (videoItem.positionInPage % 3) + spacing - itemMargin / 2);
                params.topMargin = DialogUtils.isLargeScreen(context) ? 0 : cellHeight * (videoItem.positionInPage / 3);
                videoItem.videoLayout.setLayoutParams(params);
            }
        }
    }

    /**
     * Returns the list given to init itself, not a copy, so callers' changes affect paging.
     */
    public ArrayList<VideoItem> getVideoItems() {
        return videoItems;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * context and spacing are stored even when disabled, because canUseVideo and computeLayout
     * read them. The aspect values and bottomInset are assigned before computeLayout, which
     * divides by aspectDivisor. An offscreen limit of 4 keeps up to four pages on each side built.
     */
    public void init(Context context, ViewPager viewPager, LinearLayout indicator, ArrayList<VideoItem> videoItems,
                     int aspectDivisor, int aspectMultiplier, int bottomInset) {
        this.context = context;
        spacing = ((TKBaseActivity) context).scaleValue;
        if (!enabled) {
            return;
        }

        adapter = new VideoPagerAdapter(context, videoItems);
        this.videoItems = videoItems;
        this.aspectDivisor = aspectDivisor;
        this.indicatorLayout = indicator;
        this.aspectMultiplier = aspectMultiplier;
        this.bottomInset = bottomInset;
        computeLayout();
        this.viewPager = viewPager;
        this.viewPager.setOffscreenPageLimit(4);
        this.viewPager.setAdapter(adapter);
        this.viewPager.addOnPageChangeListener(this);
    }

    /**
     * In single-row mode this returns false when roomLayoutMode is 5 or 6 and no more than 6 users are
     * playing (7 if the first playing user has role 0). Otherwise it returns enabled.
     */
    public boolean canUseVideo() {
        if (context == null || !DialogUtils.isLargeScreen(context)) {
            return enabled;
        }
        // The getInstance results are discarded and onStageUsers is read statically. Example: 7
        // users with the first of role 0 give a limit of 7, so with roomLayoutMode 5 the result is
        // false.
        RoomState.getInstance();
        int size = RoomState.onStageUsers.size();
        RoomState.getInstance();
        int maxUsers = 6;
        if (RoomState.onStageUsers.size() > 0) {
            RoomState.getInstance();
            maxUsers = RoomState.onStageUsers.get(0).role == 0 ? 7 : 6;
        }
        if (size <= maxUsers && (((TKBaseActivity) this.context).roomLayoutMode == 5 || ((TKBaseActivity) this.context).roomLayoutMode == 6)) {
            return false;
        }
        return enabled;
    }

    /**
     * Same rule as canUseVideo, but takes the state as a parameter instead of reading roomLayoutMode.
     */
    public boolean canUseVideoWithState(int state) {
        if (context == null || !DialogUtils.isLargeScreen(context)) {
            return enabled;
        }
        RoomState.getInstance();
        int size = RoomState.onStageUsers.size();
        RoomState.getInstance();
        int maxUsers = 6;
        if (RoomState.onStageUsers.size() > 0) {
            RoomState.getInstance();
            maxUsers = RoomState.onStageUsers.get(0).role == 0 ? 7 : 6;
        }
        if (size <= maxUsers && (state == 5 || state == 6)) {
            return false;
        }
        return enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Runs the same check as canUseVideo and returns the same result.
     */
    public boolean canUseVideoUnlimited() {
        if (context == null || !DialogUtils.isLargeScreen(context)) {
            return enabled;
        }
        RoomState.getInstance();
        int size = RoomState.onStageUsers.size();
        RoomState.getInstance();
        int maxUsers = 6;
        if (RoomState.onStageUsers.size() > 0) {
            RoomState.getInstance();
            maxUsers = RoomState.onStageUsers.get(0).role == 0 ? 7 : 6;
        }
        if (size <= maxUsers && (((TKBaseActivity) this.context).roomLayoutMode == 5 || ((TKBaseActivity) this.context).roomLayoutMode == 6)) {
            return false;
        }
        return enabled;
    }

    /**
     * Compares the page count of the current list with the count needed for size. For example, 6
     * items give 1 page and size 7 needs 2. The indicators are recounted from videoItems, so the
     * list should already hold the new items.
     */
    public void updatePages(int size) {
        if (!enabled) {
            return;
        }
        if (adapter == null) {
            return;
        }
        int oldPageCount = videoItems.size() > PAGE_SIZE ? (videoItems.size() % PAGE_SIZE == 0 ? videoItems.size() / PAGE_SIZE : (videoItems.size() / PAGE_SIZE) + 1) : 1;
        int needPageCount = size > PAGE_SIZE ? (size % PAGE_SIZE == 0 ? size / PAGE_SIZE : 1 + (size / PAGE_SIZE)) : 1;
        if (oldPageCount != needPageCount) {
            // When growing, cached entries for page index oldPageCount, the first new page, are
            // dropped so the adapter builds it again.
            if (oldPageCount < needPageCount) {
                adapter.getPageViews().remove(oldPageCount + PAGER_TAG);
                adapter.getPageRoots().remove(oldPageCount + PAGER_TAG);
                adapter.getPlaceholders().remove(oldPageCount + PLACEHOLDER_TAG);
            }
            adapter.notifyDataSetChanged();
            updateIndicators();
        }
    }

    /**
     * A single page shows no indicators (the count is forced to 0). Surplus dots are removed from
     * the end and missing ones appended, and the first dot added to an empty row gets the selected
     * drawable.
     */
    public void updateIndicators() {
        int indicatorCount = videoItems.size() > PAGE_SIZE ? (videoItems.size() % PAGE_SIZE == 0 ? videoItems.size() / PAGE_SIZE : (videoItems.size() / PAGE_SIZE) + 1) : 1;
        if (indicatorCount == 1) indicatorCount = 0;
        int oldIndicatorCount = indicatorLayout.getChildCount();
        if (oldIndicatorCount > indicatorCount) {
            for (int i = 0; i < oldIndicatorCount - indicatorCount; i++) {
                indicatorLayout.removeView(indicatorLayout.getChildAt(indicatorLayout.getChildCount() - 1));
            }
        } else {
            for (int i = 0; i < indicatorCount - oldIndicatorCount; i++) {
                ImageView indicator = new ImageView(context);
                indicator.setImageResource(indicatorLayout.getChildCount() == 0 ? R.drawable.bg_9_fff_9 : R.drawable.bg_4_fff_9);
                indicatorLayout.addView(indicator);
                indicator.setScaleType(ImageView.ScaleType.CENTER);
                if (((TKBaseActivity) context).roomLayoutMode == 5 || ((TKBaseActivity) context).roomLayoutMode == 6) {
                    LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(10), ScreenUtils.dpToPx(10));
                    // The dot is pushed below one cell height on large screens and two on others,
                    // plus 5 pixels. For example, cellWidth 208 with a 3/4 aspect ratio gives 156
                    // * 2 + 5 = 317 on a small screen.
                    indicatorParams.topMargin = (DialogUtils.isLargeScreen(context) ? cellWidth * aspectMultiplier / aspectDivisor : cellWidth * aspectMultiplier / aspectDivisor * 2) + 5;
                    indicator.setLayoutParams(indicatorParams);
                } else {
                    LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(28), ScreenUtils.dpToPx(28));
                    indicatorParams.topMargin = (DialogUtils.isLargeScreen(context) ? cellWidth * aspectMultiplier / aspectDivisor : cellWidth * aspectMultiplier / aspectDivisor * 2) + 5;
                    indicator.setLayoutParams(indicatorParams);
                }
            }
        }
    }

    /**
     * Empties the caller's list as well as dropping the adapter and the singleton. Because a fresh
     * instance starts disabled, setEnabled(true) must be called again before the next init.
     */
    public void release() {
        tagMap.clear();
        if (videoItems != null) {
            videoItems.clear();
        }
        videoItems = null;
        if (adapter != null) {
            adapter.clearAll();
        }
        adapter = null;
        instance = null;
    }

    /**
     * On large screens six cells share three quarters of the usable width. For example, width 1920
     * and spacing 10 give (1900 - 475) / 6 = 237, and the height is (237 - 20) * 3 / 4 + 20 = 182
     * with aspectMultiplier 3 and aspectDivisor 4. Both large-screen branches produce the same
     * cell size.
     */
    public void computeLayout() {
        if (DialogUtils.isLargeScreen(context)) {
            if (!(((TKBaseActivity) context).roomLayoutMode == 5 || ((TKBaseActivity) context).roomLayoutMode == 6)) {
                int w = (ScreenUtils.getScreenWidth() - 2 * spacing) / 4;
                cellWidth = (ScreenUtils.getScreenWidth() - spacing * 2 - w) / PAGE_SIZE;
                cellHeight = (cellWidth - spacing * 2) * aspectMultiplier / aspectDivisor + spacing * 2;
            } else {
                int w = (int) ((ScreenUtils.getScreenHeight() - bottomInset - spacing * 6) / 5.5)
                        * aspectDivisor / aspectMultiplier;
                cellWidth = (ScreenUtils.getScreenWidth() - spacing * 2 - (ScreenUtils.getScreenWidth() - spacing * 2) / 4) / PAGE_SIZE;
                cellHeight = (cellWidth - spacing * 2) * aspectMultiplier / aspectDivisor + spacing * 2;
            }
        } else {
            // Examples: spacing 9 gives 9 / 3 = 3, so itemMargin is 8 and verticalMargin 6.
            // Spacing 6 gives 4 and 3, and spacing 0 gives 0 and 3.
            itemMargin = spacing / 3 >= 3 ? 8 : (spacing == 0 ? 0 : 4);
            verticalMargin = itemMargin == 8 ? 6 : 3;
            // Example: height 1080, topMargin 80 and spacing 9 give 500 - 36 = 464, then 464 / 3 *
            // 4 = 616 (the spacing terms cancel), so cellWidth is (616 + 8) / 3 = 208. With a 3/4
            // ratio, cellHeight is (208 - 8) * 3 / 4 + 6 = 156.
            int c = (ScreenUtils.getScreenHeight() - ((TKBaseActivity) context).topMargin) / 2 - spacing * 2 - spacing * 2;
            c = c / 3 * 4 + spacing * 2 - spacing * 2;
            cellWidth = (c + itemMargin) / 3;
            cellHeight = (cellWidth - itemMargin) * aspectMultiplier / aspectDivisor + verticalMargin;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Pages map to list ranges of six: with 8 items, page 1 covers indices 6 and 7. This relies on
     * the list order matching the order in which items were placed. Moved items keep playing. On
     * the new page, only users whose publish state is 2 or 3 are played.
     */
    @Override
    public void onPageSelected(int position) {
        for (int i = currentPage * PAGE_SIZE; i < (videoItems.size() > (currentPage + 1) * PAGE_SIZE ? (currentPage + 1) * PAGE_SIZE : videoItems.size()); i++) {
            if (!videoItems.get(i).isMoved) {
                TKRoomManager.getInstance().unPlayVideo(videoItems.get(i).peerId);
            }
        }
        currentPage = position;
        for (int i = currentPage * PAGE_SIZE; i < (videoItems.size() > (currentPage + 1) * PAGE_SIZE ? (currentPage + 1) * PAGE_SIZE : videoItems.size()); i++) {

            RoomUser roomUser = TKRoomManager.getInstance().getUser(videoItems.get(i).peerId);

            if (roomUser != null
                    && (roomUser.getPublishState() == 2
                    || roomUser.getPublishState() == 3)) {
                TKRoomManager.getInstance().playVideo(videoItems.get(i).peerId, videoItems.get(i).surfaceView, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
            }

        }
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            ((ImageView) indicatorLayout.getChildAt(i)).setImageResource(i == position ? R.drawable.bg_9_fff_9 : R.drawable.bg_4_fff_9);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Finds the page whose root is the view's parent. The stream plays if that page is visible and
     * stops otherwise. If no page matches and the last page's root exists, the stream is stopped
     * when the scan reaches it.
     */
    public void playVideoInPage(RelativeLayout view, String id, SurfaceViewRenderer surfaceRenderer) {
        for (int i = 0; i < adapter.getCount(); i++) {
            RelativeLayout layout = (RelativeLayout) adapter.getPageRoots().get(i + PAGER_TAG);
            if (layout != null) {
                if (layout == view.getParent()) {
                    if (i == currentPage) {
                        TKRoomManager.getInstance().playVideo(id, surfaceRenderer, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
                    } else {
                        TKRoomManager.getInstance().unPlayVideo(id);
                    }
                    return;
                }
                if (i == adapter.getCount() - 1) {
                    TKRoomManager.getInstance().unPlayVideo(id);
                }
            }
        }
    }

    /**
     * Clears all slots and views, then re-adds items in list order, so slots are repacked from 0
     * with no gaps. The nested addVideo takes the same lock again, which Java allows.
     */
    public void refreshAll() {
        synchronized (VideoPagerManager.class) {
            tagMap.clear();
            if (adapter == null) {
                return;
            }
            for (int i = 0; i < adapter.getCount(); i++) {
                RelativeLayout pagerItem = (RelativeLayout) adapter.getPageRoots().get(i + PAGER_TAG);
                if (pagerItem != null) {
                    pagerItem.removeAllViews();
                }
                RelativeLayout placeHolderLayout = (RelativeLayout) adapter.getPlaceholders().get(i + PLACEHOLDER_TAG);
                if (placeHolderLayout != null) {
                    placeHolderLayout.removeAllViews();
                }
            }
            for (int i = 0; i < videoItems.size(); i++) {
                addVideo(videoItems.get(i));
            }
        }
    }

    /**
     * The loop always takes child 0, because each removal shifts the rest down. A null target only
     * detaches the views. tagMap and the placeholders are cleared, so refreshAll or addVideo must
     * run to restore the pages.
     */
    public void moveVideosTo(RelativeLayout view) {
        synchronized (VideoPagerManager.class) {
            tagMap.clear();
            for (int i = 0; i < adapter.getCount(); i++) {
                RelativeLayout layout = (RelativeLayout) adapter.getPageRoots().get(i + PAGER_TAG);
                if (layout != null) {
                    int childCount = layout.getChildCount();
                    for (int j = 0; j < childCount; j++) {
                        View child = layout.getChildAt(0);
                        layout.removeView(child);
                        if (view != null)
                            view.addView(child);
                    }
                    ((RelativeLayout) adapter.getPlaceholders().get(i + PLACEHOLDER_TAG)).removeAllViews();
                }
            }
        }
    }

    /**
     * index is the child index inside the page's placeholder layout. Nothing happens if the page
     * or that child does not exist.
     */
    public void setPlaceholderVisibility(int page, int index, int visibility) {
        RelativeLayout placeholderLayout = (RelativeLayout) adapter.getPlaceholders().get(page + PLACEHOLDER_TAG);
        if (placeholderLayout != null) {
            if (placeholderLayout.getChildAt(index) != null) {
                placeholderLayout.getChildAt(index).setVisibility(visibility);
            }
        }
    }

    /**
     * Records the slot before the removed one as last, so the next add on that page reuses it:
     * slot 0 stores "PAGER_NUM_KEY-1", which parses to -1 and becomes 0. Later pages are marked
     * empty.
     */
    public void removeVideo(VideoItem videoItem) {
        synchronized (VideoPagerManager.class) {
            tagMap.put(PAGER_NUM_TAG + videoItem.pageIndex, PAGER_NUM_TAG + (videoItem.positionInPage - 1));
            for (int i = videoItem.pageIndex; i < adapter.getCount(); i++) {
                int startPosition;
                if (i != videoItem.pageIndex) {
                    tagMap.put(PAGER_NUM_TAG + i, "");
                    startPosition = 0;
                } else {
                    startPosition = videoItem.positionInPage;
                }
                // A positionInPage of -1 stops the clearing early and skips the list update below.
                if (startPosition == -1) {
                    return;
                }
                // On the item's own page, views tagged at or after the removed slot go, and the
                // placeholder at startPosition is removed each time because the children shift
                // down. On later pages every tagged view goes, with the placeholder at k. After a
                // removal, k-- re-examines the same index.
                for (int k = 0; k < PAGE_SIZE; k++) {
                    RelativeLayout layout = (RelativeLayout) adapter.getPageRoots().get(i + PAGER_TAG);
                    RelativeLayout placeHolderLayout = (RelativeLayout) adapter.getPlaceholders().get(i + PLACEHOLDER_TAG);
                    if (layout != null) {
                        if (layout.getChildAt(k) != null && layout.getChildAt(k).getTag() != null) {
                            if (Integer.parseInt(layout.getChildAt(k).getTag().toString()) >= startPosition) {
                                layout.removeView(layout.getChildAt(k));
                                if (placeHolderLayout.getChildAt(i == videoItem.pageIndex ? startPosition : k) != null) {
                                    placeHolderLayout.removeViewAt(i == videoItem.pageIndex ? startPosition : k);
                                }
                            } else {
                                continue;
                            }
                        } else if (placeHolderLayout.getChildAt(i == videoItem.pageIndex ? startPosition : k) != null) {
                            placeHolderLayout.removeViewAt(i == videoItem.pageIndex ? startPosition : k);
                        } else {
                            continue;
                        }
                        k--;
                    }
                }
            }

            // Page counts are taken before and after the list removal. For example, 7 items (2
            // pages) drop to 6 (1 page), so cached entries for page 1 are dropped.
            int oldPageCount = videoItems.size() > PAGE_SIZE ? (videoItems.size() % PAGE_SIZE == 0 ? videoItems.size() / PAGE_SIZE : (videoItems.size() / PAGE_SIZE) + 1) : 1;
            int index = videoItems.indexOf(videoItem);
            videoItems.remove(videoItem);
            int newPageCount = videoItems.size() > PAGE_SIZE ? (videoItems.size() % PAGE_SIZE == 0 ? videoItems.size() / PAGE_SIZE : 1 + (videoItems.size() / PAGE_SIZE)) : 1;
            if (newPageCount != oldPageCount) {
                if (newPageCount < oldPageCount) {
                    adapter.getPageViews().remove(newPageCount + PAGER_TAG);
                    adapter.getPageRoots().remove(newPageCount + PAGER_TAG);
                    adapter.getPlaceholders().remove(newPageCount + PLACEHOLDER_TAG);
                }
                adapter.notifyDataSetChanged();
                updateIndicators();
            }
            // Items from the removed index onward are re-added and refill the freed slots. If the
            // item was not in the list, indexOf gives -1, the m >= 0 check skips that step and
            // every item is re-added from the start.
            if (index < videoItems.size()) {
                for (int m = index; m < videoItems.size(); m++) {
                    if (m >= 0) {
                        addVideo(videoItems.get(m));
                    }
                }
            }
        }
    }

    /**
     * Must be true before init, or init returns before the adapter is created.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
