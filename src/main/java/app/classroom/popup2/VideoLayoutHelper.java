/*
 * Computes pixel positions for the classroom screen's panels (whiteboard, share-screen layer,
 * control bar, chat strip, message area, drag view, pager and dots) and for the video tiles, with
 * one static method per arrangement. Each arrangement reads the holder's RelativeLayout params,
 * strips old rules with clearLayoutRules and adds its own. It then reorders the caller's
 * videoItems list in place with sortVideoListByTeacher or sortVideoListWithPeer, as FeatureFlags
 * selects. Finally it gives each tile explicit margins and passes the outer and inner sizes to
 * setVideoItemLayoutSize. The methods read shared room state: RoomState.isClassBegin, RoomConfig's
 * room type and the local user's role.
 */
package app.classroom.popup2;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalnotra.R;
import com.zalnotra.ui.activity.OneToManyActivity;
import com.zalnotra.ui.activity.OneToOneActivity;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import app.classroom.FeatureFlags;
import app.classroom.RoomConfig;
import app.classroom.RoomState;
import app.classroom.view.PadClassroomHolder;
import app.classroom.view.VideoItem;
import app.data.VideoProfileHelper;
import app.sort.PinyinComparator;
import app.util.DeviceUtils;
import app.util.DialogUtils;
import app.util.VideoViewFactory;
import app.videopager.VideoPagerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Positions the classroom views and the video items for the different video layouts.
 */
public class VideoLayoutHelper {

    /**
     * The five rules that clearLayoutRules strips from a view's params. Rules outside this list,
     * such as CENTER_HORIZONTAL, CENTER_VERTICAL and ALIGN_BOTTOM used by the strip layouts, are
     * not removed by clearLayoutRules. They stay on the params until other code removes them. The
     * array is public and mutable, so changing it alters the reset done by every arrangement
     * method in this class.
     */
    public static int[] alignmentRules = {
            RelativeLayout.ALIGN_PARENT_LEFT,
            RelativeLayout.ALIGN_PARENT_TOP,
            RelativeLayout.ALIGN_PARENT_RIGHT,
            RelativeLayout.ALIGN_PARENT_BOTTOM,
            RelativeLayout.CENTER_IN_PARENT
    };

    /**
     * Show/hide UI toolbars based on user role.
     */
    public static void updateToolbarVisibility(PadClassroomHolder holder) {
        // A null holder returns at once, so neither the visibility changes nor the video profile
        // call at the end happen.
        if (holder == null) return;
        // Role 0 shows the media list button and, once RoomState.isClassBegin is true, the tool
        // case button. These branches only set VISIBLE, so a button made visible by an earlier
        // call stays visible when the condition no longer holds.
        if (TKRoomManager.getInstance().getMySelf().role == 0) {
            holder.mediaListCheck.setVisibility(View.VISIBLE);
            if (RoomState.isClassBegin) {
                holder.toolCaseCheck.setVisibility(View.VISIBLE);
            }
        }
        // The speak placeholder is set both ways here. It is visible for role 4 before class
        // begins and GONE in every other case, including role 4 after class has begun.
        if (TKRoomManager.getInstance().getMySelf().role == 4 && !RoomState.isClassBegin) {
            holder.speakPlaceholderLayout.setVisibility(View.VISIBLE);
        } else {
            holder.speakPlaceholderLayout.setVisibility(View.GONE);
        }
        if (TKRoomManager.getInstance().getMySelf().role == 2) {
            // For role 2 the photo button depends on the user's "canupload" property. When the key
            // exists, DialogUtils.toBoolean converts its value; when it is missing,
            // FeatureFlags.isStudentUploadAllowed decides. Example: no key and the flag true give
            // canUpload true, so the button is shown. A false result leaves the button's
            // visibility as it was.
            boolean canUpload = !TKRoomManager.getInstance().getMySelf().properties.containsKey("canupload")
                    ? FeatureFlags.isStudentUploadAllowed()
                    : DialogUtils.toBoolean(TKRoomManager.getInstance().getMySelf().properties.get("canupload"));
            if (canUpload) {
                holder.choosePhotoCheck.setVisibility(View.VISIBLE);
            }
        }
        // Whiteboard container and layout are made visible unconditionally, which reverses the
        // INVISIBLE state that resizeContainer puts on them.
        holder.whiteboardContainer.setVisibility(View.VISIBLE);
        holder.whiteboardLayout.setVisibility(View.VISIBLE);
        // The default video profile is applied after the visibility changes, as resizeContainer
        // also does at its end.
        VideoProfileHelper.applyDefaultVideoProfile();
    }

    /**
     * Reorders the caller's list in place: the role-0 item goes first, then the remaining items
     * sorted ascending by PinyinComparator. Example: [A (role 2), T (role 0), B (role 2)] becomes
     * T followed by A and B in comparator order. A null or empty list is left untouched. The
     * arrangement methods call this before computing positions, because their index arithmetic
     * expects a role-0 item at index 0 when one exists.
     */
    public static void sortVideoListByTeacher(ArrayList<VideoItem> videoItems) {
        if (videoItems != null && videoItems.size() > 0) {
            // This working list is copied back into videoItems at the end, so callers holding the
            // same ArrayList reference see the new order.
            List<VideoItem> videoItemList = Collections.synchronizedList(new ArrayList<>());
            VideoItem teacherItem = null;

            // The partition pass holds the role-0 item aside, so the sort below cannot move it
            // away from the front.
            for (VideoItem videoItem : videoItems) {
                if (videoItem.role == 0) {
                    teacherItem = videoItem;
                } else {
                    videoItemList.add(videoItem);
                }
            }
            PinyinComparator comparator = new PinyinComparator();
            comparator.setAscending(true);
            Collections.sort(videoItemList, comparator);
            if (teacherItem != null) {
                // The role-0 item is inserted after sorting, so index 0 stays fixed however the
                // comparator would rank it.
                videoItemList.add(0, teacherItem);
            }
            if (videoItemList != null && videoItemList.size() > 0) {
                // clear then addAll rewrites the caller's list object rather than returning a new
                // list. The working list is emptied afterwards.
                videoItems.clear();
                videoItems.addAll(videoItemList);
                videoItemList.clear();
            }
        }
    }

    /**
     * Works like sortVideoListByTeacher but also pins the local user's own tile. An item with role
     * 2 whose peerId equals the local user's peerId goes right after the role-0 item, or first
     * when no role-0 item exists. Example: [C, me, T, A], with T role 0 and me the local role-2
     * user, becomes T, me, then A and C in comparator order.
     */
    public static void sortVideoListWithPeer(ArrayList<VideoItem> videoItems) {
        if (videoItems != null && videoItems.size() > 0) {
            List<VideoItem> videoItemList = Collections.synchronizedList(new ArrayList<>());
            VideoItem teacherItem = null;
            VideoItem localStudentItem = null;
            for (VideoItem videoItem : videoItems) {
                if (videoItem.role == 0) {
                    teacherItem = videoItem;
                } else if (videoItem.role == 2
                        && TKRoomManager.getInstance().getMySelf().peerId.equals(videoItem.peerId)) {
                    localStudentItem = videoItem;
                } else {
                    videoItemList.add(videoItem);
                }
            }
            PinyinComparator comparator = new PinyinComparator();
            comparator.setAscending(true);
            Collections.sort(videoItemList, comparator);
            // The local item takes index 1 only when the role-0 item holds index 0; otherwise it
            // takes index 0 itself.
            if (teacherItem != null) {
                videoItemList.add(0, teacherItem);
                if (localStudentItem != null) {
                    videoItemList.add(1, localStudentItem);
                }
            } else if (localStudentItem != null) {
                videoItemList.add(0, localStudentItem);
            }
            if (videoItemList != null && videoItemList.size() > 0) {
                videoItems.clear();
                videoItems.addAll(videoItemList);
                videoItemList.clear();
            }
        }
    }

    /**
     * Resize container: hide whiteboard, set new dimensions for video list.
     */
    public static void resizeContainer(PadClassroomHolder holder, int width, int height) {
        // A null holder leaves every view unchanged.
        if (holder == null) return;
        // The chat strip's background is removed, except in room type 4 or for a local user with
        // role 4, where it keeps whatever background it had.
        if (RoomConfig.getInstance().getRoomType() != 4
                && TKRoomManager.getInstance().getMySelf().role != 4) {
            holder.bottomChatLayout.setBackground(null);
        }

        // INVISIBLE rather than GONE keeps the whiteboard views occupying their space while
        // hidden. updateToolbarVisibility makes them visible again.
        holder.whiteboardContainer.setVisibility(View.INVISIBLE);
        holder.whiteboardLayout.setVisibility(View.INVISIBLE);
        holder.speakPlaceholderLayout.setVisibility(View.GONE);
        // Role 2 also loses the photo button; the buttons of other roles keep their visibility.
        if (TKRoomManager.getInstance().getMySelf().role == 2) {
            holder.choosePhotoCheck.setVisibility(View.GONE);
        }
        // The cast requires studentsLayout to sit in a RelativeLayout; any other params type
        // throws ClassCastException. Width and height are applied as given, so callers pass the
        // exact pixel size of the video area.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.studentsLayout.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        holder.studentsLayout.setLayoutParams(layoutParams);
        VideoProfileHelper.applyDefaultVideoProfile();
    }

    /**
     * Removes the parent alignment and centering rules from the given layout params.
     */
    public static void clearLayoutRules(RelativeLayout.LayoutParams layoutParams) {
        // removeRule clears one rule per call, and removing a rule that is not set has no effect,
        // so calling this on fresh params changes nothing. RelativeLayout.removeRule exists from
        // API level 17.
        for (int i = 0; i < alignmentRules.length; i++) {
            layoutParams.removeRule(alignmentRules[i]);
        }
    }

