// Part of the WebRTC stand-in (see PeerConnectionFactory.java): a negotiated data channel whose messages go
// to the channel with the same id on the connected peer, in order, on that peer's delivery thread.
package org.webrtc;

import java.nio.ByteBuffer;

public class DataChannel {
    public static class Init {
        public boolean ordered = true;
        public int maxRetransmitTimeMs = -1;
        public int maxRetransmits = -1;
        public String protocol = "";
        public boolean negotiated;
        public int id = -1;
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);
        void onStateChange();
        void onMessage(Buffer buffer);
    }

    public enum State { CONNECTING, OPEN, CLOSING, CLOSED }

    private final PeerConnection owner;
    private final String label;
    private final int id;
    private volatile State state = State.CONNECTING;
    private volatile Observer observer;

    DataChannel(PeerConnection owner, String label, int id) {
        this.owner = owner;
        this.label = label;
        this.id = id;
    }

    public void registerObserver(Observer observer) { this.observer = observer; }
    public void unregisterObserver() { observer = null; }
    public String label() { return label; }
    public int id() { return id; }
    public State state() { return state; }
    public long bufferedAmount() { return 0; }

    /** Hands a copy of the buffer's remaining bytes to the peer's channel; false unless open. */
    public boolean send(Buffer buffer) {
        DataChannel peer = owner.peerChannel(id);
        if (state != State.OPEN || peer == null) return false;
        ByteBuffer source = buffer.data.duplicate();
        ByteBuffer copy = ByteBuffer.allocate(source.remaining());
        copy.put(source);
        copy.flip();
        boolean binary = buffer.binary;
        peer.owner.deliver(() -> {
            Observer target = peer.observer;
            if (peer.state == State.OPEN && target != null) target.onMessage(new Buffer(copy, binary));
        });
        return true;
    }

    public void close() { moveTo(State.CLOSED); }
    public void dispose() { close(); }

    /** Changes the state and tells the observer on the signalling thread. */
    void moveTo(State next) {
        if (state == next || state == State.CLOSED) return;
        state = next;
        PeerConnection.signal(() -> {
            Observer target = observer;
            if (target != null) target.onStateChange();
        });
    }
}
