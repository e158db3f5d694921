// Stand-in for the classroom SDK's JSWhitePadInterface (outside code no registry serves): the
// bridge object the whiteboard page calls into; there is no whiteboard page here, so it only
// keeps its singleton until reset.
package com.classroomsdk.common;

public class JSWhitePadInterface {
    private static JSWhitePadInterface instance;

    public static synchronized JSWhitePadInterface getInstance() {
        if (instance == null) instance = new JSWhitePadInterface();
        return instance;
    }

    public synchronized void resetInstance() {
        instance = null;
    }
}