    /**
     * Whiteboard on the right, teacher video in the left column and the other videos in rows along the bottom.
     */
    public static void layoutTwoSidedGrid(Context context, boolean isSpeaking, PadClassroomHolder holder, ArrayList<VideoItem> videoItems, int spaceW, int spaceH, int topSize, int radY, int radX, int margin) {
        // Every params object here is cast to RelativeLayout.LayoutParams, so each view must be a
        // child of a RelativeLayout. The same params objects are edited and set back, so margins
        // not reassigned below carry over from earlier arrangements. Only the alignment rules are
        // reset.
        RelativeLayout.LayoutParams whiteboardContainerLayoutParams = (RelativeLayout.LayoutParams) holder.whiteboardContainer.getLayoutParams();
        RelativeLayout.LayoutParams whiteboardLayoutParams = (RelativeLayout.LayoutParams) holder.whiteboardLayout.getLayoutParams();
        RelativeLayout.LayoutParams controlLayoutParams = (RelativeLayout.LayoutParams) holder.controlLayout.getLayoutParams();
        RelativeLayout.LayoutParams bottomChatLayoutParams = (RelativeLayout.LayoutParams) holder.bottomChatLayout.getLayoutParams();
        RelativeLayout.LayoutParams chatBgLayoutParams = (RelativeLayout.LayoutParams) holder.chatBgLayout.getLayoutParams();
        RelativeLayout.LayoutParams messageLayoutParams = (RelativeLayout.LayoutParams) holder.messageLayout.getLayoutParams();
        RelativeLayout.LayoutParams videoDragViewLayoutParams = (RelativeLayout.LayoutParams) holder.videoDragView.getLayoutParams();
        RelativeLayout.LayoutParams shareScreenLayoutParams = (RelativeLayout.LayoutParams) holder.shareScreenLayout.getLayoutParams();
        RelativeLayout.LayoutParams videoListPagerParams = (RelativeLayout.LayoutParams) holder.videoListPager.getLayoutParams();
        RelativeLayout.LayoutParams bannerDotsLayoutParams = (RelativeLayout.LayoutParams) holder.bannerDotsLayout.getLayoutParams();
        // The chat strip's background drawable depends on whether the context is one of the two
        // activity classes checked here.
        if (context instanceof OneToOneActivity || context instanceof OneToManyActivity) {
            holder.bottomChatLayout.setBackgroundResource(R.drawable.bg_30_000_10);
        } else {
            holder.bottomChatLayout.setBackgroundResource(R.drawable.bg_30_000_0);
        }

        // Rules must be cleared before new ones are added, because addRule accumulates on the same
        // params object. Without this, a previous arrangement's ALIGN_PARENT_LEFT combined with a
        // new ALIGN_PARENT_RIGHT would pin both edges.
        clearLayoutRules(whiteboardContainerLayoutParams);
        clearLayoutRules(whiteboardLayoutParams);
        clearLayoutRules(controlLayoutParams);
        clearLayoutRules(bottomChatLayoutParams);
        clearLayoutRules(messageLayoutParams);
        clearLayoutRules(chatBgLayoutParams);
        clearLayoutRules(videoDragViewLayoutParams);

        clearLayoutRules(shareScreenLayoutParams);
        clearLayoutRules(videoListPagerParams);
        clearLayoutRules(bannerDotsLayoutParams);

        // The drag view goes to the bottom-right corner.
        videoDragViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        videoDragViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        holder.videoDragView.setLayoutParams(videoDragViewLayoutParams);

        // The whiteboard container, share-screen layer and whiteboard layout are pinned right,
        // which leaves the left side for the role-0 tile placed at x 0 below.
        whiteboardContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        holder.whiteboardContainer.setLayoutParams(whiteboardContainerLayoutParams);

        shareScreenLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        holder.shareScreenLayout.setLayoutParams(shareScreenLayoutParams);

        whiteboardLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        holder.whiteboardLayout.setLayoutParams(whiteboardLayoutParams);

        // The control bar, chat strip, chat background and message area share the bottom-left
        // corner. Only the chat strip gets a left margin.
        controlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        controlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        holder.controlLayout.setLayoutParams(controlLayoutParams);

        bottomChatLayoutParams.leftMargin = margin;
        bottomChatLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bottomChatLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        holder.bottomChatLayout.setLayoutParams(bottomChatLayoutParams);

        // Pager and dots get only a vertical rule, so their horizontal position comes from margins
        // already on their params.
        videoListPagerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bannerDotsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        holder.videoListPager.setLayoutParams(videoListPagerParams);
        holder.bannerDotsLayout.setLayoutParams(bannerDotsLayoutParams);

        chatBgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        chatBgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        holder.chatBgLayout.setLayoutParams(chatBgLayoutParams);

        messageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        messageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        holder.messageLayout.setLayoutParams(messageLayoutParams);

        // Moving the control bar to child index 4 of parentLayout sets its drawing order, since
        // later children draw above earlier ones. This runs only when the bar is a direct child.
        // addView at index 4 needs parentLayout to still hold at least four children after the
        // removal.
        if (holder.controlLayout.getParent() == holder.parentLayout) {
            holder.parentLayout.removeView(holder.controlLayout);
            holder.parentLayout.addView(holder.controlLayout, 4);
        }
        // statusBarHeight lifts the bottom rows on one device model matched by Build.MODEL; on
        // other devices it is 0.
        int statusBarHeight;
        // teacherCellWidth is one quarter of the inner width and forms the left column. itemWidth
        // is that column less its margins, and teacherCellHeight is the column height at the video
        // ratio. Example: spaceW 1000, margin 10 and 3:4 give teacherCellWidth 245, itemWidth 225
        // and teacherCellHeight 225 * 3 / 4 + 20 = 188.
        int teacherCellWidth = (spaceW - margin * 2) / 4;
        int itemWidth = teacherCellWidth - margin * 2;
        int teacherCellHeight = itemWidth * radX / radY + margin * 2;

        // rowItemWidth reads the whiteboard's current width, so whiteboardLayout must already carry
        // a pixel width. It is a quarter of that width plus margins, less the margins, and
        // rowHeight is the matching row height. Example: width 730 and margin 10 give 750 / 4 -
        // 20 = 167, then 167 * 3 / 4 + 20 = 145.
        int rowItemWidth = (whiteboardLayoutParams.width + margin * 2) / 4 - margin * 2;
        int rowHeight = rowItemWidth * radX / radY + margin * 2;

        // spaceSize is the gap between grid cells. A margin of 12 or more gives 8, a margin from 1
        // to 11 gives 4, and a margin of 0 gives 0. Example: margin 10 gives 10 / 4 = 2, which is
        // below 3, so the gap is 4.
        int spaceSize = margin / 4 >= 3 ? 8 : margin == 0 ? 0 : 4;
        // realIndex becomes 1 when the sorted list starts with a role-0 item. It is subtracted
        // from tile indexes and added to count thresholds, so the bottom rows count only the other
        // items.
        int realIndex = 0;
        // size is read before sorting, and the size comparisons below use this value.
        int size = videoItems.size();

        // Sorting happens before realIndex is derived from index 0, so the role-0 check sees the
        // sorted order.
        if (FeatureFlags.isVideoSortedByName()) {
            sortVideoListByTeacher(videoItems);
        } else {
            sortVideoListWithPeer(videoItems);
        }

        // The speak placeholder takes the role-0 tile's content area: itemWidth by teacherHeight,
        // one margin in from the top-left. Example with the figures above: teacherCellHeight 188
        // and margin 10 give teacherHeight 168, so the placeholder is a 225 by 168 box at (10,
        // 10). That is the same inner size setVideoItemLayoutSize gives the role-0 tile.
        int teacherHeight = teacherCellHeight - margin * 2;
        RelativeLayout.LayoutParams teacherLayoutParams = new RelativeLayout.LayoutParams(itemWidth, teacherHeight);
        teacherLayoutParams.leftMargin = margin;
        teacherLayoutParams.topMargin = margin;
        holder.speakPlaceholderLayout.setLayoutParams(teacherLayoutParams);
        // Here visibility follows isSpeaking alone, without the room type and role checks that the
        // other arrangements apply.
        if (isSpeaking) {
            holder.speakPlaceholderLayout.setVisibility(View.VISIBLE);
        } else {
            holder.speakPlaceholderLayout.setVisibility(View.GONE);
        }

        // An empty list stops here, after the panels and placeholder are placed but before any
        // tile work.
        if (videoItems.size() == 0) return;

        // On that device model the cast needs parentLayout's context to be an Activity.
        if ("MI PAD 4".equals(Build.MODEL)) {
            statusBarHeight = DeviceUtils.getStatusBarHeight((Activity) holder.parentLayout.getContext());
        } else {
            statusBarHeight = 0;
        }

        // realIndex is read from the already sorted list.
        if (videoItems.get(0).role == 0) {
            realIndex = 1;
        }
        if (size == 0) return;
        int VideoItemWidth;
        int VideoItemHeight;
        int code;
        // Row sizing depends on how many items there are besides the type-0 one. Up to 4 use the
        // full row height, 5 to 8 split the width right of the left column evenly, and larger
        // counts use 8 and then 12 columns per row. Example for code 1: spaceW 1000, margin 10,
        // teacherCellWidth 245, spaceSize 4 and 6 others give (1000 - 40 - 245 + 4) / 6 = 119.
        if (size <= 4 + realIndex) {
            // Code 0 fits the row height. The content height, rowHeight minus both margins, is
            // scaled by radY / radX, and the margins are added back. Example: rowHeight 145,
            // margin 10, radY 4 and radX 3 give 125 * 4 / 3 + 20 = 186 wide and 145 high.
            VideoItemWidth = (rowHeight - margin * 2) * radY / radX + margin * 2;
            code = 0;
            VideoItemHeight = rowHeight;
        } else if (size > 4 + realIndex && size <= 8 + realIndex) {
            VideoItemWidth = (spaceW - margin * 4 - teacherCellWidth + spaceSize) / (size - realIndex);
            // The height keeps the video ratio inside the spaceSize gap. Example from the code-1
            // width of 119: (119 - 4) * 3 / 4 + 4 = 90.
            VideoItemHeight = (VideoItemWidth - spaceSize) * radX / radY + spaceSize;
            code = 1;
        } else if (8 < size + realIndex && size - realIndex < 17) {
            // Code 2 fixes eight columns. Example with the same figures: (1000 - 40 - 245 + 4) / 8
            // = 89 wide and (89 - 4) * 3 / 4 + 4 = 67 high.
            VideoItemWidth = (spaceW - margin * 4 - teacherCellWidth + spaceSize) / 8;
            VideoItemHeight = (VideoItemWidth - spaceSize) * radX / radY + spaceSize;
            code = 2;
        } else {
            // Code 3 fixes twelve columns. With the same figures that gives 719 / 12 = 59 wide and
            // (59 - 4) * 3 / 4 + 4 = 45 high.
            VideoItemWidth = (spaceW - margin * 4 - teacherCellWidth + spaceSize) / 12;
            VideoItemHeight = (VideoItemWidth - spaceSize) * radX / radY + spaceSize;
            code = 3;
        }
        int spareWidth = 0;
        // spareWidth is the width left over when only a few cells are placed. Half of it becomes
        // the left offset for code 0, which centres the row.
        if (size <= 4 + realIndex) {
            // Example: two non-role-0 items after a role-0 one (size 3, realIndex 1),
            // VideoItemWidth 186, spaceW 1000, teacherCellWidth 245 and margin 10 give 1000 - 372
            // - 245 - 20 = 363. The row therefore shifts right by 181.
            spareWidth = spaceW - (size - realIndex) * VideoItemWidth - teacherCellWidth - margin * 2;
        }
        // Non-role-0 items go into the bottom rows and the role-0 item goes into the left column.
        // A fresh LayoutParams carries no rules, so each tile is placed only by its top and left
        // margins, measured from the parent's top-left.
        for (int i = 0; i < videoItems.size(); i++) {
            VideoItem videoItem = videoItems.get(i);
            if (videoItem.role != 0) {
                RelativeLayout.LayoutParams itemLayoutParams = new RelativeLayout.LayoutParams(VideoItemWidth, VideoItemHeight);
                // In the first band the row sits rowHeight plus two margins above the bottom of
                // the area below the top bar. The left position is the item's column times the
                // cell width, past the left column plus 2 px, plus either the centring offset
                // (code 0) or margin minus half the gap. Example: spaceH 800, topSize 60,
                // rowHeight 145 and margin 10 give top 575. Code 0 with i 1 and realIndex 1 gives
                // left 0 + 245 + 2 + 181 = 428.
                if (i <= 4 + realIndex) {
                    itemLayoutParams.topMargin = spaceH - topSize - statusBarHeight - rowHeight - margin * 2;
                    itemLayoutParams.leftMargin = (i - realIndex) * VideoItemWidth + teacherCellWidth + 2 + (code != 0 ? margin - spaceSize / 2 : spareWidth / 2);
                } else if (i <= 8 + realIndex - 1) {
                    itemLayoutParams.topMargin = spaceH - topSize - statusBarHeight - rowHeight - margin * 2;
                    itemLayoutParams.leftMargin = (i - realIndex) * VideoItemWidth + teacherCellWidth + 2 + margin - spaceSize / 2;
                } else if (i < 1 + realIndex + 16 - 1) {
                    if (code == 3) {
                        itemLayoutParams.topMargin = spaceH - topSize - statusBarHeight - rowHeight + (i > 12 ? VideoItemHeight : 0) - margin * 2;
                        itemLayoutParams.leftMargin = (i - realIndex - (i > 12 ? 12 : 0)) * VideoItemWidth + teacherCellWidth + 1 + margin - spaceSize / 2;
                    } else {
                        itemLayoutParams.topMargin = spaceH - topSize - statusBarHeight - rowHeight + VideoItemHeight - margin * 2;
                        itemLayoutParams.leftMargin = (i - realIndex - 8) * VideoItemWidth + teacherCellWidth + 2 + margin - spaceSize / 2;
                    }
                } else {
                    // Remaining indexes sit one cell height below the first row, with columns
                    // counted from i - realIndex - 12.
                    itemLayoutParams.topMargin = spaceH - topSize - statusBarHeight - rowHeight + VideoItemHeight - margin * 2;
                    itemLayoutParams.leftMargin = (i - realIndex - 12) * VideoItemWidth + teacherCellWidth + 2 + margin - spaceSize / 2;
                }
                videoItem.itemView.setLayoutParams(itemLayoutParams);
                // The outer size is the cell. The inner content is inset by two margins for code 0
                // and by spaceSize for the grid codes. Example: a code-1 cell of 119 by 90 with
                // spaceSize 4 gives content of 115 by 86.
                setVideoItemLayoutSize(context, videoItem,
                        VideoItemWidth, VideoItemHeight,
                        VideoItemWidth - (code == 0 ? margin * 2 : spaceSize),
                        VideoItemHeight - (code == 0 ? margin * 2 : spaceSize));
            } else {
                // The type-0 item fills the left column (teacherCellWidth × teacherCellHeight) at x 0,
                // with its content inset by one margin on each side.
                RelativeLayout.LayoutParams teacherItemLayoutParams = new RelativeLayout.LayoutParams(teacherCellWidth, teacherCellHeight);
                // Only leftMargin is set; topMargin keeps the default 0, so the role-0 tile starts
                // at the parent's top-left corner.
                teacherItemLayoutParams.leftMargin = 0;
                videoItem.itemView.setLayoutParams(teacherItemLayoutParams);
                setVideoItemLayoutSize(context, videoItem, teacherCellWidth, teacherCellHeight, itemWidth, teacherHeight);
            }
        }
    }

