/*
 * Collects references to the views of the classroom screen into public fields, so other code can
 * reach them without repeating lookups. A caller first sets rootView to the inflated classroom
 * layout and then calls findViews, which runs assignViews to fill the fields in one pass. Many
 * views are searched inside a container found earlier (title bar, audio control, loading area,
 * bottom chat, fullscreen video, tools and pages includes), so each container must be assigned
 * before its children are looked up.
 */
package app.classroom.view;

import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalnotra.R;
import com.zalnotra.ui.view.ChatInputTextView;
import com.zalnotra.ui.view.ChlistView;
import com.zalnotra.ui.view.X5HelpWebView;

import org.tkwebrtc.SurfaceViewRenderer;

/**
 * Every field is public and mutable; callers read them and may replace them directly, and nothing
 * in this class clears them when rootView changes.
 */
public class BaseClassroomHolder {
    /**
     * Must hold the inflated classroom layout before findViews is called; every lookup starts from
     * it, so a null rootView makes the first findViewById call throw NullPointerException.
     */
    public View rootView;
    public RelativeLayout titleBarLayout;
    public LinearLayout onlineNumberLayout;
    public TextView onlineNumberText;
    public RelativeLayout loadingLayout;
    public TextView loadingText;
    public ImageView closeWarmIcon;
    public LinearLayout actionBarNoticeLayout;
    public TextView goBigClassText;
    public TextView listText;
    public TextView disbandText;
    public VideoView warmVideoView;
    public WebView webView;
    public FrameLayout audioControlLayout;
    public RelativeLayout warmVideoLayout;
    public ImageView playImage;
    public ImageView diskImage;
    public FrameLayout playDiskLayout;
    public ImageView loadingImage;
    public RelativeLayout fullscreenVideoLayout;
    public View connectionStatusView;
    public TextView connectionStatusText;
    public LinearLayout backLayout;
    public ImageView backIcon;
    public RelativeLayout titleBarView;

    public CheckBox speedModeCheck;
    public ImageView flipCameraIcon;
    public ConstraintLayout raiseHandLayout2;

