/*
 * Pre-room device check screen that shows the local camera preview through the room manager,
 * drives a microphone level meter from a MediaRecorder, and mirrors the system volume onto a seek
 * bar and a shared volume scale. onCreate builds the views and sets the call and music stream
 * volumes from that stored scale. Each onResume rechecks both permissions, which starts the
 * preview and restarts the recorder, and registers a fresh DeviceMonitor whose callbacks refresh
 * the volume display. The meter loops through volumeRunnable, tickVolumeMeter and
 * updateVolumeLevel, reposting itself while a recorder exists. Confirm or back sets a flag that
 * decides whether onDestroy keeps the room session or tears it down.
 */
package com.zalnotra.ui.activity;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.classroomsdk.manage.WBSession;
import com.zalnotra.R;
import com.zalnotra.tools.MonitorService;
import com.zalnotra.ui.view.DeviceTestingVolumeView;
import com.velmeren.room.TKNotificationCenter;
import com.velmeren.room.TKRoomManager;

import app.model.LiveDetail;
import app.classroom.RoomConfig;
import app.util.VideoViewFactory;
import app.util.DialogUtils;
import app.util.DeviceMonitor;
import app.util.AudioVolumeManager;
import app.util.ScreenUtils;
import app.util.FileUtils;
import app.classroom.FeatureFlags;
import app.classroom.RoomState;
import app.classroom.ui.EmptyPlaceholder;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.tkwebrtc.RendererCommon;
import org.tkwebrtc.SurfaceViewRenderer;

public class DeviceTestingActivity extends FragmentActivity implements DeviceMonitor.DeviceMonitorListener {

	/**
	 * Set by the back button or back key; onDestroy then leaves the room and clears shared room
	 * state.
	 */
	private boolean exitRequested;

	private DeviceMonitor deviceMonitor;

	/**
	 * Set when confirm launches a room activity; onDestroy checks it before exitRequested and then
	 * keeps the room session alive.
	 */
	private boolean enteringRoom;

	public static final String APP_KEY = "YOUR_APP_KEY";

	public static final String APP_SECRET = "YOUR_APP_SECRET";

	/**
	 * Once true, later permission checks do not start playback again.
	 */
	private boolean cameraPreviewStarted;

	/**
	 * While false, tapping the placeholder image opens the app's settings page.
	 */
	private boolean cameraEnabled;

	/**
	 * While false, tapping the volume meter opens the app's settings page.
	 */
	private boolean microphoneEnabled;

	private Intent launchIntent;

	private ImageView videoBackImage;

	private ImageView cameraStateIcon;

	private LiveDetail.ShareInfo shareBean;

	private SurfaceViewRenderer previewRenderer;

	private ImageView backImage;

	private DeviceTestingVolumeView volumeView;

	private TextView microphoneStateText;

	private TextView deviceTestHintText;

	/**
	 * Non-null only while a microphone test is running; updateVolumeLevel stops rescheduling
	 * itself once this is null.
	 */
	private MediaRecorder mediaRecorder;

	/**
	 * Reassigned on every hasRecordFile call.
	 */
	private File recordFile;

	private SeekBar volumeSeekBar;

	private TextView cameraStateText;

	/**
	 * Last decibel value before damping; 0 when the scaled amplitude is 1 or less.
	 */
	private int volumeLevel = 0;

	private ImageView volumeIcon;

	private TextView volumePercentText;

	private RelativeLayout.LayoutParams confirmButtonParams;

	private RelativeLayout contentLayout;

	private RelativeLayout contentParentLayout;

	private EmptyPlaceholder emptyPlaceholder;

	private boolean monitorServiceStarted;

	private long monitorStartSeconds;

	private Button confirmButton;

	private Button beautyButton;

	private boolean isForeground;

	/**
	 * Returns the value it was given, so callers in the listeners can use the call as an
	 * expression.
	 */
	public static boolean setEnteringRoom( DeviceTestingActivity activity , boolean value) {

		activity.enteringRoom = value;

		return value;

	}

	public static boolean setExitRequested( DeviceTestingActivity activity , boolean value) {

		activity.exitRequested = value;

		return value;

	}

