/*
 * Callback through which a SignalNudge is handed to a listener.
 */
package app.pritanix.domain.live;

public interface SignalNudgeListener {
    void onNudge(SignalNudge signalNudge);
}
