/*
 * Singleton that arranges video tiles in a grid inside a container. setup stores the tile list,
 * container size, aspect components and margin, pins four bottom bars of the holder to the bottom
 * left, optionally sorts the tiles, then runs computeGrid, which picks columns and rows from the
 * tile count, and computeCellSizes, which derives the cell size and the centring offsets.
 * layoutItemsGrid then places each tile through placeItem and applyItemLayout, which size the tile
 * and its child views. The private methods read only the fields setup writes, so setup must run
 * first.
 */
package app.classroom.popup2;

import android.widget.RelativeLayout;

import app.classroom.FeatureFlags;
import app.classroom.view.PadClassroomHolder;
import app.classroom.view.VideoItem;
import app.sort.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 教室布局状态管理单例。
 * 负责计算并维护视频格子（Grid）的行列数、每个单元格的大小、偏移量等布局参数，
 * 并将这些参数应用到每个 VideoItem 的 LayoutParams 上，实现动态自适应布局。
 */
public class ThumbnailGrid {

    // 单例实例，使用 volatile 保证多线程可见性
    private static volatile ThumbnailGrid instance;

    // 存放所有视频格子数据
    private ArrayList<VideoItem> items;

    // ==================== 网格布局参数 ====================
    private int columns = 1;      // 网格列数
    private int rows = 1;         // 网格行数
    private int cellWidth;        // 单个格子宽度（含 margin）
    private int cellHeight;       // 单个格子高度（含 margin）
    /**
     * Half the width left over after the columns; it can go negative when the height-bound branch
     * of computeCellSizes makes the cells wider than the container.
     */
    private int offsetX;          // 网格整体水平偏移量（居中用）
    private int offsetY;          // 网格整体垂直偏移量（居中用）

    // ==================== 容器尺寸参数 ====================
    private int containerHeight;  // 容器总高度
    private int containerWidth;   // 容器总宽度

    // ==================== 间距参数 ====================
    private int spacing;          // 格子间距
    private int margin;           // 格子内边距

    // ==================== 宽高比参数 ====================
    private int itemWidthRatio;   // 视频项宽度比例分量
    /**
     * Divisor in the first cell-height formula, so zero throws ArithmeticException; itemWidthRatio
     * is the divisor in the height-bound fallback.
     */
    private int itemHeightRatio;  // 视频项高度比例分量

