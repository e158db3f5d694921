/*
 * Styles a BaseClassroomHolder's views using values read from RoomConfig and the class state in
 * RoomState.isClassBegin. applyTheme runs the page background, clock, speed-mode and toolbar-icon
 * steps in that order. The last three steps choose between a default resource set and a dark
 * variant through isDefaultTheme. For backgrounds, an image URL takes precedence over a colour,
 * and getBackgroundColor falls back to black when no colour is stored. The single instance keeps
 * no theme values of its own, so each call reflects the current config.
 */
package app.classroom.toolbar;

import androidx.annotation.Nullable;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.classroomsdk.utils.TKLog;
import com.zalnotra.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import app.classroom.RoomConfig;
import app.classroom.RoomState;
import app.classroom.view.BaseClassroomHolder;

/**
 * 工具栏统一样式管理单例类
 * 样式应用：applyTheme(holder) 依次应用所有子样式。
 */
public class ToolbarStyler {
    private static ToolbarStyler instance;
    private ThemeCallback listener;
    /**
     * Log tag for the TKLog calls in applyPageBackground.
     */
    public String tag = ToolbarStyler.class.getSimpleName();

    /**
     * 单例，在类锁内同步创建与获取。
     */
    public static ToolbarStyler getInstance() {
        // The lock is taken on every call, not only on first creation, so the field needs no
        // volatile for other threads to see a fully built instance.
        synchronized (ToolbarStyler.class) {
            if (null == instance) {
                instance = new ToolbarStyler();
            }
            return instance;
        }
    }

    /**
     * 空实现。
     */
    private void init() {
    }

    /**
     * 获取背景色值，优先使用 RoomConfig 中保存的色值，否则给一个黑色默认值。
     * 返回的是 "#RRGGBB" 字符串，供 Color.parseColor 转换。
     */
    public String getBackgroundColor() {
        // A null or empty stored colour gives "#000000"; any other value is returned as stored, so
        // a malformed one makes Color.parseColor in the callers throw IllegalArgumentException.
        return TextUtils.isEmpty(RoomConfig.getInstance().getBackgroundColor()) ? "#000000" : RoomConfig.getInstance().getBackgroundColor()
;    }

