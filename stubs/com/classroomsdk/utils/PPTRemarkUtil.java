// Stand-in for the classroom SDK's PPTRemarkUtil (outside code no registry serves): holds the
// speaker notes of slide documents; the stand-in room has no slides, so it only keeps its
// singleton until reset.
package com.classroomsdk.utils;

public class PPTRemarkUtil {
    private static PPTRemarkUtil instance;

    public static synchronized PPTRemarkUtil getInstance() {
        if (instance == null) instance = new PPTRemarkUtil();
        return instance;
    }

    public synchronized void resetInstance() {
        instance = null;
    }
}
