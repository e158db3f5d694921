// Stand-in for the classroom SDK's TKLog (outside code no registry serves): debug lines go to the
// Android log.
package com.classroomsdk.utils;

import android.util.Log;

public class TKLog {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
