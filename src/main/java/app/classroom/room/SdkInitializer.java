package app.classroom.room;

import android.content.Context;

import com.classroomsdk.manage.WBSession;

/**
 * Hands the application context to the whiteboard session of the classroom SDK.
 */
public class SdkInitializer {
    public static void init(Context context) {
        WBSession.getInstance().addobservers(context);
    }
}
