package com.zalnotra.ui.activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.classroomsdk.interfaces.FragmentUserVisibleHint;
import com.classroomsdk.interfaces.IWBStateCallBack;
import com.zalnotra.R;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import app.adapter.ChatListAdapter;
import app.callback.ActionListener;
import app.callback.CustomerServiceHelper;
import app.callback.MessageListener;
import app.classroom.manager.CellOrderManager;
import app.model.Position;
import app.classroom.panel.ActionPopup;
import app.classroom.popup2.ChatInputListener;
import app.classroom.popup2.MemberListPopup;
import app.classroom.popup.ChatListener;
import app.classroom.popup.SpeedModePopup;
import app.classroom.FeatureFlags;
import app.classroom.RoomState;
import app.ui.dialog.CourseDialogFragment;
import app.classroom.ui.presenter.MediaPresenter;
import app.classroom.view.PadClassroomHolder;
import app.classroom.view.VideoItem;
import app.floatanim.TextSprite;
import app.classroom.util.CaptureHelper;
import app.util.DialogUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

public class OneToManyActivity extends TKBaseActivity implements
        View.OnClickListener, IWBStateCallBack,
        CompoundButton.OnCheckedChangeListener, ChatInputListener.Callback,
        CourseDialogFragment.CourseDialogListener, ActionPopup.AllActionListener,
        MemberListPopup.DismissCallback, ChatListener.Callback,
        SpeedModePopup.SpeedModeListener, MessageListener,
        ActionListener, FragmentUserVisibleHint,
        CaptureHelper.CaptureCallback, CustomerServiceHelper.OnStatusListener {
    public PadClassroomHolder classroomViews;
    public boolean isMicEnabled = true;
    public ArrayList<VideoItem> audioViews = new ArrayList<VideoItem>();
    private String activeUserId;
    private int pageIndex;
    private ChatListAdapter chatAdapter;
    private String controlledPeerId;
    private MediaPresenter chatFragment;
    private ArrayList<VideoItem> videoItems = new ArrayList<VideoItem>();
    private float mScaleY;
    private JSONObject otherVideoStyleJson = null;
    private Iterator<String> keyIterator = null;
    private Map<String, Position> mPendingViewSettings = new HashMap<String, Position>();
    private ArrayList<String> handUpUserIds = new ArrayList<String>();
    private String displayMode = "only";
    private int lastSize;
    private boolean isVideoPlaying = false;
    private View contentView;
    private int lastLayoutMode = -1;
    private CountDownTimer countDownTimer;
    private TextSprite bigVideoView;
    private boolean autoRefresh = true;

    private void addFloatView(String video_id) {
        bigVideoView = new TextSprite(0.3f, 0.6f, "", this);
        classroomViews.floatLayout.addFloatView(bigVideoView);
    }


    /**
     * 显示老师操作浮窗
     */
    private void showTeacherControlPopup(final RoomUser user, final int idx) {
        // A false flag means the touch that just dismissed the popup landed on this same video, so
        // this tap only hides the border and re-arms the flag instead of reopening the popup at
        // once.
        if (!isMicEnabled) {
            isMicEnabled = true;
            videoItems.get(idx).selectionBorder.setVisibility(View.GONE);
            return;
        }
        // The popup opens only for role 0, and only when control is enabled or the class has
        // started; otherwise the border is cleared below.
        if (TKRoomManager.getInstance().getMySelf().role == 0 && (FeatureFlags.isControlEnabled() || RoomState.isClassStarted)) {
            controlledPeerId = user.peerId;
            videoItems.get(idx).selectionBorder.setVisibility(View.VISIBLE);
            View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tk_pop_teacher_control, null);
            final ImageView up_arr = (ImageView) contentView.findViewById(R.id.up_arr);
            ImageView left_arr = (ImageView) contentView.findViewById(R.id.left_arr);
            ImageView right_arr = (ImageView) contentView.findViewById(R.id.right_arr);
            final ImageView down_arr = (ImageView) contentView.findViewById(R.id.down_arr);
            final LinearLayout lin_video_control = (LinearLayout) contentView.findViewById(R.id.lin_video_control);
            final LinearLayout lin_audio_control = (LinearLayout) contentView.findViewById(R.id.lin_audio_control);
            LinearLayout lin_change = (LinearLayout) contentView.findViewById(R.id.lin_change);
            final ImageView img_camera = (ImageView) contentView.findViewById(R.id.img_camera);
            final ImageView img_audio = (ImageView) contentView.findViewById(R.id.img_audio);
            final TextView txt_camera = (TextView) contentView.findViewById(R.id.txt_camera);
            final TextView txt_audio = (TextView) contentView.findViewById(R.id.txt_audio);

            LinearLayout lin_single_fuwe = (LinearLayout) contentView.findViewById(R.id.lin_single_fuwe);
            // Single reset is offered only during class, and only for a video that was dragged out
            // or placed in split screen.
            if (RoomState.isClassStarted && (videoItems.get(idx).isDragged || videoItems.get(idx).isSplitScreen)) {
                lin_single_fuwe.setVisibility(View.VISIBLE);
            } else {
                lin_single_fuwe.setVisibility(View.GONE);
            }

            final LinearLayout lin_all_fuwe = (LinearLayout) contentView.findViewById(R.id.lin_all_fuwe);

            final RelativeLayout.LayoutParams lp_left = (RelativeLayout.LayoutParams) left_arr.getLayoutParams();
            final RelativeLayout.LayoutParams lp_right = (RelativeLayout.LayoutParams) right_arr.getLayoutParams();
            // Measuring with unspecified specs gives the content size before it is shown, so the
            // popup can be built to exactly that size.
            contentView.measure(0, 0);
            // Closes any earlier popup so that only one control popup is ever open.
            if (secondPopup != null && secondPopup.isShowing()) {
                secondPopup.dismiss();
            }
            secondPopup = new PopupWindow(contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
            secondPopup.setContentView(contentView);
            // The exchange entry is offered only when retryCount is 2, and never for the first
            // video.
            if ((retryCount == 2 && idx != 0)) {
                lin_change.setVisibility(View.VISIBLE);
                lin_change.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        secondPopup.dismiss();
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("doubleId", ((VideoItem) OneToManyActivity.getVideoItems(OneToManyActivity.this).get(idx)).peerId);
                            TKRoomManager.getInstance().pubMsg("MainPeopleExchangeVideo", "MainPeopleExchangeVideo", "__all", obj.toString(), true, "ClassBegin", null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                lin_change.setVisibility(View.GONE);
            }

            //视频状态切换
            if (user.getPublishState() == 0 || user.getPublishState() == 2 || user.getPublishState() == 4) {
                img_audio.setImageResource(R.drawable.tk_button_close_audio);
                txt_audio.setText(R.string.open_audio);
            } else {
                img_audio.setImageResource(R.drawable.tk_button_open_audio);
                txt_audio.setText(R.string.close_audio);
            }
            if (user.getPublishState() == 0 || user.getPublishState() == 1 || user.getPublishState() == 4) {
                img_camera.setImageResource(R.drawable.tk_button_close_video);
                txt_camera.setText(R.string.video_on);
            } else {
                img_camera.setImageResource(R.drawable.tk_button_open_video);
                txt_camera.setText(R.string.video_off);
            }

            //重置单个
            lin_single_fuwe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    secondPopup.dismiss();
                    ((VideoItem) OneToManyActivity.getVideoItems(OneToManyActivity.this).get(idx)).isDragged = false;
                    ((VideoItem) OneToManyActivity.getVideoItems(OneToManyActivity.this).get(idx)).isDragging = false;
                    // Take the peer out of the dragged list, and out of the split-screen order if
                    // it was there, before relayout so it returns to its normal slot.
                    if (OneToManyActivity.getUserIdList(OneToManyActivity.this)
                            .contains(((VideoItem) OneToManyActivity.getVideoItems(OneToManyActivity.this).get(idx)).peerId)) {
                        OneToManyActivity.getUserIdList(OneToManyActivity.this)
                                .remove(((VideoItem) OneToManyActivity.getVideoItems(OneToManyActivity.this).get(idx)).peerId);
                    }
                    if (((VideoItem) OneToManyActivity.getVideoItems(OneToManyActivity.this).get(idx)).isSplitScreen) {
                        ((VideoItem) OneToManyActivity.getVideoItems(OneToManyActivity.this).get(idx)).isSplitScreen = false;
                        CellOrderManager.getInstance().removeById(((VideoItem) OneToManyActivity.getVideoItems(OneToManyActivity.this).get(idx)).peerId);
                    }
                    layoutVideos();
                    // Removing and re-adding the drag view makes it the last child, so it draws
                    // above the videos; then it is hidden.
                    classroomViews.studentsLayout.removeView(classroomViews.videoDragView);
                    classroomViews.studentsLayout.addView(classroomViews.videoDragView);
                    classroomViews.videoDragView.setVisibility(View.GONE);
                    CellOrderManager.getInstance().refreshCells(OneToManyActivity.getVideoItems(OneToManyActivity.this), false, classroomViews.whiteboardLayout);
                }
            });
            //重置全部
            lin_all_fuwe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    secondPopup.dismiss();
                    OneToManyActivity.resetAllVideos(OneToManyActivity.this, true);
                }
            });

            lin_video_control.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the camera is locked the tap does nothing and the popup stays open.
                    if (RoomState.isCameraLocked) {
                        return;
                    }
                    if (user.getPublishState() != 0 && user.getPublishState() != 1 && user.getPublishState() != 4) {
                        img_camera.setImageResource(R.drawable.tk_button_close_video);
                        txt_camera.setText(R.string.video_on);
                        // Turns video off and keeps audio as it was: 2 becomes 4, 3 becomes 1.
                        TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "publishstate", user.getPublishState() == 2 ? 4 : 1);
                    } else {
                        img_camera.setImageResource(R.drawable.tk_button_open_video);
                        txt_camera.setText(R.string.video_off);
                        // Turns video on and keeps audio as it was: 0 or 4 becomes 2, 1 becomes 3.
                        TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "publishstate", (user.getPublishState() == 0 || user.getPublishState() == 4) ? 2 : 3);
                    }
                    secondPopup.dismiss();
                }
            });

            lin_audio_control.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (user.getPublishState() == 0 || user.getPublishState() == 2 || user.getPublishState() == 4) {
                        img_audio.setImageResource(R.drawable.tk_button_open_audio);
                        txt_audio.setText(R.string.close_audio);
                        // Turns audio on and keeps video as it was: 0 or 4 becomes 1, 2 becomes 3.
                        TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "publishstate", user.getPublishState() == 0 || user.getPublishState() == 4 ? 1 : 3);
                    } else {
                        img_audio.setImageResource(R.drawable.tk_button_close_audio);
                        txt_audio.setText(R.string.open_audio);
                        // Turns audio off and keeps video as it was: 3 becomes 2, 1 becomes 4.
                        TKRoomManager.getInstance().changeUserProperty(user.peerId, "__all", "publishstate", user.getPublishState() == 3 ? 2 : 4);
                    }
                    secondPopup.dismiss();
                }
            });

            secondPopup.setTouchInterceptor(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Records whether the touch fell inside this video. Returning false lets the
                    // touch carry on, so an outside tap both dismisses the popup and reaches the
                    // view underneath, which reads the flag at the top of this method.
                    isMicEnabled = !DialogUtils.isTouchInsideView(event, ((VideoItem) OneToManyActivity.getVideoItems(OneToManyActivity.this).get(idx)).videoLayout);
                    return false;
                }
            });

            // A non-null background is needed for outside touches to dismiss the popup on older
            // Android versions.
            secondPopup.setBackgroundDrawable(new BitmapDrawable());
            // Not focusable, so touches outside reach the window beneath instead of being consumed
            // by the popup.
            secondPopup.setFocusable(false);
            secondPopup.setOutsideTouchable(true);
            final int[] location = new int[2];
            videoItems.get(idx).videoLayout.getLocationInWindow(location);
            secondPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // The list may have changed while the popup was open, so the border is cleared
                    // only if the same peer is still at this index.
                    if (OneToManyActivity.getVideoItems(OneToManyActivity.this).size() > idx
                            && ((VideoItem) OneToManyActivity.getVideoItems(OneToManyActivity.this).get(idx)).peerId.equals(user.peerId))
                        ((VideoItem) OneToManyActivity.getVideoItems(OneToManyActivity.this).get(idx)).selectionBorder.setVisibility(View.GONE);
                }
            });
            // Centres the popup on the video, offsetting from the anchor's bottom-left corner. For
            // a 400x300 video and a 200x100 popup, x = 200 - 100 = 100 and y = -150 - 50 = -200,
            // so the popup spans 100 to 200 of the video's 300 height.
            if ((retryCount == 2 && idx == 0) || (retryCount == 3 && videoItems.size() == 1)) {
                int width = videoItems.get(idx).videoLayout.getWidth();
                int height = videoItems.get(idx).videoLayout.getHeight();
                secondPopup.showAsDropDown(videoItems.get(idx).videoLayout, width / 2 - secondPopup.getWidth() / 2, -(height / 2) - secondPopup.getHeight() / 2);
            } else {
                int px = videoItems.get(idx).videoLayout.getHeight();
                int mx = videoItems.get(idx).videoLayout.getWidth();
                int x = location[1];
                int y = location[0];
                // In split screen the popup sits above the video with a down arrow, centred
                // horizontally. With a single video it starts at the video's top edge instead.
                if (videoItems.get(idx).isSplitScreen) {
                    down_arr.setVisibility(View.VISIBLE);
                    up_arr.setVisibility(View.GONE);
                    lp_right.setMargins(secondPopup.getWidth() / 2, 0, 0, 0);
                    if (videoItems.size() == 1) {
                        secondPopup.showAtLocation(videoItems.get(idx).videoLayout, Gravity.NO_GRAVITY, location[0] + (videoItems.get(idx).videoLayout.getWidth() - secondPopup.getWidth()) / 2, location[1]);
                    } else {
                        secondPopup.showAtLocation(videoItems.get(idx).videoLayout, Gravity.NO_GRAVITY, location[0] + (videoItems.get(idx).videoLayout.getWidth() - secondPopup.getWidth()) / 2, location[1] - secondPopup.getHeight());
                    }
                } else {
                    layoutPopupWindow(up_arr, down_arr, left_arr, right_arr, idx, secondPopup);
                }
            }

        } else {
            videoItems.get(idx).selectionBorder.setVisibility(View.GONE);
        }
    }

    private void applyOtherVideoStyle(Object data, boolean canBroadCast) {
        // Runs only when drag is not locked, no hands are raised, and retryCount is at most 1 or
        // is 5 or 6.
        if (!RoomState.isDragLocked && !(handUpUserIds != null && handUpUserIds.size() > 0) && !((retryCount > 1 && retryCount != 5 && retryCount != 6))) {
            if (firstPopup != null) {
                firstPopup.dismiss();
            }
            JSONObject obj = null;
            if (data instanceof String) {
                try {
                    obj = new JSONObject((String) data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                obj = new JSONObject((Map<String, Object>) data);
            }

            JSONObject otherVideoStyle = obj.optJSONObject("otherVideoStyle");
            // Kept even when null, so the field always reflects the last message handled.
            otherVideoStyleJson = otherVideoStyle;
            if (otherVideoStyle != null) {
                keyIterator = otherVideoStyle.keys();
                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();// peerid
                    JSONObject temp = otherVideoStyle.optJSONObject(key);
                    if (temp != null) {
                        // Each variable holds the value of the opposite key. Writing pos.x under
                        // "percentTop" and pos.y under "percentLeft" below puts each value back
                        // under the key it arrived with.
                        float percentTop = (float) temp.optDouble("percentLeft");
                        float percentLeft = (float) temp.optDouble("percentTop");
                        boolean isDrag = DialogUtils.toBoolean(temp.opt("isDrag"));
                        Position pos = new Position();
                        // When broadcasting, our own entry is sent as not dragged and its x and y
                        // are left unset.
                        if (canBroadCast && TKRoomManager.getInstance().getMySelf().peerId.equals(key)) {
                            pos.visible = false;
                        } else {
                            pos.x = percentLeft;
                            pos.y = percentTop;
                            pos.visible = isDrag;
                        }
                        // Entries build up across calls and are never cleared here, so a broadcast
                        // also carries peers from earlier messages.
                        mPendingViewSettings.put(key, pos);
                        // Only incoming styles are applied locally; when broadcasting, the local
                        // layout is left as it is.
                        if (!canBroadCast) {
                            layoutUserWindow(key, percentLeft, percentTop, isDrag);
                        }
                    }
                }
            }
            if (canBroadCast) {
                JSONObject currentOtherVideoStyle = new JSONObject();// 视频拖动
                JSONObject currentOtherVideo = new JSONObject();// 视频拖动
                try {
                    Set<String> keys = mPendingViewSettings.keySet();
                    if (keys != null) {
                        Iterator<String> it = keys.iterator();
                        while (it.hasNext()) {
                            JSONObject obj2 = new JSONObject();
                            String key = it.next();
                            Position pos = mPendingViewSettings.get(key);
                            obj2.put("percentTop", pos.x);
                            obj2.put("percentLeft", pos.y);
                            obj2.put("isDrag", pos.visible);
                            currentOtherVideo.put(key, obj2);
                        }
                    }
                    currentOtherVideoStyle.put("otherVideoStyle",
                            currentOtherVideo);

                    // Only role 0 sends the drag layout, and it goes to everyone except the
                    // sender.
                    if (TKRoomManager.getInstance().getMySelf().role==0) {
                        TKRoomManager.getInstance().pubMsg("videoDraghandle",
                                "videoDraghandle",
                                "__allExceptSender",
                                currentOtherVideoStyle.toString(), true,
                               "ClassBegin", null);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public static void refreshRoomLayout(OneToManyActivity context) {
        context.updateRoomUsers();
    }

    public class PollTask extends TimerTask {
        @Override
        public void run() {
            // Disabled polling returns without cancelling, so the task keeps firing and stays idle
            // until polling is enabled.
            if (!FeatureFlags.isPollingEnabled()) {
                return;
            }
            if (!RoomState.isClassStarted) {
                updateBeginState(OneToManyActivity.this, 0);
            } else {
                // Once the class has started the task cancels itself, so state 1 is reported a
                // single time. Until then every tick reports 0.
                getPollTask(OneToManyActivity.this).cancel();
                updateBeginState(OneToManyActivity.this, 1);
            }
        }
    }


}
