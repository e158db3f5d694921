// Stand-in for the room SDK's TkVideoStatsReport (outside code no registry serves): the packet
// counts of one video stream.
package com.velmeren.room;

public class TkVideoStatsReport {
    public long totalPackets;
    public long packetsLost;
}
