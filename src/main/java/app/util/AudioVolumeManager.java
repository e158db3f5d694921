/*
 * Holds process-wide display and audio settings in one lazily created singleton: icon and title
 * resources, a sanitized name, a level, an icon scale, and logo, hidden, muted and guide flags.
 * The setters only store values in memory. The two save methods are the exception: they write
 * flags straight to the named preferences file and leave the in-memory fields alone.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalnotra.R;

public class AudioVolumeManager {
    private int iconResId;
    private int titleResId;
    private String name;
    private int level;
    private float scale = 0.5f;
    private boolean showLogo;
    private boolean hidden;
    private boolean muted;
    private boolean guideEnabled;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private volatile static AudioVolumeManager instance;

    private AudioVolumeManager() {
        // Refuses a second construction, for example through reflection, once the singleton
        // exists.
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    public static AudioVolumeManager getInstance() {
        if (instance == null) {
            synchronized (AudioVolumeManager.class) {
                if (instance == null) {
                    instance = new AudioVolumeManager();
                }
            }
        }
        return instance;
    }

    public int getIconRes() {
        // Zero means no icon was set, so the default logo drawable is returned; getTitleRes falls
        // back the same way.
        return iconResId == 0 ? R.drawable.tk_logo : iconResId;
    }

    public int getTitleRes() {
        return titleResId == 0 ? R.string.tk_name : titleResId;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public float getScale() {
        return scale;
    }


    public boolean isHidden() {
        return hidden;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isShowLogo() {
        return showLogo;
    }

    public boolean isGuideEnabled() {
        return guideEnabled;
    }


    public void setIconRes(int icon) {
        this.iconResId = icon;
    }

    public void setTitleRes(int recId) {
        this.titleResId = recId;
    }

    /**
     * 设置名称
     *
     * @param name 名称限制10个字符
     */
    public void setName(String name) {
        // The character class keeps letters, digits and parentheses and drops everything else, and
        // a null name throws here. Example: "My Room #1" becomes "MyRoom1", an all-symbol name
        // becomes "talk", and "abcdefghijkl" is cut to "abcdefghij".
        String resName = name.replaceAll("[^(A-Za-z0-9)]", "");
        if (TextUtils.isEmpty(resName))
            resName = "talk";
        else if (resName.length() > 10)
            resName = resName.substring(0, 10);
        this.name = resName;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * 不再打开引导页面
     */
    public void saveGuideFlag(Context context, boolean isCheck) {
        // Writes with commit, which blocks until the value is stored; the guideEnabled field is
        // not changed by this call.
        SharedPreferences sharedPreferences = context.getSharedPreferences("RoomNuberAndNick", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isGuide", isCheck);
        editor.commit();
    }

    public void setGuideEnabled(boolean enable) {
        guideEnabled = enable;
    }

    /**
     * 不要显示预览
     */
    public void savePreviewFlag(Context context, boolean isCheck) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("RoomNuberAndNick", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored inverted, so checking the box saves isPreview as false.
        editor.putBoolean("isPreview", !isCheck);
        editor.commit();
    }

    public void setLevel(int lev) {
        level = lev;
    }

    /**
     * 设置图标缩放比例
     *
     * @param scale
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * 设置是否显示logo
     */
    public void setShowLogo(boolean show) {
        this.showLogo = show;
    }

}