    /**
     * Each findViewById returns the first view with that id in the searched subtree, or null if
     * there is none. Its generic return type lets the result go straight into the typed field, so
     * a view of another class fails with ClassCastException at that assignment. When a container
     * lookup returns null, the next lookup inside that container throws NullPointerException.
     */
    private void assignViews() {
        View sourceView = rootView;
        // titleBarView and titleBarLayout are both looked up with R.id.title_bar, so after this
        // method they refer to the same view.
        titleBarView = sourceView.findViewById(R.id.title_bar);
        onlineNumberLayout = sourceView.findViewById(R.id.ll_online_number);
        loadingLayout = sourceView.findViewById(R.id.re_laoding);
        closeWarmIcon = sourceView.findViewById(R.id.img_close_playwarm);
        actionBarNoticeLayout = sourceView.findViewById(R.id.ll_action_bar_item_notice);
        goBigClassText = sourceView.findViewById(R.id.txt_go_big_class);
        listText = sourceView.findViewById(R.id.txt_list);
        disbandText = sourceView.findViewById(R.id.txt_disband);
        warmVideoView = sourceView.findViewById(R.id.videoview_play_warmVideo);
        webView = sourceView.findViewById(R.id.web_view);
        audioControlLayout = sourceView.findViewById(R.id.lin_audio_control);
        warmVideoLayout = sourceView.findViewById(R.id.rl_playWarmVideo);
        // audioControlLayout is assigned a few lines above, which lets the play, disk and media
        // controls be searched only inside it. Moving these lines above that lookup would call
        // findViewById on null.
        playImage = audioControlLayout.findViewById(R.id.img_play);
        playDiskLayout = audioControlLayout.findViewById(R.id.fl_play_disk);
        diskImage = audioControlLayout.findViewById(R.id.img_disk);
        // The search for the loading image and text is limited to loadingLayout, which must
        // already be assigned.
        loadingImage = loadingLayout.findViewById(R.id.loadingImageView);
        loadingText = loadingLayout.findViewById(R.id.tv_load);
        fullscreenVideoLayout = sourceView.findViewById(R.id.rel_fullscreen_videoitem);
        // Assigned here, before any title bar child below is looked up. The status text and view,
        // back button, speed mode box and camera flip icon are all searched inside it.
        titleBarLayout = sourceView.findViewById(R.id.title_bar);
        connectionStatusText = titleBarLayout.findViewById(R.id.tv_statue);
        connectionStatusView = titleBarLayout.findViewById(R.id.view_statue);
        backLayout = titleBarLayout.findViewById(R.id.llyt_back);
        backIcon = titleBarLayout.findViewById(R.id.img_back);
        speedModeCheck = titleBarLayout.findViewById(R.id.cb_speed_mode);
        flipCameraIcon = titleBarLayout.findViewById(R.id.flip_camera);
        raiseHandLayout2 = sourceView.findViewById(R.id.rase_hand_cl2);

        // The remaining lookups fill the fields declared after this method and keep the same
        // parent-before-child order. For example, bottomChatLayout, toolsIncludeLayout and
        // pagesLayout are each found just before their children.
        rootBgImage = sourceView.findViewById(R.id.iv_root_bg);
        topLayout = titleBarLayout.findViewById(R.id.ll_top);
        classStateText = titleBarLayout.findViewById(R.id.tk_tv_class_state);
        classBeginText = titleBarLayout.findViewById(R.id.txt_class_begin);
        handUpText = titleBarLayout.findViewById(R.id.txt_hand_up);
        handUpLayout = titleBarLayout.findViewById(R.id.rl_hand_up);
        handUpIcon = titleBarLayout.findViewById(R.id.iv_hand_up);
        eyeProtectionCheck = titleBarLayout.findViewById(R.id.eye_protection);
        maoOneText = titleBarLayout.findViewById(R.id.txt_mao_01);
        maoTwoText = titleBarLayout.findViewById(R.id.txt_mao_02);
        hourText = titleBarLayout.findViewById(R.id.txt_hour);
        minText = titleBarLayout.findViewById(R.id.txt_min);
        secondText = titleBarLayout.findViewById(R.id.txt_ss);
        // Unlike the title bar controls around it, the network error text is searched from the
        // root view.
        netErrText = sourceView.findViewById(R.id.tv_net_err);
        topRightLayout = titleBarLayout.findViewById(R.id.re_top_right);
        memberListLayout = titleBarLayout.findViewById(R.id.rl_member_list);
        memberListCheck = titleBarLayout.findViewById(R.id.cb_member_list);
        settingCheck = titleBarLayout.findViewById(R.id.cb_setting);
        mediaListCheck = titleBarLayout.findViewById(R.id.cb_file_person_media_list);
        toolCaseCheck = titleBarLayout.findViewById(R.id.cb_tool_case);
        controlCheck = titleBarLayout.findViewById(R.id.cb_control);
        choosePhotoCheck = titleBarLayout.findViewById(R.id.cb_choose_photo);
        timeLayout = titleBarLayout.findViewById(R.id.llyt_time);
        timeContentLayout = titleBarLayout.findViewById(R.id.llyt_time_content);
        speedModeLayout = titleBarLayout.findViewById(R.id.cl_speed_mode);
        shareCheck = titleBarLayout.findViewById(R.id.share);
        playbackListIcon = titleBarLayout.findViewById(R.id.playback_list);
        controlLayout = sourceView.findViewById(R.id.rel_control_layout);
        audioSeekLayout = sourceView.findViewById(R.id.lin_audio_seek);
        // The media name, time, seek bars and close icon come from audioControlLayout, found near
        // the top of this method.
        mediaNameText = audioControlLayout.findViewById(R.id.txt_media_name);
        mediaTimeText = audioControlLayout.findViewById(R.id.txt_media_time);
        mediaSeekBar = audioControlLayout.findViewById(R.id.sek_media);
        mediaVoiceImage = audioControlLayout.findViewById(R.id.img_media_voice);
        mediaVoiceSeekBar = audioControlLayout.findViewById(R.id.sek_media_voice);
        closeMp3Image = audioControlLayout.findViewById(R.id.img_close_mp3);
        // bottomChatLayout is found here, and the message, input, chat list and flipper views
        // below are searched only inside it.
        bottomChatLayout = sourceView.findViewById(R.id.lin_bottom_chat);
        chatBgLayout = sourceView.findViewById(R.id.rlyt_chat_bg);
        messageLayout = bottomChatLayout.findViewById(R.id.rl_message);
        messageCheck = bottomChatLayout.findViewById(R.id.cb_message);
        messageIcon = bottomChatLayout.findViewById(R.id.iv_message);
        unreadMessageText = bottomChatLayout.findViewById(R.id.tv_no_read_message_number);
        openInputIcon = bottomChatLayout.findViewById(R.id.iv_open_input);
        shutChatIcon = bottomChatLayout.findViewById(R.id.cb_choose_shut_chat);
        chatList = bottomChatLayout.findViewById(R.id.lv_chat);
        chatInputText = bottomChatLayout.findViewById(R.id.tv_input);
        viewFlipper = bottomChatLayout.findViewById(R.id.view_flipper);
        // The fullscreen renderer is only located here. This method makes no init or setup call on
        // it.
        fullscreenVideoRenderer = fullscreenVideoLayout.findViewById(R.id.fullscreen_sf_video);
        fullscreenBgBackImage = fullscreenVideoLayout.findViewById(R.id.fullscreen_bg_video_back);
        fullscreenVideoBackImage = fullscreenVideoLayout.findViewById(R.id.fullscreen_img_video_back);
        fullscreenBackground = fullscreenVideoLayout.findViewById(R.id.re_suf_background);
        fullscreenBackText = fullscreenVideoLayout.findViewById(R.id.tv_inback);
        // Until a ViewStub is inflated, its layout is not part of the hierarchy. Views inside it
        // therefore can't be found by these lookups and have no fields here.
        playBackStub = sourceView.findViewById(R.id.vs_play_back);
        // The tool icons, arrow and line are searched inside the tools include, which must be
        // found first.
        toolsIncludeLayout = sourceView.findViewById(R.id.tools_include);
        toolsAllLayout = toolsIncludeLayout.findViewById(R.id.ll_tools_all);
        defaultToolIcon = toolsIncludeLayout.findViewById(R.id.tool_default);
        fingerToolIcon = toolsIncludeLayout.findViewById(R.id.tool_finger);
        penToolIcon = toolsIncludeLayout.findViewById(R.id.tools_pen);
        fontToolIcon = toolsIncludeLayout.findViewById(R.id.tools_font);
        formToolIcon = toolsIncludeLayout.findViewById(R.id.tools_form);
        eraserToolIcon = toolsIncludeLayout.findViewById(R.id.tools_eraser);
        toolsTopArrow = toolsIncludeLayout.findViewById(R.id.iv_top_arrows);
        toolsLine = toolsIncludeLayout.findViewById(R.id.view_line);
        // pagesIncludeLayout and pagesLayout come from two different ids. All page controls below
        // are searched in pagesLayout.
        pagesIncludeLayout = sourceView.findViewById(R.id.pages_include_ll);
        pagesLayout = sourceView.findViewById(R.id.pages_include);
        pageLeftIcon = pagesLayout.findViewById(R.id.page_iv_left);
        pageNumText = pagesLayout.findViewById(R.id.page_tv_nums);
        pageRightIcon = pagesLayout.findViewById(R.id.page_iv_right);
        pageArrowIcon = pagesLayout.findViewById(R.id.page_iv_arrow);
        pageLargeIcon = pagesLayout.findViewById(R.id.page_iv_large);
        pageSmallIcon = pagesLayout.findViewById(R.id.page_iv_small);
        pageFullScreenIcon = pagesLayout.findViewById(R.id.page_iv_full_screen);
        pageRemarkIcon = pagesLayout.findViewById(R.id.page_iv_remark);
        remarkLayout = sourceView.findViewById(R.id.remark_ll);
        remarkText = sourceView.findViewById(R.id.remark_tv);
        screenshotLayout = sourceView.findViewById(R.id.rl_course_screenshots);
        animScreenshotLayout = sourceView.findViewById(R.id.rl_anim_screenshots);
        screenshotIcon = sourceView.findViewById(R.id.page_iv_course_screenshots);
        screenshotPreviewIcon = sourceView.findViewById(R.id.iv_screenshots_pre);
        // The help web view uses the custom X5HelpWebView type, so the element with this id must
        // be of that class or a subclass.
        helpWebView = sourceView.findViewById(R.id.tk_help_web);
        testView = sourceView.findViewById(R.id.tk_test);
        helpLoadingText = sourceView.findViewById(R.id.tv_help_loadding);
        helpLayout = sourceView.findViewById(R.id.ll_help);
        shareScreenLayout = sourceView.findViewById(R.id.fl_share_screen);
        raiseHandText = sourceView.findViewById(R.id.rase_hand_tv);
        raiseHandText2 = sourceView.findViewById(R.id.rase_hand_tv2);
        raiseHandLayout = sourceView.findViewById(R.id.rase_hand_cl);
        actionBarContainer = sourceView.findViewById(R.id.ll_action_bar_container);
        // Looked up from the root view as the last step, after onlineNumberLayout had already been
        // found from the root at the start.
        onlineNumberText = sourceView.findViewById(R.id.tv_online_number);
    }

