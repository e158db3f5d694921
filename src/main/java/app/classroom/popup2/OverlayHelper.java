/*
 * Manages one countdown overlay window attached through the WindowManager, plus a dialog that
 * leads the user to the overlay permission settings. The window manager, layout params and overlay
 * view live in static fields shared across calls. Each show call removes any earlier overlay
 * before adding a new one, and a hide call removes the view and clears the field. The dialog's
 * settings button opens the per-app overlay screen for result on API 26 and above, or general
 * permission settings through PermissionUtils on API 23 to 25.
 */
package app.classroom.popup2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalnotra.R;

import app.util.DensityUtils;
import app.util.DialogUtils;
import app.util.PermissionUtils;
import app.util.ScreenUtils;

public class OverlayHelper {

	/**
	 * Passed to startActivityForResult, so the activity can recognise the return from the overlay
	 * settings screen in onActivityResult.
	 */
	public static final int OVERLAY_REQUEST_CODE = 100;
	public static WindowManager windowManager;
	public static WindowManager.LayoutParams overlayParams;
	public static View overlayView;
	/**
	 * Read once when the class loads and exposed through getSdkVersion for the version checks
	 * below.
	 */
	private static int sdkVersion = Build.VERSION.SDK_INT;

	public static int getSdkVersion() {
		return sdkVersion;
	}
	/**
	 * 显示倒计时
	 *
	 * @param isShow
	 */
	public static void showCountdownOverlay(Activity activity, boolean isShow) {
		// The manager is fetched again on every call, hide included, so it always belongs to the
		// latest activity passed in.
		windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		if (isShow) {
			// A finishing activity gets no new overlay.
			if (activity.isFinishing()) {
				return;
			}

			if (windowManager != null) {

				if (overlayView != null) {
					try {
						// The earlier overlay is removed first so that repeated show calls leave
						// only one view attached. IllegalArgumentException is caught because that
						// view may no longer be attached to this manager.
						windowManager.removeView(overlayView);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}

				overlayParams = new WindowManager.LayoutParams();
				// From API 26, app overlays must use TYPE_APPLICATION_OVERLAY; older versions use
				// TYPE_SYSTEM_ALERT. Either type needs the draw-over-other-apps permission.
				if (sdkVersion >= 26) {
					overlayParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
				} else {
					overlayParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
				}
				overlayParams.gravity = Gravity.CENTER;
				overlayParams.format = PixelFormat.TRANSPARENT;
				// The overlay neither takes focus nor receives touches, so input passes through to
				// the windows beneath it.
				overlayParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
				overlayView = new View(activity);
				overlayView = View.inflate(activity, R.layout.countdown_weight, null);
				if (windowManager != null && !activity.isFinishing()) {
					windowManager.addView(overlayView, overlayParams);
				}
			}
		} else {
			if (windowManager != null && overlayView != null) {
				windowManager.removeView(overlayView);
				// Clearing the field makes a later hide call a no-op and tells the next show call
				// there is nothing to remove.
				overlayView = null;
			}
		}
	}

	/**
	 * 显示开启权限的提示窗
	 */
	public static void showPermissionDialog(Activity activity) {
		final Dialog permissionDialog = new Dialog(activity);
		// requestFeature must run before setContentView below, or the platform throws.
		permissionDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		permissionDialog.getWindow().setBackgroundDrawableResource(R.color.nothing);
		final LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View dialogLayout = mInflater.inflate(R.layout.tk_layout_crash_dialog, null);
		final TextView dialogTitle = dialogLayout.findViewById(R.id.tv_room_need_pwd);
		final TextView cancelTv = dialogLayout.findViewById(R.id.bt_cancel_crash_message);
		final TextView setupTv = dialogLayout.findViewById(R.id.bt_send_crash_message);
		cancelTv.setText(activity.getResources().getString(R.string.cancel));
		setupTv.setText(activity.getResources().getString(R.string.settings_now));
		dialogTitle.setText(activity.getResources().getString(R.string.permission_prompt));
		cancelTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选择取消开启权限
				if (permissionDialog != null && permissionDialog.isShowing()) {
					permissionDialog.dismiss();
				}
			}
		});
		setupTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选择去开启权限，跳转到设置界面
				if (permissionDialog != null && permissionDialog.isShowing()) {
					permissionDialog.dismiss();
					if (OverlayHelper.getSdkVersion() >= 26) { // android8.0适配
						Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
						intent.setData(Uri.fromParts("package",
								activity.getPackageName(), null));
						activity.startActivityForResult(intent, OVERLAY_REQUEST_CODE);
					} else if (OverlayHelper.getSdkVersion() >= 23) { //Android6.0适配
						PermissionUtils.openPermissionSettings(v.getContext());
					}
				}
			}
		});
		permissionDialog.setContentView(dialogLayout);
		final Window dialogWindow = permissionDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// Width is 450 dp converted to pixels. Height is two fifths of the screen height on large
		// screens and two thirds otherwise; for a 1080 px screen that is 432 or 720.
		lp.width = DensityUtils.dpToPx(activity, 450f);
		if (DialogUtils.isLargeScreen(activity)) {
			lp.height = ScreenUtils.getScreenHeight() * 2 / 5;
		} else {
			lp.height = ScreenUtils.getScreenHeight() * 2 / 3;
		}

		// Attributes are applied before show so the dialog opens at its final size and position.
		dialogWindow.setAttributes(lp);
		permissionDialog.show();
	}
}
