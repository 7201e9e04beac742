// Part of the WebRTC stand-in (see PeerConnectionFactory.java). Logging goes to standard error when enabled.
package org.webrtc;

public class Logging {
    public enum Severity { LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }

    static volatile Severity level = Severity.LS_NONE;

    public static void enableLogToDebugOutput(Severity severity) { level = severity; }

    static void log(Severity severity, String message) {
        if (level != Severity.LS_NONE && severity.ordinal() >= level.ordinal()) System.err.println("webrtc: " + message);
    }
}
