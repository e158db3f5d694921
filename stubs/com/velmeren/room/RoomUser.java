// Stand-in for the room SDK's RoomUser (outside code no registry serves): a user in the room.
package com.velmeren.room;

import java.util.HashMap;
import java.util.Map;

public class RoomUser {
    public String peerId = "";
    public String nickName = "";
    public int role = -1;
    public boolean canDraw = false;
    /** 0 = not publishing, 1 = audio, 2 = video, 3 = audio and video, 4 = on stage without media. */
    public int publishState = 0;
    public boolean disablevideo = false;
    public boolean disableaudio = false;
    public boolean hasVideo = true;
    public boolean hasAudio = true;
    public Map<String, Object> properties = new HashMap<>();

    public int getPublishState() {
        return publishState;
    }

    /** Applies changed properties, keeping the typed fields in step with their property keys. */
    void applyProperties(Map<String, Object> changed) {
        properties.putAll(changed);
        for (Map.Entry<String, Object> e : changed.entrySet()) {
            Object v = e.getValue();
            switch (e.getKey()) {
                case "publishstate":
                    if (v instanceof Number) publishState = ((Number) v).intValue();
                    break;
                case "candraw":
                    if (v instanceof Boolean) canDraw = (Boolean) v;
                    break;
                case "disablevideo":
                    if (v instanceof Boolean) disablevideo = (Boolean) v;
                    break;
                case "disableaudio":
                    if (v instanceof Boolean) disableaudio = (Boolean) v;
                    break;
                case "hasvideo":
                    if (v instanceof Boolean) hasVideo = (Boolean) v;
                    break;
                case "hasaudio":
                    if (v instanceof Boolean) hasAudio = (Boolean) v;
                    break;
                case "nickname":
                    if (v != null) nickName = v.toString();
                    break;
                default:
                    break;
            }
        }
    }
}
