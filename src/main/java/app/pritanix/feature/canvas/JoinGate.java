package app.pritanix.feature.canvas;

/**
 * Whether joining the live session is open, still connecting, or failed.
 */
public enum JoinGate { OPEN, CONNECTING, FAILED }
