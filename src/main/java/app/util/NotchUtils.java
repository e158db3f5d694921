/*
 * Static probes for display cutouts and screen features. Each probe does one of these: loads a
 * vendor class by name and calls a method on it through reflection, reads a system property or a
 * package-manager feature, or compares the manufacturer string. The reflective probes swallow
 * every failure, so on devices without the class they return false or {0,0}.
 */
package app.util;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

public class NotchUtils {

    /**
     * 获取刘海屏手机的宽高
     */
    public static int[] getNotchSize(Context context) {
        // Stays {0,0} when the class or method cannot be found or invoked, because any Throwable
        // is swallowed.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        }catch (Throwable e) {
        }
        return ret;
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context){
        // Looks up the platform's status bar dimension by name and returns 0 when no resource id
        // is found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static boolean hasMiuiNotch(Context context){
        try{
            try {
                ClassLoader cl = context.getClassLoader();
                Class systemProperties = cl.loadClass("android.os.SystemProperties");
                Method get = systemProperties.getMethod("getInt",String.class, int.class);
                // Calls the hidden SystemProperties.getInt with a default of 0, so a missing
                // property counts as no cutout and only the value 1 returns true. Exceptions are
                // printed, and errors fall to the outer catch; both paths end in false.
                Integer ret = (Integer) get.invoke(systemProperties, "ro.miui.notch", 0);
                return ret == 1;
            }catch (Exception e){
                e.printStackTrace();
            }
        }catch (Throwable e){
        }
        return false;
    }

    public static boolean hasOppoNotch(Context context){
        // A plain package-manager feature query, with no reflection involved.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static boolean hasHuaweiNotch(Context context) {
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            return (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 判断是否有刘海
     * @return true-有刘海 false-无刘海
     */
    public static final int FT_NOTCH_FEATURE = 0x00000020;
    public static final int FT_SCREEN_FEATURE = 0x00000008;
    /**
     * Passes FT_NOTCH_FEATURE to the vendor isFeatureSupport method; any failure, including a
     * missing class, gives false.
     */
    public static boolean hasFtNotchFeature(Context context) {
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("android.util.FtFeature");
            Method get = HwNotchSizeUtil.getMethod("isFeatureSupport",int.class);
            return (boolean) get.invoke(HwNotchSizeUtil, FT_NOTCH_FEATURE);

        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Loads android.util.FtFeature and asks about FT_SCREEN_FEATURE. Returns false on any failure.
     */
    public static boolean hasFtScreenFeature(Context context) {
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("android.util.FtFeature");
            Method get = HwNotchSizeUtil.getMethod("isFeatureSupport",int.class);
            return (boolean) get.invoke(HwNotchSizeUtil, FT_SCREEN_FEATURE);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 是否是小米设备
     * @return true-是
     */
    public static boolean isXiaomiDevice() {
        // An exact, case-sensitive comparison with Build.MANUFACTURER, so a value with different
        // casing yields false.
        return "Xiaomi".equals(android.os.Build.MANUFACTURER);
    }
}
