// Part of the WebRTC stand-in (see PeerConnectionFactory.java).
package org.webrtc;

public interface RTCStatsCollectorCallback {
    void onStatsDelivered(RTCStatsReport report);
}
