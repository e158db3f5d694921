/*
 * A RelativeLayout that watches whole touch gestures to report horizontal swipes and to route taps
 * to views registered through its setters. On ACTION_UP it compares horizontal travel with
 * MOVE_MINX. A long enough swipe calls the listener and ends handling; otherwise, registered views
 * under the finger get performClick. Events that get past the swipe check are matched against the
 * optional image, input and checkbox views. The event is never handed to super.dispatchTouchEvent,
 * so children react only through the performClick calls made here.
 */
package com.zalnotra.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import f.i.k.b0;

public class SlideRelativeLayout extends RelativeLayout {

	/**
	 * Horizontal travel in pixels that a gesture must exceed to count as a swipe.
	 */
	public static int MOVE_MINX = 100;

	public interface SlideListener {
		void onSlideLeft();

		void onSlideRight();
	}

	public float downX;
	public RelativeLayout stuRl, teaTl;
	public ImageView iv_message;
	public TextView tv_input;
	public CheckBox cb_choose_shut_chat;
	public float mDiffX;

	public SlideListener onSlideListener;

	public SlideRelativeLayout(Context context) {
		super(context);
	}

	public SlideRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideRelativeLayout(Context context, AttributeSet attrs, int i) {
		super(context, attrs, i);
	}

	private boolean iSlideLeft() {
		// Travel below -MOVE_MINX is a left swipe: down at 300 and up at 150 gives -150.
		return mDiffX < -MOVE_MINX;
	}

	private boolean iSlideRight() {
		// Checked only after iSlideLeft fails, so the absolute value here in effect means travel
		// above +MOVE_MINX; down at 50 and up at 200 gives 150.
		return Math.abs(mDiffX) > MOVE_MINX;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// getAction is unmasked, so multi-touch actions carry the pointer index and reach the
		// default branch.
		int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// The int cast drops the fraction of the down position before it is stored in the
				// float field.
				downX = (int) event.getX();
				break;
			case MotionEvent.ACTION_UP:
				mDiffX = event.getX() - downX;
				if (iSlideLeft()) {
					//向左滑动
					if (onSlideListener != null) {
						onSlideListener.onSlideLeft();
					}
					// Returning false on a swipe skips all tap handling below for this UP.
					return false;
				} else if (iSlideRight()) {
					if (onSlideListener != null) {
						onSlideListener.onSlideRight();
					}
					//向右滑动
					return false;
				}
				// stuRl and teaTl are checked independently, so a point inside both clicks both.
				if (stuRl != null && isInView(event, stuRl)) {
					stuRl.performClick();
				}
				if (teaTl != null && isInView(event, teaTl)) {
					teaTl.performClick();
				}
				break;

			default:
				break;
		}
		View childView = this.getChildAt(0);
		// If b0.a returns false for the first child, nothing below runs and the event is reported
		// unhandled.
		if (!b0.a(event, childView)) return false;
		// Reached for every action that is not a slide, including DOWN and each MOVE, but the
		// click is performed only on UP. Only the first matching view is clicked, in the order
		// image, input, checkbox.
		if (iv_message != null && isInView(event, iv_message) && iv_message.getVisibility() == VISIBLE) {
			if (action == MotionEvent.ACTION_UP) iv_message.performClick();
			return true;
		}
		if (tv_input != null && isInView(event, tv_input) && tv_input.getVisibility() == VISIBLE) {
			if (action == MotionEvent.ACTION_UP) tv_input.performClick();
			return true;
		}
		if (cb_choose_shut_chat != null && isInView(event, cb_choose_shut_chat)
				&& cb_choose_shut_chat.getVisibility() == VISIBLE) {
			if (action == MotionEvent.ACTION_UP) cb_choose_shut_chat.performClick();
		}
		return true;
	}


	/**
	 * Compares the event's raw coordinates with the view's position from getLocationInWindow. The
	 * bounds are strict, so a touch exactly on an edge counts as outside.
	 */
	public static boolean isInView(MotionEvent event, View view) {
		if (view == null)
			return false;
		int[] location = new int[2];
		view.getLocationInWindow(location);
		float x = event.getRawX();
		float y = event.getRawY();
		float vX = location[0];
		float vY = location[1];
		return x > vX && x < vX + view.getWidth() && y > vY
				&& y < vY + view.getHeight();
	}

	public void setStuRl(RelativeLayout stuRl) {
		this.stuRl = stuRl;
	}

	public void setTeaTl(RelativeLayout teaTl) {
		this.teaTl = teaTl;
	}

	public void setImageView(ImageView iv_message) {
		this.iv_message = iv_message;
	}

	public void setInPut(TextView tv_input_message) {
		this.tv_input = tv_input_message;
	}

	public void setCheck(CheckBox cb_choose_shut_chat) {
		this.cb_choose_shut_chat = cb_choose_shut_chat;
	}

	public void setOnSlideListener(SlideListener onSlideListener) {
		this.onSlideListener = onSlideListener;
	}

}
