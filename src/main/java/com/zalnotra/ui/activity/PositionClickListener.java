/*
 * Click handler that stores an activity, a list position and a view, and on click posts a
 * PositionClickRunnable that uses them to that activity's UI thread.
 */
package com.zalnotra.ui.activity;

import android.view.View;

public class PositionClickListener implements View.OnClickListener {

	public final OneToManyActivity activity;
	public final int position;
	public final View view;

	public PositionClickListener(OneToManyActivity activity, int positon, View view) {
		this.activity = activity;
		this.position = positon;
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		this.activity.runOnUiThread(new PositionClickRunnable(this));
	}

}
