// Stand-in for the classroom SDK's whiteboard session (outside code no registry serves): keeps the
// h5 document parameter and the context it observes; there is no whiteboard here.
package com.classroomsdk.manage;

import android.content.Context;

public class WBSession {
    private static final WBSession instance = new WBSession();
    /** Whether the whiteboard page has loaded; the stand-in board has none to load once created. */
    public static boolean isPageFinish = false;
    private String h5docpar = "";
    private Context context;

    public static WBSession getInstance() {
        return instance;
    }

    public void setH5docpar(String h5docpar) {
        this.h5docpar = h5docpar;
    }

    public void addobservers(Context context) {
        this.context = context.getApplicationContext();
    }

    public void resetInstance() {
        onRelease();
        isPageFinish = false;
    }

    public void onRelease() {
        h5docpar = "";
        context = null;
    }
}
