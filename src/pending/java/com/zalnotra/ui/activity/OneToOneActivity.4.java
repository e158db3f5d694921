package com.zalnotra.ui.activity;

import android.content.SharedPreferences;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import app.callback.ActionListener;
import app.callback.CloseListener;
import app.callback.CustomerServiceHelper;
import app.callback.MessageListener;
import app.edu.data.RoomData;
import app.classroom.popup.ChatListener;
import app.classroom.popup2.AllActionPopup;
import app.classroom.popup2.ChatInputListener;
import app.classroom.popup2.MemberListPopup;
import app.classroom.popup2.TextTipPopup;
import app.classroom.FeatureFlags;
import app.classroom.RoomState;
import app.ui.dialog.CourseDialogFragment;
import app.classroom.view.VideoItemHolder;
import app.classroom.view.WebClassroomHolder;
import app.edu.ui.presenter.FilePresenter;
import app.edu.ui.presenter.MediaPresenter;
import app.edu.ui.presenter.ScreenPresenter;
import app.util.DensityUtils;
import app.util.RoomMessageListener;
import app.util.ScreenUtils;
import com.classroomsdk.interfaces.FragmentUserVisibleHint;
import com.classroomsdk.interfaces.IWBStateCallBack;
import com.zalnotra.R;
import com.velmeren.room.TKRoomManager;
import java.util.TimerTask;

/**
 * One-to-one classroom screen. The two videos are either stacked in one column beside the
 * whiteboard (restoreLayout) or placed side by side in lin_menu (showSplitLayout).
 */
public class OneToOneActivity extends TKBaseActivity implements View.OnClickListener, IWBStateCallBack, CompoundButton.OnCheckedChangeListener, ChatInputListener.Callback, CourseDialogFragment.CourseDialogListener, MemberListPopup.DismissCallback, MessageListener, ActionListener, FragmentUserVisibleHint, AllActionPopup.AllActionListener, ChatListener.Callback, RoomMessageListener.CaptureCallback, CustomerServiceHelper.OnStatusListener, CloseListener {

	private ScreenPresenter screenPresenter;
	private VideoItemHolder teacherVideoHolder;
	private VideoItemHolder studentVideoHolder;
	private RelativeLayout.LayoutParams fullLayoutParams;
	private String callerName;
	private Animation fadeAnimation;
	private AllActionPopup controlBar;
	private TextTipPopup textTipPopup;
	private RoomData roomData;
	public int centerOffset;
	public WebClassroomHolder binding;
	private View rootView;
	public RelativeLayout.LayoutParams backBarLayoutParams;
	private MediaPresenter mediaPresenter;
	private FilePresenter filePresenter;
	private a.p.a.s fragmentHost;
	private double layoutRatio = 0.5;
	private boolean cameraPausedForResult = false;
	private boolean cameraPausedByUser = false;
	private boolean audioOn = false;
	private boolean hasPendingAction = false;
	private String callMode = "call";
	public boolean audioOnlyRoom = false;
	// 两路视频的对齐规则：左侧、右侧
	public int[] alignRules = {9, 11};
	private int surfaceHeight = 0;
	private int surfaceWidth = 0;
	private boolean isFirstLayout = true;