    /**
     * Fields declared from here on are filled by the second half of assignViews, after the
     * raise-hand lookup.
     */
    public FrameLayout shareScreenLayout;
    public CheckBox choosePhotoCheck;
    public CheckBox controlCheck;
    public CheckBox toolCaseCheck;
    public CheckBox mediaListCheck;
    public CheckBox shareCheck;
    public CheckBox settingCheck;
    public RelativeLayout memberListLayout;
    public CheckBox memberListCheck;
    public LinearLayout topRightLayout;
    public TextView netErrText;
    public TextView secondText;
    public TextView minText;
    public TextView hourText;
    public TextView maoTwoText;
    public TextView maoOneText;
    public CheckBox eyeProtectionCheck;
    public ConstraintLayout speedModeLayout;
    public LinearLayout timeContentLayout;
    public LinearLayout timeLayout;
    public ImageView handUpIcon;
    public TextView handUpText;
    public RelativeLayout handUpLayout;
    public LinearLayout topLayout;
    public TextView classBeginText;
    public TextView classStateText;
    public RelativeLayout controlLayout;

    public TextView raiseHandText;
    public TextView raiseHandText2;
    public ConstraintLayout raiseHandLayout;

    public ImageView fullscreenVideoBackImage;
    public ImageView rootBgImage; // 课堂背景
    public ImageView fullscreenBgBackImage;
    public TextView fullscreenBackText;
    public RelativeLayout fullscreenBackground;
    public SurfaceViewRenderer fullscreenVideoRenderer;

