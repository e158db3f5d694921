/*
 * Sizes each video item to the largest 4:3 box that fits a target area and centers it over the
 * large video container. Every layer of the item gets the same size: camera layout, background,
 * bottom, video surface, hand and audio views. The method does nothing unless the activity's
 * audioViews and the given items are both non-empty and the first audio view has the same peerId
 * as the first item. The target area is large_width by large_height, or the container's own size
 * when large_width is 0. Both margins subtract the activity's scaleValue. A video surface is
 * created for an item only when the room knows its user.
 */
package app.classroom.popup2;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalnotra.ui.activity.OneToManyActivity;
import com.zalnotra.ui.activity.OneToManyActivity;
import com.zalnotra.ui.activity.TKBaseActivity;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import app.classroom.view.VideoItem;
import app.util.VideoViewFactory;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 摄像头布局
 */
public class VideoLayoutHelper2 {
    public static void layoutVideos(Activity activity, ArrayList<VideoItem> videoItems, RelativeLayout largeVideoViews, double aspectRatio, int large_width, int large_height) {
        if (activity instanceof OneToManyActivity) {
            OneToManyActivity oneToManyTKPlayActivity=(OneToManyActivity)activity;
            // Returns early when either list is empty or when the first audio view and the first
            // item belong to different peers.
            if (oneToManyTKPlayActivity.audioViews.size()<=0||videoItems.size()<=0)
                return;
            Iterator<VideoItem> iterator = oneToManyTKPlayActivity.audioViews.iterator();
            if (iterator.hasNext() && !iterator.next().peerId.equals(videoItems.get(0).peerId))
                return;
        } else {
            OneToManyActivity fullScreenActivity=(OneToManyActivity)activity;
            if (fullScreenActivity.audioViews.size()<=0||videoItems.size()<=0)
                return;
            Iterator<VideoItem> iterator = fullScreenActivity.audioViews.iterator();
            if (iterator.hasNext() && !iterator.next().peerId.equals(videoItems.get(0).peerId))
                return;
        }
        for (int i = 0; i < videoItems.size(); i++) {
            VideoItem item = videoItems.get(i);
            // The container's top within its parent is the base for each item's top margin.
            int h = largeVideoViews.getTop();
            int width=large_width;
            int height=large_height;
            // 未指定宽度时按容器尺寸计算 4:3 区域
            if (large_width==0) {
                // For an 800x500 container, 800*3/4 = 600 exceeds 500, so the height is 500 and
                // the width 500*4/3 = 666 after integer division. For an 800x700 container, the
                // width is 800 and the height 600.
                if ((largeVideoViews.getWidth() * 3) / 4 > largeVideoViews.getHeight()) {
                    height = largeVideoViews.getHeight();
                    width = height * 4 / 3;
                } else {
                    width = largeVideoViews.getWidth();
                    height = width * 3 / 4;
                }
                // After the first item, large_width holds the container width, so later items take
                // the other branch. For 800x500 that again gives 666x500.
                large_width = largeVideoViews.getWidth();
                large_height = largeVideoViews.getHeight();
            } else {
                // For a 1000x600 area, 1000*3/4 = 750 is too tall, so the box becomes 600 high and
                // 800 wide.
                height = large_width * 3 / 4;
                width = large_width;
                if (height>large_height) {
                    height = large_height;
                    width = height * 4 / 3;
                }
            }
            // 为了居中显示
            int widthMargin = (large_width - width) / 2;
            // In the 1000x600 case, widthMargin is 100 and heightMargin is 0.
            int heightMargin = (large_height - height) / 2;

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);

            // Both margins are shifted back by the activity's scaleValue; the cast requires the
            // activity to be a TKBaseActivity.
            layoutParams.topMargin = h + heightMargin - ((TKBaseActivity) activity).scaleValue;
            layoutParams.leftMargin = widthMargin + largeVideoViews.getLeft() - ((TKBaseActivity) activity).scaleValue;
            item.itemView.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams fullLayoutParams = (RelativeLayout.LayoutParams) item.cameraLayout.getLayoutParams();

            fullLayoutParams.width = width;
            fullLayoutParams.height = height;
            item.cameraLayout.setLayoutParams(fullLayoutParams);

            ViewGroup.LayoutParams view_layoutParams = item.backgroundView.getLayoutParams();
            view_layoutParams.width = width;
            view_layoutParams.height = height;
            item.backgroundView.setLayoutParams(view_layoutParams);
            ViewGroup.LayoutParams bottomLayoutParams = item.bottomView.getLayoutParams();
            bottomLayoutParams.width = width;
            bottomLayoutParams.height = height;
            item.bottomView.setLayoutParams(bottomLayoutParams);
            // The user is looked up by the item's peerId; the surface view is made once and reused
            // on later layouts.
            RoomUser user = TKRoomManager.getInstance().getUser(item.peerId);
            if(user!=null) {
                if(item.surfaceView == null){
                    item.surfaceView = VideoViewFactory.getInstance().createVideoView(activity, user.peerId);
                }
                RelativeLayout.LayoutParams videoViewParams = (RelativeLayout.LayoutParams) item.surfaceView.getLayoutParams();
                videoViewParams.width = width;
                videoViewParams.height = height;
                item.surfaceView.setLayoutParams(videoViewParams);
                // The background view now shares the surface view's params object, replacing the
                // params it was given above.
                item.backgroundView.setLayoutParams(videoViewParams);
            }
            // The hand and audio views are sized whether or not the user was found.
            RelativeLayout.LayoutParams handLayoutParams = (RelativeLayout.LayoutParams) item.handView.getLayoutParams();
            handLayoutParams.width = width;
            handLayoutParams.height = height;
            item.handView.setLayoutParams(handLayoutParams);
            RelativeLayout.LayoutParams audioLayoutParams = (RelativeLayout.LayoutParams) item.audioView.getLayoutParams();
            audioLayoutParams.width = width;
            audioLayoutParams.height = height;
            item.audioView.setLayoutParams(audioLayoutParams);
        }
    }
}
