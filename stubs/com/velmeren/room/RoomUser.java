// Stand-in for the room SDK's RoomUser (outside code no registry serves): a user in the room.
package com.velmeren.room;

import java.util.HashMap;
import java.util.Map;

public class RoomUser {
    public String peerId = "";
    public String nickName = "";
    public int role = -1;
    public boolean canDraw = false;
    public Map<String, Object> properties = new HashMap<>();
}