	/**
	 * Runs on the Timer's thread and does nothing unless FeatureFlags is enabled. The view change
	 * is posted with runOnUiThread because views may only be touched on the main thread.
	 */
	public class ClassStartTask extends TimerTask {
		@Override
		public void run() {
			if (FeatureFlags.isEnabled()) {
				if (!RoomState.stopTimer) {
					handleClassTimer(OneToOneActivity.this);
				} else {
					// Once RoomState.stopTimer is set, this cancels the ready-check task and shows
					// the class time layout instead of advancing the timer.
					getReadyCheckTask(OneToOneActivity.this).cancel();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							binding.classTimeLayout.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		}
	}

	// 两路视频左右并排显示
	private void showSplitLayout() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (this) {
					binding.whiteboardContainer.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) binding.menuLayout.getLayoutParams();
					// A RIGHT_OF rule with anchor 0 clears any earlier RIGHT_OF, so menuLayout no
					// longer sits beside another view.
					layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
					binding.menuLayout.setLayoutParams(layoutParams);

					binding.videoChangeLayout.setVisibility(View.VISIBLE);
					int hEmpty = screenHeight - topMargin - (scaleValue * 2);
					int wEmpty = lastWindowWidth - (scaleValue * 2) - (isSpecialDevice ? toolbarWidth * 2 : 0);
					setTeacherPanelX(OneToOneActivity.this, hEmpty);
					// Starts from a 3:4 tile: a half width of 300 gives 400.
					setVideoHeight(OneToOneActivity.this, getHalfWidth(OneToOneActivity.this) * 4 / 3);
					setPanelY(OneToOneActivity.this, getHalfWidth(OneToOneActivity.this) * 4 / 3);
					// 两路视频放不下时按可用宽度缩小
					if (getVideoHeight(OneToOneActivity.this) * 2 > wEmpty) {
						setVideoHeight(OneToOneActivity.this, wEmpty / 2);
						setPanelY(OneToOneActivity.this, wEmpty / 2);
						setTeacherPanelX(OneToOneActivity.this, getVideoHeight(OneToOneActivity.this) * 3 / 4);
					}
					layoutParams = (RelativeLayout.LayoutParams) binding.menuLayout.getLayoutParams();
					// Wide enough for both tiles side by side, and one tile high.
					layoutParams.width = getVideoHeight(OneToOneActivity.this) * 2;
					layoutParams.height = getHalfWidth(OneToOneActivity.this);
					// Centres the row vertically in webLayout. This relies on webLayout already
					// being measured, since getMeasuredHeight reads 0 before its first measure
					// pass.
					layoutParams.topMargin = (binding.webLayout.getMeasuredHeight() - getHalfWidth(OneToOneActivity.this)) / 2 - binding.menuLayout.getTop() - scaleValue;
					layoutParams.leftMargin = toolbarWidth;
					binding.menuLayout.setLayoutParams(layoutParams);
					RelativeLayout.LayoutParams whiteboardContainerLayoutParams = (RelativeLayout.LayoutParams) binding.whiteboardContainer.getLayoutParams();
					// Width 0 collapses the whiteboard container, and -2 is WRAP_CONTENT.
					whiteboardContainerLayoutParams.width = 0;
					whiteboardContainerLayoutParams.height = -2;
					binding.whiteboardContainer.setLayoutParams(whiteboardContainerLayoutParams);
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) binding.videoChangeLayout.getLayoutParams();
					// videoChangeLayout takes the same size as menuLayout so both cover the same
					// area.
					lp.width = layoutParams.width;
					lp.height = layoutParams.height;
					lp.leftMargin = toolbarWidth;
					binding.videoChangeLayout.setLayoutParams(lp);
					setMainUserParams(OneToOneActivity.this, (RelativeLayout.LayoutParams) getMainUserView(OneToOneActivity.this).itemView.getLayoutParams());
					getMainUserParams(OneToOneActivity.this).width = getVideoHeight(OneToOneActivity.this);
					getMainUserParams(OneToOneActivity.this).height = getHalfWidth(OneToOneActivity.this);
					getMainUserParams(OneToOneActivity.this).topMargin = 0;
					getMainUserParams(OneToOneActivity.this).leftMargin = 0;
					applyUserParams(OneToOneActivity.this, getMainUserParams(OneToOneActivity.this));
					getMainUserParams(OneToOneActivity.this).addRule(alignRules[0], R.id.lin_menu);
					getMainUserView(OneToOneActivity.this).itemView.setLayoutParams(getMainUserParams(OneToOneActivity.this));
					getMainUserView(OneToOneActivity.this).retractLayout.setVisibility(View.GONE);
					getMainUserView(OneToOneActivity.this).rightRetractLayout.setVisibility(View.GONE);
					getMainUserView(OneToOneActivity.this).closeIcon.setVisibility(View.INVISIBLE);
					setPinnedViewParams(OneToOneActivity.this, (RelativeLayout.LayoutParams) getPrimaryVideo(OneToOneActivity.this).itemView.getLayoutParams());
					getSubUserParams(OneToOneActivity.this).height = getHalfWidth(OneToOneActivity.this);
					getSubUserParams(OneToOneActivity.this).width = getVideoHeight(OneToOneActivity.this);
					getSubUserParams(OneToOneActivity.this).topMargin = 0;
					getSubUserParams(OneToOneActivity.this).leftMargin = 0;
					applyUserParams(OneToOneActivity.this, getSubUserParams(OneToOneActivity.this));
					getSubUserParams(OneToOneActivity.this).addRule(alignRules[1], R.id.lin_menu);
					getPrimaryVideo(OneToOneActivity.this).itemView.setLayoutParams(getSubUserParams(OneToOneActivity.this));
					getPrimaryVideo(OneToOneActivity.this).rightRetractLayout.setVisibility(View.GONE);
					getPrimaryVideo(OneToOneActivity.this).retractLayout.setVisibility(View.GONE);
					getPrimaryVideo(OneToOneActivity.this).closeIcon.setVisibility(View.GONE);

