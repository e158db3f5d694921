/*
 * Shows a full-screen class reminder popup over an activity and dims the activity window to half
 * opacity while it is up. The constructor inflates and scales the layout, then wires both the
 * confirm and close controls to dismissPopup. showClassTip creates an inner PopupWindow around
 * that layout on first use and shows it centred on the parent. When the class has not begun, it
 * also fills in the reminder image, title and minutes text. dismissPopup restores full opacity and
 * closes the inner window.
 */
package app.classroom.popup2;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.classroomsdk.tools.ScreenScale;
import com.zalnotra.R;

import java.util.Timer;

public class ClassOverPopup extends PopupWindow {
	private final Activity activity;
	private View contentView;
	private PopupWindow popupWindow;
	private Timer timer;
	private int countdown;
	private ImageView tipImage, closeButton;
	private TextView tipText, tipTitle, confirmButton, tipContent;

	public ClassOverPopup(final Activity context) {
		this.activity = context;
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(R.layout.class_over_pop, null);
		}
		ScreenScale.scaleView(contentView, "");
		if (confirmButton == null) {
			confirmButton = (TextView) contentView.findViewById(R.id.tv_confirm);
		}
		if (closeButton == null) {
			closeButton = (ImageView) contentView.findViewById(R.id.iv_close);
		}
		if (tipImage == null) {
			tipImage = (ImageView) contentView.findViewById(R.id.tip_img);
		}
		if (tipText == null) {
			tipText = (TextView) contentView.findViewById(R.id.tip_tv);
		}
		if (tipContent == null) {
			tipContent = (TextView) contentView.findViewById(R.id.tip_content);
		}
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopup();
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopup();
			}
		});
	}

	/**
	 * Changes the opacity of the whole activity window by rewriting its layout attributes: 0.5f
	 * dims it behind the popup and 1f restores it.
	 */
	private void setWindowAlpha(float alpha) {
		Window win = activity.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.alpha = alpha;
		win.setAttributes(lp);
	}

	public void dismissPopup() {
		// Opacity is restored before the showing check, so this call still resets the activity
		// window when no popup is visible.
		setWindowAlpha(1f);
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	public void showClassTip(View parent, boolean isClassBegin, String time) {
		if (popupWindow == null) {
			// The inner window is built once and reused on later calls, so the same content view
			// is never placed in two windows.
			popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); // 创建PopupWindow实例
		}
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(false);
		// With clipping off, the popup may extend past the screen bounds instead of being held
		// inside them.
		popupWindow.setClippingEnabled(false);
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);  // 显示PopupWindow
		// When isClassBegin is true, the image and texts keep whatever they already showed, either
		// from the layout or from an earlier call.
		if (!isClassBegin) {
			tipImage.setImageResource(R.drawable.tk_class_begin_tip);
			tipText.setText(R.string.begin_class_reminder);
			// Only the exact value "5" takes the minutes string; any other value, such as "1" or
			// "10", takes the minute string. time must be non-null on this path, or equals throws.
			if (time.equals("5")) {
				tipContent.setText(this.activity.getResources().getString(R.string.until_class) + time + this.activity.getResources().getString(R.string.minutes));
			} else {
				tipContent.setText(this.activity.getResources().getString(R.string.until_class) + time + this.activity.getResources().getString(R.string.minute));
			}
		}
		// Dimming happens after showAtLocation, so the activity is only darkened once the popup is
		// on screen.
		setWindowAlpha(0.5f);
	}
}
