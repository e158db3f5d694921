/*
 * Sizes and fills a small badge showing raised-hand users over total users, and shows it only to a
 * local user whose role is 0. The badge side is 7.5% of baseSize, so setBaseSize has to be called
 * before updateUserCountView, or the badge gets a size of 0.
 */
package app.data;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.classroom.RoomState;

import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

/**
 * 布局工具类
 */
public class LayoutHelper {

    /** 布局基准尺寸 */
    public static int baseSize;

    /**
     * 更新用户计数视图的显示状态和内容
     *
     * @param visible      是否显示视图
     * @param rootLayout   根布局容器
     * @param countTextView 显示人数的TextView
     */
    public static void updateUserCountView(boolean visible, ConstraintLayout rootLayout, TextView countTextView) {
        TKRoomManager roomManager = TKRoomManager.getInstance();
        RoomUser currentUser = roomManager.getMySelf();

        // 只在自己的role为0时显示
        if (currentUser.role != 0) {
            rootLayout.setVisibility(View.GONE);
            return;
        }

        if (visible) {
            // 动态调整布局尺寸
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
            double sizeRatio = 0.075; // 尺寸比例系数
            layoutParams.width = (int) (baseSize * sizeRatio);
            layoutParams.height = (int) (baseSize * sizeRatio);
            rootLayout.setLayoutParams(layoutParams);

            // 更新显示内容
            rootLayout.setVisibility(View.VISIBLE);
            int raisedHandCount = RaiseHandSorter.getRaisedHandUsers().size();
            int totalUserCount = RoomState.userList.size();
            // Both counts are read at call time, for example "3/25" for three raised hands among
            // 25 users.
            countTextView.setText(raisedHandCount + "/" + totalUserCount);
        } else {
            rootLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置布局基准宽度
     * @param width 基准宽度值
     */
    public static void setBaseSize(int width) {
        baseSize = width;
    }
}