					layoutUserView(OneToOneActivity.this, getMainUserView(OneToOneActivity.this), getVideoHeight(OneToOneActivity.this), getHalfWidth(OneToOneActivity.this));
					layoutUserView(OneToOneActivity.this, getPrimaryVideo(OneToOneActivity.this), getVideoHeight(OneToOneActivity.this), getHalfWidth(OneToOneActivity.this));
					layoutStudentView(OneToOneActivity.this, getPrimaryVideo(OneToOneActivity.this), getVideoHeight(OneToOneActivity.this), getHalfWidth(OneToOneActivity.this));
					applyCenterOffset(OneToOneActivity.this, 0);
					applyLayoutSize(OneToOneActivity.this, screenWidth / 4, -2); //改变布局大小
				}
			}
		});
	}

	private void applyRoomLayout() {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) binding.titleBar.getLayoutParams();
		// backBarLayoutParams is the same object as titleBar's params, and titleBarCover gets that
		// same instance. Changing it later moves all three together.
		backBarLayoutParams = layoutParams;
		layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		layoutParams.height = topMargin;
		binding.titleBar.setLayoutParams(layoutParams);

		// Each optional view below is skipped when it is null.
		if (binding.titleBarCover != null) {
			binding.titleBarCover.setLayoutParams(backBarLayoutParams);
		}

		if (isSpecialDevice) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) binding.titleLeftLayout.getLayoutParams();
			lp.leftMargin = toolbarWidth;
			binding.titleLeftLayout.setLayoutParams(lp);

			lp = (RelativeLayout.LayoutParams) binding.titleRightLayout.getLayoutParams();
			lp.rightMargin = toolbarWidth;
			binding.titleRightLayout.setLayoutParams(lp);
		}

		FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) binding.titleIcon
				.getLayoutParams();
		FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) binding.titleTextLayout
				.getLayoutParams();

		// With screenWidth 2000 and a notch of 80, the width is 1920*4/11 = 698. With screenHeight
		// 1200, the height is 1200*29/194 = 179, and the icon is 179*24/25 = 171.
		lp2.width = (screenWidth - ScreenUtils.getNotchSize()) * 4 / 11;
		lp2.height = screenHeight * 29 / 194;
		lp3.width = lp3.height = lp2.height * 24 / 25;

		// 图标盖在文字区域左侧，文字区域留出图标的位置
		binding.titleTextLayout.setPadding(lp3.height, 0, 0, 0);

		binding.titleTextLayout.setLayoutParams(lp2);
		binding.titleIcon.setLayoutParams(lp3);

		RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) binding.toolsLayout
				.getLayoutParams();
		lp4.leftMargin = leftMargin;
		binding.toolsLayout.setLayoutParams(lp4);
		// A single LayoutParams instance is shared by all four float views, so they always have
		// the same size.
		fullLayoutParams = new RelativeLayout.LayoutParams(0, 0);
		// Integer division runs left to right. With screenWidth 2000 the width is 1936/7 = 276,
		// and the height is 276*assistantRoleValue/teacherRoleValue + 16. teacherRoleValue must be
		// non-zero or this throws ArithmeticException.
		fullLayoutParams.width = (screenWidth - 64) / 7;
		fullLayoutParams.height = (screenWidth - 64) / 7 * assistantRoleValue / teacherRoleValue + 16;
		fullLayoutParams.rightMargin = DensityUtils.dp2px(this, 10.0F);
		fullLayoutParams.bottomMargin = DensityUtils.dp2px(this, 10.0F);

		if (binding.floatVideoLayout != null) {
			binding.floatVideoLayout.setLayoutParams(fullLayoutParams);
		}
		if (binding.floatSurfaceView != null) {
			binding.floatSurfaceView.setLayoutParams(fullLayoutParams);
		}
		if (binding.floatCoverImage != null) {
			binding.floatCoverImage.setLayoutParams(fullLayoutParams);
		}
		if (binding.floatBackgroundImage != null) {
			binding.floatBackgroundImage.setLayoutParams(fullLayoutParams);
		}
		RelativeLayout.LayoutParams line = (RelativeLayout.LayoutParams) binding.splitLine.getLayoutParams();
		RelativeLayout.LayoutParams line2 = (RelativeLayout.LayoutParams) binding.splitLineSpace.getLayoutParams();
		// The split line is twice scaleValue wide and its spacer is one scaleValue wide.
		line.width = scaleValue * 2;
		line2.width = scaleValue;
		binding.splitLine.setLayoutParams(line);
		binding.splitLineSpace.setLayoutParams(line2);
		binding.splitLine.setAlpha(0.3f);
	}

	/**
	 * Static entry that forwards to layoutFaceShare unchanged.
	 */
	public static void resizePanels(OneToOneActivity activity, int width, int height, boolean isFirst, boolean isResizeVideo) {
		activity.layoutFaceShare(width, height, isFirst, isResizeVideo);
	}

	private void restoreLayout() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (this) {
					//恢复本类原始布局大小
					resetLayout(OneToOneActivity.this);

					//恢复上次记录的视频宽度
					SharedPreferences shared = getSharedPreferences("RoomNuberAndNick", MODE_PRIVATE);
					// A stored value of 0 (or no stored value) keeps the current size. Only a
					// positive width overrides it.
					int temp = shared.getInt("surfaceview_width", 0);
					if (temp > 0) {
						setVideoHeight(OneToOneActivity.this, temp);
						// teacherRoleValue must be non-zero here as well, or the division throws.
						setTeacherPanelX(OneToOneActivity.this, getVideoHeight(OneToOneActivity.this) * assistantRoleValue / teacherRoleValue);
					}
					RelativeLayout.LayoutParams localLp = (RelativeLayout.LayoutParams) binding.menuLayout.getLayoutParams();
					localLp.width = getVideoHeight(OneToOneActivity.this);
					// One tile wide and two half-widths high, because the two videos are stacked
					// in a column.
					localLp.height = getHalfWidth(OneToOneActivity.this) * 2;
					localLp.leftMargin = (isSpecialDevice ? toolbarWidth : 0);
					localLp.topMargin = -scaleValue;

					binding.menuLayout.setLayoutParams(localLp);

					RelativeLayout.LayoutParams linelp = (RelativeLayout.LayoutParams) binding.splitLine.getLayoutParams();
					linelp.leftMargin = getVideoHeight(OneToOneActivity.this) - scaleValue;
					// ALIGN_PARENT_RIGHT is removed before ALIGN_PARENT_LEFT is added. If both
					// rules were set, the line would stretch between the two parent edges instead
					// of sitting at leftMargin.
					linelp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					linelp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					linelp.addRule(RelativeLayout.CENTER_VERTICAL);
					binding.splitLine.setLayoutParams(linelp);

					setMainUserParams(OneToOneActivity.this, (RelativeLayout.LayoutParams) getMainUserView(OneToOneActivity.this).itemView.getLayoutParams());
					getMainUserParams(OneToOneActivity.this).height = getHalfWidth(OneToOneActivity.this);
					getMainUserParams(OneToOneActivity.this).width = getVideoHeight(OneToOneActivity.this);
					applyUserParams(OneToOneActivity.this, getMainUserParams(OneToOneActivity.this));

					setPinnedViewParams(OneToOneActivity.this, (RelativeLayout.LayoutParams) getPrimaryVideo(OneToOneActivity.this).itemView.getLayoutParams());
					getSubUserParams(OneToOneActivity.this).height = getHalfWidth(OneToOneActivity.this);
					getSubUserParams(OneToOneActivity.this).width = getVideoHeight(OneToOneActivity.this);
					applyUserParams(OneToOneActivity.this, getSubUserParams(OneToOneActivity.this));
					// 角色为 0 时两路视频上下位置互换
					if (TKRoomManager.getInstance().getMySelf().role == 0) {
						// addRule adds to whatever rules these params already carry, and no rule
						// is removed in either branch.
						getSubUserParams(OneToOneActivity.this).addRule(RelativeLayout.ALIGN_PARENT_TOP);
						getSubUserParams(OneToOneActivity.this).leftMargin = 0;
						getSubUserParams(OneToOneActivity.this).rightMargin = 0;
						getSubUserParams(OneToOneActivity.this).topMargin = 0;
						getMainUserParams(OneToOneActivity.this).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					} else {
						getSubUserParams(OneToOneActivity.this).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						getMainUserParams(OneToOneActivity.this).addRule(RelativeLayout.ALIGN_PARENT_TOP);
						getMainUserParams(OneToOneActivity.this).leftMargin = 0;
						getMainUserParams(OneToOneActivity.this).topMargin = 0;
					}

					getMainUserView(OneToOneActivity.this).itemView.setLayoutParams(getMainUserParams(OneToOneActivity.this));
					getMainUserView(OneToOneActivity.this).rightRetractLayout.setVisibility(View.GONE);
					getMainUserView(OneToOneActivity.this).retractLayout.setVisibility(View.GONE);
					getMainUserView(OneToOneActivity.this).closeIcon.setVisibility(View.INVISIBLE);

					getPrimaryVideo(OneToOneActivity.this).itemView.setLayoutParams(getSubUserParams(OneToOneActivity.this));
					getPrimaryVideo(OneToOneActivity.this).retractLayout.setVisibility(View.GONE);
					getPrimaryVideo(OneToOneActivity.this).rightRetractLayout.setVisibility(View.GONE);
					getPrimaryVideo(OneToOneActivity.this).closeIcon.setVisibility(View.GONE);

					// The stacked layout hides videoChangeLayout, which only the split layout
					// shows.
					binding.videoChangeLayout.setVisibility(View.GONE);
					// Whiteboard width is what remains after one video column. For example, 1920 -
					// 2*10 - 400 = 1500 on a device without toolbars.
					int wEmpty = binding.webLayout.getMeasuredWidth() - (scaleValue * 2) - getVideoHeight(OneToOneActivity.this) - (isSpecialDevice ? toolbarWidth * 2 : 0);
					int hEmpty = screenHeight - topMargin - (scaleValue * 2);
					resizePanels(OneToOneActivity.this, wEmpty, hEmpty, false, false);

					layoutUserView(OneToOneActivity.this, getMainUserView(OneToOneActivity.this), getVideoHeight(OneToOneActivity.this), getHalfWidth(OneToOneActivity.this));
					layoutUserView(OneToOneActivity.this, getPrimaryVideo(OneToOneActivity.this), getVideoHeight(OneToOneActivity.this), getHalfWidth(OneToOneActivity.this));
					layoutStudentView(OneToOneActivity.this, getPrimaryVideo(OneToOneActivity.this), getVideoHeight(OneToOneActivity.this), getHalfWidth(OneToOneActivity.this));
					applyCenterOffset(OneToOneActivity.this, 0);
					applyLayoutSize(OneToOneActivity.this, screenWidth / 4, -2); //改变布局大小
				}
			}
		});
	}
}