    public RelativeLayout screenshotLayout;
    public ImageView screenshotIcon;
    public ImageView screenshotPreviewIcon;

    public ImageView openInputIcon;
    public ImageView shutChatIcon;
    public ChlistView chatList;
    public ViewFlipper viewFlipper;

    // 输入框
    public ChatInputTextView chatInputText;
    public RelativeLayout bottomChatLayout; // 底部聊天 整个父布局
    public RelativeLayout chatBgLayout; // 聊天背景布局
    public LinearLayout messageLayout;
    public CheckBox messageCheck;
    public ImageView messageIcon;
    public TextView unreadMessageText;
    public LinearLayout pagesIncludeLayout;
    public ImageView penToolIcon;
    public ImageView eraserToolIcon;
    public ImageView formToolIcon;
    public ImageView fontToolIcon;
    public ImageView fingerToolIcon;
    public ImageView defaultToolIcon;

    public LinearLayout toolsAllLayout; //  工具全部布局
    public ImageView toolsTopArrow;
    public View toolsLine;
    public LinearLayout toolsIncludeLayout;
    public LinearLayout pagesLayout;
    public ImageView pageLeftIcon;
    public TextView pageNumText;
    public ImageView pageRightIcon;
    public ImageView pageArrowIcon;
    public ImageView pageLargeIcon;
    public ImageView pageSmallIcon;
    public ImageView pageFullScreenIcon;
    public ImageView pageRemarkIcon;
    public LinearLayout remarkLayout;
    public TextView remarkText;
    public RelativeLayout animScreenshotLayout;

    public X5HelpWebView helpWebView;
    public View testView;
    public TextView helpLoadingText;
    public LinearLayout helpLayout;

    public LinearLayout audioSeekLayout;
    public TextView mediaNameText;
    public TextView mediaTimeText;
    public SeekBar mediaSeekBar;
    public ImageView mediaVoiceImage;
    public SeekBar mediaVoiceSeekBar;
    public ImageView closeMp3Image;
    public LinearLayout actionBarContainer;

    /**
     * When a ViewStub is inflated it removes itself from its parent. After that, this field no
     * longer points at a view in the layout.
     */
    public ViewStub playBackStub;
    public ImageView playbackListIcon;

    public RelativeLayout auxLayout;

    public TextView auxText;
    public ImageView auxImage;

    public RelativeLayout auxLayoutTwo;

    public View auxView;
    public View auxViewTwo;

    /**
     * Public entry point for the lookups. Calling it again repeats every search against the
     * current rootView and overwrites all fields assigned in assignViews.
     */
    public void findViews() {
        assignViews();
    }
}
