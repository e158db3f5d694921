/*
 * Handles the reply to the configuration request that follows the room check. On success the JSON
 * is parsed on the UI thread. In test mode the manager's preset test address becomes the room URI
 * and 0 is reported. Otherwise the reply fills the manager's document server, self IP, location
 * and carrier fields, and rebuilds its signalling server list, area key list and area-name map
 * from the primary and backup address arrays. The first primary address goes with the caller's
 * handler to dealWithConfig. On error the request is re-sent via step2GetConfig with a growing
 * delay until the retry limit, after which code 11 is reported.
 */
package com.velmeren.room;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.text.TextUtils;

import com.velmeren.utils.AsyncHttpURLConnection;

import sdk.logging.core.ObserverHolder;

public class GetConfigHttpEvents implements AsyncHttpURLConnection.AsyncHttpEvents {

    private final String host;
    private final int port;
    private final TKRoomManagerImpl.ClassRoomManagerAsyncHandler onComplete;
    /**
     * host, port, isTestSpeed and restrict are kept to re-send the same request on retry; host is
     * also passed to dealWithConfig.
     */
    private final boolean isTestSpeed;
    private final int restrict;
    final TKRoomManagerImpl manager;

    public GetConfigHttpEvents(TKRoomManagerImpl manager, String host, int port, boolean isTestSpeed, int restrict, TKRoomManagerImpl.ClassRoomManagerAsyncHandler onComplete) {
        this.manager = manager;
        this.host = host;
        this.port = port;
        this.isTestSpeed = isTestSpeed;
        this.restrict = restrict;
        this.onComplete = onComplete;
    }

