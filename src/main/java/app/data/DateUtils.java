/*
 * Works with epoch seconds held as decimal strings, formatting them as local date-time text and
 * comparing them with the system clock. A second string becomes milliseconds by appending "000"
 * before parsing, so non-numeric text throws NumberFormatException.
 */
package app.data;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static boolean isExpired(String rawExpiresSeconds, long checkSeconds) {

        // Null, empty or "0" count as expired without reading the clock.
        if (TextUtils.isEmpty(rawExpiresSeconds)) return true;
        if (rawExpiresSeconds.equals("0")) {
            return true;
        } else {
            // Example: "60" becomes 60000. With checkSeconds*1000 minus now equal to 30000, 30000
            // <= 60000 gives true.
            long time = Long.parseLong(rawExpiresSeconds + "000");
            return (checkSeconds * 1000 - DateUtils.currentTimeMillis()) <= time;
        }
    }

    public static String formatTimeMinutes(String timeSeconds) {
        // SimpleDateFormat formats in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long lt = new Long(timeSeconds + "000");
        Date date = new Date(lt);
        return sdf.format(date);
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    public static String getCurrentTimestampString() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
        return simpleDateFormat.format(date);
    }

    public static String formatCurrentTime(String dateFormat) {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
        return simpleDateFormat.format(date);
    }

    /**
     * before is in milliseconds. Only strictly more than 7,200,000 ms counts, so exactly two hours
     * returns false.
     */
    public static boolean isOlderThanTwoHours(long before) {
        long differenceTime = currentTimeMillis() - before;
        long memoryTimeout = 2 * 60 * 60 * 1000;
        if (differenceTime > memoryTimeout) {
            return true;
        }
        return false;
    }

    public static String formatTimeSeconds(String timeSeconds)//时间转换
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long lt = new Long(timeSeconds + "000");
        Date date = new Date(lt);
        return sdf.format(date);
    }
}
