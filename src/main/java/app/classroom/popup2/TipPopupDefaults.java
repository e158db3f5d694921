/*
 * Default settings for TextTipPopup: a 60 px rise and top padding, a fade from opaque to
 * transparent over 800 ms, and empty black 16 dp text.
 */
package app.classroom.popup2;

import android.graphics.Color;

public interface TipPopupDefaults {
	public static final int DEFAULT_END_Y = 60;
	public static final int DEFAULT_X_OFFSET = 0;
	public static final int DEFAULT_PADDING = 60;
	public static final float DEFAULT_START_ALPHA = 1.0f;
	public static final float DEFAULT_END_ALPHA = 0.0f;
	public static final int DEFAULT_DURATION =  800;
	public static final String DEFAULT_TEXT = "";
	public static final int DEFAULT_TEXT_SIZE = 16;
	public static final int DEFAULT_TEXT_COLOR =  Color.BLACK;
}
