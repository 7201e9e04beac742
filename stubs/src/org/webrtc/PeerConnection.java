// Part of the WebRTC stand-in (see PeerConnectionFactory.java): offer/answer state machine, ICE candidates
// on loopback, the in-process link between two connections, and their data channels.
package org.webrtc;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PeerConnection {
    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }
    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }
    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }
    public enum IceTransportsType { NONE, RELAY, NOHOST, ALL }
    public enum IceGatheringState { NEW, GATHERING, COMPLETE }
    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }
    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }
    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        IceServer(List<String> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String uri) { return new Builder(Collections.singletonList(uri)); }
        public static Builder builder(List<String> urls) { return new Builder(urls); }

        public static class Builder {
            private final List<String> urls;
            private String username = "";
            private String password = "";

            Builder(List<String> urls) { this.urls = new ArrayList<>(urls); }

            public Builder setUsername(String username) { this.username = username; return this; }
            public Builder setPassword(String password) { this.password = password; return this; }
            public IceServer createIceServer() { return new IceServer(urls, username, password); }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;
        public int iceCandidatePoolSize;

        public RTCConfiguration(List<IceServer> iceServers) { this.iceServers = iceServers; }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);
        void onIceConnectionChange(IceConnectionState newState);
        default void onStandardizedIceConnectionChange(IceConnectionState newState) {}
        default void onConnectionChange(PeerConnectionState newState) {}
        void onIceConnectionReceivingChange(boolean receiving);
        void onIceGatheringChange(IceGatheringState newState);
        void onIceCandidate(IceCandidate candidate);
        default void onIceCandidateError(IceCandidateErrorEvent event) {}
        void onIceCandidatesRemoved(IceCandidate[] candidates);
        void onAddStream(MediaStream stream);
        void onRemoveStream(MediaStream stream);
        void onDataChannel(DataChannel dataChannel);
        void onRenegotiationNeeded();
        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {}
    }

    /** Every open connection by the id its descriptions carry. */
    private static final Map<String, PeerConnection> NETWORK = new ConcurrentHashMap<>();
    private static final Object LOCK = new Object();
    private static final ExecutorService SIGNALLING = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "webrtc-signaling");
        thread.setDaemon(true);
        return thread;
    });
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern PEER = Pattern.compile("a=x-local-peer:(\\S+)");
    private static final Pattern UFRAG = Pattern.compile("a=ice-ufrag:(\\S+)");

    private final String id = token(12);
    private final RTCConfiguration configuration;
    private final Observer observer;
    private final ExecutorService delivery = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "webrtc-network");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<Integer, DataChannel> channels = new LinkedHashMap<>();
    private final int port = 40000 + RANDOM.nextInt(20000);
    private String ufrag = token(4);
    private long version = 1;
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private String remotePeer;
    private int remoteCandidates;
    private SignalingState signalingState = SignalingState.STABLE;
    private PeerConnectionState connectionState = PeerConnectionState.NEW;
    private String gatheredFor;

    PeerConnection(RTCConfiguration configuration, Observer observer) {
        this.configuration = configuration;
        this.observer = observer;
        NETWORK.put(id, this);
    }

    static void signal(Runnable runnable) { SIGNALLING.execute(runnable); }

    void deliver(Runnable runnable) {
        if (!delivery.isShutdown()) delivery.execute(runnable);
    }

    private static String token(int bytes) {
        byte[] raw = new byte[bytes];
        RANDOM.nextBytes(raw);
        StringBuilder out = new StringBuilder();
        for (byte b : raw) out.append(String.format("%02x", b));
        return out.toString();
    }

    // ---- descriptions ----

    private String describe(String setup) {
        // The fingerprint is random hex, not drawn from any certificate, and no DTLS handshake
        // ever runs.
        return "v=0\r\n"
            + "o=- " + id.hashCode() + " " + version + " IN IP4 127.0.0.1\r\n"
            + "s=-\r\nt=0 0\r\na=group:BUNDLE 0\r\n"
            + "a=x-local-peer:" + id + "\r\n"
            + "m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\nc=IN IP4 0.0.0.0\r\n"
            + "a=ice-ufrag:" + ufrag + "\r\na=ice-pwd:" + token(12) + "\r\n"
            + "a=fingerprint:sha-256 " + token(32) + "\r\n"
            + "a=setup:" + setup + "\r\na=mid:0\r\na=sctp-port:5000\r\n";
    }

    private static String find(Pattern pattern, String sdp) {
        Matcher matcher = pattern.matcher(sdp == null ? "" : sdp);
        return matcher.find() ? matcher.group(1) : null;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        signal(() -> {
            String sdp;
            synchronized (LOCK) {
                sdp = connectionState == PeerConnectionState.CLOSED ? null : describe("actpass");
                version++;
            }
            if (sdp == null) sdpObserver.onCreateFailure("The peer connection is closed.");
            else sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp));
        });
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        signal(() -> {
            String sdp;
            synchronized (LOCK) {
                sdp = signalingState == SignalingState.HAVE_REMOTE_OFFER ? describe("active") : null;
                version++;
            }
            if (sdp == null) sdpObserver.onCreateFailure("CreateAnswer called in the wrong state: " + signalingState);
            else sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp));
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription description) {
        signal(() -> {
            String failure = null;
            boolean gather = false;
            synchronized (LOCK) {
                if (!id.equals(find(PEER, description.description))) {
                    failure = "SetLocalDescription: not a description this connection made";
                } else if (description.type == SessionDescription.Type.OFFER
                    && (signalingState == SignalingState.STABLE || signalingState == SignalingState.HAVE_LOCAL_OFFER)) {
                    signalingState = SignalingState.HAVE_LOCAL_OFFER;
                } else if (description.type == SessionDescription.Type.ANSWER && signalingState == SignalingState.HAVE_REMOTE_OFFER) {
                    signalingState = SignalingState.STABLE;
                } else {
                    failure = "SetLocalDescription called in the wrong state: " + signalingState;
                }
                if (failure == null) {
                    localDescription = description;
                    String descriptionUfrag = find(UFRAG, description.description);
                    gather = !descriptionUfrag.equals(gatheredFor);
                    gatheredFor = descriptionUfrag;
                }
            }
            if (failure != null) {
                sdpObserver.onSetFailure(failure);
                return;
            }
            sdpObserver.onSetSuccess();
            observer.onSignalingChange(signalingState);
            if (gather) gatherCandidates();
            tryConnect();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription description) {
        signal(() -> {
            String failure = null;
            synchronized (LOCK) {
                String peer = find(PEER, description.description);
                if (peer == null || peer.equals(id)) {
                    failure = "SetRemoteDescription: failed to parse the session description";
                } else if (description.type == SessionDescription.Type.OFFER
                    && (signalingState == SignalingState.STABLE || signalingState == SignalingState.HAVE_REMOTE_OFFER)) {
                    signalingState = SignalingState.HAVE_REMOTE_OFFER;
                } else if (description.type == SessionDescription.Type.ANSWER && signalingState == SignalingState.HAVE_LOCAL_OFFER) {
                    signalingState = SignalingState.STABLE;
                } else {
                    failure = "SetRemoteDescription called in the wrong state: " + signalingState;
                }
                if (failure == null) {
                    if (!peer.equals(remotePeer)) remoteCandidates = 0;
                    remotePeer = peer;
                    remoteDescription = description;
                }
            }
            if (failure != null) {
                sdpObserver.onSetFailure(failure);
                return;
            }
            sdpObserver.onSetSuccess();
            observer.onSignalingChange(signalingState);
            tryConnect();
        });
    }

    /** Candidates this side can offer: host ones on loopback, relay ones only through a configured TURN server. */
    private List<String> candidates() {
        List<String> out = new ArrayList<>();
        boolean relayOnly = configuration.iceTransportsType == IceTransportsType.RELAY;
        // NOHOST still yields the host candidate here, while the library drops host candidates for
        // that policy; STUN servers add no reflexive candidates.
        if (!relayOnly && configuration.iceTransportsType != IceTransportsType.NONE) {
            out.add("candidate:1 1 udp 2122260223 127.0.0.1 " + port + " typ host generation 0 ufrag " + ufrag);
        }
        for (IceServer server : configuration.iceServers) {
            for (String url : server.urls) {
                // The relay candidate is made up on loopback without contacting the server, so its
                // credentials are never checked.
                if (url.startsWith("turn:") || url.startsWith("turns:")) {
                    out.add("candidate:2 1 udp 41885439 127.0.0.1 " + (port + 1) + " typ relay raddr 127.0.0.1 rport " + port + " generation 0 ufrag " + ufrag);
                    return out;
                }
            }
        }
        return out;
    }

    private void gatherCandidates() {
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        for (String candidate : candidates()) observer.onIceCandidate(new IceCandidate("0", 0, candidate));
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
    }

    /**
     * Takes any non-null candidate without parsing it; the count does not feed tryConnect, which
     * pairs only each side's own candidates().
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        synchronized (LOCK) {
            if (remoteDescription == null || candidate == null || candidate.sdp == null) return false;
            remoteCandidates++;
        }
        signal(this::tryConnect);
        return true;
    }

    /**
     * Ignores its argument and reports success, and nothing is removed.
     */
    public boolean removeIceCandidates(IceCandidate[] candidates) { return true; }

    // ---- the link ----

    /** Connects this side and its peer once both hold each other's descriptions and a candidate pair exists. */
    private void tryConnect() {
        PeerConnection peer;
        synchronized (LOCK) {
            if (connectionState == PeerConnectionState.CONNECTED || connectionState == PeerConnectionState.CLOSED) return;
            if (signalingState != SignalingState.STABLE || localDescription == null || remoteDescription == null) return;
            peer = NETWORK.get(remotePeer);
            if (peer == null || !id.equals(peer.remotePeer) || peer.signalingState != SignalingState.STABLE
                || peer.localDescription == null || peer.remoteDescription == null) return;
            // Decided at once from the two local lists alone, with no connectivity checks or
            // timeout as in the library.
            if (candidates().isEmpty() || peer.candidates().isEmpty()) {
                // No pair can ever form: ICE fails on both sides.
                moveTo(PeerConnectionState.FAILED);
                peer.moveTo(PeerConnectionState.FAILED);
                return;
            }
            moveTo(PeerConnectionState.CONNECTING);
            peer.moveTo(PeerConnectionState.CONNECTING);
            moveTo(PeerConnectionState.CONNECTED);
            peer.moveTo(PeerConnectionState.CONNECTED);
            for (DataChannel channel : channels.values()) if (peer.channels.containsKey(channel.id())) channel.moveTo(DataChannel.State.OPEN);
            for (DataChannel channel : peer.channels.values()) if (channels.containsKey(channel.id())) channel.moveTo(DataChannel.State.OPEN);
        }
        Logging.log(Logging.Severity.LS_INFO, id + " connected to " + peer.id);
    }

    private void moveTo(PeerConnectionState next) {
        if (connectionState == next || connectionState == PeerConnectionState.CLOSED) return;
        connectionState = next;
        IceConnectionState ice;
        switch (next) {
            case CONNECTING: ice = IceConnectionState.CHECKING; break;
            case CONNECTED: ice = IceConnectionState.CONNECTED; break;
            case DISCONNECTED: ice = IceConnectionState.DISCONNECTED; break;
            case FAILED: ice = IceConnectionState.FAILED; break;
            case CLOSED: ice = IceConnectionState.CLOSED; break;
            default: ice = IceConnectionState.NEW;
        }
        // onStandardizedIceConnectionChange and onIceConnectionReceivingChange never fire here,
        // though the library reports them as well.
        signal(() -> {
            observer.onIceConnectionChange(ice);
            observer.onConnectionChange(next);
        });
    }

    DataChannel peerChannel(int channelId) {
        synchronized (LOCK) {
            if (connectionState != PeerConnectionState.CONNECTED) return null;
            PeerConnection peer = NETWORK.get(remotePeer);
            return peer == null || peer.connectionState != PeerConnectionState.CONNECTED ? null : peer.channels.get(channelId);
        }
    }

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        synchronized (LOCK) {
            // Unlike the library, the remote peer never gets onDataChannel: a channel opens only
            // if the other side created one with the same id, and non-negotiated ids are the
            // current channel count rather than chosen by DTLS role.
            int channelId = init.negotiated && init.id >= 0 ? init.id : channels.size();
            DataChannel channel = new DataChannel(this, label, channelId);
            channels.put(channelId, channel);
            return channel;
        }
    }

    public SessionDescription getLocalDescription() { synchronized (LOCK) { return localDescription; } }
    public SessionDescription getRemoteDescription() { synchronized (LOCK) { return remoteDescription; } }
    public SignalingState signalingState() { synchronized (LOCK) { return signalingState; } }
    public PeerConnectionState connectionState() { synchronized (LOCK) { return connectionState; } }

    public IceConnectionState iceConnectionState() {
        switch (connectionState()) {
            case CONNECTED: return IceConnectionState.CONNECTED;
            case CONNECTING: return IceConnectionState.CHECKING;
            case FAILED: return IceConnectionState.FAILED;
            case CLOSED: return IceConnectionState.CLOSED;
            case DISCONNECTED: return IceConnectionState.DISCONNECTED;
            default: return IceConnectionState.NEW;
        }
    }

    /** New ICE credentials for the next offer; the link itself stays up. */
    public void restartIce() {
        synchronized (LOCK) { ufrag = token(4); }
        signal(observer::onRenegotiationNeeded);
    }

    /**
     * Ignores the new configuration, so candidates() keeps using the one given at creation and
     * changes to transport policy or servers have no effect.
     */
    public boolean setConfiguration(RTCConfiguration configuration) { return true; }

    /** The selected candidate pair and its two candidates, as the library reports them. */
    public void getStats(RTCStatsCollectorCallback callback) {
        signal(() -> {
            long now = System.currentTimeMillis() * 1000;
            Map<String, RTCStats> stats = new LinkedHashMap<>();
            List<String> local = candidates();
            if (connectionState() == PeerConnectionState.CONNECTED && !local.isEmpty()) {
                String type = local.get(0).contains("typ relay") ? "relay" : "host";
                Map<String, Object> transport = new HashMap<>();
                transport.put("selectedCandidatePairId", "CP0");
                transport.put("dtlsState", "connected");
                stats.put("T0", new RTCStats(now, "transport", "T0", transport));
                Map<String, Object> pair = new HashMap<>();
                pair.put("localCandidateId", "L0");
                pair.put("remoteCandidateId", "R0");
                pair.put("state", "succeeded");
                pair.put("nominated", true);
                stats.put("CP0", new RTCStats(now, "candidate-pair", "CP0", pair));
                Map<String, Object> localCandidate = new HashMap<>();
                localCandidate.put("candidateType", type);
                localCandidate.put("protocol", "udp");
                localCandidate.put("address", "127.0.0.1");
                stats.put("L0", new RTCStats(now, "local-candidate", "L0", localCandidate));
                Map<String, Object> remoteCandidate = new HashMap<>(localCandidate);
                stats.put("R0", new RTCStats(now, "remote-candidate", "R0", remoteCandidate));
            }
            callback.onStatsDelivered(new RTCStatsReport(now, stats));
        });
    }

    /** Closes this side; the peer sees its channels close and its connection drop. */
    public void close() {
        synchronized (LOCK) {
            if (connectionState == PeerConnectionState.CLOSED) return;
            NETWORK.remove(id);
            PeerConnection peer = remotePeer == null ? null : NETWORK.get(remotePeer);
            for (DataChannel channel : channels.values()) channel.moveTo(DataChannel.State.CLOSED);
            signalingState = SignalingState.CLOSED;
            connectionState = PeerConnectionState.CLOSED;
            if (peer != null && id.equals(peer.remotePeer) && peer.connectionState == PeerConnectionState.CONNECTED) {
                for (DataChannel channel : peer.channels.values()) channel.moveTo(DataChannel.State.CLOSED);
                peer.moveTo(PeerConnectionState.DISCONNECTED);
                peer.moveTo(PeerConnectionState.FAILED);
            }
        }
        delivery.shutdown();
    }

    public void dispose() { close(); }
}
