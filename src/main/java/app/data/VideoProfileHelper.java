/*
 * Builds VideoProfile objects from the room's videowidth and videoheight properties, hands each
 * one to TKRoomManager and keeps the last one in videoProfile. applyDefaultVideoProfile uses the
 * room's own size at 15 fps. adjustVideoProfile steps down to fixed smaller sizes as more peers
 * connect. The sizes are read as strings and parsed, so a non-numeric property throws
 * NumberFormatException.
 */
package app.data;

import com.velmeren.room.TKRoomManager;
import com.velmeren.room.VideoProfile;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoProfileHelper {

    public static VideoProfile videoProfile = null;
    /**
     * Fetched again from the current room on each read.
     */
    private static JSONObject roomProperties = null;
    private static String videoWidthText, videoHeightText;

    private static String readVideoHeight() {
        roomProperties = TKRoomManager.getInstance().getRoomProperties();

        // The check searches the whole JSON text, so the word appearing anywhere, even inside a
        // value, passes it. If getString then fails, the value from the previous read is returned
        // (null before any read).
        if (roomProperties.toString().contains("videoheight")) {
            try {
                videoHeightText = roomProperties.getString("videoheight");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A missing key reads as "0", so a room with neither key yields a 0x0 default profile.
            videoHeightText = "0";
        }

        return videoHeightText;
    }

    private static String readVideoWidth() {
        roomProperties = TKRoomManager.getInstance().getRoomProperties();

        if (roomProperties.toString().contains("videowidth")) {
            try {
                videoWidthText = roomProperties.getString("videowidth");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            videoWidthText = "0";
        }

        return videoWidthText;
    }

    public static void applyDefaultVideoProfile() {
        videoProfile = new VideoProfile();
        videoProfile.width = Integer.parseInt(readVideoWidth());
        videoProfile.height = Integer.parseInt(readVideoHeight());
        videoProfile.maxfps = 15;
        TKRoomManager.getInstance().setVideoProfile(videoProfile);
    }


    // Lowers the video resolution as the number of connected peers grows
    public static void adjustVideoProfile(int connectedPeersCount) {

        // Up to 6 peers gets 320x240 at 15 fps, 7 to 12 peers gets 160x120 at 10 fps, and more
        // gets 80x60 at 10 fps. A tier applies only when the room's width or height reaches its
        // size. Example: a 640x480 room with 8 peers sets 160x120, but a 100x100 room with 8 peers
        // changes nothing and the earlier profile stays.
        if (connectedPeersCount <= 6) {

            if (Integer.parseInt(readVideoWidth()) >= 320 || Integer.parseInt(readVideoHeight()) >= 240) {
                videoProfile = new VideoProfile();
                videoProfile.width = 320;
                videoProfile.height = 240;
                videoProfile.maxfps = 15;
                TKRoomManager.getInstance().setVideoProfile(videoProfile);
            }

        } else if (6 < connectedPeersCount && connectedPeersCount <= 12) {

            if (Integer.parseInt(readVideoWidth()) >= 160 || Integer.parseInt(readVideoHeight()) >= 120) {
                videoProfile = new VideoProfile();
                videoProfile.width = 160;
                videoProfile.height = 120;
                videoProfile.maxfps = 10;
                TKRoomManager.getInstance().setVideoProfile(videoProfile);
            }

        } else {

            if (Integer.parseInt(readVideoWidth()) >= 80 || Integer.parseInt(readVideoHeight()) >= 60) {
                videoProfile = new VideoProfile();
                videoProfile.width = 80;
                videoProfile.height = 60;
                videoProfile.maxfps = 10;
                TKRoomManager.getInstance().setVideoProfile(videoProfile);
            }
        }
    }
}
