// Part of the WebRTC stand-in (see PeerConnectionFactory.java).
package org.webrtc;

import java.util.Map;

public class RTCStatsReport {
    private final long timestampUs;
    private final Map<String, RTCStats> stats;

    public RTCStatsReport(long timestampUs, Map<String, RTCStats> stats) {
        this.timestampUs = timestampUs;
        this.stats = stats;
    }

    public double getTimestampUs() { return timestampUs; }
    public Map<String, RTCStats> getStatsMap() { return stats; }
    /**
     * Lists only the stats, without the library's wrapper holding the timestamp.
     */
    @Override public String toString() { return stats.values().toString(); }
}
