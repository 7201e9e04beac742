// Stand-in for WebRTC (org.webrtc, native library that cannot load here): peer connections and negotiated
// data channels that really carry the app's bytes between peers in this process. Offer and answer are real
// session descriptions naming their peer; once both sides hold each other's descriptions and have an ICE
// candidate pair (host candidates on loopback, or relay candidates only when a TURN server is configured),
// the connection reaches CONNECTED and the channels with equal ids open. Callbacks run on one signalling
// thread, like the library's. Only the members the app's live code calls.
package org.webrtc;

import android.content.Context;

public class PeerConnectionFactory {
    public static class InitializationOptions {
        final Context context;

        private InitializationOptions(Context context) { this.context = context; }

        public static Builder builder(Context context) { return new Builder(context); }

        public static class Builder {
            private final Context context;

            Builder(Context context) { this.context = context; }

            public Builder setFieldTrials(String fieldTrials) { return this; }
            public Builder setEnableInternalTracer(boolean enable) { return this; }
            public InitializationOptions createInitializationOptions() { return new InitializationOptions(context); }
        }
    }

    public static class Options {
        public int networkIgnoreMask;
        public boolean disableEncryption;
        public boolean disableNetworkMonitor;
    }

    public static class Builder {
        Builder() {}

        public Builder setOptions(Options options) { return this; }
        public PeerConnectionFactory createPeerConnectionFactory() {
            if (!initialized) throw new IllegalStateException("PeerConnectionFactory.initialize was not called before creating a PeerConnectionFactory.");
            return new PeerConnectionFactory();
        }
    }

    private static volatile boolean initialized;
    private volatile boolean disposed;

    public static void initialize(InitializationOptions options) { initialized = true; }

    public static Builder builder() { return new Builder(); }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration configuration, PeerConnection.Observer observer) {
        if (disposed) return null;
        return new PeerConnection(configuration, observer);
    }

    public void dispose() { disposed = true; }
}
