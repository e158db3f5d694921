package com.zalnotra.ui.activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import com.classroomsdk.interfaces.FragmentUserVisibleHint;
import com.classroomsdk.interfaces.IWBStateCallBack;
import com.zalnotra.R;
import com.zalnotra.ui.view.ChatInputTextView;
import com.zalnotra.ui.view.ChlistView;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import app.adapter.ChatListAdapter;
import app.callback.ActionListener;
import app.callback.CloseListener;
import app.callback.CustomerServiceHelper;
import app.callback.MessageListener;
import app.classroom.popup.ChatListener;
import app.classroom.FeatureFlags;
import app.edu.classroom.RoomInfo;
import app.classroom.RoomSettings;
import app.classroom.RoomState;
import app.data.ChatPrefs;
import app.data.StringListStore;
import app.data.UserActionTracker;
import app.edu.model.ChatMessage;
import app.ui.dialog.CourseDialogFragment;
import app.classroom.view.VideoItemHolder;
import app.classroom.view.WebClassroomHolder;
import app.classroom.ui.GuideChatPopup;
import app.classroom.ui.PageFlipController;
import app.classroom.ui.ShareMediaController;
import app.edu.ui.presenter.FilePresenter;
import app.edu.ui.presenter.MediaPresenter;
import app.edu.ui.presenter.ScreenPresenter;
import app.util.RoomMessageListener;
import app.util.ScreenUtils;
import app.classroom.popup2.AllActionPopup;
import app.classroom.popup2.ChatInputListener;
import app.classroom.popup2.CountdownPopup;
import app.classroom.popup2.DragViewHelper;
import app.classroom.popup2.MemberListPopup;
import app.classroom.popup2.RoomViewHelper;
import app.classroom.popup2.ShareWindowHelper;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OneToOneActivity extends TKBaseActivity implements View.OnClickListener, IWBStateCallBack,
        CompoundButton.OnCheckedChangeListener, ChatInputListener.Callback,
        CourseDialogFragment.CourseDialogListener, MemberListPopup.DismissCallback,
        MessageListener, ActionListener, FragmentUserVisibleHint, AllActionPopup.AllActionListener,
        ChatListener.Callback, RoomMessageListener.CaptureCallback,
        CustomerServiceHelper.OnStatusListener, CloseListener {


    private View rootView;
    private GuideChatPopup messageView;
    private int halfWidth;
    private VideoItemHolder teacherVideoHolder;
    private VideoItemHolder studentVideoHolder;
    private RelativeLayout.LayoutParams teacherLayoutParams;
    private RelativeLayout.LayoutParams studentLayoutParams;
    private int lastWidth;
    private int alternateHeight;
    private MediaPresenter videoFragment;
    private int disbandReason = 0;
    private FilePresenter audioFragment;

    private float dragStartX2 = 0;

    private float dragHeight = 0;

    private PageFlipController chatPanel;
    private int chatPanelWidth;

    public int pageFlipState = 0;

    public int layoutMode2 = 0;

    public int irregularCount = 0;
    private ScreenPresenter teacherPanelX;
    private boolean hasPageFlip;
    private ChatListAdapter chatAdapter;
    private ShareWindowHelper exitHelper;
    public WebClassroomHolder binding;
    private CountDownTimer countDownTimer2;
    private ShareMediaController drawController;
    public boolean audioOnlyRoom = false;
    public boolean finishingToTransition = false;

    private boolean hasPendingAction = false;
    private CountdownPopup audioManager2;
    public boolean isAudioEnabled = true;
    private int currentLayoutMode;
    private float dragScale;

    private void refreshAllUsers() {
        for (int i = 0; i < RoomState.users.size(); i++) {
            RoomUser roomUser = RoomState.users.get(i);
            // A null entry returns from the whole method, so any users after it in RoomState.users
            // are not refreshed on this pass.
            if (roomUser == null) return;
            // While the user list is locked, the video tiles keep their current state, but
            // handleUserPublish still runs for every user.
            if (!RoomState.userListLocked) {
                if (roomUser.role == 0) {
                    updateUserView(roomUser, teacherVideoHolder);
                } else if (roomUser.role == 2) {
                    updateUserView(roomUser, studentVideoHolder);
                }
            }
            handleUserPublish(roomUser);
        }
    }


    private void exitRoom() {
        TKRoomManager.getInstance().leaveRoom();
    }

    /**
     * Static accessors give other classes access to private members of this activity.
     */
    public static void accessResizeVideoArea(OneToOneActivity activity, int width, int height) {
        activity.resizeVideoArea(width, height);
    }

    public static void accessBindUserViewClicks(OneToOneActivity activity, VideoItemHolder holder, int width) {
        activity.bindUserViewClicks(holder, width);
    }

    public static void accessLayoutVideoItem(OneToOneActivity activity, VideoItemHolder holder, int width, int height) {
        activity.layoutVideoItem(holder, width, height);
    }

    public static void accessRestoreLayout(OneToOneActivity activity, boolean value) {
        activity.restoreLayout(value);
    }

    public static boolean accessHasPageFlip(OneToOneActivity activity) {
        return activity.hasPageFlip;
    }

    /**
     * Returns the value just stored, so a caller can assign and test in one expression.
     */
    public static boolean accessSetHasPageFlip(OneToOneActivity activity, boolean hasPageFlip) {
        activity.hasPageFlip = hasPageFlip;
        return hasPageFlip;
    }

    private void stopAllPlayback(boolean preserveChatHistory) {
        resetViewState(binding.topBar);
        // At most one source is unplayed here, in the order screen, then media, then file. The
        // container is hidden in every case.
        if (binding.shareContainer.getVisibility() == View.VISIBLE) {
            if (teacherPanelX != null) {
                TKRoomManager.getInstance().unPlayScreen(teacherPanelX.getScreenId());
                hideWhiteboardFragment();
            } else if (videoFragment != null) {
                TKRoomManager.getInstance().unPlayMedia(videoFragment.getMediaId());
                removeDocFragment();
            } else if (audioFragment != null) {
                TKRoomManager.getInstance().unPlayFile(audioFragment.getFileId());
                hideDocFragment();
            }
            binding.shareContainer.setVisibility(View.GONE);
        }

        if (binding.shareLayout.getVisibility() == View.VISIBLE) {
            TKRoomManager.getInstance().stopShareMedia();
            binding.shareIcon.setVisibility(View.INVISIBLE);
            // INVISIBLE rather than GONE keeps the share layout's space in the parent.
            binding.shareLayout.setVisibility(View.INVISIBLE);
        }
        releaseResources();
        updateRoleControls(true);
        if (hasPendingAction) {
            restoreLayout(false);
        }
        // Unpublished video is hidden unless the feature flag keeps video after class.
        if (!FeatureFlags.isVideoKeptAfterClass()) {
            hideUnpublishedVideo();
        }
        // Chat history is cleared only for a role 0 user, and only when the caller did not ask to
        // keep it.
        if (TKRoomManager.getInstance().getMySelf().role == 0 && !preserveChatHistory) {
            ChatListener.getInstance().clearHistory();
        }
        RoomSettings.getInstance().clear();
        // Roles other than 2 and 4 are re-added to RoomSettings right after the clear and always
        // get drawing. Roles 2 and 4 follow their canDraw flag.
        if (TKRoomManager.getInstance().getMySelf().role != 2 && TKRoomManager.getInstance().getMySelf().role != 4) {
            RoomSettings.getInstance().addUser(TKRoomManager.getInstance().getMySelf());
            drawController.setDrawEnabled(true);
        } else {
            if (TKRoomManager.getInstance().getMySelf().canDraw) {
                drawController.setDrawEnabled(true);
            } else {
                drawController.setDrawEnabled(false);
            }
        }
        // Nulling the timer after cancel lets a later null check treat it as stopped.
        if (countDownTimer2 != null) {
            countDownTimer2.cancel();
            countDownTimer2 = null;
        }
    }


    private void hideVideoViews() {
        // INVISIBLE keeps both tiles' layout space. Clearing the overlay flag drops their surfaces
        // out of the media-overlay layer.
        teacherVideoHolder.videoRenderer.setZOrderMediaOverlay(false);
        teacherVideoHolder.videoRenderer.setVisibility(View.INVISIBLE);
        studentVideoHolder.videoRenderer.setZOrderMediaOverlay(false);
        studentVideoHolder.videoRenderer.setVisibility(View.INVISIBLE);
    }


    private void resetRoomState() {
        ChatPrefs.removePref(this, "disablechat");
        ChatPrefs.removePref(this, "disablechatkey");
        // Step 0 and a "time" of 0 reset the stored progress. commit() writes synchronously before
        // the role check below.
        saveStep(0);
        SharedPreferences spf = getSharedPreferences("RoomNuberAndNick", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putLong("time", 0);
        editor.commit();
        // A role -1 user finishes immediately. The delayed list clear, control changes and clock
        // reset below never run for that user.
        if (TKRoomManager.getInstance().getMySelf().role == -1) {
            finish();
            return;
        } else {
            updateRoleControls(false);
            if (TKRoomManager.getInstance().getMySelf().role == 2) {
                binding.classStateText.setText(R.string.tk_no_class_state);
            }

            binding.raiseHandText.setText(R.string.raise);
        }
        // The message list is cleared 250 ms later, on the looper of the thread that calls this
        // method, and only when the room is not kept after class.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!FeatureFlags.isRoomKeptAfterClass()) {
                    RoomState.messageList.clear();
                    getAudioHelper(OneToOneActivity.this).notifyDataSetChanged();
                }
            }
        }, 250);
        drawController.setDrawEnabled(false);
        // The popup is dismissed only while it is showing.
        if (firstPopup != null) {
            if (firstPopup.isShowing()) {
                firstPopup.dismiss();
            }
        }
        // The class button stops taking clicks and focus once the room state is reset.
        binding.classButton.setClickable(false);
        binding.classButton.setFocusable(false);
        // When the room is not kept after class, this leaves the room and ends the screen. The
        // clock text is still reset to 00 afterwards.
        if (!FeatureFlags.isRoomKeptAfterClass()) {
            exitHelper.release(this);
            TKRoomManager.getInstance().leaveRoom();
            finishToEndClass();
        }
        binding.hourText.setText("00");
        binding.minuteText.setText("00");
        binding.secondText.setText("00");
    }


    /**
     * 通知界面刷新
     **/
    private void refreshUser(RoomUser userId) {
        // A null user is ignored. Roles other than 0 and 2 get no view update but still go through
        // handleUserPublish.
        if (userId == null) return;
        if (userId.role == 0) {
            updateUserView(userId, teacherVideoHolder);
        } else if (userId.role == 2) {
            updateUserView(userId, studentVideoHolder);
        }
        handleUserPublish(userId);
    }

    private void layoutVideoWindows() {
        // Whichever holder is currently wider keeps the large role and is set to the full
        // lastWidth x alternateHeight. The other holder shrinks to the reduced size.
        if (teacherLayoutParams.width > studentLayoutParams.width) {//老师是大画面
            // The smaller window adds a third of the space left after 2*scaleValue, plus 20dp.
            // With scaleValue 30 and lastWidth 600, that is 60 + 540/3 = 240 px plus 20dp. With
            // alternateHeight 450, the height is 60 + 390/3 = 190. Integer division drops any
            // remainder.
            teacherLayoutParams.width = 2 * scaleValue + (lastWidth - 2 * scaleValue) / 3 + ScreenUtils.dpToPx(20);
            teacherLayoutParams.height = 2 * scaleValue + (alternateHeight - 2 * scaleValue) / 3;
            teacherVideoHolder.itemView.setLayoutParams(teacherLayoutParams);

            studentLayoutParams.width = lastWidth;
            studentLayoutParams.height = alternateHeight;
            studentVideoHolder.itemView.setTranslationX(0);
            studentVideoHolder.itemView.setLayoutParams(studentLayoutParams);

        } else {
            teacherLayoutParams.width = lastWidth;
            teacherLayoutParams.height = alternateHeight;
            teacherVideoHolder.itemView.setTranslationX(0);
            teacherVideoHolder.itemView.setLayoutParams(teacherLayoutParams);

            studentLayoutParams.width = 2 * scaleValue + (lastWidth - 2 * scaleValue) / 3 + ScreenUtils.dpToPx(20);
            studentLayoutParams.height = 2 * scaleValue + (alternateHeight - 2 * scaleValue) / 3;
            studentVideoHolder.itemView.setLayoutParams(studentLayoutParams);

        }
        // The views are re-added so the large window goes in first and the small one last. The
        // small window then draws above it inside menuLayout.
        binding.menuLayout.removeAllViews();
        if (teacherLayoutParams.width > studentLayoutParams.width) {//老师是大画面
            studentVideoHolder.retractLayout.setVisibility(View.INVISIBLE);
            studentVideoHolder.rightRetractLayout.setVisibility(View.GONE);
            studentVideoHolder.closeIcon.setVisibility(View.VISIBLE);
            teacherVideoHolder.retractLayout.setVisibility(View.GONE);
            teacherVideoHolder.rightRetractLayout.setVisibility(View.GONE);
            teacherVideoHolder.closeIcon.setVisibility(View.INVISIBLE);

            bindUserViewClicks(studentVideoHolder, studentLayoutParams.width);
            //设置zorder
            teacherVideoHolder.videoRenderer.setZOrderMediaOverlay(false);
            // Only the small window's surface is a media overlay, so its video renders above the
            // large one's.
            studentVideoHolder.videoRenderer.setZOrderMediaOverlay(true);

            binding.menuLayout.addView(teacherVideoHolder.itemView);
            binding.menuLayout.addView(studentVideoHolder.itemView);

        } else {
            teacherVideoHolder.retractLayout.setVisibility(View.INVISIBLE);
            teacherVideoHolder.closeIcon.setVisibility(View.VISIBLE);
            teacherVideoHolder.rightRetractLayout.setVisibility(View.GONE);

            studentVideoHolder.rightRetractLayout.setVisibility(View.GONE);
            studentVideoHolder.retractLayout.setVisibility(View.GONE);
            studentVideoHolder.closeIcon.setVisibility(View.GONE);

            bindUserViewClicks(teacherVideoHolder, teacherLayoutParams.width);
            //设置zorder
            teacherVideoHolder.videoRenderer.setZOrderMediaOverlay(true);
            studentVideoHolder.videoRenderer.setZOrderMediaOverlay(false);

            binding.menuLayout.addView(studentVideoHolder.itemView);
            binding.menuLayout.addView(teacherVideoHolder.itemView);
        }
        swapVideoPositions2();
        resizeUserPanel(teacherVideoHolder, teacherLayoutParams.width, teacherLayoutParams.height);
        resizeUserPanel(studentVideoHolder, studentLayoutParams.width, studentLayoutParams.height);

        resizeUserView(studentVideoHolder, studentLayoutParams.width, studentLayoutParams.height);
    }

    private void initSlideListeners() {
        // The chat list and the chat input share the same gestures. A tap opens the input dialog,
        // and a slide logs the event, collapses chat and opens the input.
        binding.chatListView.setOnSlideListener(new ChlistView.OnSlideListener() {
            @Override
            public void onTap() {
                OneToOneActivity.this.showChatInputDialog();
            }

            @Override
            public void onSlide() {
                UserActionTracker.track("android_menu_005");
                collapseChat(OneToOneActivity.this);
                openChatInput(OneToOneActivity.this);
            }
        });
        binding.chatInput.setOnSlideListener(new ChatInputTextView.OnSlideListener() {
            @Override
            public void onTap() {
                OneToOneActivity.this.showChatInputDialog();
            }

            @Override
            public void onSlide() {
                UserActionTracker.track("android_menu_005");
                collapseChat(OneToOneActivity.this);
                openChatInput(OneToOneActivity.this);
            }
        });
    }

    private void showGuidePopup() {
        // Role 4 never sees the guide popup. An existing popup is reused and is not shown twice.
        if (TKRoomManager.getInstance().getMySelf().role == 4) {
            return;
        }
        if (FeatureFlags.isFullScreenEnabled()) {
            if (messageView != null) {
                if (messageView.isShowing()) {
                    return;
                }
                messageView.showAtView(rootView);
            } else {
                messageView = new GuideChatPopup(this, 0);
                messageView.showAtView(rootView);
            }
        }
    }

    private void enableChat(long chatTime, boolean deliverToAll) {
        ChatMessage infoMessage = new ChatMessage();
        infoMessage.setMuted(true);
        infoMessage.setTimestamp(System.currentTimeMillis());
        infoMessage.setTitle(getString(R.string.chat_prompt_yes));
        infoMessage.setVisible(false);
        infoMessage.setCount(1);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date date;
        // chatTime is used only when RoomInfo.startTime is non-empty. Otherwise the current time
        // is shown. "HH:mm" formats in the device's default time zone.
        if (StringUtils.isEmpty(RoomInfo.startTime)) {
            date = new Date(System.currentTimeMillis());
        } else {
            date = new Date(chatTime);
        }
        infoMessage.setUrl(formatter.format(date));
        if (roomPopupManager != null) {
            roomPopupManager.dismiss();
            roomPopupManager.reset();
        }
        // Despite the method name, this sets "disablechat" to true. A role 0 user marks every
        // other student unless deliverToAll is set. Role 1 changes no per-user flags.
        if (TKRoomManager.getInstance().getMySelf().role == 0 ||
                TKRoomManager.getInstance().getMySelf().role == 1) {
            ArrayList<RoomUser> studentList = RoomState.studentList;
            if (TKRoomManager.getInstance().getMySelf().role == 0 && studentList != null && studentList.size() > 0) {
                if (!deliverToAll) {
                    for (int i = 0; i < RoomState.studentList.size(); i++) {
                        if (RoomState.studentList.get(i).peerId != TKRoomManager.getInstance().getMySelf().peerId) {
                            RoomState.studentList.get(i).properties.put("disablechat", true);
                        }
                    }
                }
            }
        } else {
            binding.chatInput.setText(getString(R.string.popup_title_chat));
            StringListStore.chatDisabled = true;
            // Only the targeted case persists the flag through saveStep(1) and ChatPrefs. The
            // deliverToAll case only updates the in-memory property.
            if (!deliverToAll) {
                StringListStore.chatDisabled = true;
                TKRoomManager.getInstance().getMySelf().properties.put("disablechat", true);
                saveStep(1);
                ChatPrefs.putBooleanPref(this, "disablechat", true);
            } else {
                TKRoomManager.getInstance().getMySelf().properties.put("disablechat", true);
                StringListStore.chatDisabled = true;
            }
        }
        showSystemMessage(getString(R.string.chat_prompt_yes));
        chatAdapter.notifyDataSetChanged();
        binding.chatSendButton.setSelected(true);
    }

    /**
     * Reverses the flags set by enableChat: "disablechat" becomes false, the pref is removed, and
     * step 2 is saved.
     */
    private void disableChat(long chatTime) {
        ChatMessage infoMessage = new ChatMessage();
        infoMessage.setMuted(true);
        infoMessage.setTimestamp(System.currentTimeMillis());
        infoMessage.setTitle(getString(R.string.chat_prompt_no));
        infoMessage.setVisible(false);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date date;
        if (StringUtils.isEmpty(RoomInfo.startTime)) {
            date = new Date(System.currentTimeMillis());
        } else {
            date = new Date(chatTime);
        }
        infoMessage.setUrl(formatter.format(date));
        showSystemMessage(getString(R.string.chat_prompt_no));
        chatAdapter.notifyDataSetChanged();
        StringListStore.chatDisabled = false;
        binding.chatInput.setText(getString(R.string.say_something));
        binding.chatSendButton.setSelected(false);
        ChatPrefs.removePref(this, "disablechat");
        saveStep(2);
        // Role 2 clears its own flag. Role 0 clears the flag of every student except itself. Other
        // roles change no user properties.
        if (TKRoomManager.getInstance().getMySelf().role == 2) {
            TKRoomManager.getInstance().getMySelf().properties.put("disablechat", false);
        } else if (TKRoomManager.getInstance().getMySelf().role == 0) {
            if (RoomState.studentList != null && RoomState.studentList.size() > 0) {
                for (int i = 0; i < RoomState.studentList.size(); i++) {
                    if (RoomState.studentList.get(i).peerId != TKRoomManager.getInstance().getMySelf().peerId) {
                        RoomState.studentList.get(i).properties.put("disablechat", false);
                    }
                }
            }
        }
    }

    /**
     * Only String payloads are parsed. Non-String input or malformed JSON is ignored.
     */
    private void handleFullScreenMessage(Object message) {
        JSONObject jsonObject = null;
        if (message instanceof String) {
            String json = (String) message;
            try {
                jsonObject = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject == null) return;
        // optString returns "" for a missing key, so the equals checks below cannot hit null.
        String fullScreenType = jsonObject.optString("fullScreenType");
        if (fullScreenType.equals("courseware_file") || fullScreenType.equals("stream_media")) {
            if (FeatureFlags.isFullScreenEnabled()) {
                binding.fullScreenView.setVisibility(View.VISIBLE);
            }
            // The layout is restored before the active source is re-shown. Video takes precedence
            // over audio, and the drawing controller is stopped only when neither exists.
            restoreLayout(false);
            if (videoFragment != null) {
                videoFragment.stopPlayback();
                // Role 4 users never get the video toolbar back.
                if (TKRoomManager.getInstance().getMySelf().role != 4) {
                    binding.videoToolbar.setVisibility(View.VISIBLE);
                }
                binding.whiteboardOriginLayout.setVisibility(View.VISIBLE);
                videoFragment.updateLayout(binding.shareContainer.getLayoutParams(), false);
            } else if (audioFragment != null) {
                if (TKRoomManager.getInstance().getMySelf().role != 4) {
                    binding.videoToolbar.setVisibility(View.VISIBLE);
                }
                binding.whiteboardOriginLayout.setVisibility(View.VISIBLE);
                audioFragment.show();
            } else {
                drawController.stop();
                DragViewHelper.getInstance().resetPosition();
                RoomViewHelper.updateFullScreenVideo(binding.fullScreenContainer, null, false);
            }
        }
    }

    private void showChatPanel() {
        // Returning early when the list is already visible keeps the show animations from
        // replaying.
        if (binding.chatListView.getVisibility() == View.VISIBLE)
            return;
        binding.chatListView.setVisibility(View.VISIBLE);
        binding.chatListView.setEnabled(true);
        binding.chatButton.setVisibility(View.GONE);
        // Input and send visibility depend on role. Roles not listed here leave both controls as
        // they were.
        if (TKRoomManager.getInstance().getMySelf().role == 0) {
            binding.chatInput.setVisibility(View.VISIBLE);
            binding.chatSendButton.setVisibility(View.VISIBLE);
        } else if (TKRoomManager.getInstance().getMySelf().role == 2) {
            binding.chatInput.setVisibility(View.VISIBLE);
            binding.chatSendButton.setVisibility(View.GONE);
        } else if (TKRoomManager.getInstance().getMySelf().role == 4) {
            binding.chatInput.setVisibility(View.INVISIBLE);
            binding.chatSendButton.setVisibility(View.GONE);
        } else if (TKRoomManager.getInstance().getMySelf().role == -1) {
            binding.chatInput.setVisibility(View.VISIBLE);
            binding.chatSendButton.setVisibility(View.GONE);
        }
        // This always holds here because the list was made visible above, so the list animation
        // always plays.
        if (binding.chatListView.getVisibility() == View.VISIBLE) {
            binding.chatListView.startAnimation((AlphaAnimation) AnimationUtils.loadAnimation(this, R.anim.tk_chatpopshow_anim));
        }
        if (binding.chatInput.getVisibility() == View.VISIBLE) {
            binding.chatInput.startAnimation((AnimationSet) AnimationUtils.loadAnimation(this, R.anim.tk_chat_button_show_anim));
        }
        if (binding.chatSendButton.getVisibility() == View.VISIBLE) {
            binding.chatSendButton.startAnimation((AnimationSet) AnimationUtils.loadAnimation(this, R.anim.tk_chat_button_show_anim));
        }
    }

    private void stopUserAudio(String peerId) {
        // An empty or unknown peerId returns before unPlayAudio is called.
        if (TextUtils.isEmpty(peerId)) return;
        RoomUser roomUser = TKRoomManager.getInstance().getUser(peerId);
        if (roomUser == null) return;
        TKRoomManager.getInstance().unPlayAudio(peerId);
        if (roomUser.role == 0) {
            updateUserView(roomUser, teacherVideoHolder);
        } else if (roomUser.role == 2) {
            updateUserView(roomUser, studentVideoHolder);
        }
    }
}
