/*
 * Attaches touch listeners that let a user move, pinch-resize and long-press-arm video tiles over
 * a whiteboard area, and drag one of two paired video holders into a corner. The static mode field
 * is shared by every listener and by LongPressRunnable: a press sets it to dragMode, a second
 * finger switches it to zoomMode, and release or cancel puts it back to idleMode. A page tile only
 * moves after LongPressRunnable, posted 400 ms after the press, has set its dragging flag while
 * mode is still not idle. On release a tile is either pinned or returned to its pager slot, and
 * for own role 0 the positions, and after a pinch the sizes too, are passed to VideoLayoutSync.
 * attachSwapTouch moves a holder by its margins, and adjustPairLayout then anchors it to a parent
 * corner.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.videopager.VideoPagerManager;
import app.classroom.view.VideoItem;
import app.classroom.view.VideoItemHolder;
import app.classroom.popup2.ThumbnailGrid;
import app.classroom.popup2.VideoLayoutHelper;
import app.classroom.popup2.VideoSizeUtil;
import app.classroom.RoomState;
import app.classroom.manager.VideoLayoutSync;
import com.zalnotra.ui.activity.TKBaseActivity;
import com.zalnotra.ui.view.videoViewPage.NoScrollViewPager;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import java.util.ArrayList;

/**
 * Utility that centralizes drag/pinch gesture handling for the video layout.
 */
public class VideoDragHelper {
    /**
     * Gesture state holding one of idleMode, dragMode or zoomMode. Because it is static, every
     * DragTouchListener, the swap listener, adjustPairLayout and LongPressRunnable read and write
     * the same value, so a gesture on one view changes what all the others see.
     */
    private static int mode;

    /**
     * Chained so the three states come out as 0, 1 and 2.
     */
    private static int idleMode = 0;
    private static int dragMode = idleMode + 1;
    private static int zoomMode = dragMode + 1;

    /**
     * Finger spacing at the last applied scale step. A move divides the new spacing by it and then
     * replaces it, so each step scales relative to the previous step, not to where the pinch
     * started.
     */
    private static float baseDistance;
    private static float currentDistance;
    /**
     * Read by both listeners. Page tiles ignore touches when it is 2 or 3, and the swap listener
     * ignores them when it is 0, 1 or 3. DragTouchListener's constructor picks its slotHeight
     * formula by whether it is 5 or 6, once, so a later change only affects the gate checks.
     */
    public static int layoutType;


    /**
     * adjustPairLayout compares this with getDragMode() to decide whether to snap a holder at all.
     */
    public static int getMode() {
        return mode;
    }

    /**
     * Returns the value just stored.
     */
    public static int setMode(int mode) {
        VideoDragHelper.mode = mode;
        return mode;
    }

    public static int getDragMode() {
        return dragMode;
    }

    public static int getIdleMode() {
        return idleMode;
    }

    public static int getZoomMode() {
        return zoomMode;
    }

    public static float getBaseDistance() {
        return baseDistance;
    }

    /**
     * Returns the value just stored; onTouch writes the field directly instead.
     */
    public static float setBaseDistance(float baseDistance) {
        VideoDragHelper.baseDistance = baseDistance;
        return baseDistance;
    }

    public static float getCurrentDistance() {
        return currentDistance;
    }

    /**
     * Returns the value just stored.
     */
    public static float setCurrentDistance(float currentDistance) {
        VideoDragHelper.currentDistance = currentDistance;
        return currentDistance;
    }


    /**
     * Installs a new DragTouchListener on the tile's itemLayout, which replaces any touch listener
     * already set on that view. Note that the constructor takes minHeight before minWidth, and the
     * arguments are passed in that order.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void attachPageTouch(
            ArrayList<VideoItem> videoItems,
            VideoItem videoItem,
            RelativeLayout rlVideoItemLayout,
            RelativeLayout rlWhiteboardLayout,
            double minWidth,
            double minHeight,
            ArrayList<String> changedList,
            Activity activity,
            int deviation,
            int retryCount,
            View vpVideoPageView,
            NoScrollViewPager noScrollViewPager) {


        videoItem.itemLayout.setOnTouchListener(new DragTouchListener(
                activity, deviation, videoItem, videoItems,
                rlVideoItemLayout, noScrollViewPager, vpVideoPageView,
                rlWhiteboardLayout, minHeight, minWidth, changedList));
    }

    /**
     * Shared drag/scale/long-press implementation. The constructor gathers the
     * frequently used environment values once.
     */
    public static final class DragTouchListener implements View.OnTouchListener {
        /**
         * Raw screen coordinates at ACTION_DOWN. On ACTION_UP, a finger that has moved less than
         * 15 px on both axes from here counts as a tap.
         */
        private float downRawX, downRawY;
        /**
         * Looked up again in items on every touch. LongPressRunnable reaches it through getTarget,
         * so it is the tile of this listener's latest touch.
         */
        private VideoItem target;
        /**
         * Offset of the finger inside the tile at ACTION_DOWN. Subtracting it from raw coordinates
         * gives the tile's top-left corner on screen, so the tile follows the finger without
         * jumping.
         */
        private float startX;
        private float startY;
        /**
         * Runnable posted on the tile's tipView. Both up and cancel remove it, so a short press
         * never sets dragging.
         */
        private Runnable longPressTask;