    @Override
    public void onHttpComplete(final String response) {
        // Any reply clears the retry counter. After leaving, the reply is dropped without calling
        // the handler, and status is left unchanged.
        manager.getConfigRetryCount = 0;
        if (manager.isLeaveRoom) return;
        TKRoomManagerImpl.RunOnUIThread(new Runnable() {
            @Override
            public void run() {


                ObserverHolder.info("step2GetConfig success " + "response" + response, TKRoomManagerImpl.TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());

                JSONObject config = null;
                // result stays -1 throughout, so every direct failure report below passes -1.
                int result = -1;
                try {
                    config = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onComplete.onComplete(-1, null);
                    return;
                }

                // When a test IP is set, the reply content is ignored and the URI is built as
                // prefix + testIp + ":" + testPort. String concatenation never yields null, so the
                // handler gets 0 on this path.
                if (manager.testIp != null) {
                    manager.configRoomUri = manager.getHttpOrHttps() + manager.testIp + ":" + manager.testPort;
                    onComplete.onComplete(manager.configRoomUri != null ? 0 : result, null);
                } else {
                    String host = GetConfigHttpEvents.this.host;
                    if (config == null)
                        return;
                    if (config.has("ClassDocServerAddr")) {//文档服务器
                        manager.ClassDocServerAddr = config.optString("ClassDocServerAddr");
                    }
                    if (config.has("ClassDocServerAddrBackup")) {//文档服务器
                        manager.ClassDocServerAddrBackup = config.optString("ClassDocServerAddrBackup");
                    }
                    if (config.has("selfip")) {
                        manager.selfIp = config.optString("selfip");
                    }

                    manager.getServiceList(new RequestServerListCallback() {
                        @Override
                        public void callBack(int code, ArrayList<Service> services) {

                        }
                    });

                    if (config.has("ipinfo") && !config.isNull("ipinfo")) {
                        // ipinfo is a string holding nested JSON. If it does not parse, the
                        // location fields keep their previous values.
                        String ipInfo = config.optString("ipinfo");
                        if (!TextUtils.isEmpty(ipInfo) && ipInfo != null) {
                            JSONObject ipInfoJson = null;
                            try {
                                ipInfoJson = new JSONObject(ipInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (ipInfoJson != null) {
                                // Keys map across: area goes to city, city goes to region, and
                                // perators fills both isp and perators. tk_area joins them as
                                // country.city.region, giving "X.Y.Z" for country X, area Y, city
                                // Z.
                                manager.country = ipInfoJson.optString("country");
                                manager.city = ipInfoJson.optString("area");
                                manager.region = ipInfoJson.optString("city");
                                manager.isp = ipInfoJson.optString("perators");
                                manager.perators = ipInfoJson.optString("perators");
                                TKRoomManagerImpl.myself.properties.put("tk_area", manager.country + "." + manager.city + "." + manager.region);
                                TKRoomManagerImpl.myself.properties.put("tk_carrier", manager.perators);
                            }
                        }
                    }

                    // The server list is rebuilt on every reply, with primary addresses first and
                    // backups after; it stays empty when newcourseaddr is absent.
                    manager.serverList.clear();

                    if (config.has("newcourseaddr")) {
                        boolean flag = false;
                        // The area key list is cleared only when newcourseaddr is present. flag
                        // ensures an empty area key is added at most once across both arrays.
                        manager.courseAddrIPList.clear();

                        JSONArray newcourseaddr = config.optJSONArray("newcourseaddr");

                        JSONArray backcourseaddr = config.optJSONArray("backcourseaddr");

                        if ((newcourseaddr != null) && newcourseaddr.length() > 0) {
                            JSONObject newcourseaddrObj = null;

                            for (int i = 0; i < newcourseaddr.length(); i++) {
                                JSONObject jsonObject = newcourseaddr.optJSONObject(i);
                                String ip = jsonObject.optString("signaladdr");
                                int port = jsonObject.optInt("signalport");
                                // Without a secure socket the port one above signalport is used,
                                // so 8889 becomes 8890. The scheme prefix comes from
                                // getHttpOrHttps.
                                if (!TKRoomManagerImpl.tk_user_secure_socket) {
                                    port += 1;
                                }
                                String url = manager.getHttpOrHttps() + ip + ":" + port;
                                manager.serverList.add(url);//设置地址
                                String choseAreaKey = jsonObject.optString("change");
                                String name_region = jsonObject.optString("name");

                                // Entries with no area key share the map key "empty", so the last
                                // such entry's name wins. Keyed entries with the same key also
                                // overwrite the name, but each is appended to the area list again.
                                if (choseAreaKey.isEmpty()) {
                                    manager.serverListMap.put("empty", name_region);
                                    if (!flag) {
                                        manager.courseAddrIPList.add(choseAreaKey);
                                        flag = true;
                                    }
                                } else {
                                    manager.courseAddrIPList.add(choseAreaKey);
                                    manager.serverListMap.put(choseAreaKey, name_region);
                                }

                                JSONArray DocServerAddrBackup = new JSONArray();

                                DocServerAddrBackup = jsonObject.optJSONArray("docaddr");
                                // Non-empty docaddr strings from every primary entry are appended
                                // to DocServerAddrBackupList, which is not cleared here.
                                for (int j = 0; DocServerAddrBackup != null && j < DocServerAddrBackup.length(); j++) {
                                    String docAddrString = DocServerAddrBackup.optString(j);
                                    if (!docAddrString.isEmpty()) {
                                        manager.DocServerAddrBackupList.add(docAddrString);
                                    }
                                }
                            }


                            // Only the first primary entry is passed on, together with the
                            // caller's handler. On this path the handler is not called directly
                            // here.
                            newcourseaddrObj = newcourseaddr.optJSONObject(0);
                            manager.dealWithConfig(host, newcourseaddrObj,onComplete);
                        }

                        // Backup entries add URLs and area names. A keyed backup entry never
                        // enters the area key list; an empty key enters it only if no empty key
                        // was added yet.
                        if ((backcourseaddr != null) && backcourseaddr.length() > 0) {
                            for (int i = 0; i < backcourseaddr.length(); i++) {
                                JSONObject jsonObject = backcourseaddr.optJSONObject(i);
                                String ip = jsonObject.optString("signaladdr");
                                int port = jsonObject.optInt("signalport");
                                if (!TKRoomManagerImpl.tk_user_secure_socket) {
                                    port += 1;
                                }
                                String url = manager.getHttpOrHttps() + ip + ":" + port;
                                manager.serverList.add(url);//设置地址

                                String choseAreaKey = jsonObject.optString("change");
                                String name_region = jsonObject.optString("name");
                                if (choseAreaKey.isEmpty()) {
                                    if (!flag) {
                                        manager.courseAddrIPList.add(choseAreaKey);
                                        flag = true;
                                    }
                                    manager.serverListMap.put("empty", name_region);
                                } else {
                                    manager.serverListMap.put(choseAreaKey, name_region);
                                }
                            }
                        }
                    }
                    // Without a signalling address the join cannot go on, so -1 is reported.
                    JSONArray courseAddr = config.optJSONArray("newcourseaddr");
                    // A missing or empty newcourseaddr reports -1 here, including when backup
                    // entries exist.
                    if (courseAddr == null || courseAddr.length() == 0) {
                        onComplete.onComplete(result, null);
                    }
                }
            }
        });
    }

    @Override
    public void onHttpError(final String errorMessage) {

        {
            TKRoomManagerImpl.RunOnUIThread(new Runnable() {
                @Override
                public void run() {

                    // Failures are logged on the UI thread, and no status field is touched on this
                    // path.
                    ObserverHolder.info("step2GetConfig errormsg = " + errorMessage, TKRoomManagerImpl.TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());


                    if (!manager.isLeaveRoom) {
                        // Same limit rule as the room check: retry while the counter is below
                        // tk_max_reconnect_count, or indefinitely when it is -1.
                        if (!(manager.getConfigRetryCount >= TKRoomManagerImpl.tk_max_reconnect_count) || TKRoomManagerImpl.tk_max_reconnect_count == -1) {
                            manager.getConfigRetryCount++;//断拨


                            // The runnable is kept in getConfigRunnable so the give-up branch can
                            // cancel it. The delay is the retry count in seconds.
                            manager.getConfigHandler.postDelayed(manager.getConfigRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // The shared host is reset and rewritten to its "global" form,
                                    // but the request is re-sent to this handler's original host
                                    // with the same arguments.
                                    TKRoomManagerImpl._host = host;

                                    String hostPortion = TKRoomManagerImpl._host.substring(0, TKRoomManagerImpl._host.indexOf("."));

                                    if (!hostPortion.equals("global")) {
                                        TKRoomManagerImpl._host = "global" + TKRoomManagerImpl._host.substring(TKRoomManagerImpl._host.indexOf('.'));
                                    }

                                    manager.step2GetConfig(host, port, isTestSpeed, restrict, onComplete);
                                }
                            }, manager.getConfigRetryCount * 1000);
                        } else {
                            // On giving up the handler gets code 11 and the error text, any
                            // pending retry is removed, and the counter is cleared.
                            onComplete.onComplete(11, errorMessage);
                            manager.getConfigHandler.removeCallbacks(manager.getConfigRunnable);
                            manager.getConfigRetryCount = 0;
                        }
                    }

                }
            });


        }
    }
}
