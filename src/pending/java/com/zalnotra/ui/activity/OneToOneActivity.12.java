package com.zalnotra.ui.activity;

import a.b.j0;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.classroomsdk.bean.ShareDoc;
import com.classroomsdk.common.Packager;
import com.classroomsdk.interfaces.FragmentUserVisibleHint;
import com.classroomsdk.interfaces.IWBStateCallBack;
import com.classroomsdk.manage.WhiteBoradConfig;
import com.classroomsdk.manage.WhiteBoradManager;
import com.zalnotra.R;
import com.zalnotra.ui.view.guide.GuideStudentOneToOne;
import com.zalnotra.ui.view.guide.GuideTeacherOneToOne;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import app.classroom.listener.ClassroomListener;
import app.classroom.listener.RoomListener;
import app.classroom.listener.VideoListener;
import app.classroom.listener.WebPageHelper;
import app.classroom.media.MediaControlHelper;
import app.classroom.media.MediaStateManager;
import app.classroom.popup2.MemberListPopup;
import app.classroom.popup2.PhotoControlPopup;
import app.classroom.popup2.RoomViewHelper;
import app.classroom.popup.SharePopup;
import app.classroom.popup.ToolsPopup;
import app.classroom.state.ClassTime;
import app.classroom.FeatureFlags;
import app.classroom.RoomConfig;
import app.classroom.RoomState;
import app.ui.dialog.CourseDialogFragment;
import app.classroom.ui.fragment.MediaFragment;
import app.classroom.ui.fragment.VideoSizeFragment;
import app.classroom.ui.helper.RoomToolbarHelper;
import app.classroom.ui.holder.OneToOneViewHolder;
import app.classroom.view.VideoItemHolder;
import app.util.DensityUtils;
import app.util.DialogUtils;
import app.classroom.util.FileSaveHelper;
import app.classroom.util.ScreenshotHelper;
import app.util.VideoDragHelper;

import java.io.File;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TimerTask;
import org.json.JSONObject;

