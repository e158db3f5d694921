/*
 * Handles the asynchronous reply to the room check request that starts a join. On success the JSON
 * reply is parsed on the UI thread and copied into static fields of TKRoomManagerImpl and into the
 * manager instance: room properties, the local user's role, name and peer id, the room id, and
 * video, screen and audio settings. Remote logging then starts and the caller's handler receives a
 * result code. On error the request is re-issued via step1Checkroom after a delay that grows by
 * one second per attempt; once the retry limit is hit, code 11 is reported. Both paths stop early
 * once the manager's leave flag is set.
 */
package com.velmeren.room;

import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import com.velmeren.utils.AsyncHttpURLConnection;

import app.log3.RemoteLogger;
import sdk.logging.core.ObserverHolder;

public class CheckRoomHttpEvents implements AsyncHttpURLConnection.AsyncHttpEvents {
    private final String host;
    private final int port;
    /**
     * host, port and params are kept only so a failed request can be re-sent with the same
     * arguments.
     */
    private final Map params;
    private final TKRoomManagerImpl.ClassRoomManagerAsyncHandler onComplete;
    /**
     * Manager whose retry counter, leave flag, status and room fields both callbacks read and
     * write.
     */
    final TKRoomManagerImpl manager;


    public CheckRoomHttpEvents(TKRoomManagerImpl manager, String host, int port, Map params, TKRoomManagerImpl.ClassRoomManagerAsyncHandler onComplete) {
        this.manager = manager;
        this.host = host;
        this.port = port;
        this.params = params;
        this.onComplete = onComplete;
    }


    @Override
    public void onHttpComplete(final String response) {
        // Any reply, even an unusable one, clears the retry counter, so a later failure starts
        // again at a one-second delay.
        manager.checkRoomRetryCount = 0;
        // After a leave request the reply is dropped, status is reset to 0 and the handler is not
        // called.
        if (manager.isLeaveRoom) {
            manager._status = 0;
            return;
        }
        TKRoomManagerImpl.RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                ObserverHolder.info("checkroom  success  = " + response, TKRoomManagerImpl.TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                JSONObject json = null;
                try {
                    int result = -1;
                    json = new JSONObject(response);
                    result = json.getInt("result");
                    if (result == 0) {
                        JSONObject room = json.getJSONObject("room");
                        // A success reply without a serial is treated as failure: result becomes
                        // -1 and none of the room state is stored.
                        if (room.isNull("serial")) {
                            result = -1;
                        } else {
                            // roomProperties is the same object as room, so the two URLs added
                            // next also appear in that room object.
                            TKRoomManagerImpl.roomProperties = room;
                            if (json.has("helpcallbackurl")) {
                                TKRoomManagerImpl.roomProperties.put("helpcallbackurl", json.getString("helpcallbackurl"));
                            }
                            if (json.has("classoverurl")) {
                                TKRoomManagerImpl.roomProperties.put("classoverurl", json.getString("classoverurl"));
                            }
                            manager.roomName = room.getString("roomname");
                            manager.roomType = room.optInt("roomtype");
                            //记录自己的角色
                            TKRoomManagerImpl.myself.role = json.optInt("roomrole");
                            // Roles below 2 may draw: role 0 or 1 gives true, role 2 or more gives
                            // false, and a missing roomrole reads as 0.
                            TKRoomManagerImpl.myself.canDraw = TKRoomManagerImpl.myself.role < 2;
                            TKRoomManagerImpl.myself.nickName = json.optString("nickname");
                            // A thirdid that is non-empty and not "0" becomes the peer id.
                            // Otherwise an existing peer id is kept, and a random UUID is made
                            // only when there is none. For example, thirdid "0" with no prior id
                            // yields a fresh UUID.
                            String thirdid = json.optString("thirdid");
                            if (thirdid != null && !thirdid.isEmpty() && !thirdid.equals("0")) {
                                TKRoomManagerImpl.myself.peerId = thirdid;
                            } else if (TKRoomManagerImpl.myself.peerId == null || TKRoomManagerImpl.myself.peerId.isEmpty()) {
                                TKRoomManagerImpl.myself.peerId = UUID.randomUUID().toString();
                            }
                            // Writes the chosen peer id back into the reply, so the notification
                            // below carries the id actually in use rather than the raw thirdid.
                            if (json.has("thirdid")) {
                                json.put("thirdid", TKRoomManagerImpl.myself.peerId);
                            }
                            if (TKRoomManagerImpl.tk_hasWhiteboard) {
                                TKNotificationCenter.getInstance().postNotificationName(1002, json);
                            }
                            // With a record file path set, the room id gets a playback suffix:
                            // serial 123 and peer id abc give "123_abc:playback".
                            if (TKRoomManagerImpl.recordFilePath == null || TKRoomManagerImpl.recordFilePath.isEmpty()) {
                                manager.roomId = room.getString("serial");
                            } else {
                                //处理回放数据
                                manager.roomId = room.getString("serial") + "_" + TKRoomManagerImpl.myself.peerId + ":playback";
                            }
                            manager.videoCodec = room.optInt("vcodec");
                            // The explicit size is used only when both width and height are
                            // non-zero. Otherwise the size is derived from room type, role and
                            // videotype, so the role must already be set.
                            if (room.optInt("videowidth") != 0 && room.optInt("videoheight") != 0) {
                                manager.dealWithVideoConfig(room.optInt("videowidth"), room.optInt("videoheight"), room.optInt("videoframerate"));
                            } else {
                                manager.dealWithVideoConfig(manager.roomType, TKRoomManagerImpl.myself.role, room.optInt("videotype"), room.optInt("videoframerate"));
                            }
                            manager.dealWithScreenConfig();
                            manager.audioBitrate = room.optInt("audioBitrate");
                            // Remote logging starts only after the peer id and room id are final,
                            // since both are passed to it.
                            RemoteLogger.init(TKRoomManagerImpl.ApplicationContext,TKRoomManagerImpl.myself.peerId ,manager. roomId,TKRoomManagerImpl._host);
                            ObserverHolder.addObserver(RemoteLogger.getInstance());

                        }
                    }
                    // A 3003 reply still stores its room object in roomProperties, though no other
                    // room state is set.
                    if (result == 3003 && json.has("room")) {
                        TKRoomManagerImpl.roomProperties = json.getJSONObject("room");
                    }
                    // Only 4117 hands the raw response text to the handler; every other code,
                    // including 0, passes null.
                    if (result == 4117) {
                        onComplete.onComplete(result, response);
                    } else {
                        onComplete.onComplete(result, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onComplete.onComplete(-1, null);
                }

            }
        });
    }

