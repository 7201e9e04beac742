// Part of the WebRTC stand-in (see PeerConnectionFactory.java). (No media travels here: only data channels.)
package org.webrtc;

public class RtpReceiver {
    private RtpReceiver() {}
}
