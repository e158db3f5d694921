/*
 * Makes a PopupWindow draggable by acting as the touch listener of a view inside it. attachToView
 * must run first: it turns the root view's screen rectangle and the popup size into bounds for the
 * popup's top-left corner. Each move places the popup so the finger keeps its spot in the touched
 * view, clamped to those bounds. Release hands the last position to an optional OffsetListener.
 */
package app.util;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.velmeren.room.TKRoomManager;

public class DragTouchHelper implements View.OnTouchListener {

    private PopupWindow popupWindow;
    private int touchOffsetX;
    private int touchOffsetY;
    public int popupHeight;
    public int popupWidth;
    private int dragX;
    private int dragY;
    //上下左右边界
    public int topEdge;
    public int bottomEdge;
    public int leftEdge;
    public int rightEdge;
    private View anchorView;

    private int edgeOffset = 0;
    private Context context;
    private boolean hasNotch;
    private boolean hasOppoNotch;
    private boolean hasVoioNotch;
    private OffsetListener releaseListener;


    public DragTouchHelper(PopupWindow popupWindow, Context context) {
        this.popupWindow = popupWindow;
        this.context = context;
        hasNotch = NotchUtils.hasHuaweiNotch(context);
        hasOppoNotch = NotchUtils.hasOppoNotch(this.context);
        hasVoioNotch = NotchUtils.hasFtNotchFeature(this.context);
        popupHeight = popupWindow.getHeight();
        popupWidth = popupWindow.getWidth();
        // A popup sized with the wrap or match constants reports a non-positive size, so the
        // content view is measured without limits and its natural size is used instead.
        if (popupHeight <= 0 || popupWidth <= 0) {
            popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            //再获取宽高
            popupHeight = popupWindow.getContentView().getMeasuredHeight();
            popupWidth = popupWindow.getContentView().getMeasuredWidth();
        }
    }

    public void setOffsetListener(OffsetListener listener) {
        releaseListener = listener;
    }

    /**
     * Repeats the constructor's setup so the helper can be reused for another popup.
     */
    public void initPopup(PopupWindow popupWindow, Context context) {
        this.popupWindow = popupWindow;
        this.context = context;
        hasNotch = NotchUtils.hasHuaweiNotch(context);
        hasOppoNotch = NotchUtils.hasOppoNotch(this.context);
        hasVoioNotch = NotchUtils.hasFtNotchFeature(this.context);
        popupHeight = popupWindow.getHeight();
        popupWidth = popupWindow.getWidth();
        if (popupHeight <= 0 || popupWidth <= 0) {
            popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            //再获取宽高
            popupHeight = popupWindow.getContentView().getMeasuredHeight();
            popupWidth = popupWindow.getContentView().getMeasuredWidth();
        }
    }

    /**
     * 设置边界偏移值
     *
     * @param edgeOffset
     */
    public void setEdgeOffset(int edgeOffset) {
        this.edgeOffset = edgeOffset;
    }

    public void attachToView(View rootView) {
        anchorView = rootView;
        int[] location = new int[2];
        rootView.getLocationOnScreen(location);
        topEdge = location[1];
        leftEdge = location[0];
        // The bounds apply to the popup's top-left corner, so the popup size is subtracted from
        // the far edges. Example: a root at (0,100) measuring 1080x1800 with a 300x200 popup gives
        // top 100, bottom 1700, left 0 and right 780.
        bottomEdge = topEdge + rootView.getMeasuredHeight() - popupHeight;

        rightEdge = leftEdge + rootView.getMeasuredWidth() - popupWidth;
        Log.d("MovePopupWindow", "onTouch: topEdge_" + topEdge + " bottomEdge_" + bottomEdge + " leftEdge_" + leftEdge + " rightEdge_" + rightEdge);
        Log.d("MovePopupWindow", "onTouch: popupWindowWidth_" + popupWidth + " popupWindowHeight_" + popupHeight);
        Log.d("MovePopupWindow", "onTouch: rootViewWidth_" + rootView.getMeasuredWidth() + " rootViewHeight_" + rootView.getMeasuredHeight());
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // For a user whose role is -1 the event is consumed and the popup does not move.
        if ((TKRoomManager.getInstance().getMySelf()).role == -1)
            return true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Records where the finger sits inside the touched view, so the popup does not
                // jump to put its corner under the finger.
                touchOffsetX = (int) event.getX();
                touchOffsetY = (int) event.getY();
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                dragX = (int) (event.getRawX() - touchOffsetX);
                dragY = (int) (event.getRawY() - touchOffsetY);
                // If attachToView was never called, all four bounds are 0 and every move pins the
                // popup at (0,0).
                if (dragY < topEdge) dragY = topEdge;
                if (dragY >= bottomEdge) dragY = bottomEdge;
                if (dragX <= leftEdge) dragX = leftEdge;
                if (dragX >= rightEdge) dragX = rightEdge;
                // Passing -1 for width and height keeps the popup's current size, and true forces
                // the update.
                popupWindow.update(dragX, dragY, -1, -1, true);
            }
            break;

            case MotionEvent.ACTION_UP:
                if (releaseListener != null) {
                    // Reports the position from the last move; a tap with no move reports the
                    // previous drag position, or 0,0 if there was none.
                    releaseListener.setOffset(dragX, dragY);
                }
                break;
        }
        return true;
    }

    public interface OffsetListener {
        void setOffset(int currentOffsetX, int currentOffsetY);
    }
}
