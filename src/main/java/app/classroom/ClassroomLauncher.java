/*
 * Starts live classroom and playback sessions through the room SDK, then routes the SDK's results
 * to screens and listeners. Each entry method checks and clears the idle flag. It then calls
 * initRoomSdk to set the port, configure the SDK and register observers, and copies a parameter
 * map into the shared static RoomInfo fields. From there it hands off either to joinPlayBack or to
 * enterRoom, which builds a login map and joins. Results come back later through onRoomEvent or
 * onRoomEventSimple, which restore idle, choose an activity from room type, role and parsed room
 * properties, and report a tag to the error listener. The remaining public methods forward
 * lifecycle and status calls to the room callback when one is set.
 */
package app.classroom;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;

import com.classroomsdk.Config;
import com.classroomsdk.manage.WBSession;
import com.zalnotra.R;
import com.zalnotra.ui.activity.DeviceTestingActivity;
import com.zalnotra.ui.activity.LivePlayBackActivity;
import com.zalnotra.ui.activity.OneToManyActivity;
import com.zalnotra.ui.activity.OneToOneActivity;
import com.zalnotra.ui.activity.VideoViewPlayActivity;
import com.velmeren.room.TKNotificationCenter;
import com.velmeren.room.TKPlayBackManager;
import com.velmeren.room.TKRoomManager;

import app.util.ToastUtil;
import app.util.DialogUtils;
import app.data.DateUtils;
import app.data.UrlParamEncoder;
import app.json.parser.JsonConverter;
import app.model.LiveDetail;
import app.model.Dimensions;
import app.callback.ClassroomCallback;
import app.callback.SelectListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide singleton: activity, listeners, idle and roomType carry over from one entry to the
 * next until release drops the static reference.
 */
public class ClassroomLauncher {
    public static String defaultHost = "global.talk-cloud.net";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile ClassroomLauncher instance;
    private ClassroomCallback roomListener;
    private SelectListener errorListener;
    private JsonConverter jsonParser;
    /**
     * The last activity passed to an entry method; onRoomEvent and onRoomEventSimple start screens
     * from it and read preferences through it. After release sets it to null, those methods only
     * reset idle.
     */
    private Activity activity;
    /**
     * Result of the last successful parse of the room properties; a parse that throws
     * NumberFormatException leaves the earlier value in place.
     */
    private LiveDetail roomInfo;
    /**
     * True means no entry is in progress; every enter method returns at once while it is false.
     * Only onRoomEvent, onRoomEventSimple and the serial-in-use and empty-password branches of
     * enterRoom set it back to true.
     */
    private boolean idle = true;
    /**
     * Sent as "type" in the playback parameters unless it is -1. It changes only when a map
     * carries an Integer or all-digit "type", so a value from an earlier entry is reused when the
     * key is absent.
     */
    private int roomType = 3;