    /**
     * Whiteboard on the right, videos in a grid in the left column.
     */
    public static void layoutBottomStripGrid(Context context, boolean isSpeaking, PadClassroomHolder holder, ArrayList<VideoItem> videoItems, int spaceW, int spaceH, int topSize, int radY, int radX, int margin) {
        // Unlike layoutTwoSidedGrid, this arrangement leaves chatBgLayout and the control bar's
        // child order untouched. The params are edited in place, so margins not reassigned here
        // carry over from earlier arrangements.
        RelativeLayout.LayoutParams whiteboardContainerLayoutParams = (RelativeLayout.LayoutParams) holder.whiteboardContainer.getLayoutParams();
        RelativeLayout.LayoutParams whiteboardLayoutParams = (RelativeLayout.LayoutParams) holder.whiteboardLayout.getLayoutParams();
        RelativeLayout.LayoutParams controlLayoutParams = (RelativeLayout.LayoutParams) holder.controlLayout.getLayoutParams();
        RelativeLayout.LayoutParams bottomChatLayoutParams = (RelativeLayout.LayoutParams) holder.bottomChatLayout.getLayoutParams();
        RelativeLayout.LayoutParams messageLayoutParams = (RelativeLayout.LayoutParams) holder.messageLayout.getLayoutParams();
        RelativeLayout.LayoutParams videoDragViewLayoutParams = (RelativeLayout.LayoutParams) holder.videoDragView.getLayoutParams();
        RelativeLayout.LayoutParams shareScreenLayoutParams = (RelativeLayout.LayoutParams) holder.shareScreenLayout.getLayoutParams();
        RelativeLayout.LayoutParams videoListPagerParams = (RelativeLayout.LayoutParams) holder.videoListPager.getLayoutParams();
        RelativeLayout.LayoutParams bannerDotsLayoutParams = (RelativeLayout.LayoutParams) holder.bannerDotsLayout.getLayoutParams();

          clearLayoutRules(whiteboardContainerLayoutParams);
          clearLayoutRules(whiteboardLayoutParams);
          clearLayoutRules(controlLayoutParams);
          clearLayoutRules(bottomChatLayoutParams);
          clearLayoutRules(messageLayoutParams);
          clearLayoutRules(shareScreenLayoutParams);
          clearLayoutRules(videoListPagerParams);
          clearLayoutRules(bannerDotsLayoutParams);
          clearLayoutRules(videoDragViewLayoutParams);
          // The drag view is pinned left only; its vertical position comes from its existing
          // margins.
          videoDragViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
          holder.videoDragView.setLayoutParams(videoDragViewLayoutParams);

          // The whiteboard container, share-screen layer and whiteboard layout are pinned right.
          // The tiles are placed from the left edge by margins below.
          whiteboardContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
          holder.whiteboardContainer.setLayoutParams(whiteboardContainerLayoutParams);

          shareScreenLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
          holder.shareScreenLayout.setLayoutParams(shareScreenLayoutParams);

          whiteboardLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
          holder.whiteboardLayout.setLayoutParams(whiteboardLayoutParams);

          // whiteboardHeight is half the height below the top bar and sets the size of the tile
          // grid. Example: spaceH 800 and topSize 60 give 370.
          int whiteboardHeight = (spaceH - topSize) / 2;

          // Division happens before multiplication: 370 / 3 = 123, then 123 * 4 = 492. The control
          // bar's left margin is set to this width.
          int widthRight = whiteboardHeight / 3 * 4;

          controlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
          controlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
          controlLayoutParams.leftMargin = widthRight;
          holder.controlLayout.setLayoutParams(controlLayoutParams);

          // Pager and dots sit in the bottom-left corner, and the chat strip and message area
          // share the bottom-left as well.
          videoListPagerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
          videoListPagerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
          bannerDotsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
          bannerDotsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
          holder.videoListPager.setLayoutParams(videoListPagerParams);
          holder.bannerDotsLayout.setLayoutParams(bannerDotsLayoutParams);

          bottomChatLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
          bottomChatLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
          holder.bottomChatLayout.setLayoutParams(bottomChatLayoutParams);

          messageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
          messageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
          holder.messageLayout.setLayoutParams(messageLayoutParams);

          // Cell sizes here use a fixed 4:3 ratio, not radY and radX. Example: whiteboardHeight
          // 370 and margin 10 give prztHeight 350, placeholderHeight 330, prztWidth 330 * 4 / 3 +
          // 20 = 460 and placeholderWidth 440.
          int prztHeight = whiteboardHeight - margin * 2;
          int placeholderHeight = prztHeight - margin * 2;
          int prztWidth = placeholderHeight * 4 / 3 + margin * 2;
          int size = videoItems.size();

          int placeholderWidth = prztWidth - margin * 2;
          // The speak placeholder fills the large cell's content area at (margin, margin), which
          // is 440 by 330 in the example.
          RelativeLayout.LayoutParams teacherLayoutParams = new RelativeLayout.LayoutParams(placeholderWidth, placeholderHeight);
          teacherLayoutParams.leftMargin = margin;
          teacherLayoutParams.topMargin = margin;
          holder.speakPlaceholderLayout.setLayoutParams(teacherLayoutParams);
          // Visibility follows isSpeaking alone. The tile loop reads this visibility to decide
          // whether rows start below the large cell.
          if (isSpeaking) {
              holder.speakPlaceholderLayout.setVisibility(View.VISIBLE);
          } else {
              holder.speakPlaceholderLayout.setVisibility(View.GONE);
          }
          if (FeatureFlags.isVideoSortedByName()) {
              sortVideoListByTeacher(videoItems);
          } else {
              sortVideoListWithPeer(videoItems);
          }

          // An empty list returns after the placeholder has been placed.
          if (videoItems.size() == 0) return;

          // hasTeacher2 marks a role-0 item at the front of the sorted list. The mode thresholds
          // and the row arithmetic subtract it.
          boolean hasTeacher2 = false;
          if (videoItems.get(0).role == 0) {
              hasTeacher2 = true;
          }
          int mode;
          int npw;
          int nph;
          // ww is the horizontal cell gap (8, 4 or 0 by margin, as in the other grids). hh is the
          // vertical gap: 6 when ww is 8 and 3 otherwise, including when margin is 0.
          int ww = margin / 4 >= 3 ? 8 : margin == 0 ? 0 : 4;
          int hh;
          if (ww == 8) {
              hh = 6;
          } else {
              hh = 3;
          }
          // The mode depends on the tile count. One non-role-0 item takes a full cell (mode 0), up
          // to four items use 2 columns, and up to nine use 3 columns inside the placeholder box.
          // The last two thresholds compare size without the role-0 adjustment. Example with a 440
          // by 330 placeholder and margin 10: mode 1 cells are (440 - 4) / 2 + 4 = 222 by (330 -
          // 3) / 2 + 3 = 166, and mode 2 cells are 148 by 111.
          if (size == 1 + (hasTeacher2 ? 1 : 0)) {
              nph = prztHeight;
              npw = prztWidth;
              mode = 0;
          } else if (size <= 4 + (hasTeacher2 ? 1 : 0)) {
              npw = (placeholderWidth - ww) / 2 + ww;
              nph = (placeholderHeight - hh) / 2 + hh;
              mode = 1;
          } else if (size <= 9 + (hasTeacher2 ? 1 : 0)) {
              npw = (placeholderWidth - ww * 2) / 3 + ww;
              nph = (placeholderHeight - hh * 2) / 3 + hh;
              mode = 2;
          } else if (size <= 18) {
              // Modes 3 and 4 overwrite prztWidth and prztHeight, so the role-0 tile becomes one
              // grid cell instead of the large cell. Example: mode 3 gives (440 - 12) / 3 + 4 =
              // 146 by (330 - 9) / 3 + 3 = 110, and mode 4 gives 110 by 82.
              prztWidth = (placeholderWidth - ww * 3) / 3 + ww;
              prztHeight = (placeholderHeight - hh * 3) / 3 + hh;
              nph = prztHeight;
              npw = prztWidth;
              mode = 3;
          } else {
              prztWidth = (placeholderWidth - ww * 4) / 4 + ww;
              prztHeight = (placeholderHeight - hh * 4) / 4 + hh;
              nph = prztHeight;
              npw = prztWidth;
              mode = 4;
          }
          for (int i = 0; i < videoItems.size(); i++) {
              VideoItem videoItem = videoItems.get(i);
              // The role-0 tile sits at the top: at x 0 in modes 0 to 2, and at x margin in modes
              // 3 and 4, where it fills cell 0 of the grid. Its content is inset by two margins in
              // the large-cell modes and by the gaps otherwise.
              if (videoItem.role == 0) {
                  RelativeLayout.LayoutParams speakPlaceholderLayoutParams = new RelativeLayout.LayoutParams(prztWidth, prztHeight);
                  speakPlaceholderLayoutParams.leftMargin = mode <= 2 ? 0 : margin;
                  videoItem.itemView.setLayoutParams(speakPlaceholderLayoutParams);
                  setVideoItemLayoutSize(context, videoItem,
                          prztWidth, prztHeight,
                          prztWidth - (mode <= 2 ? margin * 2 : ww),
                          prztHeight - (mode <= 2 ? margin * 2 : hh));
              } else {
                  RelativeLayout.LayoutParams videoItemLayoutParams = new RelativeLayout.LayoutParams(npw, nph);
                  switch (mode) {
                      case 0:
                          // Mode 0 puts the single tile below the large cell, at top prztHeight
                          // (350 in the example). If the placeholder is GONE and there is no
                          // role-0 item, it takes the top instead.
                          videoItemLayoutParams.topMargin = holder.speakPlaceholderLayout.getVisibility() == View.GONE && !hasTeacher2 ? 0 : prztHeight;
                          videoItemLayoutParams.leftMargin = 0;
                          break;
                      case 1:
                          // Rows of two are counted without the role-0 item. Example: hasTeacher2
                          // and i 3 give index 2, row 1, column 0, so top is 350 + 166 = 516 and
                          // left is 0 + 10 - 2 = 8.
                          videoItemLayoutParams.topMargin =
                                  (holder.speakPlaceholderLayout.getVisibility() == View.GONE && !hasTeacher2 ? 0 : prztHeight)
                                          + (i - (hasTeacher2 ? 1 : 0)) / 2 * nph;
                          videoItemLayoutParams.leftMargin =
                                  (i - (hasTeacher2 ? 1 : 0)) % 2 * npw + margin - ww / 2;
                          break;
                      case 2:
                          // The same scheme with three columns. Example: i 5 with hasTeacher2
                          // gives index 4, row 1, column 1, so top is 350 + 111 = 461 and left is
                          // 148 + 8 = 156.
                          videoItemLayoutParams.topMargin =
                                  (holder.speakPlaceholderLayout.getVisibility() == View.GONE && !hasTeacher2 ? 0 : prztHeight)
                                          + (i - (hasTeacher2 ? 1 : 0)) / 3 * nph;
                          videoItemLayoutParams.leftMargin =
                                  (i - (hasTeacher2 ? 1 : 0)) % 3 * npw + margin - ww / 2;
                          break;
                      case 3:
                          // Modes 3 and 4 index from i itself, so the role-0 tile at index 0 holds
                          // cell 0 and the others follow it. Example in mode 3: i 4 gives row 1,
                          // column 1, top 110 and left 146 + 10 = 156.
                          videoItemLayoutParams.topMargin = i / 3 * nph;
                          videoItemLayoutParams.leftMargin = i % 3 * npw + margin;
                          break;
                      case 4:
                          videoItemLayoutParams.topMargin = i / 4 * nph;
                          videoItemLayoutParams.leftMargin = i % 4 * npw + margin;
                          break;
                  }
                  videoItem.itemView.setLayoutParams(videoItemLayoutParams);
                  // Inner content is inset by two margins in mode 0 and by ww and hh in the grid
                  // modes.
                  setVideoItemLayoutSize(context, videoItem,
                          npw, nph,
                          npw - (mode == 0 ? margin * 2 : ww), nph - (mode == 0 ? margin * 2 : hh));
              }
          }

    }

