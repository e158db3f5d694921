/*
 * Reports one user action as a GET request to a fixed logging endpoint. The query string carries
 * the item, the room id and type, the local user's id, nickname and role, and the device model and
 * OS version. The request is sent through HttpHelp. Both callbacks are empty, so the response and
 * any failure are dropped.
 */
package app.data;

import android.net.Uri;
import android.os.Build;

import com.classroomsdk.http.HttpHelp;
import com.classroomsdk.http.ResponseCallBack;
import com.velmeren.room.TKRoomManager;

import app.classroom.RoomConfig;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

public class UserActionTracker {

    private static String companyId = "10076";
    private static final String apiVersion = "0.6.0";

    private static String action = "click";
    /**
     * This is evaluated once when the class initializes. A later role change is not reflected, and
     * the local user must already exist at that point.
     */
    private static String role = "" + TKRoomManager.getInstance().getMySelf().role;

    public static void reportUserAction(String item) {
        // Only item, name and device_type pass through Uri.encode; every other value goes in as it
        // is.
        String route = "https://room-event.log.example/logstores/user-op/track?" +
                "APIVersion=" + apiVersion
                + "&ts=" + getTimestamp()
                + "&serial=" + getSerial()
                + "&companyid=" + companyId
                + "&userid=" + getUserId()
                + "&action=" + action
                + "&item=" + Uri.encode(item)
                + "&name=" + Uri.encode(getNickName())
                + "&device_type=" + Uri.encode(getDeviceModel())
                + "&role=" + role
                + "&room_type=" + getRoomType()
                + "&os=" + getOsVersion();
        HttpHelp.getInstance().onGet(route, new ResponseCallBack() {
            @Override
            public void success(int requestCode, JSONObject responseJson) {
            }

            @Override
            public void failure(int requestCode, Throwable throwable, JSONObject responseJson) {
            }
        });
    }

    private static String getSerial() {
        return RoomConfig.getInstance().getRoomId();
    }

    private static String getTimestamp() {
        Calendar cal = Calendar.getInstance();
        // getTimeInMillis is epoch milliseconds whatever the zone, so setting GMT leaves the
        // timestamp equal to the current system time.
        TimeZone timeZone = TimeZone.getTimeZone("GMT");
        cal.setTimeZone(timeZone);
        return String.valueOf(cal.getTimeInMillis());
    }

    private static int getRoomType() {
        return RoomConfig.getInstance().getRoomType();
    }

    private static String getUserId() {
        return TKRoomManager.getInstance().getMySelf().peerId;
    }

    private static String getNickName() {
        return TKRoomManager.getInstance().getMySelf().nickName;
    }

    private static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    private static String getDeviceModel() {
        return Build.MODEL;
    }
}