    /**
     * 私有构造函数，防止外部直接 new。
     * 若检测到已存在实例则抛出运行时异常。
     */
    private ThumbnailGrid() {
        // getInstance only constructs while instance is null, so this throws only if construction
        // is attempted some other way while a grid exists.
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    /**
     * 计算网格行列数及单元格尺寸。
     * 根据视频项数量自动决定列数（1/2/3/4/5 列），
     * 再由行列数和容器尺寸反推每个单元格的宽高。
     */
    private void computeGrid() {
        // With an empty list, columns and rows keep their previous values (1 and 1 on a fresh
        // instance) and only the cell sizes are recomputed.
        if (items.size() > 0) {
            // 根据视频数量选择列数（越多越密集）
            double columnRatio = 1.0;
            // 1-2 tiles give 1 column, 3-6 give 2, 7-12 give 3, 13-20 give 4, more than 20 give 5.
            if (items.size() > 20) columnRatio = 5.0;
            else if (items.size() > 12) columnRatio = 4.0;
            else if (items.size() > 6) columnRatio = 3.0;
            else if (items.size() > 2) columnRatio = 2.0;
            int columnCount = (int) columnRatio;
            // 向上取整得到行数
            int rowCount = (int) Math.ceil(items.size() / columnRatio);
            // For example 7 tiles: 3 columns and ceil(7 / 3.0) = 3 rows; 5 tiles: 2 columns and 3
            // rows.
            columns = columnCount;
            rows = rowCount;
        }
        // 计算每个单元格的实际宽高
        computeCellSizes();
    }

    /**
     * 计算单元格尺寸并处理容器高度不足的情况。
     * - 先按列数将容器宽度等分，再按宽高比推算高度；
     * - 若总高度超出容器高度，则改为按行数等分高度反推宽度；
     * - 最终计算网格在容器中的居中偏移量 offsetX / offsetY。
     */
    private void computeCellSizes() {
        // 以列数等分容器宽度，减去两侧 margin
        cellWidth = (containerWidth - margin * 2) / columns;
        // 按宽高比计算高度，并加上上下 margin
        cellHeight = (cellWidth - margin * 2) * itemWidthRatio / itemHeightRatio + margin * 2;

        // 若按列等分后总高度超出容器，则改为按行数等分高度
        if (cellHeight * rows > containerHeight - margin * 2) {
            // Example: container 1000 x 600, margin 10, ratio 16:9, 2 columns and 2 rows; the
            // first pass gives cellWidth 980 / 2 = 490 and cellHeight 470 * 16 / 9 + 20 = 855, and
            // 2 * 855 > 580, so cellHeight becomes 580 / 2 = 290 and cellWidth 270 * 9 / 16 + 20 =
            // 171.
            cellHeight = (containerHeight - margin * 2) / rows;
            cellWidth = (cellHeight - margin * 2) * itemHeightRatio / itemWidthRatio + margin * 2;
        }

        // 计算网格在容器中的居中偏移量（左右/上下各留一半剩余空间）
        offsetX = (containerWidth - margin * 2 - cellWidth * columns) / 2;
        // Continuing the example: offsetX = (980 - 342) / 2 = 319 and offsetY = (580 - 580) / 2 =
        // 0; integer division drops an odd leftover pixel.
        offsetY = (containerHeight - margin * 2 - cellHeight * rows) / 2;
    }

    /**
     * 按普通网格方式布局视频格子（从列表 [from, to) 区间）。
     * 逐个遍历 items，计算每个格子的位置并放置。
     *
     * @param from 起始索引（包含）
     * @param to   结束索引（不包含）
     */
    private void layoutItems(int from, int to) {
        // Fills column by column: with rows = 2, index 0 gets column 0 row 1, index 1 gets 2 / 2 =
        // 1 with remainder 0, so row 2 and column back to 0, and index 2 gets column 1 row 1;
        // rowIndex is 1-based, hence rowIndex - 1 below.
        for (int index = from; index < to; index++) {
            // 列索引：(index+1) / rows，若余数为 0 则减 1
            int colIndex = (index + 1) / rows;
            // 行索引：(index+1) % rows，若为 0 则取 rows
            int rowIndex = (index + 1) % rows;
            if (rowIndex == 0) {
                rowIndex = rows;
                colIndex--;
            }
            VideoItem item = items.get(index);
            // 将列/行索引转换为像素位置
            int posX = offsetX + cellWidth * colIndex;
            int posY = offsetY + cellHeight * (rowIndex - 1);
            // 应用布局参数
            placeItem(item, posX, posY);
        }
    }

    /**
     * 设置单个视频格子的位置和尺寸（使用单元格当前宽高）。
     *
     * @param item  要设置的 VideoItem
     * @param posX  格子位置（作为 topMargin 传入）
     * @param posY  格子位置（作为 leftMargin 传入）
     */
    private void placeItem(VideoItem item, int posX, int posY) {
        applyItemLayout(cellHeight, cellWidth, item, posX, posY);
    }

    /**
     * 获取单例实例（双重检查锁定）。
     *
     * @return ThumbnailGrid 单例
     */
    public static ThumbnailGrid getInstance() {
        // Double-checked locking: the volatile field makes a non-null instance fully built when
        // another thread sees it, and the lock keeps two threads from both constructing.
        if (instance == null) {
            synchronized (ThumbnailGrid.class) {
                if (instance == null) {
                    instance = new ThumbnailGrid();
                }
            }
        }
        return instance;
    }

    /**
     * 对视频格子列表排序：role 为 0 的格子固定放第一位，其余按比较器升序排列。
     *
     * @param items 视频格子列表（直接修改）
     */
    public static void sortItems(ArrayList<VideoItem> items) {
        // A null or empty list is left untouched.
        if (items != null && items.size() > 0) {
            // 找出 role 为 0 的格子
            List<VideoItem> sortedItems = Collections.synchronizedList(new ArrayList<VideoItem>());
            VideoItem teacherItem = null;
            for (VideoItem item : items) {
                if (item.role == 0) {
                    teacherItem = item;
                } else {
                    sortedItems.add(item);
                }
            }
            // 对其余格子升序排序
            PinyinComparator comparator = new PinyinComparator();
            comparator.setAscending(true);
            // The role-0 tile stays out of the sort and is put in front afterwards.
            Collections.sort(sortedItems, comparator);

            // role 为 0 的格子插入到列表首位
            if (teacherItem != null) {
                sortedItems.add(0, teacherItem);
            }
            if (sortedItems != null && sortedItems.size() > 0) {
                // The caller's list is rewritten in place, so the list given to setup holds the
                // sorted order before the grid is laid out.
                items.clear();
                items.addAll(sortedItems);
                sortedItems.clear();
            }
        }
    }

    /**
     * 按网格参数布局所有视频格子。
     * 针对特殊数量（3个、5个）使用定制布局，其余走通用 layoutItems。
     */
    private void layoutItemsGrid() {
        if (items.size() == 3) {
            // 3 个格子：前两个在第一列，第三个在第二列首位
            placeItem(items.get(0), offsetX, offsetY);
            placeItem(items.get(1), offsetX, offsetY + cellHeight);
            placeItem(items.get(2), offsetX + cellWidth, offsetY);
        } else if (items.size() == 5) {
            // 5 个格子（2列×3行）：前3个在左列，后2个在右列
            for (int i = 0; i < 5; i++) {
                int colOffset = i > 2 ? cellWidth : 0;
                // i % 3 gives rows 0, 1, 2 for tiles 0-2 in the left column and rows 0, 1 for
                // tiles 3 and 4 in the right one.
                placeItem(items.get(i), offsetX + colOffset, offsetY + cellHeight * (i % 3));
            }
        } else {
            // Every other count goes through the column-major layoutItems over the whole list.
            layoutItems(0, items.size());
        }
    }

    /**
     * 将指定宽高和边距设置到 VideoItem 及其内部子 View 的 LayoutParams 上。
     *
     * @param width       格子宽度（px）
     * @param height      格子高度（px）
     * @param item        要设置布局的 VideoItem
     * @param topMargin   格子上边距（小于 0 时不设置）
     * @param leftMargin  格子左边距（小于 0 时保持 0）
     */
    public void applyItemLayout(int width, int height, VideoItem item, int topMargin, int leftMargin) {
        // 设置外层容器 LayoutParams
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(width, height);
        // A new LayoutParams starts with zero margins, so a negative topMargin or leftMargin
        // leaves that margin at 0.
        VideoLayoutHelper.clearLayoutRules(containerParams);
        containerParams.leftMargin = 0;
        containerParams.rightMargin = 0;
        containerParams.width = width;
        containerParams.height = height;
        if (topMargin >= 0) {
            containerParams.topMargin = topMargin;
        }
        if (leftMargin >= 0) {
            containerParams.leftMargin = leftMargin;
        }
        item.itemView.setLayoutParams(containerParams);

        // 设置视频帧布局（使用整个格子尺寸）
        RelativeLayout.LayoutParams videoFrameParams = (RelativeLayout.LayoutParams) item.videoFrame.getLayoutParams();
        // The frame takes the full size; each child's existing params must be
        // RelativeLayout.LayoutParams, or the cast throws ClassCastException.
        videoFrameParams.width = width;
        videoFrameParams.height = height;
        item.videoFrame.setLayoutParams(videoFrameParams);

        // 设置视频内容布局（带 margin 的中心区域）
        RelativeLayout.LayoutParams videoContentParams = (RelativeLayout.LayoutParams) item.videoContent.getLayoutParams();
        // Inner views shrink by margin on each side, using the margin stored by the last setup.
        videoContentParams.width = width - margin * 2;
        videoContentParams.height = height - margin * 2;
        item.videoContent.setLayoutParams(videoContentParams);

        // 设置用户名标签布局
        RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) item.nameLayout.getLayoutParams();
        nameParams.width = width - margin * 2;
        nameParams.height = height - margin * 2;
        item.nameLayout.setLayoutParams(nameParams);

        // 设置边框视图布局
        RelativeLayout.LayoutParams borderParams = (RelativeLayout.LayoutParams) item.borderView.getLayoutParams();
        borderParams.width = width - margin * 2;
        borderParams.height = height - margin * 2;
        item.borderView.setLayoutParams(borderParams);

        // 设置状态标签布局
        RelativeLayout.LayoutParams statusParams = (RelativeLayout.LayoutParams) item.statusLayout.getLayoutParams();
        statusParams.width = width - margin * 2;
        statusParams.height = height - margin * 2;
        item.statusLayout.setLayoutParams(statusParams);

        // 设置头像视图布局
        RelativeLayout.LayoutParams avatarParams = (RelativeLayout.LayoutParams) item.avatarView.getLayoutParams();
        avatarParams.width = width - margin * 2;
        avatarParams.height = height - margin * 2;
        item.avatarView.setLayoutParams(avatarParams);
    }