    /**
     * Whiteboard on the left, videos in a grid in the right column.
     */
    public static void layoutRightStripGrid(Context context, boolean isSpeaking, PadClassroomHolder holder, ArrayList<VideoItem> videoItems, int spaceW, int spaceH, int topSize, int radY, int radX, int margin) {
        // This is the mirror of layoutBottomStripGrid: the whiteboard is pinned left and the grid
        // is placed by margins in the right-hand strip. The params are edited in place, so margins
        // not reassigned here carry over.
        RelativeLayout.LayoutParams whiteboardLayoutParams = (RelativeLayout.LayoutParams) holder.whiteboardLayout.getLayoutParams();
        RelativeLayout.LayoutParams whiteboardContainerLayoutParams = (RelativeLayout.LayoutParams) holder.whiteboardContainer.getLayoutParams();
        RelativeLayout.LayoutParams controlLayoutParams = (RelativeLayout.LayoutParams) holder.controlLayout.getLayoutParams();
        RelativeLayout.LayoutParams bottomChatLayoutParams = (RelativeLayout.LayoutParams) holder.bottomChatLayout.getLayoutParams();
        RelativeLayout.LayoutParams messageLayoutParams = (RelativeLayout.LayoutParams) holder.messageLayout.getLayoutParams();
        RelativeLayout.LayoutParams shareScreenLayoutParams = (RelativeLayout.LayoutParams) holder.shareScreenLayout.getLayoutParams();
        RelativeLayout.LayoutParams videoDragViewLayoutParams = (RelativeLayout.LayoutParams) holder.videoDragView.getLayoutParams();
        RelativeLayout.LayoutParams videoListPagerParams = (RelativeLayout.LayoutParams) holder.videoListPager.getLayoutParams();
        RelativeLayout.LayoutParams bannerDotsLayoutParams = (RelativeLayout.LayoutParams) holder.bannerDotsLayout.getLayoutParams();

        clearLayoutRules(whiteboardContainerLayoutParams);
        clearLayoutRules(whiteboardLayoutParams);
        clearLayoutRules(controlLayoutParams);
        clearLayoutRules(bottomChatLayoutParams);
        clearLayoutRules(messageLayoutParams);
        clearLayoutRules(shareScreenLayoutParams);
        clearLayoutRules(videoListPagerParams);
        clearLayoutRules(videoDragViewLayoutParams);
        clearLayoutRules(bannerDotsLayoutParams);
        // The drag view is pinned right, pager and dots go bottom-right, and the control bar, chat
        // strip and message area go bottom-left with zero left margin.
        videoDragViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        holder.videoDragView.setLayoutParams(videoDragViewLayoutParams);

        whiteboardContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        holder.whiteboardContainer.setLayoutParams(whiteboardContainerLayoutParams);

        shareScreenLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        holder.shareScreenLayout.setLayoutParams(shareScreenLayoutParams);

        whiteboardLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        holder.whiteboardLayout.setLayoutParams(whiteboardLayoutParams);

        controlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        controlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        controlLayoutParams.leftMargin = 0;
        holder.controlLayout.setLayoutParams(controlLayoutParams);

        videoListPagerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        videoListPagerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bannerDotsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bannerDotsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        holder.videoListPager.setLayoutParams(videoListPagerParams);
        holder.bannerDotsLayout.setLayoutParams(bannerDotsLayoutParams);

        bottomChatLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bottomChatLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomChatLayoutParams.leftMargin = 0;
        holder.bottomChatLayout.setLayoutParams(bottomChatLayoutParams);

        messageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        messageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        controlLayoutParams.leftMargin = 0;
        holder.messageLayout.setLayoutParams(messageLayoutParams);

        // The cell arithmetic matches layoutBottomStripGrid: spaceH 800, topSize 60 and margin 10
        // give prztHeight 350, placeholderHeight 330, prztWidth 460 and placeholderWidth 440.
        int whiteboardHeight = (spaceH - topSize) / 2;
        int prztHeight = whiteboardHeight - margin * 2;
        int placeholderHeight = prztHeight - margin * 2;
        int prztWidth = placeholderHeight * 4 / 3 + margin * 2;

        int size = videoItems.size();

        int placeholderWidth = prztWidth - margin * 2;
        RelativeLayout.LayoutParams teacherLayoutParams = new RelativeLayout.LayoutParams(placeholderWidth, placeholderHeight);
        // whiteboardWidth is computed from the large cell width before any mode shrinks prztWidth,
        // so the grid's left edge stays fixed across modes. Example: spaceW 1200 gives 740, which
        // puts the placeholder at x 730.
        int whiteboardWidth = spaceW - prztWidth;
        teacherLayoutParams.leftMargin = whiteboardWidth - margin;
        teacherLayoutParams.topMargin = margin;
        holder.speakPlaceholderLayout.setLayoutParams(teacherLayoutParams);
        // While speaking, the placeholder is shown except in room type 4 or for a local user with
        // role 4, where its visibility stays as it was. When not speaking it is hidden.
        if (isSpeaking) {
            if (RoomConfig.getInstance().getRoomType() != 4
                    && TKRoomManager.getInstance().getMySelf().role != 4) {
                holder.speakPlaceholderLayout.setVisibility(View.VISIBLE);
            }
        } else {
            holder.speakPlaceholderLayout.setVisibility(View.GONE);
        }
        if (FeatureFlags.isVideoSortedByName()) {
            sortVideoListByTeacher(videoItems);
        } else {
            sortVideoListWithPeer(videoItems);
        }

        if (videoItems.size() == 0) return;

        boolean hasTeacher2 = false;
        if (videoItems.get(0).role == 0) {
            hasTeacher2 = true;
        }
        int mode;
        int npw;
        int nph;
        int ww = margin / 4 >= 3 ? 8 : margin == 0 ? 0 : 4;
        int hh;
        if (ww == 8) {
            hh = 6;
        } else {
            hh = 3;
        }
        // Modes and cell sizes follow the same thresholds as layoutBottomStripGrid, and modes 3
        // and 4 again shrink the role-0 cell.
        if (size == 1 + (hasTeacher2 ? 1 : 0)) {
            nph = prztHeight;
            npw = prztWidth;
            mode = 0;
        } else if (size <= 4 + (hasTeacher2 ? 1 : 0)) {
            npw = (placeholderWidth - ww) / 2 + ww;
            nph = (placeholderHeight - hh) / 2 + hh;
            mode = 1;
        } else if (size <= 9 + (hasTeacher2 ? 1 : 0)) {
            npw = (placeholderWidth - ww * 2) / 3 + ww;
            nph = (placeholderHeight - hh * 2) / 3 + hh;
            mode = 2;
        } else if (size <= 18) {
            prztWidth = (placeholderWidth - ww * 3) / 3 + ww;
            prztHeight = (placeholderHeight - hh * 3) / 3 + hh;
            nph = prztHeight;
            npw = prztWidth;
            mode = 3;
        } else {
            prztWidth = (placeholderWidth - ww * 4) / 4 + ww;
            prztHeight = (placeholderHeight - hh * 4) / 4 + hh;
            nph = prztHeight;
            npw = prztWidth;
            mode = 4;
        }
        for (int i = 0; i < videoItems.size(); i++) {
            VideoItem videoItem = videoItems.get(i);
            if (videoItem.role == 0) {
                RelativeLayout.LayoutParams speakPlaceholderLayoutParams = new RelativeLayout.LayoutParams(prztWidth, prztHeight);
                // The role-0 tile starts two margins left of whiteboardWidth in modes 0 to 2 (720
                // in the example). In modes 3 and 4 it starts margin plus half a gap left of it
                // (728 with margin 10).
                speakPlaceholderLayoutParams.leftMargin = whiteboardWidth - (mode <= 2 ? margin * 2 : ww / 2 + margin);
                videoItem.itemView.setLayoutParams(speakPlaceholderLayoutParams);
                setVideoItemLayoutSize(context, videoItem,
                        prztWidth, prztHeight,
                        prztWidth - (mode <= 2 ? margin * 2 : ww),
                        prztHeight - (mode <= 2 ? margin * 2 : hh));
            } else {
                RelativeLayout.LayoutParams videoItemLayoutParams = new RelativeLayout.LayoutParams(npw, nph);
                switch (mode) {
                    case 0:
                        // In mode 0 prztWidth is unchanged, so spaceW - prztWidth equals
                        // whiteboardWidth and the tile lines up with the role-0 cell at 720.
                        videoItemLayoutParams.topMargin = holder.speakPlaceholderLayout.getVisibility() == View.GONE && !hasTeacher2 ? 0 : prztHeight;
                        videoItemLayoutParams.leftMargin = spaceW - prztWidth - margin * 2;
                        break;
                    case 1:
                        // Rows of two are placed right of whiteboardWidth. Example: hasTeacher2
                        // and i 2 give index 1, row 0, column 1, so top is 350 and left is 740 +
                        // 222 - 10 - 2 = 950.
                        videoItemLayoutParams.topMargin =
                                (holder.speakPlaceholderLayout.getVisibility() == View.GONE && !hasTeacher2 ? 0 : prztHeight)
                                        + (i - (hasTeacher2 ? 1 : 0)) / 2 * nph;
                        videoItemLayoutParams.leftMargin =
                                spaceW - prztWidth + (i - (hasTeacher2 ? 1 : 0)) % 2 * npw - margin - ww / 2;
                        break;
                    case 2:
                        // Three columns: the index is i minus the role-0 slot, the column is index
                        // % 3 and the row is index / 3.
                        videoItemLayoutParams.topMargin =
                                (holder.speakPlaceholderLayout.getVisibility() == View.GONE && !hasTeacher2 ? 0 : prztHeight)
                                        + (i - (hasTeacher2 ? 1 : 0)) / 3 * nph;
                        videoItemLayoutParams.leftMargin =
                                spaceW - prztWidth + (i - (hasTeacher2 ? 1 : 0)) % 3 * npw - margin - ww / 2;
                        break;
                    case 3:
                        // Modes 3 and 4 use whiteboardWidth rather than spaceW - prztWidth,
                        // because prztWidth now holds the small cell width. Example in mode 3: i 1
                        // gives left 146 + 740 - 10 - 2 = 874 and top 0.
                        videoItemLayoutParams.topMargin = i / 3 * nph;
                        videoItemLayoutParams.leftMargin = i % 3 * npw + whiteboardWidth - margin - ww / 2;
                        break;
                    case 4:
                        videoItemLayoutParams.topMargin = i / 4 * nph;
                        videoItemLayoutParams.leftMargin = i % 4 * npw + whiteboardWidth - margin - ww / 2;
                        break;
                }
                videoItem.itemView.setLayoutParams(videoItemLayoutParams);
                // Content is inset as in layoutBottomStripGrid.
                setVideoItemLayoutSize(context, videoItem,
                        npw, nph,
                        npw - (mode == 0 ? margin * 2 : ww), nph - (mode == 0 ? margin * 2 : hh));
            }
        }

    }