    /**
     * 判断当前是否采用默认主题（非自定义背景/图标）。
     * 逻辑：
     * 1. 背景图和背景色都为空时，直接视为默认
     * 2. 否则读取主题模式值，0 表示默认
     */
    public boolean isDefaultTheme() {
        if (TextUtils.isEmpty(RoomConfig.getInstance().getBackgroundImageUrl())
                && TextUtils.isEmpty(RoomConfig.getInstance().getBackgroundColor())) {
            return true;
        }

        try {
            // A null or non-numeric theme type throws NumberFormatException, which is caught below
            // and treated as default; with an image URL set, "0" gives true and "1" gives false,
            // which selects the black resources.
            int currentTheme = Integer.parseInt(RoomConfig.getInstance().getThemeType());
            return currentTheme == 0;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * 应用背景样式，有背景图时加载图片，否则使用颜色
     */
    public void applyBackground(View rootView, ImageView bgImage) {
        // When an image URL is present, rootView's background is left unchanged and only bgImage
        // is loaded, centre-cropped.
        if (TextUtils.isEmpty(RoomConfig.getInstance().getBackgroundImageUrl())) {
            rootView.setBackgroundColor(Color.parseColor(getBackgroundColor()));
        } else {
            Glide.with(bgImage).applyDefaultRequestOptions(new RequestOptions().centerCrop()).load(RoomConfig.getInstance().getBackgroundImageUrl()).into(bgImage);
        }
    }

    // 设置主题回调
    public void setListener(ThemeCallback listener) {
        // Only one callback is held; a later call replaces the earlier one.
        this.listener = listener;
    }

    /**
     * Single no-argument callback; setListener stores it.
     */
    public interface ThemeCallback {
        void onSuccess();
    }

    // --- 📱 布局层（子样式）扩展 ---
    public void applyTheme(BaseClassroomHolder holder) {
        // The background step does not consult isDefaultTheme, so a custom colour with theme type
        // "0" still paints that colour while the other three steps use default resources.
        applyPageBackground(holder);
        applyClockStyle(holder);
        applySpeedBackground(holder);
        applyToolbarIcons(holder);
    }

    /**
     * Unlike applyBackground, the fallback colour is set on rootBgImage itself, the same view a
     * loaded image is drawn into.
     */
    public void applyPageBackground(BaseClassroomHolder holder) {
        // rootBgImage 是教室区域底层的背景视图
        String imgUrl = RoomConfig.getInstance().getBackgroundImageUrl();
        // Same precedence as applyBackground, but it targets holder.rootBgImage instead of a
        // passed-in root view.
        if (TextUtils.isEmpty(imgUrl)) {
            TKLog.d(tag, "setBackgroundColor:");
            holder.rootBgImage.setBackgroundColor(Color.parseColor(getBackgroundColor()));
        } else {
            TKLog.d(tag, "setBackgroundImage:" + imgUrl);
            // Both callbacks return false, so Glide still handles the result itself, setting the
            // loaded drawable on rootBgImage or running its own failure handling.
            Glide.with(holder.rootBgImage).applyDefaultRequestOptions(new RequestOptions().centerCrop()).load(imgUrl).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                    return false;
                }
            }).into(holder.rootBgImage);
        }
    }



    public void applySpeedBackground(BaseClassroomHolder holder){
        // Uses the same default or dark split as applyToolbarIcons; for example, theme type "1"
        // with a background colour set selects tk_select_speed_black.
        if (isDefaultTheme()) {
            holder.speedModeCheck.setBackgroundResource(R.drawable.tk_select_speed);
        } else {
            holder.speedModeCheck.setBackgroundResource(R.drawable.tk_select_speed_black);
        }
    }
    /**
     * Covers only the five digit and colon views. applyClockStyle shows or hides classStateText
     * separately.
     */
    public void setClockVisibility(BaseClassroomHolder holder,int visibility){
        holder.secondText.setVisibility(visibility);
        holder.hourText.setVisibility(visibility);
        holder.maoOneText.setVisibility(visibility);
        holder.minText.setVisibility(visibility);
        holder.maoTwoText.setVisibility(visibility);
    }

    public void applyClockStyle(BaseClassroomHolder holder) {
        // timeLayout 是上课计时区域本体，背景根据主题与上课状态变化
        Context context = holder.classStateText.getContext();
        if (isDefaultTheme()) {
            // While class runs, the digit views replace classStateText; this branch never leaves
            // both visible.
            if (RoomState.isClassBegin) { // 处于上课状态
                setClockVisibility(holder,View.VISIBLE);
                holder.classStateText.setVisibility(View.GONE);
                // 上课计时背景
                holder.timeLayout.setBackgroundResource(R.drawable.tk_classing_clock);
                holder.secondText.setTextColor(Color.WHITE);
                holder.hourText.setTextColor(Color.WHITE);
                holder.maoOneText.setTextColor(Color.WHITE);
                holder.minText.setTextColor(Color.WHITE);
                holder.maoTwoText.setTextColor(Color.WHITE);
            } else { // 未上课 / 下课状态
                // Every branch sets the visibility of both the digits and classStateText, so
                // calling this again after RoomState.isClassBegin changes swaps the views back.
                setClockVisibility(holder,View.GONE);
                holder.classStateText.setVisibility(View.VISIBLE);
                holder.classStateText.setTextColor(Color.WHITE);
                // 灰色背景下课/未开课
                holder.timeLayout.setBackgroundResource(R.drawable.tk_classing_clock_gray);
            }
        } else {
            // Non-default colours are resolved through classStateText's context; while class runs
            // the digits turn dark on green, otherwise classStateText alone shows in that dark
            // colour on red.
            if (RoomState.isClassBegin){ // 正在上课
                setClockVisibility(holder,View.VISIBLE);
                holder.classStateText.setVisibility(View.GONE);
                // 非默认主题上课计时绿色背景
                holder.timeLayout.setBackgroundResource(R.drawable.tk_classing_clock_green);
                // 数字使用深色（特定主题下）
                holder.secondText.setTextColor(context.getColor(R.color.color_ff232325));
                holder.hourText.setTextColor(context.getColor(R.color.color_ff232325));
                holder.maoOneText.setTextColor(context.getColor(R.color.color_ff232325));
                holder.minText.setTextColor(context.getColor(R.color.color_ff232325));
                holder.maoTwoText.setTextColor(context.getColor(R.color.color_ff232325));
            } else {  // 下课 / 未开课
                setClockVisibility(holder,View.GONE);
                holder.classStateText.setVisibility(View.VISIBLE);
                holder.classStateText.setTextColor(context.getColor(R.color.color_ff232325));
                // 红色背景（非默认主题）下课/未开课
                holder.timeLayout.setBackgroundResource(R.drawable.tk_classing_clock_red);
            }
        }
    }

    // 工具栏按钮图标切换
    public void applyToolbarIcons(BaseClassroomHolder holder) {
        // 默认主题用普通资源，其他主题用 black 资源
        if (isDefaultTheme()) {
            holder.memberListCheck.setBackgroundResource(R.drawable.tk_selector_member_list);
            holder.mediaListCheck.setBackgroundResource(R.drawable.tk_selector_file_person_media_list);
            holder.shareCheck.setBackgroundResource(R.drawable.tk_selector_share);
            holder.toolCaseCheck.setBackgroundResource(R.drawable.tk_selector_tool_case);
            holder.controlCheck.setBackgroundResource(R.drawable.tk_selector_control);
            holder.choosePhotoCheck.setBackgroundResource(R.drawable.tk_selector_choose_photo);
            holder.eyeProtectionCheck.setBackgroundResource(R.drawable.tk_selector_eye_protection);
            holder.settingCheck.setBackgroundResource(R.drawable.tk_selector_setting_protection);

            // backIcon and flipCameraIcon switch their image, not their background. Setting
            // their background instead would leave the previous image showing, so keep this split
            // when adding a theme.
            holder.backIcon.setImageResource(R.drawable.icon_back_white);
            holder.flipCameraIcon.setImageResource(R.drawable.tk_flip_camera);
            // Unlike the two icons above it, playbackListIcon takes a background selector like the
            // check views do.
            holder.playbackListIcon.setBackgroundResource(R.drawable.tk_selector_playback_list);
        } else {
            holder.memberListCheck.setBackgroundResource(R.drawable.tk_selector_member_list_black);
            holder.mediaListCheck.setBackgroundResource(R.drawable.tk_selector_file_person_media_list_black);
            holder.shareCheck.setBackgroundResource(R.drawable.tk_selector_share_black);
            holder.toolCaseCheck.setBackgroundResource(R.drawable.tk_selector_tool_case_black);
            holder.controlCheck.setBackgroundResource(R.drawable.tk_selector_control_black);
            holder.choosePhotoCheck.setBackgroundResource(R.drawable.tk_selector_choose_photo_black);
            holder.eyeProtectionCheck.setBackgroundResource(R.drawable.tk_selector_eye_protection_black);
            holder.settingCheck.setBackgroundResource(R.drawable.tk_selector_setting_protection_black);

            holder.backIcon.setImageResource(R.drawable.icon_back_black);
            holder.flipCameraIcon.setImageResource(R.drawable.tk_flip_camera_black);
            holder.playbackListIcon.setBackgroundResource(R.drawable.tk_selector_playback_list_black);
        }
    }
}