	public static boolean isMicrophoneEnabled( DeviceTestingActivity activity) {

		return activity.microphoneEnabled;

	}

	public static void openAppSettings( DeviceTestingActivity activity , Context context) {

		activity.openAppSettings(context);

	}

	/**
	 * Only checks the permission and never requests it; on denial the placeholder stays visible
	 * and the user reaches settings by tapping it. Below Android 6 permissions are granted at
	 * install, so the preview starts directly.
	 */
	private void checkCameraPermission() {

		List deniedPermissions = new ArrayList();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			if ((checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M))
				deniedPermissions.add(Manifest.permission.CAMERA);

			if (deniedPermissions.size() > 0) {

				previewRenderer.setVisibility(View.INVISIBLE);

				videoBackImage.setVisibility(View.VISIBLE);

				cameraStateIcon.setImageResource(R.drawable.tk_device_camera_disable);

				cameraStateText.setText(R.string.camera_preview_disable);

				cameraStateText.setTextColor(getResources().getColor(R.color.color_camera_preview_disable));

				cameraEnabled = false;

			} else {

				if( !cameraPreviewStarted ) {

					startCameraPreview();
				}
			}
		} else {

			if( !cameraPreviewStarted ) {

				startCameraPreview();
			}
		}
	}

	/**
	 * Opens this app's details page in system settings. NEW_TASK lets a non-activity context start
	 * it, and any exception is swallowed, so a missing settings screen does nothing.
	 */
	private void openAppSettings(Context context) {

		try {

			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
				Uri uri = Uri.fromParts("package", context.getPackageName(), null);
				intent.setData(uri);
			} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
				intent.setAction(Intent.ACTION_VIEW);
				intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
				intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
			}
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}

	public static Button getConfirmButton(DeviceTestingActivity activity) {

		return activity.confirmButton;
	}

	public static ImageView getCameraStateIcon(DeviceTestingActivity activity) {

		return activity.cameraStateIcon;
	}

	public static boolean isCameraAllowed(DeviceTestingActivity activity) {

		return activity.cameraEnabled;
	}

	public static Button getBeautyButton(DeviceTestingActivity activity) {

		return activity.beautyButton;
	}

	public static LiveDetail.ShareInfo getShareBean(DeviceTestingActivity activity) {

		return activity.shareBean;
	}

	/**
	 * Unlike the camera check, this runs updateMicrophoneState on every call, so each resume
	 * restarts or stops the recorder.
	 */
	private void checkRecordPermission() {

		List deniedPermissions = new ArrayList();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			if ((checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M))
				deniedPermissions.add(Manifest.permission.RECORD_AUDIO);

			if (deniedPermissions.size() > 0) {

				updateMicrophoneState(false);
			} else {

				updateMicrophoneState(true);
			}
		} else {

			updateMicrophoneState(true);
		}
	}

	/**
	 * Enabling restarts the recorder and meter loop; disabling releases the recorder and zeroes
	 * the meter.
	 */
	private void updateMicrophoneState(boolean enableMicrophone) {
		if (enableMicrophone) {

			microphoneEnabled = true;

			startMicrophoneTest();

			microphoneStateText.setText(R.string.microphone_preview_describe);

			microphoneStateText.setTextColor(getResources().getColor(R.color.color_camera_preview_enable));

		} else {

			microphoneEnabled = false;

			stopMicrophoneTest();

			volumeView.setIndex(0);

			microphoneStateText.setText(R.string.microphone_preview_describe_disable_new);

			microphoneStateText.setTextColor(getResources().getColor(R.color.color_camera_preview_disable));
		}
	}

	/**
	 * Returns early if initViews has not yet created the renderer. The local user's publishstate
	 * is set to 1 before playback is requested.
	 */
	private void startCameraPreview() {

		if ( previewRenderer == null )
		{
			return;
		}

		cameraPreviewStarted = true;

		cameraEnabled = true;

		previewRenderer.setVisibility(View.VISIBLE);

		videoBackImage.setVisibility(View.INVISIBLE);

		cameraStateIcon.setImageResource(R.drawable.tk_device_camera_enable);

		cameraStateText.setText(R.string.camera_preview_enable);

		cameraStateText.setTextColor(getResources().getColor(R.color.color_camera_preview_enable));

		TKRoomManager.getInstance().changeUserProperty(TKRoomManager.getInstance().getMySelf().peerId,

				TKRoomManager.getInstance().getMySelf().peerId, "publishstate", 1);

		// Deferred with post so playback starts after the renderer has been added to the layout.
		previewRenderer.post(new Runnable() {

			@Override
			public void run() {

				TKRoomManager.getInstance().playVideo("", getPreviewRenderer(DeviceTestingActivity.this), RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);

			}

		});

	}

	public static SurfaceViewRenderer getPreviewRenderer( DeviceTestingActivity activity) {

		return activity.previewRenderer;

	}

	private void initViews() {

		videoBackImage = findViewById(R.id.img_video_back);

		deviceTestHintText = findViewById(R.id.tk_devicetest_tv2);

		contentLayout = findViewById(R.id.tk_rl_content);

		backImage = findViewById(R.id.iv_back);

		contentParentLayout = findViewById(R.id.tk_rl_content_parent);

		previewRenderer = VideoViewFactory.getInstance().createRenderer( this, "device", ScreenUtils.dpToPx( DialogUtils.isLargeScreen(this) ? 12 : 10 ));

		contentLayout.addView(previewRenderer, 0);

		// The renderer is not yet measured here; both branches below replace its width and height.
		RelativeLayout.LayoutParams paramsSurfaceViewRenderer = new RelativeLayout.LayoutParams(previewRenderer.getMeasuredWidth(),
				previewRenderer.getMeasuredHeight());

		// 判断是否为大屏
		if (DialogUtils.isLargeScreen(this)) {

			// Large screens take 46.8% of the screen width at 4:3, e.g. 2000 px wide gives 936 ×
			// 702; otherwise 64% of the screen height, e.g. 1080 px high gives 691 high and 921
			// wide.
			paramsSurfaceViewRenderer.width = (int) (ScreenUtils.getScreenWidth() * 0.468);

			paramsSurfaceViewRenderer.height = (paramsSurfaceViewRenderer.width * 3 / 4);

		} else {
			paramsSurfaceViewRenderer.height = (int) (ScreenUtils.getScreenHeight() * 0.64);
			paramsSurfaceViewRenderer.width = (paramsSurfaceViewRenderer.height * 4 / 3);
		}

		previewRenderer.setLayoutParams(paramsSurfaceViewRenderer);

		// The placeholder matches the preview size so the two can swap in the same area.
		RelativeLayout.LayoutParams paramsVideoImageView = (RelativeLayout.LayoutParams) videoBackImage.getLayoutParams();

		paramsVideoImageView.width = paramsSurfaceViewRenderer.width;

		paramsVideoImageView.height = paramsSurfaceViewRenderer.height;

		videoBackImage.setLayoutParams(paramsVideoImageView);

		cameraStateIcon = findViewById(R.id.iv_camera_state);

		cameraStateText = findViewById(R.id.tv_camera_state);

		volumeView = findViewById(R.id.volume_land);

		microphoneStateText = findViewById(R.id.tv_microphone_state_land);

		RelativeLayout.LayoutParams paramsAudio = (RelativeLayout.LayoutParams) microphoneStateText.getLayoutParams();

		// Both text blocks are 79% of the preview width, e.g. 729 px for a 921 px preview.
		paramsAudio.width = ((int) (paramsSurfaceViewRenderer.width * 0.79));

		microphoneStateText.setLayoutParams(paramsAudio);

		RelativeLayout.LayoutParams paramsTextView = (RelativeLayout.LayoutParams) deviceTestHintText.getLayoutParams();

		paramsTextView.width = ((int) (paramsSurfaceViewRenderer.width * 0.79));

		deviceTestHintText.setLayoutParams(paramsTextView);

		volumeIcon = findViewById(R.id.img_testing_voice_land);

		volumeSeekBar = findViewById(R.id.seek_testing_voice_land);

		// Display-only: progress comes from the device volume through updateVolumeDisplay.
		volumeSeekBar.setEnabled(false);

		volumePercentText = findViewById(R.id.tv_seek_testing_voice_land);

		confirmButton = findViewById(R.id.txt_testing_ok);

		beautyButton = findViewById(R.id.txt_testing_beauty);

		// Posted so the button and camera icon have real sizes and positions. Example: screen 1920
		// wide, button 300 wide with left 100 gives leftMargin (1920−300−200)/2 = 710; screen 1080
		// high, icon bottom 680 and beauty button 80 high gives topMargin (200−80)/2 = 60.
		confirmButton.post(new Runnable() {

			@Override
			public void run() {

				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getConfirmButton(DeviceTestingActivity.this).getLayoutParams();

				int horizontalSpace = ScreenUtils.getScreenWidth() - getConfirmButton(DeviceTestingActivity.this).getWidth() - getConfirmButton(DeviceTestingActivity.this).getLeft() * 2;
				int verticalSpace = ScreenUtils.getScreenHeight() - getCameraStateIcon(DeviceTestingActivity.this).getBottom();
				layoutParams.leftMargin = (horizontalSpace / 2);
				layoutParams.topMargin = ((verticalSpace / 2 - getBeautyButton( DeviceTestingActivity.this).getHeight()) / 2);
				getConfirmButton( DeviceTestingActivity.this).setLayoutParams(layoutParams);
			}
		});

		this.volumeView.setIndex(0);
		this.volumeSeekBar.setMax(100);

		this.videoBackImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (!isCameraAllowed(DeviceTestingActivity.this)) {

					openAppSettings(DeviceTestingActivity.this, DeviceTestingActivity.this);
				}
			}
		});

		this.volumeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick( View view) {

				if (!isMicrophoneEnabled(DeviceTestingActivity.this)) {

					openAppSettings(DeviceTestingActivity.this, DeviceTestingActivity.this);
				}
			}
		});

		this.confirmButton.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View view) {

				Intent intent;

				// Set before finish so onDestroy keeps the room for the launched activity; the
				// button is disabled to block a second launch.
				setEnteringRoom( DeviceTestingActivity.this, true);

				getConfirmButton(DeviceTestingActivity.this).setClickable(false);

				// Room type 0 opens OneToOneActivity unless FeatureFlags.isAssistantOnStageAllowed(). Type 4
				// opens OneToManyActivity with the share data, and every other type opens
				// OneToManyActivity.
				if ((RoomConfig.getInstance().getRoomType() == 0) && (!FeatureFlags.isAssistantOnStageAllowed())) {

					intent = new Intent(DeviceTestingActivity.this, OneToOneActivity.class);

				}
				else if (RoomConfig.getInstance().getRoomType() == 4) {

					intent = new Intent(DeviceTestingActivity.this, OneToManyActivity.class);

					intent.putExtra("shareBean", (getShareBean(DeviceTestingActivity.this)));
				} else {

					intent = new Intent(DeviceTestingActivity.this, OneToManyActivity.class);
				}

				startActivity(intent);

				// onDestroy skips teardown on this path, so the local preview playback is stopped
				// here.
				TKRoomManager.getInstance().unPlayVideo(TKRoomManager.getInstance().getMySelf().peerId);

				TKNotificationCenter.getInstance().postNotificationName(1024);

				finish();
			}
		});

		// Same effect as the back key in onKeyDown.
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick( View view) {

				setExitRequested( DeviceTestingActivity.this, true);

				finish();
			}
		});
	}

	/**
	 * Assigns recordFile as a side effect, so any caller can use recordFile afterwards even when
	 * the file does not exist.
	 */
	private boolean hasRecordFile() {

		return (recordFile = new File(FileUtils.getStoragePath( this, "/recorder"))).exists();
	}

	public void startMicrophoneTest() {

		// A running test is cancelled first: its pending meter tick is removed and the recorder
		// released.
		if ( mediaRecorder != null ) {

			handler.removeCallbacks(volumeRunnable);

			stopMicrophoneTest();
		}

		// stopMicrophoneTest sets the field to null, so a fresh recorder is created on every call.
		if ( mediaRecorder == null ) {

			mediaRecorder = new MediaRecorder();
		}

		try {

			// MediaRecorder needs this order: source, output format, encoder, output file,
			// prepare, start. A wrong order throws IllegalStateException, which the catch below
			// reports before releasing the recorder, so the meter never starts.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

			// Deleting and recreating gives each run an empty file; createNewFile relies on
			// hasRecordFile having set recordFile.
			if (hasRecordFile()) {

				recordFile.delete();

			}

			recordFile.createNewFile();

			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);

			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);

			mediaRecorder.setOutputFile(recordFile.getAbsolutePath());

			// Caps recording at 600000 ms, i.e. 10 minutes.
			mediaRecorder.setMaxDuration(600000);

			mediaRecorder.prepare();

			mediaRecorder.start();

			// Starts the self-rescheduling meter loop.
			updateVolumeLevel();

		} catch (IOException | RuntimeException e) {

			e.printStackTrace();

			// Releases and nulls the recorder, so no meter tick gets scheduled after a failure.
			stopMicrophoneTest();
		}
	}

	private void updateVolumeLevel() {

		if (mediaRecorder != null) {

			// getMaxAmplitude gives the peak since the previous call, scaled down by 600 with
			// integer division. Any peak below 1200 yields 0 or 1 and so a level of 0, which also
			// keeps log10 away from 0.
			int amplitude = mediaRecorder.getMaxAmplitude() / volumeDivisor;

			// amplitude ratio in decibels
			if (amplitude > 1) {

				// Example: a peak of 12000 gives 20, 20·log10(20) ≈ 26.02 → 26, damped below to
				// 26·2/3 = 17.
				volumeLevel = ((int) (20.0D * Math.log10(amplitude)));

			} else {

				volumeLevel = 0;
			}

			int level = volumeLevel;

			// damp loud levels so the meter does not saturate
			if( level > 15 )
			{
				level = level * 2 / 3;
			}

			volumeView.setIndex(level);

			// Reposting only while the recorder exists ends the loop once stopMicrophoneTest runs.
			handler.postDelayed(volumeRunnable, volumeIntervalMs);
		}
	}

	/**
	 * Deletes the record file first. With no recorder, that is the only effect.
	 */
	public void stopMicrophoneTest() {

		if (hasRecordFile()) {

			recordFile.delete();

		}

		if (mediaRecorder != null) {

			try {

				mediaRecorder.setOnErrorListener(null);

				mediaRecorder.setOnInfoListener(null);

				mediaRecorder.setPreviewDisplay(null);

				// stop throws if nothing was recorded; the exception is swallowed so reset and
				// release still run.
				mediaRecorder.stop();

			} catch (Exception e) {


			}

			mediaRecorder.reset();

			mediaRecorder.release();

			mediaRecorder = null;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState ) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		if (savedInstanceState != null) {

			savedInstanceState.getBoolean("process_killed");
		}

		setContentView(R.layout.tk_activity_device_testing);

		initViews();
		confirmButtonParams = (RelativeLayout.LayoutParams) confirmButton.getLayoutParams();
		AudioManager mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		// Applies the stored scale to both streams, e.g. a maximum of 15 with scale 0.6 sets
		// volume 9.
		int transValue = (int) (mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) * AudioVolumeManager.getInstance().getScale());
		mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, transValue, 0);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				(int) (AudioVolumeManager.getInstance().getScale() * mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), 0);

		this.launchIntent = this.getIntent();
		// Kept only to forward to OneToManyActivity when the room type is 4.
		this.shareBean = (LiveDetail.ShareInfo) launchIntent.getSerializableExtra("shareBean");
	}

	@Override
	public void onDestroy() {

		if (previewRenderer != null) {

			VideoViewFactory.getInstance().releaseRenderer(previewRenderer);
		}

		stopService(new Intent(this, MonitorService.class));

		// deviceMonitor is created in onResume, so this assumes onResume has run.
		this.deviceMonitor.unregister();
		handler.removeCallbacks(volumeRunnable);
		// Pending meter ticks were removed on the line before, so nothing posts to the handler
		// after it is cleared.
		handler = null;
		stopMicrophoneTest();

		// If neither flag is set, for example when the system finishes the activity, the room
		// session is left as it is.
		if (enteringRoom) {

			enteringRoom = false;

			confirmButton.setClickable(true);

		} else if ( exitRequested ) {

			TKRoomManager.getInstance().unPlayVideo(TKRoomManager.getInstance().getMySelf().peerId);
			VideoViewFactory.getInstance().releaseRenderer(previewRenderer);
			TKRoomManager.getInstance().leaveRoom();
			TKRoomManager.getInstance().registerRoomObserver(null);
			RoomState.getObserver().clearObservers();
			RoomState.getObserver().resetObservers();

			WBSession.getInstance().onRelease();

		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event ) {

		// Consumes back and marks an exit so onDestroy tears the room down.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			exitRequested = true;

			finish();

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {

		super.onPause();

		isForeground = false;
	}

	@Override
	public void onResume() {

		super.onResume();

		// MonitorService is stopped right away if more than 5 s have passed since
		// monitorStartSeconds, otherwise after 2 s; the flag is cleared either way.
		if (monitorServiceStarted) {

			long currentTime = System.currentTimeMillis() / 1000L;

			if (currentTime - monitorStartSeconds > 5L) {

				videoBackImage.postDelayed(new Runnable() {

					@Override
					public void run() {

						stopService(new Intent(DeviceTestingActivity.this, MonitorService.class));

					}

				}, 0L);

			} else {

				videoBackImage.postDelayed(new Runnable() {

					@Override
					public void run() {

						stopService(new Intent(DeviceTestingActivity.this, MonitorService.class));

					}

				}, 2000L);
			}
		}

		this.monitorServiceStarted = false;
		if (this.emptyPlaceholder == null)
			checkCameraPermission();


		checkRecordPermission();

		// The previous monitor is unregistered first so only one listener stays registered across
		// repeated resumes.
		if (this.deviceMonitor != null) {

			this.deviceMonitor.unregister();
		}

		this.deviceMonitor = new DeviceMonitor(this);
		this.deviceMonitor.setListener(this);

		this.deviceMonitor.register();

		// Seeds the display from the current volume, since the listener reports only later
		// changes.
		updateVolumeDisplay(this.deviceMonitor.getCurrentVolume());

	}

	@Override
	public void onVolumeChanged(int volume) {
		updateVolumeDisplay(volume);
	}

	public static void tickVolumeMeter( DeviceTestingActivity activity ) {

		activity.updateVolumeLevel();

	}

	/**
	 * Rounds percent/100 half up to two places, e.g. 57 → 0.57.
	 */
	private float toFraction(int percent) {
		if (percent == 0) {
			return 0.0F;
		}
		BigDecimal value = new BigDecimal(percent);
		BigDecimal hundred = new BigDecimal(100);
		return value.divide(hundred, 2, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	private void updateVolumeDisplay(int volume)
	{
		// Integer percent: volume 7 of a maximum of 15 gives 700/15 = 46, stored as scale 0.46,
		// which onCreate later applies to the stream volumes.
		int percent = 100 * volume / this.deviceMonitor.getMaxVolume();
		float volumeFraction = toFraction(percent);
		AudioVolumeManager.getInstance().setScale(volumeFraction);
		if (percent == 0) {
			volumeIcon.setImageResource(R.drawable.tk_device_testing_icon_yinliang_no);
		} else {
			volumeIcon.setImageResource(R.drawable.tk_device_testing_icon_yinliang);
		}
		volumeSeekBar.setProgress(percent);
		volumePercentText.setText(percent + "%");
	}

	@Override
	public void onSaveInstanceState(Bundle outState ) {

		// onCreate reads this flag back when the activity is recreated.
		outState.putBoolean( "process_killed", true);

		super.onSaveInstanceState(outState);

	}

	@Override
	public void onStop() {

		super.onStop();

	}

	private String cameraThreadName = "CameraDisplaythread";

	private boolean isFirstDisplay = true;

	/**
	 * Delay between meter ticks, in milliseconds.
	 */
	private int volumeIntervalMs = 700;

	/**
	 * Divides the raw recorder amplitude before the decibel conversion.
	 */
	private int volumeDivisor = 600;

	/**
	 * Bound to the looper of the thread that constructs the activity; updateVolumeLevel posts to
	 * it.
	 */
	private Handler handler = new Handler();

	private Runnable volumeRunnable = new Runnable() {
		@Override
		public void run() {
			DeviceTestingActivity.tickVolumeMeter( DeviceTestingActivity.this );
		}
	};
}