    /**
     * Whiteboard on the left, teacher video in the right column and the other videos in rows along the bottom.
     */
    public static void layoutLeftStripGrid(Context context, boolean isSpeaking, PadClassroomHolder holder, int spaceW, int spaceH, ArrayList<VideoItem> videoItems, int topSize, int radY, int radX, int margin) {
        // The argument order differs from the other grid arrangements: spaceW and spaceH come
        // before videoItems. The whiteboard goes left, the role-0 column goes right, and the rows
        // start at the left edge.
        RelativeLayout.LayoutParams whiteboardLayoutParams = (RelativeLayout.LayoutParams) holder.whiteboardLayout.getLayoutParams();
        RelativeLayout.LayoutParams whiteboardContainerLayoutParams = (RelativeLayout.LayoutParams) holder.whiteboardContainer.getLayoutParams();
        RelativeLayout.LayoutParams controlLayoutParams = (RelativeLayout.LayoutParams) holder.controlLayout.getLayoutParams();
        RelativeLayout.LayoutParams bottomChatLayoutParams = (RelativeLayout.LayoutParams) holder.bottomChatLayout.getLayoutParams();
        RelativeLayout.LayoutParams chatBgLayoutParams = (RelativeLayout.LayoutParams) holder.chatBgLayout.getLayoutParams();
        RelativeLayout.LayoutParams messageLayoutParams = (RelativeLayout.LayoutParams) holder.messageLayout.getLayoutParams();
        RelativeLayout.LayoutParams videoDragViewLayoutParams = (RelativeLayout.LayoutParams) holder.videoDragView.getLayoutParams();
        RelativeLayout.LayoutParams shareScreenLayoutParams = (RelativeLayout.LayoutParams) holder.shareScreenLayout.getLayoutParams();
        RelativeLayout.LayoutParams videoListPagerParams = (RelativeLayout.LayoutParams) holder.videoListPager.getLayoutParams();
        RelativeLayout.LayoutParams bannerDotsLayoutParams = (RelativeLayout.LayoutParams) holder.bannerDotsLayout.getLayoutParams();
        // Outside the two activity classes, room type 4 or a local role of 4 leaves the chat
        // background unchanged.
        if (context instanceof OneToOneActivity || context instanceof OneToManyActivity) {
            holder.bottomChatLayout.setBackgroundResource(R.drawable.bg_30_000_10);
        } else {
            if (RoomConfig.getInstance().getRoomType() != 4
                    && TKRoomManager.getInstance().getMySelf().role != 4) {
                holder.bottomChatLayout.setBackgroundResource(R.drawable.bg_30_000_0);
            }
        }

        clearLayoutRules(whiteboardContainerLayoutParams);
        clearLayoutRules(whiteboardLayoutParams);
        clearLayoutRules(controlLayoutParams);
        clearLayoutRules(bottomChatLayoutParams);
        clearLayoutRules(messageLayoutParams);
        clearLayoutRules(chatBgLayoutParams);
        clearLayoutRules(shareScreenLayoutParams);
        clearLayoutRules(videoDragViewLayoutParams);
        clearLayoutRules(bannerDotsLayoutParams);
        clearLayoutRules(videoListPagerParams);

        // The drag view goes bottom-left. The whiteboard, share-screen layer and whiteboard layout
        // are pinned left. The control bar, chat strip, chat background and message area go
        // bottom-right.
        videoDragViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        videoDragViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        holder.videoDragView.setLayoutParams(videoDragViewLayoutParams);

        whiteboardContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        holder.whiteboardContainer.setLayoutParams(whiteboardContainerLayoutParams);

        shareScreenLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        holder.shareScreenLayout.setLayoutParams(shareScreenLayoutParams);

        whiteboardLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        holder.whiteboardLayout.setLayoutParams(whiteboardLayoutParams);

        controlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        controlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        holder.controlLayout.setLayoutParams(controlLayoutParams);

        videoListPagerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bannerDotsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        holder.videoListPager.setLayoutParams(videoListPagerParams);
        holder.bannerDotsLayout.setLayoutParams(bannerDotsLayoutParams);
        // The chat strip gets right and bottom margins, except in room type 4 or for a local role
        // of 4, where its existing margins stay.
        if (RoomConfig.getInstance().getRoomType() != 4
                && TKRoomManager.getInstance().getMySelf().role != 4) {
            bottomChatLayoutParams.rightMargin = margin;
            bottomChatLayoutParams.bottomMargin = margin;
        }

        bottomChatLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bottomChatLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        holder.bottomChatLayout.setLayoutParams(bottomChatLayoutParams);

        chatBgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        chatBgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        holder.chatBgLayout.setLayoutParams(chatBgLayoutParams);

        messageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        messageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        holder.messageLayout.setLayoutParams(messageLayoutParams);
        // The control bar is removed from parentLayout and re-added at child index 4 only when the
        // room type is not 4. In room type 4 it is not re-added after the removal.
        holder.parentLayout.removeView(holder.controlLayout);
        if (RoomConfig.getInstance().getRoomType() != 4) {
            holder.parentLayout.addView(holder.controlLayout, 4);
        }
        int statusBarHeight;
        // The column arithmetic matches layoutTwoSidedGrid, but the column is on the right.
        // Example: spaceW 1000 and margin 10 give innerWidth 980, teacherCellWidth 245, itemWidth
        // 225 and teacherCellHeight 188.
        int innerWidth = spaceW - margin * 2;
        int teacherCellWidth = innerWidth / 4;
        int itemWidth = teacherCellWidth - margin * 2;
        int teacherCellHeight = itemWidth * radX / radY + margin * 2;

        // This reads whiteboardLayout's pixel width, so that width must be set before the call.
        // The row sizing matches layoutTwoSidedGrid.
        int rowItemWidth = (whiteboardLayoutParams.width + margin * 2) / 4 - margin * 2;
        int rowHeight = rowItemWidth * radX / radY + margin * 2;

        int spaceSize = margin / 4 >= 3 ? 8 : margin == 0 ? 0 : 4;
        int realIndex = 0;

        int teacherHeight = teacherCellHeight - margin * 2;
        RelativeLayout.LayoutParams teacherLayoutParams = new RelativeLayout.LayoutParams(itemWidth, teacherHeight);
        // teacherLeft is three quarters of innerWidth: 735 for an innerWidth of 980, so the
        // 245-wide role-0 tile ends at 980. The placeholder sits one margin further in, at 745.
        int teacherLeft = innerWidth * 3 / 4;
        teacherLayoutParams.leftMargin = teacherLeft + margin;
        teacherLayoutParams.topMargin = margin;
        holder.speakPlaceholderLayout.setLayoutParams(teacherLayoutParams);
        // Role 98, or not speaking, hides the placeholder. Otherwise it is shown, unless the room
        // type is 4, the local role is 4 and class has not begun; in that case its visibility
        // stays as it was.
        if (isSpeaking
                && TKRoomManager.getInstance().getMySelf().role != 98) {
            if (RoomConfig.getInstance().getRoomType() != 4
                    || TKRoomManager.getInstance().getMySelf().role != 4
                    || RoomState.isClassBegin) {
                holder.speakPlaceholderLayout.setVisibility(View.VISIBLE);
            }
        } else {
            holder.speakPlaceholderLayout.setVisibility(View.GONE);
        }

        if (FeatureFlags.isVideoSortedByName()) {
            sortVideoListByTeacher(videoItems);
        } else {
            sortVideoListWithPeer(videoItems);
        }

        if (videoItems.size() == 0) return;

        // On one device model matched by Build.MODEL, statusBarHeight is subtracted from row tops.
        // The cast needs parentLayout's context to be an Activity.
        if ("MI PAD 4".equals(Build.MODEL)) {
            statusBarHeight = DeviceUtils.getStatusBarHeight((Activity) holder.parentLayout.getContext());
        } else {
            statusBarHeight = 0;
        }

        if (videoItems.get(0).role == 0) {
            realIndex = 1;
        }
        int size = videoItems.size();
        if (size == 0) return;
        int VideoItemWidth;
        int VideoItemHeight;
        int code;
        // The four codes and width formulas are the same as in layoutTwoSidedGrid. The rows still
        // subtract teacherCellWidth from the available width.
        if (size <= 4 + realIndex) {
            VideoItemWidth = (rowHeight - margin * 2) * radY / radX + margin * 2;
            code = 0;
            VideoItemHeight = rowHeight;
        } else if (size > 4 + realIndex && size <= 8 + realIndex) {
            VideoItemWidth = (spaceW - margin * 4 - teacherCellWidth + spaceSize) / (size - realIndex);
            VideoItemHeight = (VideoItemWidth - spaceSize) * radX / radY + spaceSize;
            code = 1;
        } else if (8 < size + realIndex && size - realIndex < 17) {
            VideoItemWidth = (spaceW - margin * 4 - teacherCellWidth + spaceSize) / 8;
            VideoItemHeight = (VideoItemWidth - spaceSize) * radX / radY + spaceSize;
            code = 2;
        } else {
            VideoItemWidth = (spaceW - margin * 4 - teacherCellWidth + spaceSize) / 12;
            VideoItemHeight = (VideoItemWidth - spaceSize) * radX / radY + spaceSize;
            code = 3;
        }
        // This is the leftover width in code 0; half of it centres the row.
        int spareWidth = size <= 4 + realIndex ? spaceW - (size - realIndex) * VideoItemWidth - teacherCellWidth - margin * 2 : 0;
        for (int i = 0; i < videoItems.size(); i++) {
            VideoItem videoItem = videoItems.get(i);
            if (videoItem.role != 0) {
                RelativeLayout.LayoutParams itemLayoutParams = new RelativeLayout.LayoutParams(VideoItemWidth, VideoItemHeight);
                // Rows start at the left edge: no teacherCellWidth is added, only 1 px plus the
                // offset. Example: code 1 with 119-wide cells, margin 10, spaceSize 4 and
                // realIndex 1 puts i 2 at 119 + 1 + 8 = 128.
                if (i <= 4 + realIndex) {
                    itemLayoutParams.topMargin = spaceH - topSize - statusBarHeight - rowHeight - margin * 2;
                    itemLayoutParams.leftMargin = (i - realIndex) * VideoItemWidth + 1 + (code != 0 ? margin - spaceSize / 2 : spareWidth / 2);
                } else if (i <= realIndex + 7) {
                    itemLayoutParams.topMargin = spaceH - topSize - statusBarHeight - rowHeight - margin * 2;
                    itemLayoutParams.leftMargin = (i - realIndex) * VideoItemWidth + 1 + margin - spaceSize / 2;
                } else if (i < realIndex + 16) {
                    // Second-row placement follows layoutTwoSidedGrid without the teacherCellWidth
                    // shift, and with 1 px in place of 2.
                    if (code == 3) {
                        itemLayoutParams.topMargin = spaceH - topSize - statusBarHeight - rowHeight + (i > 12 ? VideoItemHeight : 0) - margin * 2;
                        itemLayoutParams.leftMargin = (i - realIndex - (i > 12 ? 12 : 0)) * VideoItemWidth + 1 + margin - spaceSize / 2;
                    } else {
                        itemLayoutParams.topMargin = spaceH - topSize - statusBarHeight - rowHeight + VideoItemHeight - margin * 2;
                        itemLayoutParams.leftMargin = (i - realIndex - 8) * VideoItemWidth + 1 + margin - spaceSize / 2;
                    }
                } else {
                    itemLayoutParams.topMargin = spaceH - topSize - statusBarHeight - rowHeight + VideoItemHeight - margin * 2;
                    itemLayoutParams.leftMargin = (i - realIndex - 12) * VideoItemWidth + 1 + margin - spaceSize / 2;
                }
                videoItem.itemView.setLayoutParams(itemLayoutParams);
                setVideoItemLayoutSize(context, videoItem,
                        VideoItemWidth, VideoItemHeight,
                        VideoItemWidth - (code == 0 ? margin * 2 : spaceSize),
                        VideoItemHeight - (code == 0 ? margin * 2 : spaceSize));
            } else {
                // The role-0 tile fills the right column at x teacherLeft and y 0, sized
                // teacherCellWidth by teacherCellHeight.
                RelativeLayout.LayoutParams teacherItemLayoutParams = new RelativeLayout.LayoutParams(teacherCellWidth, teacherCellHeight);
                teacherItemLayoutParams.leftMargin = teacherLeft;
                videoItem.itemView.setLayoutParams(teacherItemLayoutParams);
                setVideoItemLayoutSize(context, videoItem, teacherCellWidth, teacherCellHeight, itemWidth, teacherHeight);
            }
        }
    }

