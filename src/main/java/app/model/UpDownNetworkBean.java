/*
 * Mutable per-peer record of role, online status, stream type, media device, and upload and
 * download byte counts and speeds, set through one constructor and plain accessors. The static
 * findNickName resolves a display name by scanning the room user list held in RoomState. Instances
 * never consult that list, so a stored nickName is only as current as the value the caller passed
 * in.
 */
package app.model;

import com.velmeren.room.RoomUser;

import app.classroom.RoomState;

import java.util.List;

public class UpDownNetworkBean {

    private String peerId;
    private String nickName;
    private String role; //直播角色
    private String status; //在线状态
    private String streamType; //推流类型
    private String mediaId; //媒体设备
    /**
     * Byte totals and speeds are longs in whatever units the caller supplies; nothing here
     * converts them.
     */
    private long uploadBytes;
    private long uploadSpeed;
    private long downloadBytes;
    private long downloadSpeed;

    public UpDownNetworkBean(String peerId, String nickName, String role, String status, String streamType, String mediaId, long uploadBytes, long uploadSpeed, long downloadBytes, long downloadSpeed) {
        this.peerId = peerId;
        this.nickName = nickName;
        this.role = role;
        this.status = status;
        this.streamType = streamType;
        this.mediaId = mediaId;
        this.uploadBytes = uploadBytes;
        this.uploadSpeed = uploadSpeed;
        this.downloadBytes = downloadBytes;
        this.downloadSpeed = downloadSpeed;
    }

    /**
     * Linear scan comparing peerId with each user's peerId. If several users match, the last one
     * wins; with no match, the empty string is returned. peerId must not be null, because equals
     * is called on it. The list is fetched again on every step, so the loop reads the shared list,
     * not a snapshot.
     */
    public static String findNickName(String peerId){
        String nickName = "";
        for (int i = 0; i < getRoomUsers().size(); i++) {
            if (peerId.equals(getRoomUsers().get(i).peerId)){
                 nickName = getRoomUsers().get(i).nickName;
            }
        }

        return nickName;
    }

    /**
     * Returns RoomState.userList directly rather than building a new list.
     */
    private static List<RoomUser> getRoomUsers() {
        return RoomState.userList;
    }

    public long getUploadSpeed() {
        return uploadSpeed;
    }

    public long getUploadBytes() {
        return uploadBytes;
    }

    public long getDownloadBytes() {
        return downloadBytes;
    }

    public long getDownloadSpeed() {
        return downloadSpeed;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPeerId() {
        return peerId;
    }

    public String getRole() {
        return role;
    }

    public String getStatus() {
        return status;
    }

    public String getStreamType() {
        return streamType;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setUploadSpeed(long uploadSpeed) {
        this.uploadSpeed = uploadSpeed;
    }

    public void setUploadBytes(long uploadBytes) {
        this.uploadBytes = uploadBytes;
    }

    public void setDownloadBytes(long downloadBytes) {
        this.downloadBytes = downloadBytes;
    }

    public void setDownloadSpeed(long downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    /**
     * Only peerId and nickName appear; the role, status and traffic figures are left out.
     */
    @Override
    public String toString() {
        return "UpAndDownNetWorkBean{" +
                "peerId='" + peerId + '\'' +
                ", nickName='" + nickName + '\'' +
                '}';
    }
}
