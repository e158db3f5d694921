// Stand-in for the classroom SDK's SharePadMgr (outside code no registry serves): the document
// server address the room's get-config answer gave.
package com.classroomsdk.manage;

import com.velmeren.room.TKRoomManagerImpl;

public class SharePadMgr {
    private static SharePadMgr instance;

    public static synchronized SharePadMgr getInstance() {
        if (instance == null) instance = new SharePadMgr();
        return instance;
    }

    public synchronized void resetInstance() {
        instance = null;
    }

    public String getDocServerAddr() {
        String addr = TKRoomManagerImpl.getDocServerAddr();
        return addr == null ? "" : addr;
    }
}