    @Override
    public void onHttpError(final String errorMessage) {
        // The warning is logged on the calling thread before switching to the UI thread.
        ObserverHolder.warn("checkroom  errormsg = " + errorMessage, TKRoomManagerImpl.TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        TKRoomManagerImpl.RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Status is reset on every failure, whether or not a retry follows.
                manager._status = 0;
                if (!manager.isLeaveRoom) {
                    // Retries while the counter is below tk_max_reconnect_count, or without limit
                    // when that value is -1. With a limit of 3, the fourth consecutive failure
                    // gives up.
                    if (!(manager.checkRoomRetryCount >= TKRoomManagerImpl.tk_max_reconnect_count) || TKRoomManagerImpl.tk_max_reconnect_count == -1) {
                        manager.checkRoomRetryCount++;

                        ObserverHolder.warn("checkroom  reconnect  = " + manager.checkRoomRetryCount + ",tk_max_reconnect_count " + TKRoomManagerImpl.tk_max_reconnect_count, TKRoomManagerImpl.TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                        // The runnable is stored in checkRoomRunnable so the give-up branch can
                        // cancel it. The delay is the new count in seconds: 1 s, then 2 s, then 3
                        // s.
                        manager.checkRoomHandler.postDelayed(manager.checkRoomRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // Resets the shared host to this request's host, then replaces its
                                // first label with "global", so "a.b.c" becomes "global.b.c". A
                                // host already starting with "global." is left unchanged, and the
                                // host must contain a dot.
                                TKRoomManagerImpl._host = host;
                                String hostPortion = TKRoomManagerImpl._host.substring(0, TKRoomManagerImpl._host.indexOf("."));

                                if (!hostPortion.equals("global")) {
                                    TKRoomManagerImpl._host = "global" + TKRoomManagerImpl._host.substring(TKRoomManagerImpl._host.indexOf('.'));
                                }
                                // The retry goes to the rewritten host with the original port,
                                // params and handler.
                                manager.step1Checkroom(TKRoomManagerImpl._host, port, params, onComplete);
                            }
                        }, manager.checkRoomRetryCount * 1000);
                    } else {
                        // Giving up reports code 11 with the error text, drops any pending retry
                        // and clears the counter for the next join.
                        onComplete.onComplete(11, errorMessage);
                        manager.checkRoomHandler.removeCallbacks(manager.checkRoomRunnable);
                        manager.checkRoomRetryCount = 0;
                    }
                }

            }
        });
    }
}
