/*
 * A single shared helper that lets one view be dragged inside a RelativeLayout container by
 * rewriting its margins on each touch move. setContainerSize must receive non-zero sizes first,
 * because until then the touch listener ignores every event. enableDrag installs the listener,
 * each accepted move writes the new left and top margins into the stored dragParams, and
 * resetPosition gives the view fresh params aligned to the bottom-right corner. release drops the
 * singleton so the next getInstance builds a new object.
 */
package app.classroom.popup2;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalnotra.ui.activity.TKBaseActivity;

public class DragViewHelper{

    /**
     * Volatile so the double-checked locking in getInstance sees a fully built object.
     */
    private static volatile DragViewHelper instance;
    private View targetView;
    /**
     * A width or height of zero means no size has been set yet, and touches are not handled.
     */
    private int containerWidth = 0;
    private int containerHeight = 0;
    /**
     * Reused across move events as long as the dragged view still holds this same object.
     */
    private RelativeLayout.LayoutParams dragParams = null;

    private DragViewHelper(){
        if (instance != null){
            throw new RuntimeException("instance is exist!");
        }
    }

    public static DragViewHelper getInstance(){
        if (instance == null){
            synchronized (DragViewHelper.class){
                if (instance == null){
                    instance = new DragViewHelper();
                }
            }
        }
        return instance;
    }

    /**
     *
     * @param view 可以进行拖拽的view
     */
    public void enableDrag(View view){

        // Only the latest view is kept for resetPosition; views passed earlier keep their own
        // listeners.
        targetView = view;
        if (targetView != null) {
            targetView.setOnTouchListener(new View.OnTouchListener() {
                // Store where the finger touched inside the view on ACTION_DOWN, so that rawX -
                // oldX and rawY - oldY give the view's new top-left corner.
                private float oldX;
                private float oldY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Until a container size is set, every event returns false and the gesture is
                    // left for other handlers.
                    if (containerWidth == 0 || containerHeight == 0) {
                        return false;
                    }
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            oldX = event.getX();
                            oldY = event.getY();
                            // Returning true on ACTION_DOWN claims the gesture, so the following
                            // MOVE events reach this listener.
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            // A move is skipped on an axis when the new left is negative or the
                            // right edge plus 2*scaleValue would pass the container edge. For
                            // example, width 1000, view 300, scaleValue 10, rawX 750 and oldX 20
                            // give left 730, and 730+300+20 = 1050 > 1000, so the view stays where
                            // it was.
                            if (event.getRawX() - oldX < 0 || event.getRawX() - oldX + view.getMeasuredWidth() + (((TKBaseActivity) view.getContext()).scaleValue * 2) > containerWidth) {
                                break;
                            }
                            if (event.getRawY() - oldY < 0 || event.getRawY() - oldY + view.getMeasuredHeight() + (((TKBaseActivity) view.getContext()).scaleValue * 2) > containerHeight) {
                                break;
                            }
                            if (dragParams == null || view.getLayoutParams() != dragParams) {
                                // A params object with no alignment rules, made anew unless this
                                // view already holds it. It replaces the earlier rules, so the
                                // margins place the view from the top left.
                                dragParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            }
                            // Clearing the right and bottom margins leaves only left and top to
                            // place the view; the float values are truncated to whole pixels.
                            dragParams.rightMargin = 0;
                            dragParams.bottomMargin = 0;
                            dragParams.leftMargin = (int) (event.getRawX() - oldX);
                            dragParams.topMargin = (int) (event.getRawY() - oldY);
                            view.setLayoutParams(dragParams);
                            break;
                    }
                    return false;
                }
            });
        }
    }

    /**
     *
     * @param width 容器宽度
     * @param height 容器高度
     */
    public void setContainerSize(int width, int height){
        // Stored without any check; a value of 0 switches dragging off again.
        containerHeight = height;
        containerWidth = width;
    }

    public static int getContainerWidth(DragViewHelper obj){
        return obj.containerWidth;
    }

    public static int getContainerHeight(DragViewHelper obj){
        return obj.containerHeight;
    }

    public static RelativeLayout.LayoutParams getDragParams(DragViewHelper obj){
        return obj.dragParams;
    }

    public static RelativeLayout.LayoutParams setDragParams(DragViewHelper obj, RelativeLayout.LayoutParams params){
        obj.dragParams = params;
        return params;
    }

    /**
     * 将拖拽的view复位
     */
    public void resetPosition(){
        if (targetView != null){
            // New params align the view to the bottom-right corner. The view no longer holds
            // dragParams, so the next drag makes fresh params.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            targetView.setLayoutParams(params);
        }
    }

    /**
     * 注意: 释放这个单例，下次用的时候重新创建
     */
    public void release(){
        // Clears only the static reference. The touch listener stays on the view, and the next
        // object starts with no container size.
        instance = null;
    }
}
