/*
 * A RecyclerView that decides for itself whether to take a touch gesture away from its children,
 * using its own slop check before handing moves to the parent logic. It records the start point of
 * the latest pointer to go down. On each move before dragging has begun, it intercepts only if
 * that pointer has travelled past mTouchSlop along an axis the layout manager can scroll.
 * mTouchSlop is set in the constructor and kept in step by setScrollingTouchSlop.
 */
package com.renvatec.sdk.circle.fragment.circlefragment.theme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.Nullable;

/**
 * 处理RecyclerView多点触控嵌套滑动问题
 */
public class BetterRecyclerView extends RecyclerView {
    /**
     * Start point and id of the pointer used for the slop check. They are rewritten on each
     * ACTION_DOWN and ACTION_POINTER_DOWN, so a second finger becomes the tracked one.
     */
    public int mInitialTouchX;
    public int mInitialTouchY;
    public int mScrollPointerId = INVALID_POINTER;
    /**
     * Distance in pixels the tracked pointer must exceed before a move is intercepted.
     */
    public int mTouchSlop;

    public static final int INVALID_POINTER = -1;

    public BetterRecyclerView(Context context) {
        this(context, null);
    }

    public BetterRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BetterRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        mTouchSlop = vc.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        final int action = e.getActionMasked();
        final int pointerIndex = e.getActionIndex();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mScrollPointerId = e.getPointerId(0);
                // Adding 0.5 before the int cast rounds a non-negative coordinate to the nearest
                // pixel, so 10.6 becomes 11 rather than 10.
                mInitialTouchX = (int) (e.getX() + 0.5f);
                mInitialTouchY = (int) (e.getY() + 0.5f);
                return super.onInterceptTouchEvent(e);
            case MotionEvent.ACTION_POINTER_DOWN:
                mScrollPointerId = e.getPointerId(pointerIndex);
                mInitialTouchX = (int) (e.getX(pointerIndex) + 0.5f);
                mInitialTouchY = (int) (e.getY(pointerIndex) + 0.5f);
                return super.onInterceptTouchEvent(e);

            case MotionEvent.ACTION_MOVE: {
                final int index = e.findPointerIndex(mScrollPointerId);

                // The tracked pointer is not in this event, so the gesture is left to the children
                // without calling the parent logic.
                if (index < 0) {
                    return false;
                }

                final int x = (int) (e.getX(index) + 0.5f);
                final int y = (int) (e.getY(index) + 0.5f);

                // Once dragging, the slop check is skipped and the move falls through to the
                // parent logic after the switch.
                if (getScrollState() != SCROLL_STATE_DRAGGING) {

                    final int dx = x - mInitialTouchX;
                    final int dy = y - mInitialTouchY;
                    boolean startScroll = false;

                    final boolean canScrollHorizontally = getLayoutManager().canScrollHorizontally();
                    final boolean canScrollVertically = getLayoutManager().canScrollVertically();
                    // With one scrollable axis, that axis must dominate. For a horizontal-only
                    // list with slop 8, dx 20 and dy 30 fail because 20 < 30, so the child keeps
                    // the gesture. With both axes scrollable, passing the slop on either axis is
                    // enough.
                    if (canScrollHorizontally && Math.abs(dx) > mTouchSlop
                            && (Math.abs(dx) >= Math.abs(dy) || canScrollVertically)) {
                        startScroll = true;
                    }
                    if (canScrollVertically && Math.abs(dy) > mTouchSlop
                            && (Math.abs(dy) >= Math.abs(dx) || canScrollHorizontally)) {
                        startScroll = true;
                    }
                    // The parent logic is consulted only once the slop is passed; below it, the
                    // move is never intercepted.
                    return startScroll && super.onInterceptTouchEvent(e);
                }
            }
            break;
            default:
                return super.onInterceptTouchEvent(e);
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        super.setScrollingTouchSlop(slopConstant);
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        // Any other constant still reaches the parent setter but leaves mTouchSlop unchanged.
        switch (slopConstant) {
            case TOUCH_SLOP_DEFAULT:
                mTouchSlop = vc.getScaledTouchSlop();
                break;
            case TOUCH_SLOP_PAGING:
                mTouchSlop = vc.getScaledPagingTouchSlop();
                break;
        }
    }
}
