/*
 * Snapshot of receive-side network statistics for one peer, identified by peerId: bit rate, lost
 * and total packet counts, and current delay. The constructor sets all five values together,
 * setters update them one at a time, and toString renders them for logging.
 */
package app.model;

public class DownlinkStats {
    private String peerId;  // 对端id
    private long bitsPerSecond; // 比特率
    private long packetsLost;   // 丢包数
    private long totalPackets;  // 总包数
    private long currentDelay;  // 延迟

    /**
     * Values are stored as given; nothing checks that packetsLost is at most totalPackets or that
     * the counts are non-negative.
     */
    public DownlinkStats(String peerId, long bitsPerSecond, long packetsLost, long totalPackets, long currentDelay) {
        this.peerId = peerId;
        this.bitsPerSecond = bitsPerSecond;
        this.packetsLost = packetsLost;
        this.totalPackets = totalPackets;
        this.currentDelay = currentDelay;
    }

    public long getBitsPerSecond() {
        return bitsPerSecond;
    }

    public long getCurrentDelay() {
        return currentDelay;
    }

    public long getPacketsLost() {
        return packetsLost;
    }

    public String getPeerId() {
        return peerId;
    }

    public long getTotalPackets() {
        return totalPackets;
    }

    public void setBitsPerSecond(long bitsPerSecond) {
        this.bitsPerSecond = bitsPerSecond;
    }

    public void setCurrentDelay(long currentDelay) {
        this.currentDelay = currentDelay;
    }

    public void setPacketsLost(long packetsLost) {
        this.packetsLost = packetsLost;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public void setTotalPackets(long totalPackets) {
        this.totalPackets = totalPackets;
    }

    @Override
    public String toString() {
        // The log label reads DownNetWorkBean rather than the class name, so searches in log
        // output should use that prefix.
        return "DownNetWorkBean{" +
                "peerId='" + peerId + '\'' +
                ", bitsPerSecond=" + bitsPerSecond +
                ", packetsLost=" + packetsLost +
                ", totalPackets=" + totalPackets +
                ", currentDelay=" + currentDelay +
                '}';
    }
}