/*一对一主要写widget更新，和变量定义*/
public class OneToOneActivity extends TKBaseActivity implements View.OnClickListener, IWBStateCallBack,
        CompoundButton.OnCheckedChangeListener, ToolsPopup.Callback, CourseDialogFragment.Callback, SharePopup.Callback,
        ClassroomListener, VideoListener, FragmentUserVisibleHint, MemberListPopup.Callback,
        MediaControlHelper.Callback, ScreenshotHelper.Callback, WebPageHelper.Listener, RoomListener {

    private MediaFragment mediaFragment;
    private RoomUser selectedUser;
    private VideoItemHolder teacherVideoHolder;
    private VideoItemHolder studentVideoHolder;
    private RelativeLayout.LayoutParams fullLayoutParams;
    private GifDrawable animator;
    private TimeUpTask upTask;
    private float dragStartY;
    public boolean cameraSwitching;
    private MemberListPopup memberListPopup;
    private boolean isClear;
    public OneToOneViewHolder binding;
    private RoomToolbarHelper toolbarHelper;
    private View currentMemberAvatar;
    private Fragment chatFragment;
    private int currentLayoutMode;
    private VideoSizeFragment videoFragment;
    private GuideTeacherOneToOne teacherGuide;
    private FragmentManager fragmentManager;
    private GuideStudentOneToOne studentGuide;
    private FragmentTransaction fragmentManager2;
    private RoomUser currentUser;
    private boolean hasPendingAction = false;
    private boolean inBackground = false;
    private int currentPage = 0;
    public int[] toolbarPosition = {9, 10, 11, 12};
    public boolean autoPlayEnabled = true;
    private boolean isFirstShow = true;

    /**
     * Timer tick that advances the class clock by one unit per run.
     */
    public class CustomTimerTask extends TimerTask {
        @Override
        public void run() {
            // 累加时间，上课中时刷新计时
            ClassTime.elapsedTime = (ClassTime.currentTime += 1L) - ClassTime.startTime;
            // The counters advance before class begins too; only the display update waits for it.
            if (RoomState.isClassBegin) {
                OneToOneActivity.updateClassTime(OneToOneActivity.this);
            }
        }
    }

    /**
     * 显示音视频控制弹窗（仅老师）
     */
    public void showAvControlPopup(RoomUser roomUser) {
        // The touch interceptor clears this flag when a tap lands on the main user view while the
        // popup is open. The next call is then swallowed and the flag restored, so the tap that
        // closed the popup does not reopen it at once.
        if (!autoPlayEnabled) {
            autoPlayEnabled = true;
            return;
        }
        if (TKRoomManager.getInstance().getMySelf().role != 0) {
            return;
        }
        PopupWindow window = avControlPopup;
        if (window != null && window.isShowing() || !FeatureFlags.isPreClassControlEnabled() && !RoomState.isClassBegin) {
            return;
        }
        selectedUser = roomUser;
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tk_popup_av_control, null);
        LinearLayout videoControl = (LinearLayout) view.findViewById(R.id.lin_video_control);
        LinearLayout audioControl = (LinearLayout) view.findViewById(R.id.lin_audio_control);
        LinearLayout changeLayout = (LinearLayout) view.findViewById(R.id.lin_change);
        ImageView cameraImage = (ImageView) view.findViewById(R.id.img_camera);
        ImageView audioImage = (ImageView) view.findViewById(R.id.img_audio);
        TextView cameraText = (TextView) view.findViewById(R.id.txt_camera);
        TextView audioText = (TextView) view.findViewById(R.id.txt_audio);
        RelativeLayout contentLayout = (RelativeLayout) view.findViewById(R.id.rlyt_content);
        ImageView rightArrow = (ImageView) view.findViewById(R.id.right_arr);
        ImageView leftArrow = (ImageView) view.findViewById(R.id.left_arr);
        // The change-layout entry appears only in mode 2.
        if (retryCount == 2 && TKRoomManager.getInstance().getMySelf().role == 0) {
            changeLayout.setVisibility(View.VISIBLE);
        } else {
            changeLayout.setVisibility(View.GONE);
        }
        // Measuring with 0, 0 (unspecified) gives the content's natural size before showing. The
        // offsets and arrow margins below depend on it.
        view.measure(0, 0);
        (avControlPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        OneToOneActivity activity = OneToOneActivity.this;
                        // Returning false leaves the touch to the popup's normal handling, so
                        // outside taps still dismiss it.
                        activity.autoPlayEnabled = !DialogUtils.isTouchInsideView(event,
                                OneToOneActivity.getMainUserView(activity).rootLayout);
                        return false;
                    }
                });
        // The icon and label show the action a tap will take. With audio on (any state but 0, 2 or
        // 4), the button offers to close audio.
        if (roomUser.getPublishState() != 0 && roomUser.getPublishState() != 2 && roomUser.getPublishState() != 4) {
            audioImage.setImageResource(R.drawable.tk_button_open_audio);
            audioText.setText(R.string.close_audio);
        } else {
            audioImage.setImageResource(R.drawable.tk_button_close_audio);
            audioText.setText(R.string.open_audio);
        }
        // Same rule for video, which counts as on for any state but 0, 1 or 4.
        if (roomUser.getPublishState() != 0 && roomUser.getPublishState() != 1 && roomUser.getPublishState() != 4) {
            cameraImage.setImageResource(R.drawable.tk_button_open_video);
            cameraText.setText(R.string.video_off);
        } else {
            cameraImage.setImageResource(R.drawable.tk_button_close_video);
            cameraText.setText(R.string.video_on);
        }
        videoControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // In audio-only rooms the video toggle does nothing and leaves the popup open.
                if (RoomState.isAudioOnly) {
                    return;
                }
                int publishState = roomUser.getPublishState();
                int openState = 2;
                int closedState = 4;
                // Video counts as on for any state other than 0, 1 or 4. Turning it off maps 2 to
                // 4 and any other on-state to 1, so 3 becomes 1.
                if (publishState != 0 && roomUser.getPublishState() != 1 && roomUser.getPublishState() != 4) {
                    cameraImage.setImageResource(R.drawable.tk_button_close_video);
                    cameraText.setText(R.string.video_on);
                    TKRoomManager instance = TKRoomManager.getInstance();
                    RoomUser user = roomUser;
                    instance.changeUserProperty(user.peerId, "__all", "publishstate",
                            Integer.valueOf(user.getPublishState() != 2 ? 1 : closedState));
                } else {
                    // Turning video on maps 0 and 4 to 2 and any other state to 3, so 1 becomes 3.
                    cameraImage.setImageResource(R.drawable.tk_button_open_video);
                    cameraText.setText(R.string.video_off);
                    TKRoomManager instance = TKRoomManager.getInstance();
                    RoomUser user = roomUser;
                    instance.changeUserProperty(user.peerId, "__all", "publishstate",
                            Integer.valueOf(user.getPublishState() != 0 && roomUser.getPublishState() != 4 ? 3 : openState));
                }
                OneToOneActivity.this.avControlPopup.dismiss();
            }
        });
        audioControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                int publishState = roomUser.getPublishState();
                int openState = 3;
                int closedState = 4;
                // Audio counts as on for any state other than 0, 2 or 4. Turning it off maps 3 to
                // 2 and any other on-state to 4, so 1 becomes 4.
                if (publishState != 0 && roomUser.getPublishState() != 2 && roomUser.getPublishState() != 4) {
                    audioImage.setImageResource(R.drawable.tk_button_close_audio);
                    audioText.setText(R.string.open_audio);
                    TKRoomManager instance = TKRoomManager.getInstance();
                    RoomUser user = roomUser;
                    instance.changeUserProperty(user.peerId, "__all", "publishstate",
                            Integer.valueOf(user.getPublishState() == 3 ? 2 : closedState));
                } else {
                    // Turning audio on maps 0 and 4 to 1 and any other state to 3, so 2 becomes 3.
                    audioImage.setImageResource(R.drawable.tk_button_open_audio);
                    audioText.setText(R.string.close_audio);
                    TKRoomManager instance = TKRoomManager.getInstance();
                    RoomUser user = roomUser;
                    instance.changeUserProperty(user.peerId, "__all", "publishstate",
                            Integer.valueOf(user.getPublishState() == 0 || roomUser.getPublishState() == 4 ? 1 : openState));
                }
                OneToOneActivity.this.avControlPopup.dismiss();
            }
        });
        changeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The layout reset and pending action run before the popup closes. The swap touch
                // is then attached using the mask visibility read after the reset.
                OneToOneActivity.resetLayout2(OneToOneActivity.this);
                OneToOneActivity.runPendingAction(OneToOneActivity.this);
                OneToOneActivity.this.avControlPopup.dismiss();
                boolean maskVisible = OneToOneActivity.getMainUserView(OneToOneActivity.this).maskLayout.getVisibility() == View.VISIBLE;
                VideoItemHolder mainHolder = OneToOneActivity.getMainUserView(OneToOneActivity.this);
                VideoItemHolder primaryHolder = OneToOneActivity.getPrimaryVideo(OneToOneActivity.this);
                OneToOneActivity activity = OneToOneActivity.this;
                // The drag offset is the top margin plus 20 px.
                VideoDragHelper.attachSwapTouch(maskVisible, mainHolder, primaryHolder, activity.topMargin + 20, activity,
                        OneToOneActivity.getSpeakerUser(activity));
            }
        });
        // The popup is non-focusable, so key events stay with the activity. Outside taps dismiss
        // it, and the background drawable lets that dismissal work.
        avControlPopup.setFocusable(false);
        avControlPopup.setOutsideTouchable(true);
        avControlPopup.setBackgroundDrawable(new BitmapDrawable());
        int layoutMode = retryCount;
        if (layoutMode == 3) {
            rightArrow.setVisibility(View.GONE);
            PopupWindow popup = avControlPopup;
            LinearLayout anchor = teacherVideoHolder.rootLayout;
            // Mode 3 centers the popup horizontally over the teacher view. A 400 px wide anchor
            // and a 200 px popup give an x offset of 100.
            popup.showAsDropDown(anchor, anchor.getWidth() / 2 - avControlPopup.getContentView().getMeasuredWidth() / 2,
                    -teacherVideoHolder.rootLayout.getHeight() / 2 - avControlPopup.getContentView().getMeasuredWidth() / 2);
        } else if (layoutMode == 0) {
            rightArrow.setVisibility(View.GONE);
            leftArrow.setVisibility(View.VISIBLE);
            int[] location = new int[2];
            teacherVideoHolder.rootLayout.getLocationOnScreen(location);
            PopupWindow popup = avControlPopup;
            // Mode 0 places the popup just left of the teacher view, top-aligned, at absolute
            // screen coordinates.
            popup.showAtLocation(teacherVideoHolder.rootLayout, 0,
                    location[0] - popup.getContentView().getMeasuredWidth(), location[1]);
        } else {
            rightArrow.setVisibility(View.VISIBLE);
            leftArrow.setVisibility(View.GONE);
            int[] location = new int[2];
            teacherVideoHolder.rootLayout.getLocationOnScreen(location);
            PopupWindow popup = avControlPopup;
            LinearLayout anchor = teacherVideoHolder.rootLayout;
            // Other modes place it just right of the teacher view.
            popup.showAtLocation(anchor, 0, location[0] + anchor.getMeasuredWidth(), location[1]);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightArrow.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) leftArrow.getLayoutParams();
        // The arrow's top margin is a third of the popup height, or an eighth in mode 2 when the
        // teacher view is not taller than the student view. A 240 px popup gives 80 or 30.
        if (retryCount == 2) {
            if (teacherVideoHolder.rootLayout.getMeasuredHeight() > studentVideoHolder.rootLayout.getMeasuredHeight()) {
                layoutParams.setMargins(0, avControlPopup.getContentView().getMeasuredHeight() / 3, 0, 0);
                layoutParams1.setMargins(0, avControlPopup.getContentView().getMeasuredHeight() / 3, 0, 0);
            } else {
                layoutParams.setMargins(0, avControlPopup.getContentView().getMeasuredHeight() / 8, 0, 0);
                layoutParams1.setMargins(0, avControlPopup.getContentView().getMeasuredHeight() / 8, 0, 0);
            }
        } else {
            layoutParams.setMargins(0, avControlPopup.getContentView().getMeasuredHeight() / 3, 0, 0);
            layoutParams1.setMargins(0, avControlPopup.getContentView().getMeasuredHeight() / 3, 0, 0);
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        /**课件异常时  整个页面触摸时刷新*/
        if (!TextUtils.isEmpty(RoomConfig.getInstance().getUrl())) {
            if (!RoomConfig.getInstance().isLoaded()) {
                // Reload only while a courseware URL is set but not yet loaded, in mode 2, for
                // touches outside the web view. This runs for every such touch event, not only
                // taps.
                if (!DialogUtils.isTouchInsideView(ev, binding.webView) && currentLayoutMode == 2) {
                    // Loading about:blank first forces a fresh load even though the URL is
                    // unchanged.
                    binding.webView.loadUrl("about:blank");
                    binding.webView.loadUrl(RoomConfig.getInstance().getUrl());
                }
            }
        }

        // The event is always passed on, whether or not a reload happened.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void requestScreenshot() {
        // Screenshots use request value 102, which is kept as pendingCode only when permission is
        // already granted.
        requestWriteStoragePermission(102);
    }

    public void closeMediaVideo() {
        binding.mediaLayout.setVisibility(View.GONE);
        binding.mediaVideoView.stopPlayback();
        binding.mediaVideoView.setVisibility(View.GONE);
        if (cameraSwitching) {
            RoomUser user = TKRoomManager.getInstance().getUser(teacherVideoHolder.label);
            if (user != null) {
                int publishState = user.publishState;
                // Only users with publishState 2 or 3 get their renderer back. Users no longer
                // found in the room are skipped.
                if (publishState >= 2 && publishState <= 3) {
                    teacherVideoHolder.videoRenderer.setVisibility(View.VISIBLE);
                    // This layers the video surface above ordinary surface views in the window.
                    teacherVideoHolder.videoRenderer.setZOrderMediaOverlay(true);
                }
            }
            RoomUser user1 = TKRoomManager.getInstance().getUser(studentVideoHolder.label);
            if (user1 != null) {
                int publishState = user1.publishState;
                if (publishState >= 2 && publishState <= 3) {
                    studentVideoHolder.videoRenderer.setVisibility(View.VISIBLE);
                    studentVideoHolder.videoRenderer.setZOrderMediaOverlay(true);
                }
            }
        }
        // Cleared on every call, even when neither user is found.
        cameraSwitching = false;
        WhiteBoradConfig.getsInstance().hideWalkView(false);
    }

    @Override
    public void onScreenshot(String path, int width, int height) {
        // Posted so the view and animation work runs on the UI thread.
        binding.screenshotLayout.post(new Runnable() {
            @Override
            public void run() {
                OneToOneActivity.this.binding.screenshotLayout.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) OneToOneActivity.this.binding.screenshotImage.getLayoutParams();
                // The preview is half the captured size, e.g. 1920x1080 becomes 960x540.
                layoutParams.width = width / 2;
                layoutParams.height = height / 2;
                OneToOneActivity.this.binding.screenshotImage.setLayoutParams(layoutParams);
                Glide.with(OneToOneActivity.this).U(new RequestOptions().x0(new BitmapTransformation() {
                    @Override
                    public Bitmap transform(@j0 BitmapPool pool, @j0 Bitmap bitmap, int outWidth, int outHeight) {
                        int bitmapWidth = bitmap.getWidth();
                        int bitmapHeight = bitmap.getHeight();
                        Bitmap result = pool.e(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                        result.setHasAlpha(true);
                        Canvas canvas = new Canvas(result);
                        Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        Shader.TileMode mode;
                        paint.setShader(new BitmapShader(bitmap, mode = Shader.TileMode.CLAMP, mode));
                        // Corners are rounded to 5 dp. CLAMP repeats edge pixels if the shader
                        // reaches past the bitmap.
                        canvas.drawRoundRect(new RectF(0.0F, 0.0F, bitmapWidth, bitmapHeight),
                                DensityUtils.dip2px(OneToOneActivity.this, 5.0F), DensityUtils.dip2px(OneToOneActivity.this, 5.0F),
                                paint);
                        return result;
                    }

                    @Override
                    public void updateDiskCacheKey(@j0 MessageDigest digest) {}
                })).load(new File(path)).into(OneToOneActivity.this.binding.screenshotImage);
                AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
                animation.setDuration(1000L);
                animation.setFillAfter(false);
                OneToOneActivity.this.binding.screenshotImage.startAnimation(animation);
                OneToOneActivity activity = OneToOneActivity.this;
                // This slides the preview toward the lower left. With screenWidth 1080 and a 300
                // px preview, translationX is -(540 - 150 + 40) = -430.
                ObjectAnimator animator = ObjectAnimator.ofFloat(activity.binding.screenshotLayout, "translationX",
                        new float[]{-(activity.screenWidth / 2 - layoutParams.width / 2 + 40)});
                animator.setDuration(500L);
                OneToOneActivity activity1 = OneToOneActivity.this;
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(activity1.binding.screenshotLayout, "translationY",
                        new float[]{activity1.screenHeight / 2 - layoutParams.height / 2 - 40});
                animator2.setDuration(500L);
                PropertyValuesHolder holder = PropertyValuesHolder.ofFloat("scaleX", 1.0F, 0.5F);
                PropertyValuesHolder holder1 = PropertyValuesHolder.ofFloat("scaleY", 1.0F, 0.5F);
                ObjectAnimator animator4 = ObjectAnimator.ofPropertyValuesHolder(OneToOneActivity.this.binding.screenshotLayout, holder,
                        holder1);
                animator2.setDuration(500L);
                animator4.setDuration(500L);
                ObjectAnimator animator7 = ObjectAnimator.ofFloat(OneToOneActivity.this.binding.screenshotLayout, "alpha",
                        new float[]{0.0F});
                ObjectAnimator animator8 = ObjectAnimator.ofFloat(OneToOneActivity.this.binding.screenshotLayout, "alpha",
                        new float[]{1.0F});
                animator7.setDuration(1000L);
                animator8.setDuration(2000L);
                OneToOneActivity.setAnimatorSet(OneToOneActivity.this, new AnimatorSet());
                OneToOneActivity.getAnimatorSet(OneToOneActivity.this).addListener(new AnimatorListenerAdapter() {
                    // Every animated property is reset so the next screenshot starts from the
                    // untransformed layout.
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        OneToOneActivity.this.binding.screenshotLayout.setVisibility(View.GONE);
                        OneToOneActivity.this.binding.screenshotLayout.setAlpha(1.0F);
                        OneToOneActivity.this.binding.screenshotLayout.setScaleX(1.0F);
                        OneToOneActivity.this.binding.screenshotLayout.setScaleY(1.0F);
                        OneToOneActivity.this.binding.screenshotLayout.setTranslationX(0.0F);
                        OneToOneActivity.this.binding.screenshotLayout.setTranslationY(0.0F);
                    }
                });
                OneToOneActivity.getAnimatorSet(OneToOneActivity.this).playTogether(animator, animator2, animator4);
                // Both calls add to the same set. Translation and scale run together, then alpha
                // returns to 1 over 2 s after the slide, then fades to 0 over 1 s, all after the 1
                // s start delay.
                OneToOneActivity.getAnimatorSet(OneToOneActivity.this).playSequentially(animator, animator8, animator7);
                OneToOneActivity.getAnimatorSet(OneToOneActivity.this).setStartDelay(1000L);
                OneToOneActivity.getAnimatorSet(OneToOneActivity.this).start();
            }
        });
    }

    public void publishCurrentPage() {
        ShareDoc currentFileDoc = WhiteBoradManager.getInstance().getCurrentFileDoc();
        // With no current document, no page message is sent.
        if (currentFileDoc != null) {
            JSONObject object = Packager.pageSendData(currentFileDoc);
            TKRoomManager.getInstance()
                    .pubMsg("ShowPage", "DocumentFilePage_ShowPage", "__all", object.toString(), true, null, null);
        }
    }

    @Override
    public void hideDownload(final boolean download) {
        // Run on the UI thread because this may be called from other threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OneToOneActivity activity = OneToOneActivity.this;
                if (activity.binding.downloadProgressView != null) {
                    // With mirroring on, the progress view stays hidden and the content stays
                    // visible even while downloading.
                    if (download && !isMirrorEnabled(activity)) {
                        OneToOneActivity.this.binding.downloadProgressView.setVisibility(View.VISIBLE);
                        setContentVisibility(OneToOneActivity.this, View.GONE);
                    } else {
                        OneToOneActivity.this.binding.downloadProgressView.setVisibility(View.GONE);
                        setContentVisibility(OneToOneActivity.this, View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onState(int ret) {
        requestWriteStoragePermission(ret);
    }

    @Override
    public void onStatus(int currentStatus) {
        currentLayoutMode = currentStatus;
        // -1 is stored as the current mode but never forwarded to the web view.
        if (currentStatus != -1) {
            binding.webView.setState(currentStatus);
        }
    }

    public void showShareFragment(String videoID, Map<String, Object> ext) {
        // The full-screen video is cleared only with a pending action, class begun and the flag
        // on.
        if (hasPendingAction && RoomState.isClassBegin && FeatureFlags.isFlag50Enabled()) {
            RoomViewHelper.updateFullScreenVideo(binding.rlFullScreen, null, false);
        }
        updateBackgroundHint(View.GONE);
        binding.rlContainer.setVisibility(View.VISIBLE);
        (videoFragment = VideoSizeFragment.newInstance()).setShareData(videoID, ext);
        videoFragment.setFullLayoutParams(fullLayoutParams);
        videoFragment.setLayout(binding.largetView.getLayoutParams(), RoomState.isPlayBack);
        videoFragment.setListener(this);
        // The fragment gets cameraSwitching as it is now; later changes are not passed to it.
        videoFragment.setCameraSwitching(cameraSwitching);
        (fragmentManager2 = (fragmentManager = getSupportFragmentManager()).beginTransaction()).D(R.id.fl_share_screen, videoFragment);
        // The videoFragment and transaction fields are replaced on every call.
        fragmentManager2.r();
    }

    @Override
    public void switchLayoutMode(int currentLayout) {
        // Re-selecting the current mode does nothing, so no teardown happens.
        if (retryCount == currentLayout) {
            return;
        }
        // Sharing stops and the holders reset while the old mode is still stored.
        stopSharingIfTeacher();
        resetVideoHolders();
        retryCount = currentLayout;
        VideoDragHelper.layoutType = currentLayout;
        // Views are re-added teacher first, then student, so the student view comes later in the
        // container's child order.
        binding.videoContainer.removeAllViews();
        binding.videoContainer.addView(teacherVideoHolder.rootLayout);
        binding.videoContainer.addView(studentVideoHolder.rootLayout);
        // Mode 2 skips the default layout restore.
        if (retryCount != 2) {
            restoreDefaultLayout();
        }
        refreshPanelState();
    }

    @Override
    public void onChatEvent(String currentId, int volume) {
        RoomUser roomUser = TKRoomManager.getInstance().getUser(currentId);
        if (roomUser != null && roomUser.role == 0) {
            // The volume bar shows only for states 1 or 3. Nothing here hides it again.
            if (roomUser.getPublishState() == 1 || roomUser.getPublishState() == 3) {
                teacherVideoHolder.volumeBar.setVisibility(View.VISIBLE);
                teacherVideoHolder.volumeBar.setProgress(volume);
            }
        } else if (roomUser != null && roomUser.role == 2) {
            if (roomUser.getPublishState() == 1 || roomUser.getPublishState() == 3) {
                studentVideoHolder.volumeBar.setVisibility(View.VISIBLE);
                studentVideoHolder.volumeBar.setProgress(volume);
            } else {
                // Other states leave the student's volume bar as it is.
                roomUser.getPublishState();
            }
        }
    }

    @Override
    public void onRoomReset() {
        binding.connectingLayout.setVisibility(View.VISIBLE);
        binding.statusText.setText(getString(R.string.connected));
        PhotoControlPopup.getInstance().dismiss();
        // -1 is passed as the room id on reset.
        CourseDialogFragment.getInstance().getOrCreateAdapter(this).setRoomId(-1L);
        removeDocFragment();
        hideWhiteboardFragment();
        hideDocFragment();
        updateMainVideo();
        binding.rlContainer.setVisibility(View.GONE);
        // Preview mode keeps the loading icon and badges as they are.
        if (!RoomState.isPreview) {
            ImageView loadingIcon = binding.loadingIcon;
            if (loadingIcon != null) {
                loadingIcon.clearAnimation();
                GifDrawable gif = animator;
                if (gif != null) {
                    gif.stop();
                }
            }
            binding.leftBadge.setVisibility(View.INVISIBLE);
            binding.rightBadge.setVisibility(View.INVISIBLE);
        }
        if (timeListener != null) {
            // Posted so notifyReady runs after work already queued on the connecting layout.
            binding.connectingLayout.post(new Runnable() {
                @Override
                public void run() {
                    OneToOneActivity.this.timeListener.notifyReady();
                }
            });
        }
        // The connected flag is set after all views are reset, and the toolbar refresh reads it.
        MediaStateManager.getInstance().setConnected(true);
        RoomToolbarHelper helper = this.toolbarHelper;
        if (helper != null) {
            helper.refresh();
        }
    }

    @Override
    public void requestWriteStoragePermission(int ret) {
        int hasPermission = ContextCompat
                .checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            // The request code is always 101 whatever ret is. ret is not kept, so nothing is saved
            // on this call when permission is missing.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    101
            );
            return;
        }
        // Saving runs only once permission is already granted.
        pendingCode = ret;
        inBackground = true;
        FileSaveHelper.save(this);
    }
}
