// Stand-in for the room SDK's server-list callback (outside code no registry serves).
package com.velmeren.room;

import java.util.ArrayList;

public interface RequestServerListCallback {
    void callBack(int code, ArrayList<Service> services);
}
