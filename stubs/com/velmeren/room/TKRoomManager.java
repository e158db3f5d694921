// Stand-in for the room SDK's TKRoomManager (outside code no registry serves): the room API the app
// calls; TKRoomManagerImpl does the work.
package com.velmeren.room;

import android.content.Context;

import org.json.JSONObject;
import org.tkwebrtc.RendererCommon;
import org.tkwebrtc.SurfaceViewRenderer;

import java.util.Map;

public abstract class TKRoomManager {
    public static final String max_reconnect_count = "max_reconnect_count";
    public static final String useSecureSocket = "tk_use_secure_socket";
    public static final String tkUiVersion = "tk_ui_version";
    public static final String tkCheckroomInterrupt = "tk_checkroom_interrupt";
    public static final String tkAutoCloseCamera = "tk_auto_close_camera";

    public static void init(Context context, String appKey, Map<String, Object> options) {
        TKRoomManagerImpl.initSdk(context, appKey, options);
    }

    public static TKRoomManager getInstance() {
        return TKRoomManagerImpl.getImpl();
    }

    public abstract void registerRoomObserver(RoomObserver observer);

    public abstract void registerMediaFrameObserver(MediaFrameObserver observer);

    public abstract void joinRoom(String host, int port, String nickname, Map<String, Object> params, Map<String, Object> options);

    public abstract RoomUser getMySelf();

    public abstract JSONObject getRoomProperties();

    public abstract void leaveRoom();

    public abstract void destroy();

    public abstract Map<String, RoomUser> getUsers();

    public abstract RoomUser getUser(String peerId);

    public abstract void getRoomUsers(int[] roles, int start, int end, String search, Map<String, Object> sort);

    public abstract int changeUserProperty(String peerId, String toId, Map<String, Object> properties);

    public abstract int changeUserProperty(String peerId, String toId, String key, Object value);

    public abstract int evictUser(String peerId, int reason);

    public abstract int pubMsg(String msgName, String msgId, String toId, Object data, boolean save, String associatedMsgId, String associatedUserId);

    public abstract int sendMessage(String message, String toId, Map<String, Object> extension);

    public abstract int delMsg(String msgName, String msgId, String toId, Object data);

    public abstract void getStreamStatus(String[] peerIds);

    public abstract void playVideo(String peerId, SurfaceViewRenderer renderer, RendererCommon.ScalingType scalingType);

    public abstract void unPlayVideo(String peerId);

    public abstract void playAudio(String peerId);

    public abstract void unPlayAudio(String peerId);

    public abstract void unPlayMedia(String peerId);

    public abstract void unPlayFile(String peerId);

    public abstract void unPlayScreen(String peerId);

    public abstract int startShareMedia(String url, boolean isVideo, String toId, Map<String, Object> attributes);

    public abstract void stopShareMedia();

    public abstract void playMedia(boolean play);

    public abstract void seekMedia(long position);

    public abstract void setRemoteAudioVolume(double volume, String peerId, int type);

    public abstract void enableOtherAudio(boolean mute);

    public abstract void enableSendMyVoice(boolean enable);

    public abstract void setMuteAllStream(boolean mute);

    public abstract void pauseLocalCamera();

    public abstract void resumeLocalCamera();

    public abstract void selectCameraPosition(boolean front);

    public abstract void setInBackGround(boolean inBackground);

    public abstract void setVideoProfile(VideoProfile profile);
}
