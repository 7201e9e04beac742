/*
 * Relays invite-answer events to whichever single listener is currently registered, and drops them
 * when none is set.
 */
package app.pritanix.data.live;

import app.pritanix.domain.live.LiveInviteAnswerListener;

import java.util.concurrent.atomic.AtomicReference;

@javax.inject.Singleton
public final class InMemoryLiveInviteAnswerBus implements LiveInviteAnswerListener {
    @javax.inject.Inject()
    public InMemoryLiveInviteAnswerBus() {
        super();
    }

    public final AtomicReference<LiveInviteAnswerListener> listener = new AtomicReference<>(null);
    
    @java.lang.Override()
    public void onAnswerAvailable(@org.jetbrains.annotations.NotNull()
    java.lang.String invitationId) {
        // Reading the listener once into a local stops a concurrent change of listener from
        // slipping between the null check and the call.
        LiveInviteAnswerListener current = listener.get();
        if (current != null) {
            current.onAnswerAvailable(invitationId);
        }
    }
}
