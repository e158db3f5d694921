// Stand-in for the classroom SDK's whiteboard session (outside code no registry serves): keeps the
// h5 document parameter and the context it observes, and takes the room's file list from the
// check-room reply; there is no whiteboard here.
package com.classroomsdk.manage;

import android.content.Context;

import com.classroomsdk.bean.ShareDoc;
import com.velmeren.room.TKNotificationCenter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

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
        TKNotificationCenter.getInstance().addObserver(roomObserver);
    }

    /** The check-room reply (1002) carries the room's files ("roomfile"): they become the board's file list. */
    private final TKNotificationCenter.Observer roomObserver = new TKNotificationCenter.Observer() {
        @Override
        public void onNotification(int id, Object... args) {
            if (id != 1002 || args.length == 0 || !(args[0] instanceof JSONObject)) return;
            JSONArray files = ((JSONObject) args[0]).optJSONArray("roomfile");
            ArrayList<ShareDoc> docs = WhiteBoradConfig.getsInstance().getDocList();
            docs.clear();
            for (int i = 0; files != null && i < files.length(); i++) {
                JSONObject f = files.optJSONObject(i);
                if (f != null) docs.add(ShareDoc.fromJson(f));
            }
        }
    };

    public void resetInstance() {
        onRelease();
        isPageFinish = false;
    }

    public void onRelease() {
        h5docpar = "";
        context = null;
    }
}