        public final Activity hostActivity;
        public RoomUser user;
        /**
         * Subtracted from raw Y to turn screen coordinates into container coordinates before
         * placing the tile. It is also added to bounds.getBottom() when building the drag's lower
         * limit.
         */
        public final int verticalOffset;
        public final VideoItem item;
        /**
         * Raw list, so elements are cast to VideoItem where they are used.
         */
        public final ArrayList items;
        public final RelativeLayout container;
        public final NoScrollViewPager viewPager;
        /**
         * Whiteboard layout. Its edges decide the drag limits, whether a pinch may scale, and
         * whether a drop pins the tile.
         */
        public final RelativeLayout bounds;
        /**
         * During a drag, a tile smaller than these is resized before moving. During a pinch,
         * shrinking stops once the height is below minHeight.
         */
        public final double minHeight;
        public final double minWidth;
        /**
         * A drop adds the tile's peerId here only when the list is already non-empty, does not
         * contain that id yet, and the tile is pinned or moved. An empty list is never grown by
         * this listener.
         */
        public final ArrayList changedUserIds;

        /**
         * Extra room kept free below a dragged tile in the bottom-edge test when roomLayoutMode is
         * 6 and own role is 2. availableHeight is used in its place in all other cases.
         */
        public int slotHeight;
        public int availableHeight;
        /**
         * Here cellHeight and cellWidth only feed the slotHeight formula in the constructor.
         */
        public int cellWidth;
        public int cellHeight;
        public final View overlayView;
        /**
         * Captured once in the constructor; the drag limits use these values, not the live screen
         * size.
         */
        private int screenWidth, screenHeight;

        /**
         * Returns the owner's most recently resolved tile, or null if the owner has not handled a
         * touch yet.
         */
        public static VideoItem getTarget(DragTouchListener owner) {
            return owner.target;
        }

