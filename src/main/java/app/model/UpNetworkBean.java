/*
 * Turns a JSON text of per-peer network statistics into a list of UpNetworkBean records.
 * parseUpNetworkList first converts the text into nested maps with jsonToMap. It then treats each
 * top-level key as a peer id and reads delay, bit rate, packets lost and total packets from the
 * video section of that peer's first nested entry. Peers without usable data still get a record
 * filled with "0" values. Every statistic is stored as a string, and beans built by the parser
 * fill only five of the fourteen fields.
 */
package app.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpNetworkBean {

    /**
     * Every statistic, including timestamp and the packet counts, is a String. Consumers must
     * parse them, and "0" is the parser's placeholder for missing values.
     */
    private String currentDelay;
    private String peerId;
    private String netquality;
    private String lossRate;
    private String sourceSsrc;
    private String videoHeight;
    private String bitsPerSecond;
    private String videoWidth;
    private String jitter;
    private String packetsLost;
    private String totalBytes;
    private String fractionLost;
    private String totalPackets;
    private String timestamp;

    /**
     * Sets all fourteen fields. Here netquality is the third argument and bitsPerSecond the
     * seventh, unlike the five-argument constructor, where bitsPerSecond is third.
     */
    public UpNetworkBean(String currentDelay, String peerId, String netquality, String lossRate, String sourceSsrc, String videoHeight, String bitsPerSecond, String videoWidth, String jitter, String packetsLost, String totalBytes, String fractionLost, String totalPackets, String timestamp) {
        this.currentDelay = currentDelay;
        this.peerId = peerId;
        this.netquality = netquality;
        this.lossRate = lossRate;
        this.sourceSsrc = sourceSsrc;
        this.videoHeight = videoHeight;
        this.bitsPerSecond = bitsPerSecond;
        this.videoWidth = videoWidth;
        this.jitter = jitter;
        this.packetsLost = packetsLost;
        this.totalBytes = totalBytes;
        this.fractionLost = fractionLost;
        this.totalPackets = totalPackets;
        this.timestamp = timestamp;
    }

    /**
     * Output order follows HashMap iteration, not the order in the JSON. Example:
     * {"p1":{"s":{"video":{"currentDelay":"40","bitsPerSecond":"800"}}}} gives one bean for p1
     * with delay "40", bits "800", and "0" for packetsLost and totalPackets.
     */
    public static List<UpNetworkBean> parseUpNetworkList(String json) {
        List<UpNetworkBean> upNetworkBeans = new ArrayList<>();
        Map<String, Object> jsonMap = jsonToMap(json);
        Iterator<Map.Entry<String, Object>> iterator = jsonMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> mapEntry = iterator.next();
            String peerId = mapEntry.getKey();
            UpNetworkBean upNetworkBean;
            String currentDelay, bitsPerSecond, packetsLost, totalPackets;
            // Each peer's value must be a map. Only the first of its entries is examined, and
            // because the map is a HashMap, which entry comes first is not fixed when there are
            // several.
            Iterator entries = ((Map) mapEntry.getValue()).entrySet().iterator();
            Map<String, Object> videoStats = new HashMap<>();
            Map<String, Object> firstEntry = entries.hasNext() ? (Map<String, Object>) ((Map.Entry) entries.next()).getValue() : null;
            // The check is a substring test on the map's text, so "currentDelay" anywhere inside
            // it passes, whether under audio or as a value. A peer with no entries lands in the
            // else branch.
            if (firstEntry != null && firstEntry.toString().contains("currentDelay")) {
                if (firstEntry.containsKey("video")) {
                    // Without a video key, videoStats stays an empty map, and all four figures
                    // default to "0".
                    videoStats = (Map<String, Object>) firstEntry.get("video");
                }
                Map<String, Object> audioStats = null;
                if (firstEntry.containsKey("audio")) {
                    audioStats = (Map<String, Object>) firstEntry.get("audio");
                }
                videoStats.put("peerId", peerId);

                // jsonToMap stores scalar values as strings, which the String casts here rely on.
                // An absent key yields "0".
                currentDelay = videoStats.containsKey("currentDelay") ? (String) videoStats.get("currentDelay") : "0";
                bitsPerSecond = videoStats.containsKey("bitsPerSecond") ? (String) videoStats.get("bitsPerSecond") : "0";
                packetsLost = videoStats.containsKey("packetsLost") ? (String) videoStats.get("packetsLost") : "0";
                totalPackets = videoStats.containsKey("totalPackets") ? (String) videoStats.get("totalPackets") : "0";

                // Uses the five-argument constructor, so netquality, lossRate, jitter and the
                // other fields not read here stay null.
                upNetworkBean = new UpNetworkBean(currentDelay, peerId, bitsPerSecond, packetsLost, totalPackets);
                upNetworkBeans.add(upNetworkBean);
            } else {
                upNetworkBean = new UpNetworkBean("0", peerId, "0", "0", "0");
                upNetworkBeans.add(upNetworkBean);
            }
        }
        return upNetworkBeans;
    }

    // 将Json对象转换成Map
    public static Map<String, Object> jsonToMap(String jsonString) {
        // Recursively converts JSON text into maps. Objects keep their keys, and arrays use index
        // strings "0", "1" and so on. Nested objects or arrays become nested maps, and scalars
        // become strings. Example: [1,{"a":true}] becomes {"0":"1","1":{"a":"true"}}.
        String jsonStr = jsonString.trim();
        Map<String, Object> jsonMap = new HashMap<>();
        try {
            // The first non-blank character picks the branch. Any other leading character is
            // logged, and an empty map is returned.
            if (jsonStr.charAt(0) == '[') {
                // json 数组
                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONArray(jsonStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    Object jsonValue = jsonArray.get(i);
                    if (jsonValue instanceof JSONArray || jsonValue instanceof JSONObject) {
                        jsonMap.put("" + i, jsonToMap(jsonValue.toString().trim()));
                    } else {
                        // getString turns numbers and booleans into text. Unlike in the object
                        // branch, scalars from an array are not trimmed.
                        jsonMap.put("" + i, jsonArray.getString(i));
                    }
                }
            } else if (jsonStr.charAt(0) == '{') {
                // json 对象
                JSONObject jsonObject = new JSONObject(jsonStr);
                Iterator<String> keyIterator = jsonObject.keys();
                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    Object jsonValue = jsonObject.get(key);
                    if (jsonValue instanceof JSONArray || jsonValue instanceof JSONObject) {
                        // Nested values are written back to JSON text and parsed again by the
                        // recursive call.
                        jsonMap.put(key, jsonToMap(jsonValue.toString().trim()));
                    } else {
                        // A JSON null becomes the text "null" here, because the toString of
                        // JSONObject.NULL is used.
                        jsonMap.put(key, jsonValue.toString().trim());
                    }
                }
            } else {
                Log.e("异常", "json2Map: " + "字符串格式错误");
            }
        } catch (JSONException e) {
            Log.e("异常", "json2Map: ", e);
            // When a JSONException is caught, null is returned instead of a partial map, so
            // callers must handle a null result.
            jsonMap = null;
        }
        return jsonMap;
    }

    public void setTotalBytes(String totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setTotalPackets(String totalPackets) {
        this.totalPackets = totalPackets;
    }

    public void setVideoHeight(String videoHeight) {
        this.videoHeight = videoHeight;
    }

    public void setVideoWidth(String videoWidth) {
        this.videoWidth = videoWidth;
    }

    public String getBitsPerSecond() {
        return bitsPerSecond;
    }

    public String getCurrentDelay() {
        return currentDelay;
    }

    public String getFractionLost() {
        return fractionLost;
    }

    public String getJitter() {
        return jitter;
    }

    public String getLossRate() {
        return lossRate;
    }

    public String getNetquality() {
        return netquality;
    }

    public String getPacketsLost() {
        return packetsLost;
    }

    public String getPeerId() {
        return peerId;
    }

    public String getSourceSsrc() {
        return sourceSsrc;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getTotalBytes() {
        return totalBytes;
    }

    public String getTotalPackets() {
        return totalPackets;
    }

    public String getVideoHeight() {
        return videoHeight;
    }

    public String getVideoWidth() {
        return videoWidth;
    }

    public void setBitsPerSecond(String bitsPerSecond) {
        this.bitsPerSecond = bitsPerSecond;
    }

    public void setCurrentDelay(String currentDelay) {
        this.currentDelay = currentDelay;
    }

    public void setFractionLost(String fractionLost) {
        this.fractionLost = fractionLost;
    }

    public void setJitter(String jitter) {
        this.jitter = jitter;
    }

    public void setLossRate(String lossRate) {
        this.lossRate = lossRate;
    }

    public void setNetquality(String netquality) {
        this.netquality = netquality;
    }

    public void setPacketsLost(String packetsLost) {
        this.packetsLost = packetsLost;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public void setSourceSsrc(String sourceSsrc) {
        this.sourceSsrc = sourceSsrc;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Constructor used by parseUpNetworkList. The nine fields it skips stay null and show as null
     * in toString.
     */
    public UpNetworkBean(String currentDelay, String peerId, String bitsPerSecond, String packetsLost, String totalPackets) {
        this.currentDelay = currentDelay;
        this.peerId = peerId;
        this.bitsPerSecond = bitsPerSecond;
        this.packetsLost = packetsLost;
        this.totalPackets = totalPackets;
    }

    @Override
    public String toString() {
        return "UpNetWorkBean{" +
                "currentDelay='" + currentDelay + '\'' +
                ", peerId='" + peerId + '\'' +
                ", netquality='" + netquality + '\'' +
                ", lossRate='" + lossRate + '\'' +
                ", sourceSsrc='" + sourceSsrc + '\'' +
                ", videoHeight='" + videoHeight + '\'' +
                ", bitsPerSecond='" + bitsPerSecond + '\'' +
                ", videoWidth='" + videoWidth + '\'' +
                ", jitter='" + jitter + '\'' +
                ", packetsLost='" + packetsLost + '\'' +
                ", totalBytes='" + totalBytes + '\'' +
                ", fractionLost='" + fractionLost + '\'' +
                ", totalPackets='" + totalPackets + '\'' +
                ", timestamp='" + timestamp + '\'' +
                '}';
    }
}
