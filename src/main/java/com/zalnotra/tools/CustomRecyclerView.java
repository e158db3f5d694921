/*
 * Routes touches by hit-testing the raw screen point against each child's on-screen rectangle. The
 * list itself consumes no touch, so it never scrolls by dragging.
 */
package com.zalnotra.tools;

import androidx.annotation.Nullable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CustomRecyclerView extends RecyclerView {

	public CustomRecyclerView(Context context) {
		super(context);
	}

	public CustomRecyclerView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false skips RecyclerView's own drag and fling handling, so touches never
		// scroll the list.
		return false;
	}

	/**
	 * Edges count as inside. The rectangle uses the child's measured size, so a child measured at
	 * zero size matches only its corner point.
	 */
	private boolean isTouchPointInView(View view, int x, int y) {
		if (view == null) {
			return false;
		}
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int left = location[0];
		int top = location[1];
		int right = left + view.getMeasuredWidth();
		int bottom = top + view.getMeasuredHeight();
		return y >= top && y <= bottom && x >= left
				&& x <= right;
	}

	// Touches on a child reach the children; all other touches are intercepted
	// and, since onTouchEvent consumes nothing, handed back to the parent.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int childCount = getChildCount();
		// An empty list has no child to hit, so every touch is intercepted.
		if (childCount == 0) {
			return true;
		}
		// Raw coordinates are needed because getLocationOnScreen reports screen positions, not
		// positions inside this view.
		int x = (int) ev.getRawX();
		int y = (int) ev.getRawY();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (isTouchPointInView(child, x, y)) {
				return false;
			}
		}
		return true;
	}
}