        /**
         * The activity must be a TKBaseActivity, because scaleValue and roomLayoutMode are read
         * through a cast. Any other Activity makes the cast throw ClassCastException, here and in
         * onTouch.
         */
        public DragTouchListener(Activity activity,
                          int deviation,
                          VideoItem videoItem,
                          ArrayList videoItems,
                          RelativeLayout rlVideoItemLayout,
                          NoScrollViewPager noScrollViewPager,
                          View vpVideoPageView,
                          RelativeLayout rlWhiteboardLayout,
                          double minHeight,
                          double minWidth,
                          ArrayList changedList) {
            this.hostActivity = activity;
            this.verticalOffset = deviation;
            this.item = videoItem;
            this.items = videoItems;
            this.container = rlVideoItemLayout;
            this.viewPager = noScrollViewPager;
            this.overlayView = vpVideoPageView;
            this.bounds = rlWhiteboardLayout;
            this.minHeight = minHeight;
            this.minWidth = minWidth;

            this.changedUserIds = changedList;

            // precompute shared metrics
            this.screenWidth = ScreenUtils.getScreenWidth();
            this.screenHeight = ScreenUtils.getScreenHeight();
            // Worked example with screenHeight 1080, deviation 80 and scaleValue 10: (1080 - 80) / 2 =
            // 500, minus 20 gives availableHeight 480.
            this.availableHeight = ((screenHeight - deviation) / 2) - ((TKBaseActivity) activity).scaleValue * 2;
            // Continuing the example above with scaleValue 10: usable is 480 - 20 = 460, and
            // cellHeight is 460 / 3 * 4 + 20 = 153 * 4 + 20 = 632 with integer division. On a
            // small screen cellWidth is also 632. On a large screen of width 1920 it is (1920 -
            // 20) / 4 = 475.
            int usable = availableHeight - ((TKBaseActivity) activity).scaleValue * 2;
            this.cellHeight = usable / 3 * 4 + ((TKBaseActivity) activity).scaleValue * 2;
            this.cellWidth = DialogUtils.isLargeScreen(activity) ? (this.screenWidth - ((TKBaseActivity) activity).scaleValue * 2) / 4 : this.cellHeight;

            // With cellWidth 632 and scaleValue 10 this gives (632 - 20) / 4 * 3 + 20 = 153 * 3 +
            // 20 = 479. For layoutType 5 or 6 the same screen gives (1080 - 80 - 60) / 5.5 =
            // 170.9, truncated to 170.
            if (layoutType != 5 && layoutType != 6) {
                this.slotHeight = (this.cellWidth - ((TKBaseActivity) activity).scaleValue * 2) / 4 * 3 + ((TKBaseActivity) activity).scaleValue * 2;
            } else {
                this.slotHeight = (int) ((screenHeight - deviation - ((TKBaseActivity) activity).scaleValue * 2 * 3) / 5.5);
            }
            // The tile's user is looked up once here, so the user.role checks in onTouch use the
            // user known when the listener was attached.
            this.user = TKRoomManager.getInstance().getUser(videoItem.peerId);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            // indexOf relies on equals. If the tile is no longer in items, every event returns
            // false and this listener does nothing.
            int pos = items.indexOf(item);

            if (pos < 0) {
                return false;
            }
            target = (VideoItem) items.get(items.indexOf(item));

            // The gates run in this order: drag not locked, own role not 4, layoutType not 2 or 3,
            // and for own role 2 only pinned items.
            if (RoomState.isDragLocked)
                return false;

            if (TKRoomManager.getInstance().getMySelf().role == 4) {
                return false;
            }
            if (layoutType == 2 || layoutType == 3) {
                return false;
            }
            if (TKRoomManager.getInstance().getMySelf().role == 2 && !target.pinned) {
                return false;
            }
            // Masking removes the pointer index, so a second finger's ACTION_POINTER_DOWN reaches
            // its own case.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN: {
                    // Every press that passes the gates starts in drag mode. The tile still only
                    // moves once LongPressRunnable has set dragging.
                    mode = dragMode;
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    startX = event.getX();
                    startY = event.getY();
                    // Own role 0, or own role 2 on a pinned tile, arms the long press and returns
                    // false. That leaves the down event to the view's own touch handling.
                    if (TKRoomManager.getInstance().getMySelf().role == 0
                            || TKRoomManager.getInstance().getMySelf().role == 2 && target.pinned) {
                        // marks the item as draggable once the press has lasted long enough
                        longPressTask = new LongPressRunnable(this);
                        target.tipView.postDelayed(longPressTask, 400L);
                        if (TKRoomManager.getInstance().getMySelf().role == 0) {
                            // When the pager cannot host video, the tile is removed and re-added
                            // so it becomes the container's last child, which RelativeLayout draws
                            // above its siblings.
                            if (!VideoPagerManager.getInstance().canUseVideo()) {
                                container.removeView(target.itemLayout);
                                container.addView(target.itemLayout);
                            } else if (target.pageIndex != 0) {
                                viewPager.setNoScroll(true);
                                VideoViewFactory.getInstance().removeFromParent(target.itemLayout);
                                container.addView(target.itemLayout);
                                VideoPagerManager.getInstance().setPlaceholderVisibility(target.pageIndex, target.positionInPage, View.VISIBLE);
                                VideoSizeUtil.placeTopLeftFull(target, (int) (downRawX - startX) - ((TKBaseActivity) hostActivity).scaleValue,
                                        (int) (downRawY - startY - verticalOffset) - ((TKBaseActivity) hostActivity).scaleValue);
                                target.itemLayout.requestLayout();
                            }
                            overlayView.setVisibility(View.VISIBLE);
                            target.tipView.setVisibility(View.VISIBLE);
                        }
                        return false;
                    }
                    // Other roles' presses are consumed only when the tile is already marked as
                    // dragging.
                    if (!target.dragging) {
                        return false;
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (mode == zoomMode) {
                        // 缩放
                        boolean touchBottomRight = false;

                        if (user.role == 2 || user.role == 1) {
                            if (DialogUtils.isLargeScreen(hostActivity)) {
                                touchBottomRight = target.itemLayout.getBottom() < bounds.getBottom();
                            } else {
                                if (layoutType == 1) {
                                    touchBottomRight = target.itemLayout.getLeft() > bounds.getLeft();
                                } else {
                                    touchBottomRight = target.itemLayout.getRight() <= bounds.getRight();
                                }
                            }
                        }

                        boolean touchTopLeft = false;

                        if (user.role == 0) {
                            if (layoutType == 1) {
                                touchTopLeft = target.itemLayout.getLeft() >= bounds.getLeft();
                            } else {
                                touchTopLeft = target.itemLayout.getRight() <= bounds.getRight();
                            }
                        }
                        if (!touchBottomRight && !touchTopLeft) {
                            return false;
                        }
                        currentDistance = DialogUtils.getPinchDistance(event);
                        // Changes of 5 px or less are ignored so jitter does not rescale, and a
                        // zero spacing is skipped. Example: base 200 and current 220 give scale
                        // 1.1, and 220 then becomes the base for the next step.
                        if (Math.abs(currentDistance - baseDistance) > 5f && currentDistance != 0) {
                            float scale = currentDistance / baseDistance;

                            // Shrinking stops once the tile is shorter than minHeight; any scale
                            // above 1 is always passed on.
                            if (target.itemLayout.getHeight() >= minHeight || scale > 1) {
                                VideoSizeUtil.applyScale(target, scale, container, bounds, layoutType);
                            }
                            baseDistance = currentDistance;
                        }
                    } else if (mode == dragMode) {
                        // 拖动
                        if (!target.dragging) {
                            return false;
                        }
                        // Lower limit for the tile's bottom edge in screen space. When the layout
                        // mode is neither 5 nor 6 and either own role is 2 or the tile's user role
                        // is 0, it is the bounds bottom shifted by verticalOffset. Otherwise it is
                        // the screen height minus scaleValue.
                        float endY = 0;

                        if (((TKBaseActivity) hostActivity).roomLayoutMode != 5 && ((TKBaseActivity) hostActivity).roomLayoutMode != 6
                                && (TKRoomManager.getInstance().getMySelf().role == 2 || user.role == 0)) {
                            endY = bounds.getBottom() + this.verticalOffset;
                            if (((TKBaseActivity) hostActivity).roomLayoutMode == 6) {
                                endY -= slotHeight;
                            }
                        } else {
                            endY = screenHeight - ((TKBaseActivity) hostActivity).scaleValue;
                        }

                        // Smallest allowed left edge in raw X. In layout mode 1, with own role 2
                        // or a large screen and a role 2 tile, it is screenWidth minus bounds
                        // width minus 2·scaleValue, e.g. 1920 - 1400 - 20 = 500. Otherwise it is
                        // scaleValue.
                        int beginX = 0;
                        if (((TKBaseActivity) hostActivity).roomLayoutMode == 1) {
                            if ((DialogUtils.isLargeScreen(hostActivity) && user.role == 2) || TKRoomManager.getInstance().getMySelf().role == 2) {
                                beginX = 0 + screenWidth - bounds.getMeasuredWidth() - ((TKBaseActivity) hostActivity).scaleValue * 2;
                            } else {
                                beginX = 0 + ((TKBaseActivity) hostActivity).scaleValue;
                            }
                        } else {
                            beginX = 0 + ((TKBaseActivity) hostActivity).scaleValue;
                        }

                        // Each edge test rejects the whole move. A finger past any limit leaves
                        // the tile where it was instead of clamping it to that edge.
                        if ((event.getRawX() - this.startX) >= beginX) {
                            // Largest allowed right edge. The tile's right edge is raw X plus its
                            // width minus startX: rawX 900, width 400 and startX 50 give 1250,
                            // which must not exceed endX.
                            int endX = 0;
                            if (((TKBaseActivity) hostActivity).roomLayoutMode == 1) {
                                endX = screenWidth - ((TKBaseActivity) hostActivity).scaleValue;
                            } else {
                                if ((DialogUtils.isLargeScreen(hostActivity) && user.role == 2) || TKRoomManager.getInstance().getMySelf().role == 2) {
                                    endX = 0 + bounds.getMeasuredWidth() + ((TKBaseActivity) hostActivity).scaleValue * 2;
                                } else {
                                    endX = 0 + screenWidth - ((TKBaseActivity) hostActivity).scaleValue * 3;
                                }
                            }
                            if ((event.getRawX() + (target.itemLayout.getWidth() - startX)) <= endX) {

                                // Top limit, compared with the container-space top (raw Y minus
                                // startY minus verticalOffset). It is the bounds top in layout
                                // mode 5 when own role is not 0, and 2·scaleValue otherwise.
                                int beginY = 0;
                                if (((TKBaseActivity) hostActivity).roomLayoutMode == 5 && TKRoomManager.getInstance().getMySelf().role != 0) {
                                    beginY = bounds.getTop();
                                } else {
                                    beginY = 0 + ((TKBaseActivity) hostActivity).scaleValue * 2;
                                }
                                if ((event.getRawY() - this.startY - this.verticalOffset) >= beginY) {

                                    // The bottom test adds scaleValue plus slotHeight or availableHeight
                                    // on top of the item's own height, so it keeps that much room
                                    // free above endY.
                                    if (((event.getRawY() + target.itemLayout.getHeight()) + ((TKBaseActivity) hostActivity).scaleValue - startY + (((TKBaseActivity) hostActivity).roomLayoutMode == 6 && TKRoomManager.getInstance().getMySelf().role == 2 ? slotHeight : availableHeight) <= endY)) {

                                        // An undersized tile is resized before it is placed: to
                                        // minWidth × minHeight, or to its own current size when
                                        // fitContent is set.
                                        if (target.itemLayout.getWidth() < minWidth || target.itemLayout.getHeight() < minHeight) {
                                            ThumbnailGrid.getInstance().applyItemLayout(target.fitContent ? target.itemLayout.getWidth() : (int) minWidth,
                                                    target.fitContent ? target.itemLayout.getHeight() : (int) minHeight, target, -1, -1);
                                        }

                                        // Same placement formula as the press, so the tile keeps
                                        // the finger at the offset where it was grabbed.
                                        VideoSizeUtil.placeTopLeftFull(target, (int) (event.getRawX() - this.startX - ((TKBaseActivity) hostActivity).scaleValue), (int) (event.getRawY() - this.startY - this.verticalOffset) - ((TKBaseActivity) hostActivity).scaleValue);
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                // A second finger switches the shared mode to zoom and records the starting
                // spacing. Moves then scale instead of drag until release or cancel, because
                // ACTION_POINTER_UP falls to the default case and leaves the mode unchanged.
                case MotionEvent.ACTION_POINTER_DOWN:
                    mode = zoomMode;
                    baseDistance = DialogUtils.getPinchDistance(event);
                    break;
                case MotionEvent.ACTION_UP: {
                    float rawX = event.getRawX();
                    float rawY = event.getRawY();
                    // The pending long press is cancelled first so it cannot arm the tile after
                    // the finger is lifted.
                    target.tipView.removeCallbacks(longPressTask);
                    // A tap means the tile is not armed and moved less than 15 px on both axes.
                    // Swiping is unlocked, an unpinned tile lifted from a later page goes back to
                    // its pager slot, and the click is delivered. Returning here skips all of the
                    // drop handling below.
                    if (!target.dragging && Math.abs(rawY - downRawY) < 15 && Math.abs(rawX - downRawX) < 15) {
                        viewPager.setNoScroll(false);
                        if (target.itemLayout.getParent() != null && target.itemLayout.getParent() == container) {
                            if (!target.pinned && target.pageIndex != 0 && VideoPagerManager.getInstance().canUseVideo()) {
                                VideoPagerManager.getInstance().setPlaceholderVisibility(target.pageIndex, target.positionInPage, View.GONE);
                                VideoPagerManager.getInstance().attachVideo(target, target.pageIndex, target.positionInPage);
                            }
                        }
                        view.performClick();
                        target.tipView.removeCallbacks(longPressTask);
                        mode = idleMode;
                        return true;
                    }
                    // Opacity is reset for both drag and zoom releases.
                    target.itemLayout.setAlpha(1.0F);
                    if (mode == dragMode) {
                        // The overlay is removed and re-added so it becomes the container's last
                        // child, and then it is hidden together with the tip.
                        if (user.role == 0 && !DialogUtils.isLargeScreen(hostActivity) || user.role == 2 || user.role == 1) {
                            container.removeView(overlayView);
                            container.addView(overlayView);
                            overlayView.setVisibility(View.GONE);
                            target.tipView.setVisibility(View.GONE);
                        }
                        target.dragging = false;
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) target.itemLayout.getLayoutParams();
                        int layoutMode = ((TKBaseActivity) hostActivity).roomLayoutMode;
                        boolean touchBottomRight;
                        boolean touchTopLeft;
                        // These flags depend on roomLayoutMode, the video user's role and screen size; if
                        // neither is set, the item is treated as dropped back into the layout
                        // rather than placed.
                        if (layoutMode == 1) {
                            // In layout mode 1, a role 0 tile counts as placed when its left edge
                            // is at or right of the bounds left edge. For role 2 or 1, a small
                            // screen needs the left edge strictly right of bounds; a large screen
                            // needs the bottom below the top margin and above the bounds bottom.
                            touchTopLeft = user.role == 0 && target.itemLayout.getLeft() >= bounds.getLeft();
                            touchBottomRight = (user.role == 2 || user.role == 1) && !(!DialogUtils.isLargeScreen(hostActivity)
                                    ? target.itemLayout.getLeft() <= bounds.getLeft()
                                    : layoutParams.topMargin >= target.itemLayout.getBottom()
                                    || target.itemLayout.getBottom() >= bounds.getBottom());
                        } else if (layoutMode == 5) {
                            // Modes 5 and 6 set both flags from one test that ignores role. In
                            // mode 5 the top must be strictly below the bounds top; in mode 6 the
                            // bottom must lie between the top margin and the bounds bottom.
                            touchBottomRight = target.itemLayout.getTop() > bounds.getTop();
                            touchTopLeft = touchBottomRight;
                        } else if (layoutMode == 6) {
                            touchBottomRight = layoutParams.topMargin < target.itemLayout.getBottom()
                                    && target.itemLayout.getBottom() < bounds.getBottom();
                            touchTopLeft = touchBottomRight;
                        } else {
                            // In other modes, role 2 or 1 needs the right edge within bounds on a
                            // small screen, or the bottom above the bounds bottom on a large one.
                            // Role 0 needs the right edge within bounds.
                            touchBottomRight = (user.role == 2 || user.role == 1) && !(!DialogUtils.isLargeScreen(hostActivity)
                                    ? target.itemLayout.getRight() > bounds.getRight()
                                    : target.itemLayout.getBottom() >= bounds.getBottom());
                            touchTopLeft = user.role == 0 && target.itemLayout.getRight() <= bounds.getRight();
                        }
                        // If the tile was not placed and own role is 0, it returns to its pager
                        // slot. If it has no parent, it is inserted before the container's last
                        // two children; with 5 children it goes in at index 3. It is then unpinned
                        // and fitContent is cleared.
                        if (!touchBottomRight && !touchTopLeft) {
                            if (TKRoomManager.getInstance().getMySelf().role == 0) {
                                if (VideoPagerManager.getInstance().canUseVideo() && target.pageIndex != 0) {
                                    viewPager.setNoScroll(false);
                                    VideoPagerManager.getInstance().setPlaceholderVisibility(target.pageIndex, target.positionInPage, View.GONE);
                                    VideoPagerManager.getInstance().attachVideo(target, target.pageIndex, target.positionInPage);
                                } else if (target.itemLayout.getParent() == null
                                        && (!VideoPagerManager.getInstance().canUseVideo() || target.pageIndex == 0)) {
                                    if (container.getChildCount() - 2 > 0) {
                                        container.addView(target.itemLayout, container.getChildCount() - 2);
                                    } else {
                                        container.addView(target.itemLayout);
                                    }
                                }
                                target.pinned = false;
                                target.fitContent = false;
                            }
                        } else if (TKRoomManager.getInstance().getMySelf().role == 0) {
                            if (!target.pinned) {
                                if (user.getPublishState() == 2) {
                                    TKRoomManager.getInstance()
                                            .changeUserProperty(user.peerId, "__all", "publishstate", Integer.valueOf(3));
                                } else if (user.getPublishState() == 4) {
                                    TKRoomManager.getInstance()
                                            .changeUserProperty(user.peerId, "__all", "publishstate", Integer.valueOf(1));
                                }
                            }
                            target.pinned = true;
                        }
                        // This runs for every role, after pinned has been updated by the branch
                        // above.
                        if (changedUserIds.size() > 0 && !changedUserIds.contains(target.peerId)) {
                            if (target.pinned || target.isMoved) {
                                changedUserIds.add(target.peerId);
                            }
                        }
                        // Only own role 0 sends the positions. The drag path passes false here,
                        // while the zoom path below passes true.
                        if (TKRoomManager.getInstance().getMySelf().role == 0) {
                            VideoLayoutSync.getInstance().syncPositions(items, false, bounds);
                        }
                    } else if (mode == zoomMode) {
                        // After a pinch the top margin is clamped so the item's top is not above
                        // bounds; the margin is set to bounds.getTop() - scaleValue.
                        if (target.itemLayout.getTop() < bounds.getTop()) {
                            // Example: a bounds top of 100 with scaleValue 10 gives a topMargin of
                            // 90.
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) target.itemLayout.getLayoutParams();
                            layoutParams.topMargin = bounds.getTop() - ((TKBaseActivity) hostActivity).scaleValue;
                            target.itemLayout.setLayoutParams(layoutParams);
                        }
                        // A pinch by own role 0 pins the tile and sets fitContent, so later drags
                        // keep its pinched size instead of restoring the minimum. Both positions
                        // and sizes are then sent.
                        if (TKRoomManager.getInstance().getMySelf().role == 0) {
                            target.fitContent = true;
                            target.pinned = true;
                            VideoLayoutSync.getInstance().syncPositions(items, true, bounds);
                            VideoLayoutSync.getInstance().syncSizes(items, true, minHeight);
                        }
                        target.dragging = false;
                    }
                    // Swiping is unlocked after every release that is not a tap.
                    if (viewPager != null) {
                        viewPager.setNoScroll(false);
                    }
                    target.tipView.setVisibility(View.GONE);
                    // With mode idle, a long press that is still pending would no longer arm the
                    // tile, and the shared state is ready for the next gesture.
                    mode = idleMode;
                    break;
                }
                // Cancel undoes the gesture without placing anything. For own role 0, or own role
                // 2 on a pinned tile, an unpinned tile of a non-role-0 user that sits in the
                // container goes back to its pager slot, and the overlay is moved to the top and
                // hidden.
                case MotionEvent.ACTION_CANCEL: {
                    mode = idleMode;
                    target.dragging = false;
                    target.tipView.removeCallbacks(longPressTask);
                    target.tipView.setVisibility(View.GONE);

                    if (TKRoomManager.getInstance().getMySelf().role == 0 || (TKRoomManager.getInstance().getMySelf().role == 2 && target.pinned)) {
                        if (VideoPagerManager.getInstance().canUseVideo() &&
                                user.role != 0 &&
                                !target.pinned &&
                                target.itemLayout != null) {

                            if (target.itemLayout.getParent() == container) {
                                container.removeView(target.itemLayout);
                                VideoPagerManager.getInstance().setPlaceholderVisibility(target.pageIndex, target.positionInPage, View.GONE);
                                VideoPagerManager.getInstance().attachVideo(target, target.pageIndex, target.positionInPage);
                            }
                        }
                        container.removeView(overlayView);
                        container.addView(overlayView);
                        overlayView.setVisibility(View.GONE);
                        target.tipView.setVisibility(View.GONE);
                    }
                    if (viewPager != null) {
                        viewPager.setNoScroll(false);
                    }
                    break;
                }
                default:
                    break;
            }
            // Returning true marks the event as handled, so the view's onTouchEvent and click
            // handling do not run for it.
            return true;
        }
    }

    /**
     * Lets the user drag one of two video holders; on release it snaps to the
     * corner nearest to its position relative to the other holder.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void attachSwapTouch(
            boolean isNotLeftTop,
            VideoItemHolder leftHolder,
            VideoItemHolder rightHolder,
            int viewPageTop,
            Activity activity,
            RoomUser mRoomUser) {

        // The anchor is the holder that gets the listener and moves: leftHolder when isNotLeftTop
        // is true, rightHolder otherwise. adjustPairLayout uses the same flag to pick which holder
        // it re-anchors.
        VideoItemHolder anchorHolder = isNotLeftTop ? leftHolder : rightHolder;

        anchorHolder.itemView.setOnTouchListener(new View.OnTouchListener() {
            // Offset of the finger inside the anchor at ACTION_DOWN.
            private float startX, startY;

            // Layout params of both holders, captured once when the listener is created.
            public RelativeLayout.LayoutParams leftParams;
            public RelativeLayout.LayoutParams rightParams;

            {
                leftParams = (RelativeLayout.LayoutParams) leftHolder.itemView.getLayoutParams();
                rightParams = (RelativeLayout.LayoutParams) rightHolder.itemView.getLayoutParams();
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dragging is only possible when all of these hold: a layout other than 0, 1 or 3;
                // one of the anchor's retract or close controls showing; a touch inside
                // videoLabelLayout, unless the shared mode is already drag; and an anchor that is
                // not highlighted.
                if (layoutType == 0 || layoutType == 1 || layoutType == 3) {
                    return false;
                }
                if (anchorHolder.retractLayout.getVisibility() != View.VISIBLE
                        && anchorHolder.rightRetractLayout.getVisibility() != View.VISIBLE
                        && anchorHolder.closeIcon.getVisibility() != View.VISIBLE) {
                    return false;
                }
                if (!DialogUtils.isTouchInsideView(event, anchorHolder.videoLabelLayout) && mode != dragMode) {
                    return false;
                }
                if (anchorHolder.highlighted) {
                    return false;
                }
                // Only single-pointer actions have cases. A second finger's events fall through to
                // default and are still consumed.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mode = dragMode;
                        startX = event.getX();
                        startY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mode == dragMode) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) anchorHolder.itemView.getLayoutParams();

                            VideoLayoutHelper.clearLayoutRules(layoutParams);
                            // 拖动
                            if (((int) (event.getRawY() - startY - viewPageTop)) < 0) {
                                layoutParams.topMargin = 0;
                            } else if (((int) (event.getRawY() - startY - viewPageTop)) < Math.abs(leftHolder.itemView.getMeasuredHeight() - rightHolder.itemView.getMeasuredHeight())) {
                                layoutParams.topMargin = (int) (event.getRawY() - startY - viewPageTop);
                            } else {
                                return true;
                            }

                            // leftMargin may go as far as dpToPx(20) + scaleValue to the left and up to
                            // the width difference of the two holders to the right.
                            if (((int) (event.getRawX() - startX)) < -ScreenUtils.dpToPx(20) - ((TKBaseActivity) activity).scaleValue) {
                                layoutParams.leftMargin = -ScreenUtils.dpToPx(20) - ((TKBaseActivity) activity).scaleValue;
                            } else if (((int) (event.getRawX() - startX)) < Math.abs(leftHolder.itemView.getMeasuredWidth() - rightHolder.itemView.getMeasuredWidth())) {
                                layoutParams.leftMargin = (int) (event.getRawX() - startX);
                            } else {
                                return true;
                            }
                            anchorHolder.itemView.setLayoutParams(layoutParams);
                        }
                        break;
                    // Cancel and up both settle the anchor into a corner and reset the shared
                    // mode. A move of less than 15 px on both axes is also delivered as a click.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        VideoDragHelper.adjustPairLayout(rightParams, leftParams, isNotLeftTop, leftHolder, rightHolder, activity);

                        if (Math.abs(event.getX() - startX) < 15 && Math.abs(event.getY() - startY) < 15) {
                            v.performClick();
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Only when the shared mode is drag, snaps the moved holder to one of four parent corners by
     * comparing the centres of the two holders in window coordinates. In every case the mode ends
     * up idle.
     */
    public static void adjustPairLayout(RelativeLayout.LayoutParams layoutParams, RelativeLayout.LayoutParams layoutParams1, boolean isNotLeftTop, VideoItemHolder leftHolder, VideoItemHolder rightHolder, Activity activity) {
        if (VideoDragHelper.getMode() == VideoDragHelper.getDragMode()) {
            RelativeLayout.LayoutParams rightItemParams = (RelativeLayout.LayoutParams) rightHolder.itemView.getLayoutParams();
            RelativeLayout.LayoutParams leftItemParams = (RelativeLayout.LayoutParams) leftHolder.itemView.getLayoutParams();
            VideoLayoutHelper.clearLayoutRules(rightItemParams);
            VideoLayoutHelper.clearLayoutRules(leftItemParams);

            int[] location1 = new int[2];
            int[] location2 = new int[2];
            leftHolder.itemView.getLocationInWindow(location1);
            rightHolder.itemView.getLocationInWindow(location2);

            // When isNotLeftTop is true, leftHolder is the moved holder. Its margins are zeroed,
            // and it is aligned to the corner matching where it sits relative to rightHolder.
            if (isNotLeftTop) {
                leftItemParams.setMargins(0, 0, 0, 0);

                LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) leftHolder.rightRetractLayout.getLayoutParams();

                // A centre is the position plus half the measured size. Example: the left holder
                // at (100,50), size 200×100, has centre (200,100); the right holder at (400,300),
                // size 400×200, has centre (600,400). Both left values are smaller, so this is the
                // top-left branch.
                if ((location1[0] + leftHolder.itemView.getMeasuredWidth() / 2) < (location2[0] + rightHolder.itemView.getMeasuredWidth() / 2) && (location1[1] + leftHolder.itemView.getMeasuredHeight() / 2) < (location2[1] + rightHolder.itemView.getMeasuredHeight() / 2)) {//左上
                    // In the left corners retractLayout is gone, and rightRetractLayout is
                    // invisible with a leftMargin of scaleValue. The right corners swap GONE and
                    // INVISIBLE and leave that margin as it was.
                    leftHolder.retractLayout.setVisibility(View.GONE);
                    leftHolder.rightRetractLayout.setVisibility(View.INVISIBLE);

                    layoutParams2.leftMargin = ((TKBaseActivity) activity).scaleValue;


                    leftItemParams.leftMargin = 0;
                    leftItemParams.topMargin = 0;

                    leftItemParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    leftItemParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else if ((location1[0] + leftHolder.itemView.getMeasuredWidth() / 2) < (location2[0] + rightHolder.itemView.getMeasuredWidth() / 2) && (location1[1] + leftHolder.itemView.getMeasuredHeight() / 2) > (location2[1] + rightHolder.itemView.getMeasuredHeight() / 2)) {//左下
                    leftHolder.retractLayout.setVisibility(View.GONE);
                    leftHolder.rightRetractLayout.setVisibility(View.INVISIBLE);

                    layoutParams2.leftMargin = ((TKBaseActivity) activity).scaleValue;


                    leftItemParams.leftMargin = 0;
                    leftItemParams.bottomMargin = 0;

                    leftItemParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    leftItemParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                } else if ((location1[0] + leftHolder.itemView.getMeasuredWidth() / 2) > (location2[0] + rightHolder.itemView.getMeasuredWidth() / 2) && (location1[1] + leftHolder.itemView.getMeasuredHeight() / 2) > (location2[1] + rightHolder.itemView.getMeasuredHeight() / 2)) {//右下
                    leftHolder.retractLayout.setVisibility(View.INVISIBLE);
                    leftHolder.rightRetractLayout.setVisibility(View.GONE);

                    leftItemParams.rightMargin = 0;
                    leftItemParams.bottomMargin = 0;

                    leftItemParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    leftItemParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                } else {//右上
                    leftHolder.retractLayout.setVisibility(View.INVISIBLE);
                    leftHolder.rightRetractLayout.setVisibility(View.GONE);

                    leftItemParams.rightMargin = 0;
                    leftItemParams.topMargin = 0;

                    leftItemParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    leftItemParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
                // Both params objects are written back with setLayoutParams so the new margins and
                // rules take effect.
                leftHolder.rightRetractLayout.setLayoutParams(layoutParams2);
                leftHolder.itemView.setLayoutParams(leftItemParams);
            } else {
                // Mirrors the branch above, with rightHolder as the moved holder and leftHolder as
                // the reference.
                rightItemParams.setMargins(0, 0, 0, 0);

                LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) rightHolder.rightRetractLayout.getLayoutParams();
                if ((location2[0] + rightHolder.itemView.getMeasuredWidth() / 2) < (location1[0] + leftHolder.itemView.getMeasuredWidth() / 2) && (location2[1] + rightHolder.itemView.getMeasuredHeight() / 2) < (location1[1] + leftHolder.itemView.getMeasuredHeight() / 2)) {//左上
                    rightHolder.retractLayout.setVisibility(View.GONE);
                    rightHolder.rightRetractLayout.setVisibility(View.INVISIBLE);

                    layoutParams2.leftMargin = ((TKBaseActivity) activity).scaleValue;


                    rightItemParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    rightItemParams.leftMargin = 0;

                    rightItemParams.topMargin = 0;

                    rightItemParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else if ((location2[0] + rightHolder.itemView.getMeasuredWidth() / 2) < (location1[0] + leftHolder.itemView.getMeasuredWidth() / 2) && (location2[1] + rightHolder.itemView.getMeasuredHeight() / 2) > (location1[1] + leftHolder.itemView.getMeasuredHeight() / 2)) {//左下
                    rightHolder.retractLayout.setVisibility(View.GONE);
                    rightHolder.rightRetractLayout.setVisibility(View.INVISIBLE);

                    layoutParams2.leftMargin = ((TKBaseActivity) activity).scaleValue;

                    rightItemParams.leftMargin = 0;
                    rightItemParams.bottomMargin = 0;

                    rightItemParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    rightItemParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                } else if ((location2[0] + rightHolder.itemView.getMeasuredWidth() / 2) > (location1[0] + leftHolder.itemView.getMeasuredWidth() / 2) && (location2[1] + rightHolder.itemView.getMeasuredHeight() / 2) > (location1[1] + leftHolder.itemView.getMeasuredHeight() / 2)) {//右下
                    rightHolder.retractLayout.setVisibility(View.INVISIBLE);
                    rightHolder.rightRetractLayout.setVisibility(View.GONE);

                    rightItemParams.rightMargin = 0;
                    rightItemParams.bottomMargin = 0;

                    rightItemParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rightItemParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                } else {//右上
                    rightHolder.retractLayout.setVisibility(View.INVISIBLE);
                    rightHolder.rightRetractLayout.setVisibility(View.GONE);

                    rightItemParams.rightMargin = 0;
                    rightItemParams.topMargin = 0;

                    rightItemParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rightItemParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }

                rightHolder.itemView.setLayoutParams(rightItemParams);
                rightHolder.rightRetractLayout.setLayoutParams(layoutParams2);
            }
        }
        // Runs even when the mode was not drag, so every call leaves the shared mode idle.
        VideoDragHelper.setMode(VideoDragHelper.getIdleMode());
    }

    /**
     * Posted 400 ms after a press. It arms the owner's current target for dragging only if the
     * shared mode is not idle at that moment, so a release or cancel before then leaves the tile
     * unarmed. Because mode is static, a gesture running on another view also counts as not idle.
     */
    public static class LongPressRunnable implements Runnable {

        public final DragTouchListener owner;

        public LongPressRunnable(DragTouchListener owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            if (mode != VideoDragHelper.getIdleMode()) {
                DragTouchListener.getTarget(owner).dragging = true;
            }
        }
    }
}
