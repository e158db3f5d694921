/*
 * Reports available memory in bytes from ActivityManager and total memory in kB from
 * /proc/meminfo, then combines the two into a usage percentage. The ActivityManager is cached in a
 * static field.
 */
package app.data;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MemoryUtils {
    private static ActivityManager activityManager;

    /**
     * The method is synchronized, so only one manager is cached. The first caller's context
     * supplies it, and later contexts are ignored.
     */
    public static synchronized ActivityManager getActivityManager(Context context){
        if(activityManager == null){
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }

        return activityManager;
    }

    public static long getAvailableMemory(Context context) {

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        getActivityManager(context).getMemoryInfo(memoryInfo);
        // availMem is measured in bytes.
        return memoryInfo.availMem;
    }

    /** Total memory in kB as reported by /proc/meminfo, or 0 on read failure. **/
    public static long getTotalMemory() {
        long sTotal = 0;

        try {
            FileReader localFileReader = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 2048);
            String firstLine = localBufferedReader.readLine();
            // Only the first line is read, and it must hold "MemTotal:". Non-digits are then
            // stripped, so "MemTotal:  3800000 kB" yields 3800000.
            String substring = firstLine.substring(firstLine.indexOf("MemTotal:"));
            localBufferedReader.close();
            String target = "";
            target = substring.replaceAll("\\D+", "");
            sTotal = Integer.parseInt(target);
        } catch (IOException e) {
            e.printStackTrace();
            sTotal = 0;
        }

        return sTotal;

    }

    /** Return used memory as a percentage of total memory **/
    public static int getMemoryUsagePercent(Context context) {
        long totalMemory = getTotalMemory();
        // Available bytes are divided by 1024 first to match the kB total. Example: 4000000 kB
        // total with 1024000000 bytes free gives 3000000/4000000*100 = 75.
        float usedMemInPercentage = (float) (totalMemory - getAvailableMemory(context) / 1024) / totalMemory * 100;
        return (int) usedMemInPercentage;
    }
}