    /**
     * One large video (the focused peer, moved to the front) with the other videos in a grid beside it.
     */
    public static void layoutFocusedVideoGrid(boolean isSpeaking, Context context, ArrayList<VideoItem> videoItems, int spaceW, int spaceH, int radY, int radX, PadClassroomHolder holder, int screenWidth, int screenHeight, String focusPeerId, int margin) {
        // A null list returns before any view is touched. focusPeerId and each item's peerId must
        // be non-null, since equals is called on both below.
        if (videoItems == null) {
            return;
        }
        // Only the control bar, chat strip, chat background and message area are reset here, all
        // to the bottom-left with zero left margin. The whiteboard and the other panels keep their
        // params.
        RelativeLayout.LayoutParams controlLayoutParams = (RelativeLayout.LayoutParams) holder.controlLayout.getLayoutParams();
        RelativeLayout.LayoutParams bottomChatLayoutParams = (RelativeLayout.LayoutParams) holder.bottomChatLayout.getLayoutParams();
        RelativeLayout.LayoutParams chatBgLayoutParams = (RelativeLayout.LayoutParams) holder.chatBgLayout.getLayoutParams();
        RelativeLayout.LayoutParams messageLayoutParams = (RelativeLayout.LayoutParams) holder.messageLayout.getLayoutParams();
        clearLayoutRules(controlLayoutParams);
        clearLayoutRules(bottomChatLayoutParams);
        clearLayoutRules(chatBgLayoutParams);
        clearLayoutRules(messageLayoutParams);
        controlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        controlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        controlLayoutParams.leftMargin = 0;
        holder.controlLayout.setLayoutParams(controlLayoutParams);
        bottomChatLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bottomChatLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomChatLayoutParams.leftMargin = 0;
        holder.bottomChatLayout.setLayoutParams(bottomChatLayoutParams);
        chatBgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        chatBgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        chatBgLayoutParams.leftMargin = 0;
        holder.chatBgLayout.setLayoutParams(chatBgLayoutParams);
        messageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        messageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        messageLayoutParams.leftMargin = 0;
        holder.messageLayout.setLayoutParams(messageLayoutParams);
        // teacherCount is 0 or 1 however many role-0 items there are. hasFocus turns true when
        // some item has focusPeerId, or when focusPeerId is the literal "only" and the list is
        // non-empty.
        int teacherCount = 0;
        boolean hasFocus = false;
        for (int i = 0; i < videoItems.size(); i++) {
            if (videoItems.get(i).role == 0) {
                teacherCount = 1;
            }
            if (videoItems.get(i).peerId.equals(focusPeerId) || focusPeerId.equals("only")) {
                hasFocus = true;
            }
        }
        // After sorting, the item with focusPeerId is swapped to index 0, and the item that was at
        // index 0 takes its old slot. Example: [T, me, A, F] with focus F becomes [F, me, A, T].
        // Without a match the sorted order stays.
        if (FeatureFlags.isVideoSortedByName()) {
            sortVideoListByTeacher(videoItems);
            for (int i = 0; i < videoItems.size(); i++) {
                if (videoItems.get(i).peerId.equals(focusPeerId)) {
                    Collections.swap(videoItems, 0, i);
                }
            }
        } else {
            sortVideoListWithPeer(videoItems);
            for (int i = 0; i < videoItems.size(); i++) {
                if (videoItems.get(i).peerId.equals(focusPeerId)) {
                    Collections.swap(videoItems, 0, i);
                }
            }
        }
        // otherCount is the number of tiles besides one role-0 tile, and it picks the grid density
        // below.
        int otherCount = videoItems.size() - teacherCount;
        int doubleMargin = margin * 2;
        int innerWidth = spaceW - doubleMargin;
        int doubleInnerWidth = innerWidth * 2;
        // fittedHeight is the height of a main video two thirds of the inner width wide. Example:
        // spaceW 1000, margin 10, radY 4 and radX 3 give 1960 * 3 / 3 / 4 = 490. With spaceH 700
        // (innerHeight 680) it fits, so mainWidth is 1960 / 3 = 653.
        int fittedHeight = doubleInnerWidth * radX / 3 / radY;
        int innerHeight = spaceH - doubleMargin;
        boolean heightLimited = fittedHeight > innerHeight;
        int mainWidth;
        if (heightLimited) {
            // In the height-limited case the width comes from the full height. Example with spaceH
            // 400: (400 - 2) * 4 / 3 = 530, and mainHeight 402 then exceeds 380, so the check
            // below cuts mainWidth to 500 and mainHeight to 380.
            mainWidth = (spaceH - 2) * radY / radX;
        } else {
            mainWidth = doubleInnerWidth / 3;
        }
        // Example when not height-limited: (653 - 20) * 3 / 4 + 20 = 494 high.
        int mainHeight = (mainWidth - doubleMargin) * radX / radY + doubleMargin;
        if (mainHeight > innerHeight) {
            mainWidth = (innerHeight - doubleMargin) * radY / radX + doubleMargin;
            mainHeight = innerHeight;
        }
        // When the width fits, the block is centred vertically: (700 - 494) / 2 = 103. When
        // height-limited, the main video plus a half-width grid is centred horizontally: (1000 -
        // 500 - 250) / 2 = 125.
        int topOffset = heightLimited ? 0 : (spaceH - mainHeight) / 2;
        int leftOffset = heightLimited ? (spaceW - mainWidth - mainWidth / 2) / 2 : 0;
        int itemWidth;
        int itemHeight;
        int columns;
        // Grid cells are fractions of the main size. Up to 2 others take halves in 1 column, up to
        // 8 take quarters in 2 columns, up to 18 take sixths in 3, up to 24 take eighths in 4, and
        // more take tenths in 5. Example: mainWidth 653 and mainHeight 494 with 6 others give 163
        // by 123 cells.
        if (otherCount <= 2) {
            // Only the teacher: the main video takes the whole free area
            if (teacherCount != 0 && otherCount == 0) {
                // The width shrinks to the height when the ratio would overflow it. Example:
                // spaceW 800, spaceH 700 and margin 10 give innerWidth 780, and 780 * 3 / 4 = 585
                // stays within 680, so the width is kept. That yields mainHeight 590, leftOffset 0
                // and topOffset (700 - 590) / 2 - 10 = 45.
                if (innerWidth * radX / radY > innerHeight) {
                    innerWidth = innerHeight * radY / radX + doubleMargin;
                }
                mainHeight = (innerWidth - doubleMargin) * radX / radY + doubleMargin;
                leftOffset = (spaceW - innerWidth) / 2 - margin;
                topOffset = (spaceH - mainHeight) / 2 - margin;
                mainWidth = innerWidth;
            }
            itemWidth = mainWidth / 2;
            itemHeight = mainHeight / 2;
            columns = 1;
        } else if (otherCount <= 8) {
            itemWidth = mainWidth / 4;
            itemHeight = mainHeight / 4;
            columns = 2;
        } else if (otherCount <= 18) {
            itemWidth = mainWidth / 6;
            itemHeight = mainHeight / 6;
            columns = 3;
        } else if (otherCount <= 24) {
            itemWidth = mainWidth / 8;
            itemHeight = mainHeight / 8;
            columns = 4;
        } else {
            itemWidth = mainWidth / 10;
            itemHeight = mainHeight / 10;
            columns = 5;
        }
        // With a role-0 item present and a focused tile, the placeholder is hidden, index 0
        // becomes the main tile and the rest fill the grid to its right. The existing params are
        // reused, so four rules are removed before the margins are set.
        if (teacherCount != 0 && hasFocus) {
            holder.speakPlaceholderLayout.setVisibility(View.GONE);
            for (int i = 0; i < videoItems.size(); i++) {
                int width = i == 0 ? mainWidth : itemWidth;
                int height = i == 0 ? mainHeight : itemHeight;
                RelativeLayout.LayoutParams itemLayoutParams = (RelativeLayout.LayoutParams) videoItems.get(i).itemView
                        .getLayoutParams();
                itemLayoutParams.height = height;
                itemLayoutParams.width = width;
                itemLayoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                itemLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                itemLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                itemLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                if (i == 0) {
                    // A lone item is centred by rule with zero margins rather than placed by
                    // offsets.
                    if (videoItems.size() == 1) {
                        itemLayoutParams.leftMargin = 0;
                        itemLayoutParams.topMargin = 0;
                        itemLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    } else {
                        itemLayoutParams.leftMargin = leftOffset;
                        itemLayoutParams.topMargin = topOffset;
                    }
                } else {
                    // The grid index starts after the main tile. Example: 2 columns, 163 by 123
                    // cells, mainWidth 653 and i 4 give index 3, row 1, column 1. Left is 653 +
                    // 163 = 816 plus leftOffset, and top is 123 plus topOffset.
                    int index = i - 1;
                    int row = index / columns;
                    int column = columns == 1 ? 0 : index % columns;
                    int left = width * column + mainWidth;
                    int top = row * height;
                    if (column <= 0) {
                        left = mainWidth;
                    }
                    itemLayoutParams.leftMargin = left + leftOffset;
                    itemLayoutParams.topMargin = top + topOffset;
                }
                videoItems.get(i).itemView.setLayoutParams(itemLayoutParams);
                // Inner content is inset by two margins on each tile, the main one included.
                setVideoItemLayoutSize(context, videoItems.get(i), width, height, width - doubleMargin, height - doubleMargin);
            }
        } else {
            // Without a role-0 item or a focused tile, the placeholder takes the main slot. By
            // operator precedence it is shown when class has begun, or when the room type is not 4
            // and the local role is not 4. Otherwise its visibility stays as it was.
            if (RoomState.isClassBegin || RoomConfig.getInstance().getRoomType() != 4
                    && TKRoomManager.getInstance().getMySelf().role != 4) {
                holder.speakPlaceholderLayout.setVisibility(View.VISIBLE);
            }
            RelativeLayout.LayoutParams speakPlaceholderLayoutParams = (RelativeLayout.LayoutParams) holder.speakPlaceholderLayout.getLayoutParams();
            // The placeholder is the main slot less two margins in each direction, one margin
            // below topOffset. It sits at leftOffset, or is centred by width when the list is
            // empty.
            speakPlaceholderLayoutParams.height = mainHeight - doubleMargin;
            speakPlaceholderLayoutParams.width = mainWidth - doubleMargin;
            if (videoItems.size() == 0) {
                speakPlaceholderLayoutParams.leftMargin = (spaceW - mainWidth) / 2;
            } else {
                speakPlaceholderLayoutParams.leftMargin = leftOffset;
            }
            speakPlaceholderLayoutParams.topMargin = topOffset + margin;
            holder.speakPlaceholderLayout.setLayoutParams(speakPlaceholderLayoutParams);
            // In this branch every tile, index 0 included, goes into the grid from index 0, using
            // the same row and column arithmetic as the focused branch.
            for (int i = 0; i < videoItems.size(); i++) {
                RelativeLayout.LayoutParams itemLayoutParams = (RelativeLayout.LayoutParams) videoItems.get(i).itemView
                        .getLayoutParams();
                itemLayoutParams.width = itemWidth;
                itemLayoutParams.height = itemHeight;
                int row = i / columns;
                int column = columns == 1 ? 0 : i % columns;
                int left = itemWidth * column + mainWidth;
                int top = row * itemHeight;
                if (column <= 0) {
                    left = mainWidth;
                }
                itemLayoutParams.leftMargin = left + leftOffset;
                itemLayoutParams.topMargin = top + topOffset;
                // This branch removes only CENTER_IN_PARENT and ALIGN_PARENT_BOTTOM from the
                // reused params, so other rules already on a tile remain.
                itemLayoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                itemLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                videoItems.get(i).itemView.setLayoutParams(itemLayoutParams);
                setVideoItemLayoutSize(context, videoItems.get(i), itemWidth, itemHeight, itemWidth - doubleMargin, itemHeight - doubleMargin);
            }
        }
    }

