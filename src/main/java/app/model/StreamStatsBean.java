/*
 * Mutable holder for one peer's stream statistics. Most metrics are kept as strings exactly as
 * supplied, while timestamp is a long and packetsLost an int. Nothing here parses, checks or
 * derives them. The constructor fills every field except the active flag, and each field has a
 * plain getter and setter.
 */
package app.model;

public class StreamStatsBean {

    private String peerId;
    private String nickName;
    private String lossRate;
    private String currentDelay;
    private String sourceSsrc;
    private String videoHeight;
    private long timestamp;
    private String bitsPerSecond;
    private String jitter;
    private String totalBytes;
    /**
     * The only count held as an int. The byte, rate and size figures stay strings and must be
     * parsed by readers.
     */
    private int packetsLost;
    private String videoWidth;
    private String fractionLost;
    /**
     * Not set by the constructor, so it stays false until setActive is called.
     */
    private boolean isActive;

    /**
     * The argument order differs from the field order: bitsPerSecond comes before timestamp.
     * Callers passing arguments by position must follow this signature, not the field list.
     */
    public StreamStatsBean(String peerId, String nickName, String lossRate, String currentDelay, String sourceSsrc, String videoHeight, String bitsPerSecond, long timestamp, String jitter, String totalBytes, int packetsLost, String videoWidth, String fractionLost) {
        this.peerId = peerId;
        this.nickName = nickName;
        this.lossRate = lossRate;
        this.currentDelay = currentDelay;
        this.sourceSsrc = sourceSsrc;
        this.videoHeight = videoHeight;
        this.timestamp = timestamp;
        this.bitsPerSecond = bitsPerSecond;
        this.jitter = jitter;
        this.totalBytes = totalBytes;
        this.packetsLost = packetsLost;
        this.videoWidth = videoWidth;
        this.fractionLost = fractionLost;
    }

    /**
     * Each setter replaces only its own field and recomputes nothing else. For example, lossRate
     * and fractionLost keep their last values when packetsLost changes.
     */
    public void setCurrentDelay(String currentDelay) {
        this.currentDelay = currentDelay;
    }

    public void setBitsPerSecond(String bitsPerSecond) {
        this.bitsPerSecond = bitsPerSecond;
    }

    public String getVideoWidth() {
        return videoWidth;
    }

    public String getTotalBytes() {
        return totalBytes;
    }

    public int getPacketsLost() {
        return packetsLost;
    }

    public String getSourceSsrc() {
        return sourceSsrc;
    }

    public String getPeerId() {
        return peerId;
    }

    public String getVideoHeight() {
        return videoHeight;
    }

    public String getLossRate() {
        return lossRate;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getJitter() {
        return jitter;
    }

    public String getFractionLost() {
        return fractionLost;
    }

    public String getNickName() {
        return nickName;
    }

    public String getCurrentDelay() {
        return currentDelay;
    }

    public String getBitsPerSecond() {
        return bitsPerSecond;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setVideoWidth(String videoWidth) {
        this.videoWidth = videoWidth;
    }

    public void setTotalBytes(String totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setPacketsLost(int packetsLost) {
        this.packetsLost = packetsLost;
    }

    public void setSourceSsrc(String sourceSsrc) {
        this.sourceSsrc = sourceSsrc;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public void setVideoHeight(String videoHeight) {
        this.videoHeight = videoHeight;
    }

    public void setLossRate(String lossRate) {
        this.lossRate = lossRate;
    }

    public void setActive(boolean active) {
        this.isActive = active;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setJitter(String jitter) {
        this.jitter = jitter;
    }

    public void setFractionLost(String fractionLost) {
        this.fractionLost = fractionLost;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
