// Stand-in for the room SDK's TKRoomManagerImpl (outside code no registry serves): joins a room by
// the check-room and get-config requests (CheckRoomHttpEvents / GetConfigHttpEvents read the
// answers), then reports the local user and the join to the room observer. No media, no signalling
// socket.
package com.velmeren.room;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velmeren.utils.AsyncHttpURLConnection;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

    int checkRoomDelay;
    int getConfigDelay;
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
    private RoomObserver roomObserver;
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
                    }
                });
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

    @Override
    public void leaveRoom() {
        isLeaveRoom = true;
        _status = 0;
        users.clear();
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