    /**
     * Whiteboard centered at the top, videos in a strip along the bottom.
     */
    public static void layoutVideoStripBelow(Context context, boolean isSpeaking, PadClassroomHolder holder, ArrayList<VideoItem> videoItems, int spaceW, int spaceH, int topSize, int radY, int radX, int margin) {
        // On one device model matched by Build.MODEL, the available height is reduced by 96 px
        // before any size is derived.
        if ("MI PAD 4".equals(Build.MODEL)) {
            spaceH -= 96;
        }
        RelativeLayout.LayoutParams whiteboardLayoutParams = (RelativeLayout.LayoutParams) holder.whiteboardLayout.getLayoutParams();
        RelativeLayout.LayoutParams whiteboardContainerLayoutParams = (RelativeLayout.LayoutParams) holder.whiteboardContainer.getLayoutParams();
        RelativeLayout.LayoutParams controlLayoutParams = (RelativeLayout.LayoutParams) holder.controlLayout.getLayoutParams();
        RelativeLayout.LayoutParams bottomChatLayoutParams = (RelativeLayout.LayoutParams) holder.bottomChatLayout.getLayoutParams();
        RelativeLayout.LayoutParams messageLayoutParams = (RelativeLayout.LayoutParams) holder.messageLayout.getLayoutParams();
        RelativeLayout.LayoutParams shareScreenLayoutParams = (RelativeLayout.LayoutParams) holder.shareScreenLayout.getLayoutParams();
        RelativeLayout.LayoutParams videoDragViewLayoutParams = (RelativeLayout.LayoutParams) holder.videoDragView.getLayoutParams();
        RelativeLayout.LayoutParams videoListPagerParams = (RelativeLayout.LayoutParams) holder.videoListPager.getLayoutParams();
        RelativeLayout.LayoutParams bannerDotsLayoutParams = (RelativeLayout.LayoutParams) holder.bannerDotsLayout.getLayoutParams();
        // clearLayoutRules does not remove CENTER_HORIZONTAL or ALIGN_BOTTOM. Those rules, added
        // below, stay on these params when another arrangement runs later.
        clearLayoutRules(whiteboardContainerLayoutParams);
        clearLayoutRules(whiteboardLayoutParams);
        clearLayoutRules(controlLayoutParams);
        clearLayoutRules(bottomChatLayoutParams);
        clearLayoutRules(messageLayoutParams);
        clearLayoutRules(shareScreenLayoutParams);
        clearLayoutRules(videoDragViewLayoutParams);
        clearLayoutRules(bannerDotsLayoutParams);
        clearLayoutRules(videoListPagerParams);
        // The drag view, pager and dots go to the bottom. The whiteboard container, share-screen
        // layer and whiteboard layout are pinned to the top and centred horizontally.
        videoDragViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        holder.videoDragView.setLayoutParams(videoDragViewLayoutParams);
        whiteboardContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        whiteboardContainerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        holder.whiteboardContainer.setLayoutParams(whiteboardContainerLayoutParams);
        videoListPagerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        holder.videoListPager.setLayoutParams(videoListPagerParams);
        bannerDotsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        holder.bannerDotsLayout.setLayoutParams(bannerDotsLayoutParams);
        shareScreenLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        shareScreenLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        holder.shareScreenLayout.setLayoutParams(shareScreenLayoutParams);
        whiteboardLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        whiteboardLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        holder.whiteboardLayout.setLayoutParams(whiteboardLayoutParams);
        // The control bar is anchored to the bottom edge of whiteboardContainer by its view id. A
        // RelativeLayout anchor must be a sibling in the same parent for the rule to take effect.
        controlLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, holder.whiteboardContainer.getId());
        controlLayoutParams.leftMargin = 0;
        holder.controlLayout.setLayoutParams(controlLayoutParams);
        // The chat strip goes bottom-left; the message area gets only a bottom rule.
        bottomChatLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomChatLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bottomChatLayoutParams.leftMargin = 0;
        holder.bottomChatLayout.setLayoutParams(bottomChatLayoutParams);
        messageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        controlLayoutParams.leftMargin = 0;
        holder.messageLayout.setLayoutParams(messageLayoutParams);
        // The strip height is the height left after the top bar and six margins, divided by 5.5
        // and truncated. Example: spaceH 800, topSize 60 and margin 10 give 680 / 5.5 = 123.6, so
        // 123 high, and 123 * 4 / 3 = 164 wide with radY 4 and radX 3.
        int teacherHeight = (int) ((spaceH - topSize - margin * 6) / 5.5);
        int teacherWidth = teacherHeight * radY / radX;
        RelativeLayout.LayoutParams speakPlaceholderLayoutParams = (RelativeLayout.LayoutParams) holder.speakPlaceholderLayout.getLayoutParams();
        clearLayoutRules(speakPlaceholderLayoutParams);
        // With the video pager enabled, the placeholder sits one margin from the left. Otherwise
        // it is centred: (1000 - 164) / 2 = 418.
        speakPlaceholderLayoutParams.leftMargin = VideoPagerManager.getInstance().isEnabled() ? margin : (spaceW - teacherWidth) / 2;
        int doubleMargin = margin * 2;
        // stripTop places the strip above the bottom: 800 - 123 - 60 - 20 = 597. First-row tiles
        // and the placeholder use this top.
        int stripTop = spaceH - teacherHeight - topSize - doubleMargin;
        speakPlaceholderLayoutParams.topMargin = stripTop;
        speakPlaceholderLayoutParams.width = teacherWidth;
        speakPlaceholderLayoutParams.height = teacherHeight;
        holder.speakPlaceholderLayout.setLayoutParams(speakPlaceholderLayoutParams);
        // While speaking, the placeholder is shown when class has not begun, or when the room type
        // and the local role are both not 4, since && binds tighter than ||. Otherwise its
        // visibility stays as it was.
        if (isSpeaking) {
            if (!RoomState.isClassBegin || RoomConfig.getInstance().getRoomType() != 4
                    && TKRoomManager.getInstance().getMySelf().role != 4) {
                holder.speakPlaceholderLayout.setVisibility(View.GONE);
                holder.speakPlaceholderLayout.setVisibility(View.VISIBLE);
            }
        } else {
            holder.speakPlaceholderLayout.setVisibility(View.GONE);
        }
        // An empty list returns after the placeholder is placed and before sorting.
        if (videoItems.size() == 0) {
            return;
        }
        if (FeatureFlags.isVideoSortedByName()) {
            sortVideoListByTeacher(videoItems);
        } else {
            sortVideoListWithPeer(videoItems);
        }
        // Number of slots in the strip, counting a slot for the teacher even when absent
        int slotCount;
        if (videoItems.size() > 0 && videoItems.get(0).role == 0) {
            slotCount = videoItems.size();
        } else {
            slotCount = videoItems.size() + 1;
        }
        int itemCount = videoItems.size();
        // slotWidth is one full-size cell plus a 4 px gap. fitCount is how many full-size cells
        // fit: (1000 - 20) / 168 = 5.
        int slotWidth = teacherWidth + 4;
        int fitCount = (spaceW - doubleMargin) / slotWidth;
        // maxCount is how many half-height cells fit to the right of the first slot. Example:
        // restWidth 836 and teacherHeight 123 give 61 * 4 / 3 = 81, plus 4 makes 85, and (836 - 2
        // - 20) / 85 = 9.
        int restWidth = spaceW - teacherWidth;
        int maxCount = (restWidth - 2 - doubleMargin) / (teacherHeight / 2 * radY / radX + 4);
        int itemHeight;
        int itemWidth;
        int mode;
        // Mode 0 keeps full size when the slots fit. Mode 1 shrinks the non-role-0 cells to share
        // restWidth. Example: seven items with a role-0 item first (slotCount 7, above 5 and
        // within 9), not speaking, give (836 - 20 - 2 - 24) / 7 = 112 wide and 84 high.
        if (slotCount <= fitCount) {
            itemHeight = teacherHeight;
            itemWidth = teacherWidth;
            mode = 0;
        } else if (slotCount > fitCount && slotCount <= maxCount) {
            itemWidth = (restWidth - doubleMargin - 2 - (isSpeaking ? itemCount : itemCount - 1) * 4) / itemCount;
            itemHeight = itemWidth * radX / radY;
            mode = 1;
        } else if (slotCount > maxCount) {
            if (maxCount <= 12 && videoItems.size() > maxCount * 2) {
                itemWidth = (restWidth - doubleMargin - 2) / 12 - 4;
                itemHeight = itemWidth * radX / radY;
                mode = 2;
            } else {
                itemWidth = (restWidth - doubleMargin - 2) / maxCount - 4;
                itemHeight = itemWidth * radX / radY;
                mode = 3;
            }
        } else {
            itemHeight = 0;
            mode = 0;
            itemWidth = 0;
        }
        for (int i = 0; i < videoItems.size(); i++) {
            VideoItem videoItem = videoItems.get(i);
            boolean isTeacher = videoItem.role == 0;
            int width = isTeacher ? teacherWidth : itemWidth;
            int height = isTeacher ? teacherHeight : itemHeight;
            // The tile's existing params are reused, so margins and rules not touched here stay.
            // ALIGN_PARENT_TOP makes topMargin count from the parent's top.
            RelativeLayout.LayoutParams itemLayoutParams = (RelativeLayout.LayoutParams) videoItem.itemView.getLayoutParams();
            itemLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            itemLayoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
            itemLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            itemLayoutParams.width = width;
            itemLayoutParams.height = height;
            // In mode 0, when not speaking, the run is centred. Example: slotCount 3 and itemWidth
            // 164 give start (1000 - 492 - 8) / 2 = 250, and i 1 lands at 250 + 8 + 164 = 422.
            // With the pager enabled, each tile's leftMargin becomes margin instead.
            if (mode == 0) {
                if (!isSpeaking) {
                    int offset = (i + 1) * 4 + itemWidth * i;
                    int start = (spaceW - itemWidth * slotCount - 4 * (slotCount - 1)) / 2;
                    if (i == 0) {
                        itemLayoutParams.leftMargin = start;
                    } else {
                        itemLayoutParams.leftMargin = offset + start;
                    }
                    if (VideoPagerManager.getInstance().isEnabled()) {
                        itemLayoutParams.leftMargin = margin;
                    }
                } else {
                    // When speaking, the placeholder takes the first slot at start and tile i
                    // moves to slot i + 1, at start + (i + 1) * (itemWidth + 4). Example: start
                    // 250 and i 0 give 250 + 168 = 418.
                    int position = i + 1;
                    int start = (spaceW - (slotCount - 1) * 4 - itemWidth * slotCount) / 2;
                    RelativeLayout.LayoutParams placeholderParams = (RelativeLayout.LayoutParams) holder.speakPlaceholderLayout.getLayoutParams();
                    placeholderParams.leftMargin = start;
                    placeholderParams.topMargin = stripTop;
                    holder.speakPlaceholderLayout.setLayoutParams(placeholderParams);
                    itemLayoutParams.leftMargin = (position + 1) * 4 + position * itemWidth + start - 4;
                }
                itemLayoutParams.topMargin = stripTop;
            } else if (mode == 1) {
                // In mode 1, when not speaking, i 0 sits at margin and later tiles follow the
                // full-size first cell. Example: itemWidth 112 and teacherWidth 164 put i 1 at 10
                // + 164 + 4 = 178 and i 2 at 294. When speaking, the placeholder holds the first
                // cell and tile i sits at margin + teacherWidth + 4 + i * 116.
                if (!isSpeaking) {
                    int previous = i - 1;
                    int offset = itemWidth * previous + teacherWidth + previous * 4;
                    if (i == 0) {
                        itemLayoutParams.leftMargin = margin;
                    } else {
                        itemLayoutParams.leftMargin = offset + margin + 4;
                    }
                } else {
                    int position = i;
                    RelativeLayout.LayoutParams placeholderParams = (RelativeLayout.LayoutParams) holder.speakPlaceholderLayout.getLayoutParams();
                    placeholderParams.leftMargin = margin;
                    placeholderParams.topMargin = stripTop;
                    holder.speakPlaceholderLayout.setLayoutParams(placeholderParams);
                    itemLayoutParams.leftMargin = itemWidth * position + teacherWidth + position * 4 + margin + 4;
                }
                itemLayoutParams.topMargin = stripTop;
            } else if (mode == 2) {
                // In mode 2, indexes up to 12 go in the first row after the full-size first cell.
                // From index 13 a second row starts one itemHeight lower, at teacherWidth +
                // margin. Example: itemWidth 63 puts i 1 at 178 and i 13 at 174.
                if (i <= 12) {
                    if (!isSpeaking) {
                        int offset = 4 * i + teacherWidth + (i - 1) * itemWidth;
                        if (i == 0) {
                            itemLayoutParams.leftMargin = margin;
                        } else {
                            itemLayoutParams.leftMargin = offset + margin;
                        }
                    } else {
                        int position = i + 1;
                        RelativeLayout.LayoutParams placeholderParams = (RelativeLayout.LayoutParams) holder.speakPlaceholderLayout.getLayoutParams();
                        placeholderParams.leftMargin = margin;
                        placeholderParams.topMargin = stripTop;
                        holder.speakPlaceholderLayout.setLayoutParams(placeholderParams);
                        itemLayoutParams.leftMargin = teacherWidth + 4 * position + (position - 1) * itemWidth + margin;
                    }
                    itemLayoutParams.topMargin = stripTop;
                } else {
                    int column = i - 13;
                    itemLayoutParams.leftMargin = teacherWidth + margin + 4 * column + column * itemWidth;
                    itemLayoutParams.topMargin = stripTop + itemHeight;
                }
            } else if (mode == 3) {
                // Mode 3 breaks the row after index maxCount, and the second row counts columns
                // from i - maxCount. Example: maxCount 9 and itemWidth 86 give i 10 column 1, at
                // 10 + 164 + 4 = 178 with top stripTop + 64.
                if (i <= maxCount) {
                    int offset = 4 * i + teacherWidth + (i - 1) * itemWidth;
                    if (!isSpeaking) {
                        if (i == 0) {
                            itemLayoutParams.leftMargin = margin;
                        } else {
                            itemLayoutParams.leftMargin = offset + margin;
                        }
                    } else {
                        int position = i + 1;
                        RelativeLayout.LayoutParams placeholderParams = (RelativeLayout.LayoutParams) holder.speakPlaceholderLayout.getLayoutParams();
                        placeholderParams.leftMargin = margin;
                        placeholderParams.topMargin = stripTop;
                        holder.speakPlaceholderLayout.setLayoutParams(placeholderParams);
                        itemLayoutParams.leftMargin = teacherWidth + 4 * position + (position - 1) * itemWidth + margin;
                    }
                    itemLayoutParams.topMargin = stripTop;
                } else {
                    int column = i - maxCount;
                    itemLayoutParams.leftMargin = margin + teacherWidth + 4 * column + (column - 1) * itemWidth;
                    itemLayoutParams.topMargin = stripTop + itemHeight;
                }
            }
            videoItem.itemView.setLayoutParams(itemLayoutParams);
            // A detached tile is added to studentsLayout; a tile already inside some parent stays
            // where it is.
            if (videoItem.itemView.getParent() == null) {
                holder.studentsLayout.addView(videoItem.itemView);
            }
            // The inner sizes passed here are larger than the outer ones. The role-0 tile gets
            // slotWidth by teacherHeight + 6, and the others get itemWidth + 4 by itemHeight + 6.
            setVideoItemLayoutSize(context, videoItem, videoItem.role == 0 ? teacherWidth : itemWidth, videoItem.role == 0 ? teacherHeight : itemHeight,
                    videoItem.role == 0 ? slotWidth : itemWidth + 4, videoItem.role == 0 ? teacherHeight + 6 : itemHeight + 6);
        }
    }

    /**
     * Sizes one tile's inner views. videoFrame gets the outer width and height and loses its
     * background. videoContainer, backgroundView, surfaceView, coverView and maskView get the
     * inner size. A hidden videoLayout is made visible first. Each arrangement method ends its
     * work on a tile with this call, right after setting the tile's own params.
     */
    public static void setVideoItemLayoutSize(Context context, VideoItem videoItem, int width, int height, int innerWidth, int innerHeight) {
        if (videoItem.videoLayout.getVisibility() == View.INVISIBLE || videoItem.videoLayout.getVisibility() == View.GONE) {
            videoItem.videoLayout.setVisibility(View.VISIBLE);
        }
        // The params of videoFrame, coverView, maskView and surfaceView are cast to
        // RelativeLayout.LayoutParams. videoContainer and backgroundView accept any
        // ViewGroup.LayoutParams.
        RelativeLayout.LayoutParams frameParams = (RelativeLayout.LayoutParams) videoItem.videoFrame.getLayoutParams();
        frameParams.width = width;
        frameParams.height = height;
        videoItem.videoFrame.setLayoutParams(frameParams);
        videoItem.videoFrame.setBackground(null);
        ViewGroup.LayoutParams containerParams = videoItem.videoContainer.getLayoutParams();
        containerParams.width = innerWidth;
        containerParams.height = innerHeight;
        videoItem.videoContainer.setLayoutParams(containerParams);
        ViewGroup.LayoutParams backgroundParams = videoItem.backgroundView.getLayoutParams();
        backgroundParams.width = innerWidth;
        backgroundParams.height = innerHeight;
        videoItem.backgroundView.setLayoutParams(backgroundParams);
        // The surface is created lazily, and only when the room manager knows a user for this
        // peerId. With no such user, no surface is created and an existing surface keeps its old
        // size.
        RoomUser user = TKRoomManager.getInstance().getUser(videoItem.peerId);
        if (user != null) {
            if (videoItem.surfaceView == null) {
                videoItem.surfaceView = VideoViewFactory.getInstance().createVideoView(context, user.peerId);
            }
            RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams) videoItem.surfaceView.getLayoutParams();
            surfaceParams.width = innerWidth;
            surfaceParams.height = innerHeight;
            // Zero margins put the surface at the container's top-left, where it fills the inner
            // size.
            surfaceParams.topMargin = 0;
            surfaceParams.leftMargin = 0;
            videoItem.surfaceView.setLayoutParams(surfaceParams);
            videoItem.videoContainer.setLayoutParams(surfaceParams);
        }
        // The cover and mask overlay the same inner area as the container.
        RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) videoItem.coverView.getLayoutParams();
        coverParams.width = innerWidth;
        coverParams.height = innerHeight;
        videoItem.coverView.setLayoutParams(coverParams);
        RelativeLayout.LayoutParams maskParams = (RelativeLayout.LayoutParams) videoItem.maskView.getLayoutParams();
        maskParams.width = innerWidth;
        maskParams.height = innerHeight;
        videoItem.maskView.setLayoutParams(maskParams);
    }

    /**
     * Whiteboard centered at the bottom, videos in a strip along the top.
     */
    public static void layoutVideoStripAbove(Context context, boolean isSpeaking, PadClassroomHolder holder, ArrayList<VideoItem> videoItems, int spaceW, int spaceH, int topSize, int radY, int radX, int margin) {
        // This is the mirror of layoutVideoStripBelow with the strip at the top. Tile tops are
        // based on margin instead of stripTop, and there is no device-model height adjustment.
        RelativeLayout.LayoutParams whiteboardLayoutParams = (RelativeLayout.LayoutParams) holder.whiteboardLayout.getLayoutParams();
        RelativeLayout.LayoutParams whiteboardContainerLayoutParams = (RelativeLayout.LayoutParams) holder.whiteboardContainer.getLayoutParams();
        RelativeLayout.LayoutParams controlLayoutParams = (RelativeLayout.LayoutParams) holder.controlLayout.getLayoutParams();
        RelativeLayout.LayoutParams bottomChatLayoutParams = (RelativeLayout.LayoutParams) holder.bottomChatLayout.getLayoutParams();
        RelativeLayout.LayoutParams messageLayoutParams = (RelativeLayout.LayoutParams) holder.messageLayout.getLayoutParams();
        RelativeLayout.LayoutParams shareScreenLayoutParams = (RelativeLayout.LayoutParams) holder.shareScreenLayout.getLayoutParams();
        RelativeLayout.LayoutParams videoDragViewLayoutParams = (RelativeLayout.LayoutParams) holder.videoDragView.getLayoutParams();
        RelativeLayout.LayoutParams videoListPagerParams = (RelativeLayout.LayoutParams) holder.videoListPager.getLayoutParams();
        RelativeLayout.LayoutParams bannerDotsLayoutParams = (RelativeLayout.LayoutParams) holder.bannerDotsLayout.getLayoutParams();
        clearLayoutRules(whiteboardContainerLayoutParams);
        clearLayoutRules(whiteboardLayoutParams);
        clearLayoutRules(controlLayoutParams);
        clearLayoutRules(bottomChatLayoutParams);
        clearLayoutRules(messageLayoutParams);
        clearLayoutRules(shareScreenLayoutParams);
        clearLayoutRules(videoDragViewLayoutParams);
        clearLayoutRules(videoListPagerParams);
        clearLayoutRules(bannerDotsLayoutParams);
        // The drag view goes to the bottom. The whiteboard container, share-screen layer and
        // whiteboard layout go to the bottom, centred horizontally. Pager and dots go to the top.
        videoDragViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        holder.videoDragView.setLayoutParams(videoDragViewLayoutParams);
        whiteboardContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        whiteboardContainerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        holder.whiteboardContainer.setLayoutParams(whiteboardContainerLayoutParams);
        videoListPagerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        bannerDotsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        holder.videoListPager.setLayoutParams(videoListPagerParams);
        holder.bannerDotsLayout.setLayoutParams(bannerDotsLayoutParams);
        shareScreenLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        shareScreenLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        holder.shareScreenLayout.setLayoutParams(shareScreenLayoutParams);
        whiteboardLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        whiteboardLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        holder.whiteboardLayout.setLayoutParams(whiteboardLayoutParams);
        controlLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        controlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        controlLayoutParams.leftMargin = 0;
        holder.controlLayout.setLayoutParams(controlLayoutParams);
        bottomChatLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomChatLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bottomChatLayoutParams.leftMargin = 0;
        holder.bottomChatLayout.setLayoutParams(bottomChatLayoutParams);
        messageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        controlLayoutParams.leftMargin = 0;
        holder.messageLayout.setLayoutParams(messageLayoutParams);
        // The strip sizing matches layoutVideoStripBelow: spaceH 800, topSize 60 and margin 10
        // give cells 164 wide and 123 high.
        int teacherHeight = (int) ((spaceH - topSize - margin * 6) / 5.5);
        int teacherWidth = teacherHeight * radY / radX;
        RelativeLayout.LayoutParams speakPlaceholderLayoutParams = (RelativeLayout.LayoutParams) holder.speakPlaceholderLayout.getLayoutParams();
        clearLayoutRules(speakPlaceholderLayoutParams);
        speakPlaceholderLayoutParams.leftMargin = VideoPagerManager.getInstance().isEnabled() ? margin : (spaceW - teacherWidth) / 2;
        // The placeholder sits at the top, one margin down, and is half a margin taller than a
        // tile: 123 + 5 = 128 for margin 10.
        speakPlaceholderLayoutParams.topMargin = margin;
        speakPlaceholderLayoutParams.width = teacherWidth;
        int halfMargin = margin / 2;
        speakPlaceholderLayoutParams.height = teacherHeight + halfMargin;
        holder.speakPlaceholderLayout.setLayoutParams(speakPlaceholderLayoutParams);
        // The visibility rule matches layoutVideoStripBelow: while speaking, it is shown when
        // class has not begun or when the room type and the local role are both not 4.
        if (isSpeaking) {
            if (!RoomState.isClassBegin || RoomConfig.getInstance().getRoomType() != 4
                    && TKRoomManager.getInstance().getMySelf().role != 4) {
                holder.speakPlaceholderLayout.setVisibility(View.GONE);
                holder.speakPlaceholderLayout.setVisibility(View.VISIBLE);
            }
        } else {
            holder.speakPlaceholderLayout.setVisibility(View.GONE);
        }
        if (videoItems.size() == 0) {
            return;
        }
        int firstType = videoItems.get(0).role;
        if (FeatureFlags.isVideoSortedByName()) {
            sortVideoListByTeacher(videoItems);
        } else {
            sortVideoListWithPeer(videoItems);
        }
        // Number of slots in the strip, counting a slot for the teacher even when absent
        int slotCount;
        if (videoItems.size() > 0 && videoItems.get(0).role == 0) {
            slotCount = videoItems.size();
        } else {
            slotCount = videoItems.size() + 1;
        }
        // itemCount counts every tile. The mode-1 divisor uses it, with one gap fewer when not
        // speaking.
        int itemCount = videoItems.size();
        int doubleMargin = margin * 2;
        int slotWidth = teacherWidth + 4;
        // fitCount and maxCount are derived as in layoutVideoStripBelow: 5 and 9 for spaceW 1000,
        // a 164 by 123 cell and margin 10.
        int fitCount = (spaceW - doubleMargin) / slotWidth;
        int restWidth = spaceW - teacherWidth;
        int maxCount = (restWidth - 2 - doubleMargin) / (teacherHeight / 2 * radY / radX + 4);
        int itemHeight;
        int itemWidth;
        int mode;
        if (slotCount <= fitCount) {
            itemHeight = teacherHeight;
            itemWidth = teacherWidth;
            mode = 0;
        } else if (slotCount > fitCount && slotCount <= maxCount) {
            itemWidth = (restWidth - doubleMargin - 2 - (isSpeaking ? itemCount : itemCount - 1) * 4) / itemCount;
            itemHeight = itemWidth * radX / radY;
            mode = 1;
        } else if (slotCount > maxCount) {
            if (maxCount <= 12 && videoItems.size() > maxCount * 2) {
                itemWidth = (restWidth - doubleMargin - 2) / 12 - 4;
                itemHeight = itemWidth * radX / radY;
                mode = 2;
            } else {
                itemWidth = (restWidth - doubleMargin - 2) / maxCount - 4;
                itemHeight = itemWidth * radX / radY;
                mode = 3;
            }
        } else {
            itemHeight = 0;
            mode = 0;
            itemWidth = 0;
        }
        for (int i = 0; i < videoItems.size(); i++) {
            VideoItem videoItem = videoItems.get(i);
            boolean isTeacher = videoItem.role == 0;
            int width = isTeacher ? teacherWidth : itemWidth;
            int height = isTeacher ? teacherHeight : itemHeight;
            RelativeLayout.LayoutParams itemLayoutParams = (RelativeLayout.LayoutParams) videoItem.itemView.getLayoutParams();
            // A tile without params ends the method, leaving that tile and the later tiles
            // unplaced and unsized.
            if (itemLayoutParams == null) {
                return;
            }
            itemLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            itemLayoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
            itemLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            itemLayoutParams.width = width;
            itemLayoutParams.height = height;
            if (mode == 0) {
                // This is the same centred run as layoutVideoStripBelow, with tile tops at margin.
                if (!isSpeaking) {
                    int offset = (i + 1) * 4 + itemWidth * i;
                    int start = (spaceW - itemWidth * slotCount - 4 * (slotCount - 1)) / 2;
                    if (i == 0) {
                        if (videoItem.role == 0) {
                            // setZOrderMediaOverlay places this type-0 item's SurfaceView above
                            // other plain SurfaceViews. A missing surface is created first, as in
                            // setVideoItemLayoutSize, and Android applies the setting only before
                            // the view is attached to a window.
                            RoomUser user = TKRoomManager.getInstance().getUser(videoItem.peerId);
                            if (videoItem.surfaceView == null && user != null) {
                                videoItem.surfaceView = VideoViewFactory.getInstance().createVideoView(context, user.peerId);
                            }
                            if (videoItem.surfaceView != null) {
                                videoItem.surfaceView.setZOrderMediaOverlay(true);
                            }
                        }
                        itemLayoutParams.leftMargin = start;
                    } else {
                        itemLayoutParams.leftMargin = offset + start;
                    }
                    if (VideoPagerManager.getInstance().isEnabled()) {
                        itemLayoutParams.leftMargin = margin;
                    }
                } else {
                    int position = i + 1;
                    int start = (spaceW - (slotCount - 1) * 4 - itemWidth * slotCount) / 2;
                    RelativeLayout.LayoutParams placeholderParams = (RelativeLayout.LayoutParams) holder.speakPlaceholderLayout.getLayoutParams();
                    placeholderParams.leftMargin = start;
                    // In this method the placeholder's top is fixed per mode when speaking: 6 px
                    // in modes 0 and 1, half a margin in mode 2, and 4 px in mode 3.
                    placeholderParams.topMargin = 6;
                    holder.speakPlaceholderLayout.setLayoutParams(placeholderParams);
                    itemLayoutParams.leftMargin = (position + 1) * 4 + position * itemWidth + start - 4;
                }
                itemLayoutParams.topMargin = margin;
            } else if (mode == 1) {
                // Mode 1 placement matches layoutVideoStripBelow horizontally, and the row top is
                // margin.
                if (!isSpeaking) {
                    int previous = i - 1;
                    int offset = itemWidth * previous + teacherWidth + previous * 4;
                    if (i == 0) {
                        itemLayoutParams.leftMargin = margin;
                    } else {
                        itemLayoutParams.leftMargin = offset + margin + 4;
                    }
                } else {
                    int position = i;
                    RelativeLayout.LayoutParams placeholderParams = (RelativeLayout.LayoutParams) holder.speakPlaceholderLayout.getLayoutParams();
                    placeholderParams.leftMargin = margin;
                    placeholderParams.topMargin = 6;
                    holder.speakPlaceholderLayout.setLayoutParams(placeholderParams);
                    itemLayoutParams.leftMargin = itemWidth * position + teacherWidth + position * 4 + margin + 4;
                }
                itemLayoutParams.topMargin = margin;
            } else if (mode == 2) {
                if (i <= 12) {
                    if (!isSpeaking) {
                        int offset = 4 * i + teacherWidth + (i - 1) * itemWidth;
                        if (i == 0) {
                            itemLayoutParams.leftMargin = margin;
                        } else {
                            itemLayoutParams.leftMargin = offset + margin;
                        }
                    } else {
                        int position = i + 1;
                        RelativeLayout.LayoutParams placeholderParams = (RelativeLayout.LayoutParams) holder.speakPlaceholderLayout.getLayoutParams();
                        placeholderParams.leftMargin = margin;
                        placeholderParams.topMargin = halfMargin;
                        holder.speakPlaceholderLayout.setLayoutParams(placeholderParams);
                        itemLayoutParams.leftMargin = teacherWidth + 4 * position + (position - 1) * itemWidth + margin;
                    }
                    itemLayoutParams.topMargin = margin;
                } else {
                    // The mode-2 second row starts at index 13, one itemHeight below the first
                    // row.
                    int column = i - 13;
                    itemLayoutParams.leftMargin = teacherWidth + margin + 4 * column + column * itemWidth;
                    itemLayoutParams.topMargin = margin + itemHeight;
                }
            } else if (mode == 3) {
                if (i <= maxCount) {
                    int offset = 4 * i + teacherWidth + (i - 1) * itemWidth;
                    if (!isSpeaking) {
                        if (i == 0) {
                            itemLayoutParams.leftMargin = margin;
                        } else {
                            itemLayoutParams.leftMargin = offset + margin;
                        }
                    } else {
                        int position = i + 1;
                        RelativeLayout.LayoutParams placeholderParams = (RelativeLayout.LayoutParams) holder.speakPlaceholderLayout.getLayoutParams();
                        placeholderParams.leftMargin = margin;
                        placeholderParams.topMargin = 4;
                        holder.speakPlaceholderLayout.setLayoutParams(placeholderParams);
                        itemLayoutParams.leftMargin = teacherWidth + 4 * position + (position - 1) * itemWidth + margin;
                    }
                    itemLayoutParams.topMargin = margin;
                } else {
                    // The mode-3 second row counts columns from i - maxCount, at top margin +
                    // itemHeight.
                    int column = i - maxCount;
                    itemLayoutParams.leftMargin = margin + teacherWidth + 4 * column + (column - 1) * itemWidth;
                    itemLayoutParams.topMargin = margin + itemHeight;
                }
            }
            videoItem.itemView.setLayoutParams(itemLayoutParams);
            // A detached tile is added to studentsLayout before sizing. The sizes use the same
            // enlarged inner values as layoutVideoStripBelow.
            if (videoItem.itemView.getParent() == null) {
                holder.studentsLayout.addView(videoItem.itemView);
            }
            setVideoItemLayoutSize(context, videoItem, videoItem.role == 0 ? teacherWidth : itemWidth, videoItem.role == 0 ? teacherHeight : itemHeight,
                    videoItem.role == 0 ? slotWidth : itemWidth + 4, videoItem.role == 0 ? teacherHeight + 6 : itemHeight + 6);
        }
    }
}
