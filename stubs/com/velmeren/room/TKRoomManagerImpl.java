// Stand-in for the room SDK's TKRoomManagerImpl (outside code no registry serves): joins a room by
// the check-room and get-config requests (CheckRoomHttpEvents / GetConfigHttpEvents read the
// answers), then reports the local user and the join to the room observer and, once a room screen
// listens, the room joined and its users as room notifications. No media, no signalling socket: the
// room's messages go to the local room at once (a published one as notification 11, a deleted one as
// 12, a chat message to the room observer and as notification 6), and the room server's begun-class
// state ("ClassBegin") is kept by the backend stand-in (/ClientAPI/roommsg), which hands a begun
// room's ClassBegin, and the forms handed out in its chat, to a user who joins it; a begun class gets
// the room server's time ("UpdateTime").
package com.velmeren.room;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.classroomsdk.utils.NotificationCenter;
import com.velmeren.utils.AsyncHttpURLConnection;

import org.json.JSONObject;
import org.tkwebrtc.RendererCommon;
import org.tkwebrtc.SurfaceViewRenderer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TKRoomManagerImpl extends TKRoomManager {
    public static final String TAG = "TKRoomManager";
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());
    private static TKRoomManagerImpl instance;

    static Context ApplicationContext;
    static JSONObject roomProperties;
    static RoomUser myself = new RoomUser();
    static boolean tk_hasWhiteboard = false;
    static String recordFilePath;
    static String _host;
    static int tk_max_reconnect_count = 5;
    static boolean tk_user_secure_socket = true;
    private static final Map<String, Object> options = new HashMap<>();

    public interface ClassRoomManagerAsyncHandler {
        void onComplete(int code, String response);
    }

    int checkRoomRetryCount;
    int getConfigRetryCount;
    boolean isLeaveRoom;
    int _status;
    String roomName;
    int roomType;
    String roomId;
    int videoCodec;
    int audioBitrate;
    int videoWidth;
    int videoHeight;
    int videoFrameRate;
    int screenWidth;
    int screenHeight;
    final Handler checkRoomHandler = new Handler(Looper.getMainLooper());
    Runnable checkRoomRunnable;
    final Handler getConfigHandler = new Handler(Looper.getMainLooper());
    Runnable getConfigRunnable;
    String testIp;
    int testPort;
    String configRoomUri;
    String ClassDocServerAddr;
    String ClassDocServerAddrBackup;
    String selfIp;
    String country;
    String city;
    String region;
    String isp;
    String perators;
    final List<String> serverList = new ArrayList<>();
    final List<String> courseAddrIPList = new ArrayList<>();
    final Map<String, String> serverListMap = new HashMap<>();
    final List<String> DocServerAddrBackupList = new ArrayList<>();
    private final Map<String, RoomUser> users = new LinkedHashMap<>();
    private final Map<String, Object[]> messages = new LinkedHashMap<>();
    private final Set<String> playingVideos = new HashSet<>();
    private final Set<String> playingAudios = new HashSet<>();
    private final Map<String, Double> remoteVolumes = new HashMap<>();
    private String sharedMediaUrl;
    private boolean mediaPaused;
    private long mediaPosition;
    private boolean otherAudioMuted;
    private boolean sendMyVoice = true;
    private boolean allStreamsMuted;
    private boolean localCameraPaused;
    private boolean frontCamera = true;
    private VideoProfile videoProfile;
    private boolean inBackground;
    private RoomObserver roomObserver;
    private int port;
    private Map<String, Object> joinParams = new HashMap<>();
    private MediaFrameObserver mediaFrameObserver;

    static void initSdk(Context context, String appKey, Map<String, Object> initOptions) {
        ApplicationContext = context;
        options.clear();
        options.putAll(initOptions);
        if (initOptions.get(max_reconnect_count) instanceof Integer) {
            tk_max_reconnect_count = (Integer) initOptions.get(max_reconnect_count);
        }
        if (initOptions.get(useSecureSocket) instanceof Boolean) {
            tk_user_secure_socket = (Boolean) initOptions.get(useSecureSocket);
        }
        getImpl();
    }

    static synchronized TKRoomManagerImpl getImpl() {
        if (instance == null) {
            instance = new TKRoomManagerImpl();
        }
        return instance;
    }

    static void RunOnUIThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            uiHandler.post(r);
        }
    }

    String getHttpOrHttps() {
        return tk_user_secure_socket ? "https://" : "http://";
    }

    @Override
    public void registerRoomObserver(RoomObserver observer) {
        roomObserver = observer;
    }

    @Override
    public void registerMediaFrameObserver(MediaFrameObserver observer) {
        mediaFrameObserver = observer;
    }

    @Override
    public RoomUser getMySelf() {
        return myself;
    }

    @Override
    public JSONObject getRoomProperties() {
        return roomProperties;
    }

    @Override
    public void joinRoom(final String host, final int port, String nickname, Map<String, Object> params, Map<String, Object> joinOptions) {
        _host = host;
        this.port = port;
        joinParams = params;
        isLeaveRoom = false;
        myself.nickName = nickname;
        if (params.get("userid") != null && !params.get("userid").toString().isEmpty()) {
            myself.peerId = params.get("userid").toString();
        }
        step1Checkroom(host, port, params, new ClassRoomManagerAsyncHandler() {
            @Override
            public void onComplete(int code, String response) {
                if (code != 0) {
                    joinFailed(code, response);
                    return;
                }
                step2GetConfig(host, port, false, 0, new ClassRoomManagerAsyncHandler() {
                    @Override
                    public void onComplete(int code, String response) {
                        if (code != 0) {
                            joinFailed(code, response);
                            return;
                        }
                        _status = 2;
                        users.clear();
                        users.put(myself.peerId, myself);
                        if (roomObserver != null) roomObserver.onUserJoined(myself, true);
                        if (roomObserver != null) roomObserver.onRoomJoined();
                        connect(0);
                    }
                });
            }
        });
    }

    /**
     * The signalling connection: the room answers once the room screen listens (notification 1 =
     * room joined), then reports each user already in the room (notification 5, in the list).
     */
    private void connect(final int attempt) {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (_status != 2) return;
                // Where the SDK hears of the join from its signalling server, this polls every 100
                // ms until something observes notification 1; after 600 retries, about 60 seconds,
                // it stops without posting the join or any failure, and a leave (status no longer
                // 2) stops it at once.
                if (!NotificationCenter.getInstance().hasObservers(1)) {
                    if (attempt < 600) connect(attempt + 1);
                    return;
                }
                NotificationCenter.getInstance().postNotificationName(1);
                for (RoomUser user : new ArrayList<>(users.values())) {
                    if (user != myself) NotificationCenter.getInstance().postNotificationName(5, user, true);
                }
                roomMessage("list", "", "", new ClassRoomManagerAsyncHandler() {
                    @Override
                    public void onComplete(int code, String response) {
                        deliverSaved(response);
                    }
                });
            }
        }, 100);
    }

    /** The room's saved messages (a begun room's ClassBegin), each delivered as published before the join (in the list); its saved chat goes as chat messages. */
    private void deliverSaved(String response) {
        if (_status != 2 || response == null) return;
        try {
            org.json.JSONArray list = new JSONObject(response).optJSONArray("msglist");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject m = list.getJSONObject(i);
                if ("chat".equals(m.optString("name"))) {
                    RoomUser from = users.get(m.optString("fromID"));
                    if (from == null) {
                        from = new RoomUser();
                        from.peerId = m.optString("fromID");
                        from.nickName = m.optString("nickname");
                        from.role = m.optInt("role");
                    }
                    if (roomObserver != null) roomObserver.onMessageReceived(from, m, m.optLong("ts") * 1000);
                    NotificationCenter.getInstance().postNotificationName(6, from);
                    continue;
                }
                NotificationCenter.getInstance().postNotificationName(11, m.optString("id"), m.optString("name"), m.optLong("ts"),
                        m.optString("data"), true, m.optString("fromID"));
                if ("ClassBegin".equals(m.optString("name"))) updateTime();
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
    }

    /** Asks the room server (the backend stand-in) to list, publish or delete a saved room message. */
    private void roomMessage(String action, String name, String data, final ClassRoomManagerAsyncHandler onComplete) {
        Map<String, Object> params = new HashMap<>();
        params.put("action", action);
        params.put("serial", roomId);
        params.put("param", joinParams.get("param") == null ? "" : joinParams.get("param"));
        params.put("name", name);
        params.put("data", data);
        new AsyncHttpURLConnection("POST", getHttpOrHttps() + _host + ":" + port + "/ClientAPI/roommsg", form(params), new AsyncHttpURLConnection.AsyncHttpEvents() {
            @Override
            public void onHttpError(String errorMessage) {
            }

            @Override
            public void onHttpComplete(final String response) {
                RunOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (onComplete != null) onComplete.onComplete(0, response);
                    }
                });
            }
        }).send();
    }

    /** The room server reports another user entering the room (notification 5, not in the list). */
    public void remoteUserJoined(final RoomUser user) {
        users.put(user.peerId, user);
        if (roomObserver != null) roomObserver.onUserJoined(user, false);
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                NotificationCenter.getInstance().postNotificationName(5, user, false);
            }
        });
    }

    /** The room server reports a user leaving the room (notification 10). */
    public void remoteUserLeft(String peerId) {
        final RoomUser user = users.remove(peerId);
        if (user == null) return;
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                NotificationCenter.getInstance().postNotificationName(10, user);
            }
        });
    }

    private void joinFailed(int code, String response) {
        _status = 0;
        if (roomObserver != null) roomObserver.onRoomJoinFailed(code, response == null ? "" : response);
    }

    void step1Checkroom(String host, int port, Map params, ClassRoomManagerAsyncHandler onComplete) {
        _status = 1;
        new AsyncHttpURLConnection("POST", getHttpOrHttps() + host + ":" + port + "/ClientAPI/checkroom", form(params),
                new CheckRoomHttpEvents(this, host, port, params, onComplete)).send();
    }

    void step2GetConfig(String host, int port, boolean isTestSpeed, int restrict, ClassRoomManagerAsyncHandler onComplete) {
        Map<String, Object> params = new HashMap<>();
        params.put("serial", roomId);
        params.put("restrict", restrict);
        new AsyncHttpURLConnection("POST", getHttpOrHttps() + host + ":" + port + "/ClientAPI/getconfig", form(params),
                new GetConfigHttpEvents(this, host, port, isTestSpeed, restrict, onComplete)).send();
    }

    private static String form(Map<?, ?> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<?, ?> e : params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** The signalling address of the first server; the stand-in opens no socket, so the join goes on. */
    void dealWithConfig(String host, JSONObject server, ClassRoomManagerAsyncHandler onComplete) {
        configRoomUri = getHttpOrHttps() + server.optString("signaladdr") + ":" + server.optInt("signalport");
        onComplete.onComplete(0, null);
    }

    /** The stand-in has no speed test servers. */
    void getServiceList(RequestServerListCallback callback) {
        callback.callBack(0, new ArrayList<Service>());
    }

    void dealWithVideoConfig(int width, int height, int frameRate) {
        videoWidth = width;
        videoHeight = height;
        videoFrameRate = frameRate;
    }

    /** Video size by videotype: 0 = 320x240, 1 = 640x480, 2 = 1280x720, 3 = 1920x1080. */
    void dealWithVideoConfig(int roomType, int role, int videoType, int frameRate) {
        int[][] sizes = {{320, 240}, {640, 480}, {1280, 720}, {1920, 1080}};
        int[] size = sizes[videoType >= 0 && videoType < sizes.length ? videoType : 0];
        dealWithVideoConfig(size[0], size[1], frameRate);
    }

    void dealWithScreenConfig() {
        screenWidth = videoWidth;
        screenHeight = videoHeight;
    }

    /** The document server address from the get-config answer. */
    public static String getDocServerAddr() {
        return instance == null ? null : instance.ClassDocServerAddr;
    }

    @Override
    public Map<String, RoomUser> getUsers() {
        return users;
    }

    @Override
    public RoomUser getUser(String peerId) {
        return users.get(peerId);
    }

    /** Answers with notification 22: the number of matching users and the requested page of them. */
    @Override
    public void getRoomUsers(int[] roles, int start, int end, String search, Map<String, Object> sort) {
        // Answers from the in-memory user map rather than a room server, and end is inclusive:
        // with three matches, start 2 and end 4 give from 2 and to 3, so a page of one user and a
        // total of 3.
        ArrayList<RoomUser> matching = new ArrayList<>();
        for (RoomUser user : users.values()) {
            boolean roleOk = roles == null;
            if (roles != null) {
                for (int r : roles) if (r == user.role) roleOk = true;
            }
            if (roleOk && (search == null || user.nickName.contains(search))) matching.add(user);
        }
        int from = Math.max(0, Math.min(start, matching.size()));
        int to = Math.max(from, Math.min(end + 1, matching.size()));
        final int total = matching.size();
        final ArrayList<RoomUser> page = new ArrayList<>(matching.subList(from, to));
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                NotificationCenter.getInstance().postNotificationName(22, total, page);
            }
        });
    }

    @Override
    public int changeUserProperty(String peerId, String toId, String key, Object value) {
        Map<String, Object> changed = new HashMap<>();
        changed.put(key, value);
        return changeUserProperty(peerId, toId, changed);
    }

    /** Applies the properties to the user and reports notification 7 (user, changed, from). */
    @Override
    public int changeUserProperty(String peerId, String toId, Map<String, Object> properties) {
        final RoomUser user = users.get(peerId);
        if (user == null) return -1;
        final Map<String, Object> changed = new HashMap<>(properties);
        // The change stays on this device: only local observers of notification 7 see it, and no
        // other user in the room does.
        user.applyProperties(changed);
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                NotificationCenter.getInstance().postNotificationName(7, user, changed, myself.peerId);
            }
        });
        return 0;
    }

    /** Removes the user from the room and reports notification 10 (user). */
    @Override
    public int evictUser(String peerId, int reason) {
        final RoomUser user = users.remove(peerId);
        if (user == null) return -1;
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                NotificationCenter.getInstance().postNotificationName(10, user);
            }
        });
        return 0;
    }

    /** Keeps a saved message, and a ClassBegin on the room server; the room gets it as notification 11 (id, name, ts, data, in list, from). */
    @Override
    public int pubMsg(final String msgName, final String msgId, String toId, final Object data, boolean save, String associatedMsgId, String associatedUserId) {
        if (save) messages.put(msgId, new Object[]{msgName, toId, data, associatedMsgId, associatedUserId});
        if (_status != 2) return 0;
        // Only a ClassBegin leaves the device, through the roommsg request; every other published
        // message reaches local observers alone, where the SDK would pass it to the room.
        if ("ClassBegin".equals(msgName)) roomMessage("pub", msgName, String.valueOf(data), null);
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                NotificationCenter.getInstance().postNotificationName(11, msgId, msgName, System.currentTimeMillis() / 1000, data, false, myself.peerId);
                if ("ClassBegin".equals(msgName)) updateTime();
            }
        });
        return 0;
    }

    /** The room server's clock for a begun class: an "UpdateTime" with its time, which starts the room's class timer. */
    private void updateTime() {
        NotificationCenter.getInstance().postNotificationName(11, "UpdateTime", "UpdateTime", System.currentTimeMillis() / 1000, null, false, "");
    }

    /** Drops the message (and a ClassBegin on the room server); the room gets it as notification 12 (id, name, ts, data, in list, from). */
    @Override
    public int delMsg(final String msgName, final String msgId, String toId, final Object data) {
        messages.remove(msgId);
        if (_status != 2) return 0;
        if ("ClassBegin".equals(msgName)) roomMessage("del", msgName, "", null);
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                NotificationCenter.getInstance().postNotificationName(12, msgId, msgName, System.currentTimeMillis() / 1000, data, false, myself.peerId);
            }
        });
        return 0;
    }

    /** A chat message: the room hands it to everyone in it, the sender too (room observer, then notification 6 with the sender). */
    @Override
    public int sendMessage(String message, String toId, Map<String, Object> extension) {
        if (_status != 2) return -1;
        final JSONObject msg = new JSONObject(extension == null ? new HashMap<String, Object>() : extension);
        try {
            msg.put("msg", message);
            msg.put("type", 0);
        } catch (org.json.JSONException e) {
            return -1;
        }
        final RoomUser from = myself;
        // Only this device's observers receive the message; nothing is sent, so no other user in
        // the room gets it.
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (roomObserver != null) roomObserver.onMessageReceived(from, msg, System.currentTimeMillis());
                NotificationCenter.getInstance().postNotificationName(6, from);
            }
        });
        return 0;
    }

    /** There are no media streams, so there is no status to report. */
    @Override
    public void getStreamStatus(String[] peerIds) {
    }

    @Override
    public void playVideo(String peerId, SurfaceViewRenderer renderer, RendererCommon.ScalingType scalingType) {
        // Only records the peer id; no stream is received or drawn, and the renderer gets nothing
        // but its scaling type.
        playingVideos.add(peerId);
        if (renderer != null) renderer.setScalingType(scalingType);
    }

    @Override
    public void unPlayVideo(String peerId) {
        playingVideos.remove(peerId);
    }

    @Override
    public void playAudio(String peerId) {
        // Only the peer id is recorded; no audio plays.
        playingAudios.add(peerId);
    }

    @Override
    public void unPlayAudio(String peerId) {
        playingAudios.remove(peerId);
    }

    @Override
    public void unPlayMedia(String peerId) {
        playingVideos.remove(peerId);
    }

    @Override
    public void unPlayFile(String peerId) {
        playingVideos.remove(peerId);
    }

    @Override
    public void unPlayScreen(String peerId) {
        playingVideos.remove(peerId);
    }

    @Override
    public int startShareMedia(String url, boolean isVideo, String toId, Map<String, Object> attributes) {
        // Only stores the url and resets the position; nothing is streamed to the room, and
        // playMedia and seekMedia change just these fields.
        sharedMediaUrl = url;
        mediaPaused = false;
        mediaPosition = 0;
        return 0;
    }

    @Override
    public void stopShareMedia() {
        sharedMediaUrl = null;
        mediaPosition = 0;
    }

    @Override
    public void playMedia(boolean play) {
        mediaPaused = !play;
    }

    @Override
    public void seekMedia(long position) {
        mediaPosition = position;
    }

    @Override
    public void setRemoteAudioVolume(double volume, String peerId, int type) {
        // This setter and the mute, camera, background and profile setters below only store
        // values, so no volume, stream or camera actually changes.
        remoteVolumes.put(peerId, volume);
    }

    @Override
    public void enableOtherAudio(boolean mute) {
        otherAudioMuted = mute;
    }

    @Override
    public void enableSendMyVoice(boolean enable) {
        sendMyVoice = enable;
    }

    @Override
    public void setMuteAllStream(boolean mute) {
        allStreamsMuted = mute;
    }

    @Override
    public void pauseLocalCamera() {
        localCameraPaused = true;
    }

    @Override
    public void resumeLocalCamera() {
        localCameraPaused = false;
    }

    @Override
    public void selectCameraPosition(boolean front) {
        frontCamera = front;
    }

    @Override
    public void setInBackGround(boolean inBackground) {
        this.inBackground = inBackground;
    }

    @Override
    public void setVideoProfile(VideoProfile profile) {
        videoProfile = profile;
    }

    @Override
    public void leaveRoom() {
        isLeaveRoom = true;
        if (_status == 2) {
            // the room reports the leave (notification 2)
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    NotificationCenter.getInstance().postNotificationName(2);
                }
            });
        }
        _status = 0;
        users.clear();
        messages.clear();
        playingVideos.clear();
        playingAudios.clear();
        sharedMediaUrl = null;
        checkRoomHandler.removeCallbacksAndMessages(null);
        getConfigHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void destroy() {
        leaveRoom();
        roomObserver = null;
        mediaFrameObserver = null;
        roomProperties = null;
        recordFilePath = null;
        myself = new RoomUser();
        synchronized (TKRoomManagerImpl.class) {
            instance = null;
        }
    }
}