    /**
     * Throws when a singleton already exists, so a second object cannot be built alongside the one
     * getInstance returns.
     */
    private ClassroomLauncher() {
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    /**
     * Double-checked locking: the unsynchronized check keeps later calls lock-free, and the check
     * inside the lock stops two threads from each creating an instance.
     */
    public static ClassroomLauncher getInstance() {
        if (instance == null) {
            synchronized (ClassroomLauncher.class) {
                if (instance == null) {
                    instance = new ClassroomLauncher();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the playback join map from RoomInfo, which the calling entry method has just filled,
     * and stores it on RoomInfo.params before joining. Optional keys are added only when
     * non-empty. The join is skipped entirely when host is empty, so nothing is sent in that case.
     */
    private void joinPlayBack() {
        HashMap<String, Object> params = new HashMap<>();
        if (RoomInfo.param != null && !RoomInfo.param.isEmpty()) {
            params.put("param", RoomInfo.param);
        }
        if (RoomInfo.domain != null && !RoomInfo.domain.isEmpty()) {
            params.put("domain", RoomInfo.domain);
        }
        if (RoomInfo.serverName != null && !RoomInfo.serverName.isEmpty()) {
            params.put("servername", RoomInfo.serverName);
        }
        // A non-empty path both marks the join as playback and is itself forwarded under "path".
        if (RoomInfo.path != null && !RoomInfo.path.isEmpty()) {
            params.put("playback", true);
        }
        if (!TextUtils.isEmpty(RoomInfo.path)) {
            params.put("path", RoomInfo.path);
        }
        // -1 acts as a sentinel that leaves "type" out of the map.
        if (this.roomType != -1) {
            params.put("type", this.roomType);
        }
        // These six keys are put unconditionally, so a field the entry method left as "" is still
        // sent, as an empty value.
        params.put("password", RoomInfo.password);
        params.put("nickname", RoomInfo.nickname);
        params.put("mobilenameOnList", RoomInfo.mobileNameOnList);
        params.put("serial", RoomInfo.serial);
        params.put("userrole", RoomInfo.userRole);
        params.put("recordtitle", RoomInfo.recordTitle);

        // Kept on RoomInfo so the exact map used for the join can be read back later.
        RoomInfo.params = params;
        if (!TextUtils.isEmpty(RoomInfo.host)) {
            TKPlayBackManager.getInstance().joinPlayBackRoom(RoomInfo.host, RoomInfo.port, RoomInfo.nickname, RoomInfo.params, new HashMap<String, Object>());
        }
    }

    /**
     * Expects initRoomSdk to have run first, because RoomInfo.port is read here. Every string
     * field falls back to "" when its key is missing or holds a non-String, so an Integer serial
     * becomes "". The method ends in one of three ways: a kick-out report, an empty-password
     * report, or a join.
     */
    public void enterRoom(Activity context, Map<String, Object> queryParams, boolean allowEmptyPassword) {
        RoomInfo.requirePassword = queryParams.get("isRequirePassword") instanceof String ? (String) queryParams.get("isRequirePassword") : "";
        RoomInfo.host = queryParams.get("host") instanceof String ? (String) queryParams.get("host") : "";
        RoomInfo.serial = queryParams.get("serial") instanceof String ? (String) queryParams.get("serial") : "";
        RoomInfo.nickname = queryParams.get("nickname") instanceof String ? (String) queryParams.get("nickname") : "";
        RoomInfo.userId = queryParams.get("userid") instanceof String ? (String) queryParams.get("userid") : "";
        RoomInfo.password = queryParams.get("password") instanceof String ? (String) queryParams.get("password") : "";
        RoomInfo.param = queryParams.get("param") instanceof String ? (String) queryParams.get("param") : "";
        RoomInfo.domain = queryParams.get("domain") instanceof String ? (String) queryParams.get("domain") : "";
        RoomInfo.serverName = queryParams.get("servername") instanceof String ? (String) queryParams.get("servername") : "";
        RoomInfo.path = queryParams.get("path") instanceof String ? (String) queryParams.get("path") : "";

        // clientType is the only field with a non-empty default, "2".
        RoomInfo.clientType = queryParams.get("clientType") instanceof String ? (String) queryParams.get("clientType") : "2";
        // The percent-encoded nickname goes to joinRoom, while loginParams carries the raw one.
        RoomInfo.encodedNickname = Uri.encode(RoomInfo.nickname);
        RoomInfo.tkVersion = "6";
        RoomInfo.tkLowConsume = "1";
        WBSession.getInstance().setH5docpar(queryParams.get("h5docpar") instanceof String ? (String) queryParams.get("h5docpar") : "");

        // Defaults to role 2. "userrole" takes precedence over "logintype", and when "userrole" is
        // present but unusable, "logintype" is not consulted: {"userrole":"x","logintype":"0"}
        // gives 2. A string counts only if it is all digits, so "-1" or " 2" keeps 2. An all-digit
        // string too large for an int, such as "99999999999", makes parseInt throw
        // NumberFormatException.
        int userrole = 2;
        if (queryParams.containsKey("userrole")) {
            if (queryParams.get("userrole") instanceof Integer) {
                userrole = (int) queryParams.get("userrole");
            } else if (queryParams.get("userrole") instanceof String) {
                if (((String) queryParams.get("userrole")).matches("[0-9]+")) {
                    userrole = Integer.parseInt((String) queryParams.get("userrole"));
                }
            }
        } else if (queryParams.containsKey("logintype")) {
            if (queryParams.get("logintype") instanceof Integer) {
                userrole = (int) queryParams.get("logintype");
            } else if (queryParams.get("logintype") instanceof String) {
                if (((String) queryParams.get("logintype")).matches("[0-9]+")) {
                    userrole = Integer.parseInt((String) queryParams.get("logintype"));
                }
            }
        }
        RoomInfo.userRole = userrole;

        // The server is set before branching, so RoomServer has host and port even when the join
        // is refused below.
        RoomServer.getInstance().setServer(RoomInfo.host, RoomInfo.port);
        HashMap<String, Object> loginParams = new HashMap<>();
        // RoomInfo.param was just assigned a non-null value, so only emptiness needs checking
        // here.
        if (!RoomInfo.param.isEmpty()) {
            loginParams.put("param", RoomInfo.param);
        }

        loginParams.put("password", RoomInfo.password);
        loginParams.put("serial", RoomInfo.serial);
        loginParams.put("userrole", userrole);
        loginParams.put("userid", RoomInfo.userId);
        loginParams.put("nickname", RoomInfo.nickname);
        loginParams.put("tk_version", RoomInfo.tkVersion);
        loginParams.put("tk_lowConsume", RoomInfo.tkLowConsume);
        loginParams.put("isRequirePassword", RoomInfo.requirePassword);
        loginParams.put("clientType", RoomInfo.clientType);
        loginParams.put("mobilenameOnList", RoomInfo.mobileNameOnList);

        if (RoomInfo.domain != null && !RoomInfo.domain.isEmpty()) {
            loginParams.put("domain", RoomInfo.domain);
        }
        if (RoomInfo.serverName != null && !RoomInfo.serverName.isEmpty()) {
            loginParams.put("servername", RoomInfo.serverName);
        }

        // 判断踢人
        if (userrole == 2 && RoomServer.getInstance().isSerialInUse(context, RoomInfo.serial)) {
            // For role 2 with a serial that RoomServer reports as in use, the method shows a toast
            // and reports 100 to the listener without joining, then reopens entry.
            ToastUtil.show(context, context.getString(R.string.kick_out), 0);
            if (errorListener != null) {
                errorListener.onSelect(100);
            }
            idle = true;
        } else if (TextUtils.isEmpty(RoomInfo.password) && userrole != 2 && !allowEmptyPassword) {
            // This branch applies to a non-role-2 user with an empty password when the caller
            // disallows it. The code 4110 goes to the listener if one is set; otherwise a toast is
            // shown. enterFromUrl passes true and skips this branch, while enterWithMap passes
            // false.
            if (errorListener != null) {
                errorListener.onSelect(4110);
            } else {
                ToastUtil.show(context, context.getString(R.string.checkmeeting_error_4110), 0);
            }
            idle = true;
        } else {
            HashMap<String, Object> roomInitOptions = new HashMap<>();
            UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
            // Television mode is checked first, so a large-screen TV still reports "AndroidTV";
            // otherwise DialogUtils.isLargeScreen chooses between pad and phone.
            int type = uiModeManager.getCurrentModeType();
            // 根据设备类型设置 devicetype
            if (Configuration.UI_MODE_TYPE_TELEVISION == type) {
                roomInitOptions.put("devicetype", "AndroidTV");
            } else {
                if (DialogUtils.isLargeScreen(context)) {
                    roomInitOptions.put("devicetype", "AndroidPad");
                } else {
                    roomInitOptions.put("devicetype", "AndroidPhone");
                }
            }
            roomInitOptions.put("giftnumber", 0);
            roomInitOptions.put(TKRoomManager.useSecureSocket, true);
            // With an empty host no join is attempted, and the SDK produces no result to reset
            // idle.
            if (!TextUtils.isEmpty(RoomInfo.host)) {
                TKRoomManager.getInstance().joinRoom(RoomInfo.host, RoomInfo.port, RoomInfo.encodedNickname, loginParams, roomInitOptions);
            }
        }
    }

    /**
     * 初始化SDK
     */
    public void initRoomSdk(Activity context, Map<String, Object> queryParams) {
        // The whiteboard session is released at the start and its observers are added again at the
        // end with the new context, so each entry begins from a fresh registration.
        WBSession.getInstance().onRelease();
        // The port changes only for an Integer or an all-digit string ("443" gives 443). Anything
        // else, including a missing key, keeps the port from the previous entry.
        if (queryParams.get("port") instanceof Integer) {
            RoomInfo.port = (Integer) queryParams.get("port");
        } else if (queryParams.get("port") instanceof String) {
            if (((String) queryParams.get("port")).matches("[0-9]+")) {
                RoomInfo.port = Integer.parseInt((String) queryParams.get("port"));
            }
        }

        // "isPreview" defaults to true when it has never been written. The same preference is read
        // again in onRoomEvent to choose a screen.
        SharedPreferences share = context.getSharedPreferences("RoomNuberAndNick", Context.MODE_PRIVATE);
        boolean isCheckRoomInterrupt = share.getBoolean("isPreview", true);
        HashMap<String, Object> sdkInitOptions = new HashMap<>();
        sdkInitOptions.put(TKRoomManager.max_reconnect_count, 5);
        sdkInitOptions.put(TKRoomManager.tkUiVersion, DialogUtils.getVersionName(context));
        sdkInitOptions.put(TKRoomManager.tkCheckroomInterrupt, isCheckRoomInterrupt);
        sdkInitOptions.put(TKRoomManager.tkAutoCloseCamera, true);
        sdkInitOptions.put(TKRoomManager.useSecureSocket, true);
        // Initialised with the application context rather than the activity passed in.
        TKRoomManager.init(context.getApplicationContext(), "talkplus", sdkInitOptions);
        // One shared observer receives both room events and media frames; the teardown path in
        // onRoomEvent clears it.
        TKRoomManager.getInstance().registerRoomObserver(RoomState.getObserver());
        TKRoomManager.getInstance().registerMediaFrameObserver(RoomState.getObserver());

        WBSession.getInstance().addobservers(context);
    }

    /**
     * 解析参数并进入回放房间
     */
    public void enterFromQuery(Activity context, String query) {
        // The activity is replaced before the idle check, so even a call rejected as busy changes
        // which activity later events start screens from.
        activity = context;

        if (!idle) return;
        idle = false;

        // Values are not URL-decoded here, unlike enterFromUrl, and every value stays a String. A
        // pair without a value ("flag" or "key=") splits to one element and is dropped. "a=b=c"
        // keeps only "b".
        String[] arrStr = query.split("&");
        String[] arr;
        Map<String, Object> queryParams = new HashMap<>();
        for (int i = 0; i < arrStr.length; i++) {
            arr = arrStr[i].split("=");
            if (arr.length > 1) {
                queryParams.put(arr[0], arr[1]);
            }
        }
        RoomInfo.host = queryParams.get("host") instanceof String ? (String) queryParams.get("host") : "";
        if (queryParams.containsKey("path")) {
            // The path is prefixed before initRoomSdk and before RoomInfo.path is read, so the
            // stored path is the prefixed one and is non-empty, which makes joinPlayBack add the
            // playback flag.
            String path = Config.REQUEST_HEADERS + queryParams.get("path");
            queryParams.put("path", path);
        }
        // 跳过时间与跳转地址
        if (queryParams.containsKey("skipTime") && queryParams.containsKey("breakurl")) {
            // Skip time and break URL are stored only when both keys are present; the break URL is
            // encoded first.
            String skipTime = queryParams.get("skipTime") instanceof String ? (String) queryParams.get("skipTime") : "";
            String breakUrl = queryParams.get("breakurl") instanceof String ? (String) queryParams.get("breakurl") : "";
            RoomConfig.getInstance().setSkipTime(skipTime);
            RoomConfig.getInstance().setBreakUrl(UrlParamEncoder.encodeQueryValue(breakUrl));
        }

        // Must run before joinPlayBack, because it sets the RoomInfo.port that the join uses.
        initRoomSdk(context, queryParams);
        RoomInfo.serial = queryParams.get("serial") instanceof String ? (String) queryParams.get("serial") : "";
        RoomInfo.nickname = queryParams.get("nickname") instanceof String ? (String) queryParams.get("nickname") : "";
        RoomInfo.userId = queryParams.get("userid") instanceof String ? (String) queryParams.get("userid") : "";
        RoomInfo.password = queryParams.get("password") instanceof String ? (String) queryParams.get("password") : "";
        RoomInfo.param = queryParams.get("param") instanceof String ? (String) queryParams.get("param") : "";
        RoomInfo.domain = queryParams.get("domain") instanceof String ? (String) queryParams.get("domain") : "";
        RoomInfo.serverName = queryParams.get("servername") instanceof String ? (String) queryParams.get("servername") : "";
        RoomInfo.encodedNickname = Uri.encode(RoomInfo.nickname);
        RoomInfo.path = queryParams.get("path") instanceof String ? (String) queryParams.get("path") : "";
        RoomInfo.recordTitle = queryParams.get("recordtitle") instanceof String ? (String) queryParams.get("recordtitle") : "";

        // Parsed only from all-digit strings here, since every query value is a String; "type=0"
        // gives 0.
        if (queryParams.containsKey("type")) {
            if (queryParams.get("type") instanceof Integer) {
                roomType = (int) queryParams.get("type");
            } else if (queryParams.get("type") instanceof String && ((String) queryParams.get("type")).matches("[0-9]+")) {
                roomType = Integer.parseInt(queryParams.get("type") + "");
            }
        }
        RoomServer.getInstance().setServer(RoomInfo.host, RoomInfo.port);
        joinPlayBack();
    }

    /**
     * Same flow as enterFromQuery but with a ready map, which may also hold an Integer "type" or
     * "port". The prefixed path is written back into the caller's map, so passing the same map
     * again prefixes it a second time.
     */
    public void enterFromMap(Activity context, Map<String, Object> queryParams) {
        activity = context;

        if (!idle) return;
        idle = false;

        RoomInfo.host = queryParams.get("host") instanceof String ? (String) queryParams.get("host") : "";
        if (queryParams.containsKey("path")) {
            String path = Config.REQUEST_HEADERS + queryParams.get("path");
            queryParams.put("path", path);
        }
        // 跳过时间与跳转地址
        if (queryParams.containsKey("skipTime") && queryParams.containsKey("breakurl")) {
            String skipTime = queryParams.get("skipTime") instanceof String ? (String) queryParams.get("skipTime") : "";
            String breakUrl = queryParams.get("breakurl") instanceof String ? (String) queryParams.get("breakurl") : "";
            RoomConfig.getInstance().setSkipTime(skipTime);
            RoomConfig.getInstance().setBreakUrl(UrlParamEncoder.encodeQueryValue(breakUrl));
        }

        initRoomSdk(context, queryParams);
        RoomInfo.serial = queryParams.get("serial") instanceof String ? (String) queryParams.get("serial") : "";
        RoomInfo.nickname = queryParams.get("nickname") instanceof String ? (String) queryParams.get("nickname") : "";
        RoomInfo.userId = queryParams.get("userid") instanceof String ? (String) queryParams.get("userid") : "";
        RoomInfo.password = queryParams.get("password") instanceof String ? (String) queryParams.get("password") : "";
        RoomInfo.param = queryParams.get("param") instanceof String ? (String) queryParams.get("param") : "";
        RoomInfo.domain = queryParams.get("domain") instanceof String ? (String) queryParams.get("domain") : "";
        RoomInfo.serverName = queryParams.get("servername") instanceof String ? (String) queryParams.get("servername") : "";
        RoomInfo.encodedNickname = Uri.encode(RoomInfo.nickname);
        RoomInfo.path = queryParams.get("path") instanceof String ? (String) queryParams.get("path") : "";
        RoomInfo.recordTitle = queryParams.get("recordtitle") instanceof String ? (String) queryParams.get("recordtitle") : "";
        if (queryParams.containsKey("type")) {
            if (queryParams.get("type") instanceof Integer) {
                roomType = (int) queryParams.get("type");
            } else if (queryParams.get("type") instanceof String && ((String) queryParams.get("type")).matches("[0-9]+")) {
                roomType = Integer.parseInt(queryParams.get("type") + "");
            }
        }
        RoomServer.getInstance().setServer(RoomInfo.host, RoomInfo.port);
        joinPlayBack();
    }

    // 播放视频
    public void playVideo(Activity activity, String url) {
        // The URL travels to VideoViewPlayActivity under the "mp4Url" extra.
        Intent localIntent = new Intent(activity, VideoViewPlayActivity.class);
        localIntent.putExtra("mp4Url", url);
        activity.startActivity(localIntent);
    }

    // 播放视频，附带跳转地址和跳过时间
    public void playVideoWithBreak(Activity activity, String url, String mp4Url, String skipTime) {
        // The argument named url goes under "mp4Url", and the argument named mp4Url goes under
        // "breakUrl".
        Intent localIntent = new Intent(activity, VideoViewPlayActivity.class);
        localIntent.putExtra("mp4Url", url);
        localIntent.putExtra("breakUrl", mp4Url);
        localIntent.putExtra("skipTime", skipTime);
        activity.startActivity(localIntent);
    }

    /**
     * Enters a live room, not playback: keys and values are decoded, path is prefixed, "pid" is
     * dropped, and enterRoom runs with empty passwords allowed.
     */
    public void enterFromUrl(Activity context, String query) {
        activity = context;

        if (!idle) return;
        idle = false;

        // Each key and value is decoded after splitting, so an encoded separator inside a value
        // stays part of it. For example, "nickname=A%26B" gives nickname "A&B".
        String[] arrStr = query.split("&");
        String[] arr;
        Map<String, Object> queryParams = new HashMap<>();
        for (int i = 0; i < arrStr.length; i++) {
            arr = arrStr[i].split("=");
            if (arr.length > 1) {
                queryParams.put(Uri.decode(arr[0]), Uri.decode(arr[1]));
            }
        }
        // 把路径请求路径 处理为合法的
        if (queryParams.containsKey("path")) {
            // The prefix is applied to the already decoded value.
            String path = Config.REQUEST_HEADERS + queryParams.get("path");
            queryParams.put("path", path);
        }

        // 移除 pid 参数
        if (queryParams.containsKey("pid")) {
            queryParams.remove("pid");
        }

        initRoomSdk(context, queryParams);
        // Passing true lets a non-role-2 user with an empty password join instead of receiving
        // 4110.
        enterRoom(context, queryParams, true);
    }

    /**
     * 进入房间
     */
    public void enterWithMap(Activity activity, Map<String, Object> queryParams) {
        this.activity = activity;

        if (!idle) return;
        idle = false;

        initRoomSdk(activity, queryParams);
        enterRoom(activity, queryParams, false);
    }

    /**
     * The forwarding methods map to callbacks with different names: pause to onReconnecting,
     * resume to onConnected, leave to onStart, stop to onStop and finish to onDisconnected. Each
     * does nothing when no room callback is set.
     */
    public void pause() {
        if (roomListener != null) {
            roomListener.onReconnecting();
        }
    }

    /**
     * Every tag is reported once. Tag 0 is reported inside its branch (or on the teardown path),
     * tag 3003 inside its branch as 0 or 3003, and all others at the end. Idle is restored first,
     * so entry reopens even when no listener or activity is set.
     */
    public void onRoomEvent(int tag, String msg) {
        idle = true;
        if (errorListener != null && activity != null) {
            if (tag == 0) {
                SharedPreferences share = activity.getSharedPreferences("RoomNuberAndNick", Context.MODE_PRIVATE);
                boolean isCheckRoomInterrupt = share.getBoolean("isPreview", true);
                if ("checkroom".equals(msg)) {
                    Intent intent = null;
                    // For room type 4 when this user's own role is 0, the method leaves,
                    // unregisters and clears observers, releases the whiteboard, destroys the
                    // manager, shows an error and reports tag 0. It then returns before any screen
                    // is chosen.
                    if (RoomConfig.getInstance().getRoomType() == 4 && TKRoomManager.getInstance().getMySelf().role == 0) {
                        TKRoomManager.getInstance().leaveRoom();
                        TKRoomManager.getInstance().registerRoomObserver(null);
                        RoomState.getObserver().clearObservers();
                        RoomState.getObserver().resetObservers();
                        WBSession.getInstance().onRelease();
                        TKRoomManager.getInstance().destroy();
                        ToastUtil.showError(this.activity, activity.getString(R.string.live_err));
                        errorListener.onSelect(tag);
                        idle = true;
                        return;
                    }
                    // With the check flag on, role 4 gets notification 1024 before property
                    // parsing, and the branch below does not post it again.
                    if (isCheckRoomInterrupt && RoomInfo.userRole == 4) {
                        TKNotificationCenter.getInstance().postNotificationName(1024);
                    }

                    // 解析房间属性
                    try {
                        // Only NumberFormatException is caught; any other exception from the parse
                        // propagates out of this method.
                        jsonParser = new JsonConverter();
                        roomInfo = jsonParser.fromJson(TKRoomManager.getInstance().getRoomProperties().toString(), LiveDetail.class);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // With the check flag on and role 0 or 2, requirePassword "1" goes straight
                    // into the room; any other value opens device testing. Example: role 2, flag
                    // true and requirePassword "" lead to DeviceTestingActivity with the share
                    // data.
                    if (isCheckRoomInterrupt && (RoomInfo.userRole == 0 || RoomInfo.userRole == 2)) {
                        if (RoomInfo.requirePassword.equals("1")) {
                            // Room type 0 opens one-to-one unless one-to-many is forced; type 4
                            // opens one-to-many with share data when parsed; every other type
                            // opens one-to-many without it.
                            if (RoomConfig.getInstance().getRoomType() == 0 && !FeatureFlags.isOneToManyForced()) {
                                intent = new Intent(this.activity, OneToOneActivity.class);
                            } else if (RoomConfig.getInstance().getRoomType() == 4) {
                                intent = new Intent(this.activity, OneToManyActivity.class);
                                if (roomInfo != null) {
                                    intent.putExtra("shareBean", roomInfo.getShare());
                                }
                            } else {
                                intent = new Intent(this.activity, OneToManyActivity.class);
                            }
                            this.activity.startActivity(intent);

                            TKNotificationCenter.getInstance().postNotificationName(1024);
                        } else {
                            intent = new Intent(this.activity, DeviceTestingActivity.class);
                            if (roomInfo != null) {
                                intent.putExtra("shareBean", roomInfo.getShare());
                            }
                            this.activity.startActivity(intent);
                        }
                    } else {
                        // Reached when the flag is off or the role is neither 0 nor 2. Room type 4
                        // opens a screen only when share data was parsed; otherwise no activity
                        // starts, but the tag is still reported.
                        if (RoomConfig.getInstance().getRoomType() == 0 && !FeatureFlags.isOneToManyForced()) {
                            intent = new Intent(this.activity, OneToOneActivity.class);
                        } else if (RoomConfig.getInstance().getRoomType() == 4) {
                            if (roomInfo != null && roomInfo.getShare() != null) {
                                intent = new Intent(this.activity, OneToManyActivity.class);
                                intent.putExtra("shareBean", roomInfo.getShare());
                            }
                        } else {
                            intent = new Intent(this.activity, OneToManyActivity.class);
                        }

                        if (intent != null) {
                            this.activity.startActivity(intent);
                        }
                        // Role 4 is skipped because, with the flag on, it already received 1024
                        // above.
                        if (RoomInfo.userRole != 4) {
                            TKNotificationCenter.getInstance().postNotificationName(1024);
                        }
                    }
                }
                // Reported for every tag 0 that reaches here, whether or not msg is "checkroom".
                errorListener.onSelect(tag);

            } else if (tag == 3003) {

                // Only an owner id equal to "4" with share data opens LivePlayBackActivity and
                // turns the report into 0. Any other outcome, including missing properties,
                // reports 3003.
                if (TKRoomManager.getInstance().getRoomProperties() != null) {
                    // 解析房间属性
                    try {
                        roomInfo = new JsonConverter().fromJson(TKRoomManager.getInstance().getRoomProperties().toString(), LiveDetail.class);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if (roomInfo != null && roomInfo.getShare() != null && roomInfo.getOwnerId() != null) {
                        if ("4".equals(roomInfo.getOwnerId())) {
                            Intent intent = new Intent(this.activity, LivePlayBackActivity.class);
                            intent.putExtra("formActivity", "login");
                            intent.putExtra("shareBean", roomInfo.getShare());
                            this.activity.startActivity(intent);
                            errorListener.onSelect(0);
                        } else {
                            errorListener.onSelect(tag);
                        }
                    } else {
                        errorListener.onSelect(tag);
                    }
                } else {
                    errorListener.onSelect(tag);
                }

            } else if (tag == 4117) {
                // A null msg throws here. A non-empty msg is parsed as Dimensions and its height,
                // formatted by DateUtils.formatTimeSeconds, is appended to the toast. An empty msg
                // shows nothing, but the tag is still reported below.
                if (!msg.isEmpty()) {
                    Dimensions dimensions = new JsonConverter().fromJson(msg, Dimensions.class);
                    String str = DateUtils.formatTimeSeconds(dimensions.getHeight() + "");
                    ToastUtil.showLong(activity, activity.getResources().getString(R.string.checkmeeting_error_4117) + " " + str);
                }
            }
            // Tags 0 and 3003 are excluded because their branches already reported them.
            if (tag != 3003 && tag != 0) {
                errorListener.onSelect(tag);
            }
        }
    }

    // 状态回调
    public void onRoomCallback(int tag, String msg) {
        if (roomListener != null) {
            roomListener.onError(tag, msg);
        }
    }

    public void resume() {
        if (roomListener != null) {
            roomListener.onConnected();
        }
    }

    public void stop() {
        if (roomListener != null) {
            roomListener.onStop();
        }
    }

    public void leave() {
        if (roomListener != null) {
            roomListener.onStart();
        }
    }

    public void finish() {
        if (roomListener != null) {
            roomListener.onDisconnected();
        }
    }

    // 回调房间状态
    public void onRoomStatus(int tag, String status) {
        if (roomListener != null) {
            roomListener.onNotify(tag, status);
        }
    }

    /**
     * A lighter result handler with no preference check and no property parsing. Tag 0 opens
     * one-to-one for room type 0 unless one-to-many is forced, and one-to-many otherwise; every
     * tag is then reported once.
     */
    public void onRoomEventSimple(int tag, String msg) {
        idle = true;
        if (errorListener != null && activity != null) {
            if (tag == 0) {
                Intent intent = null;
                if (RoomConfig.getInstance().getRoomType() == 0 && !FeatureFlags.isOneToManyForced()) {
                    intent = new Intent(activity, OneToOneActivity.class);
                } else {
                    intent = new Intent(activity, OneToManyActivity.class);
                }

                activity.startActivity(intent);
            }
            errorListener.onSelect(tag);
        }
    }

    // 设置房间、错误回调
    public void setListeners(ClassroomCallback listener, SelectListener errorListener) {
        this.roomListener = listener;
        this.errorListener = errorListener;
    }

    /**
     * Clears the activity, the error listener and the static reference, so the next getInstance
     * builds a new object with idle true and roomType 3. The room callback and RoomInfo values are
     * left as they are, and code still holding the old object keeps using it.
     */
    public void release() {
        activity = null;
        errorListener = null;
        instance = null;
    }

    public void setErrorListener(SelectListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setRoomListener(ClassroomCallback listener) {
        this.roomListener = listener;
    }

    /**
     * Forwards the warning code unchanged to onWarning.
     */
    public void onWarningEvent(int message) {
        if (roomListener != null) {
            roomListener.onWarning(message);
        }
    }
}
