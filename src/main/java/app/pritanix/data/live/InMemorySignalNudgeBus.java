/*
 * Relays each signal nudge to the one listener currently held, and drops the nudge when no
 * listener is set.
 */
package app.pritanix.data.live;

import app.pritanix.domain.live.SignalNudgeListener;

import java.util.concurrent.atomic.AtomicReference;

@javax.inject.Singleton
public final class InMemorySignalNudgeBus implements SignalNudgeListener {
    @javax.inject.Inject()
    public InMemorySignalNudgeBus() {
        super();
    }

    /**
     * Starts empty. Replacing the value swaps the receiver atomically, and missed nudges are not
     * queued.
     */
    public final AtomicReference<SignalNudgeListener> listener = new AtomicReference<>(null);
    
    @java.lang.Override()
    public void onNudge(@org.jetbrains.annotations.NotNull()
    app.pritanix.domain.live.SignalNudge nudge) {
        SignalNudgeListener current = listener.get();
        if (current != null) {
            current.onNudge(nudge);
        }
    }
}
