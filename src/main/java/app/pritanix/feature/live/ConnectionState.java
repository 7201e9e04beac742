package app.pritanix.feature.live;

/** The live link's lifecycle. */
public enum ConnectionState {
    /**
     * The constants follow the lifecycle order, with FAILED declared last.
     */
    IDLE,
    SIGNALING,
    CONNECTING,
    AUTHENTICATING,
    CONNECTED,
    FAILED;
}