    /**
     * 初始化网格布局，保存所有参数后立即计算并应用布局。
     * 同时处理底部工具栏（控制栏、聊天栏等）的布局位置。
     *
     * @param holder         页面视图持有者，包含各底部栏引用
     * @param items          视频格子列表
     * @param containerHeight 容器总高度
     * @param containerWidth  容器总宽度
     * @param spacing         格子间距
     * @param ratioW          宽高比宽度分量
     * @param ratioH          宽高比高度分量
     * @param margin          格子内边距
     */
    public void setup(PadClassroomHolder holder, ArrayList<VideoItem> items,
                      int containerHeight, int containerWidth, int spacing,
                      int ratioW, int ratioH, int margin) {
        // 保存 margin
        this.margin = margin;

        // 获取底部 UI 组件的布局参数
        RelativeLayout.LayoutParams controlLayoutParams = (RelativeLayout.LayoutParams) holder.controlLayout.getLayoutParams();
        RelativeLayout.LayoutParams bottomChatLayoutParams = (RelativeLayout.LayoutParams) holder.bottomChatLayout.getLayoutParams();
        RelativeLayout.LayoutParams chatBgLayoutParams = (RelativeLayout.LayoutParams) holder.chatBgLayout.getLayoutParams();
        RelativeLayout.LayoutParams messageLayoutParams = (RelativeLayout.LayoutParams) holder.messageLayout.getLayoutParams();

        // 清除各组件已有布局规则，重新设置居左底部规则
        VideoLayoutHelper.clearLayoutRules(controlLayoutParams);
        // Existing rules are cleared first so no earlier alignment of these bars combines with the
        // bottom-left rules added below.
        VideoLayoutHelper.clearLayoutRules(bottomChatLayoutParams);
        VideoLayoutHelper.clearLayoutRules(chatBgLayoutParams);
        VideoLayoutHelper.clearLayoutRules(messageLayoutParams);

        // 控制栏：居左 + 底部对齐
        controlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        controlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        controlLayoutParams.leftMargin = 0;
        holder.controlLayout.setLayoutParams(controlLayoutParams);

        // 底部聊天栏：居左 + 底部对齐
        bottomChatLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bottomChatLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomChatLayoutParams.leftMargin = 0;
        holder.bottomChatLayout.setLayoutParams(bottomChatLayoutParams);

        // 聊天背景栏：居左 + 底部对齐
        chatBgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        chatBgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        chatBgLayoutParams.leftMargin = 0;
        holder.chatBgLayout.setLayoutParams(chatBgLayoutParams);

        // 消息提示栏：居左 + 底部对齐
        messageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        messageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        messageLayoutParams.leftMargin = 0;
        holder.messageLayout.setLayoutParams(messageLayoutParams);

        // 保存状态
        this.items = items;
        // Stored before computeGrid and layoutItemsGrid, which read only these fields.
        this.containerHeight = containerHeight;
        this.containerWidth = containerWidth;
        this.spacing = spacing;
        this.itemWidthRatio = ratioW;
        this.itemHeightRatio = ratioH;

        // 若开启了相应功能标志，先对视频格子排序
        if (FeatureFlags.isVideoSortedByName()) {
            // Sorting runs before the grid is computed so tile positions follow the sorted order.
            sortItems(this.items);
        }

        // 触发网格计算和布局应用
        computeGrid();
        // Must follow computeGrid: layoutItemsGrid reads the rows, cell sizes and offsets it sets.
        layoutItemsGrid();
    }

    /**
     * 将单例实例置为 null。
     */
    public void release() {
        // Only clears the static reference: the next getInstance builds a new grid with 1 column
        // and 1 row, while holders of the old object keep its fields.
        instance = null;
    }
}
