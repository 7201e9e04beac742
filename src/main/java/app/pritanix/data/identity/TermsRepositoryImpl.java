/*
 * Holds the terms status as a state flow that starts at CHECKING. It is built with the
 * control-plane API, the app preferences and the io dispatcher.
 */
package app.pritanix.data.identity;

import app.pritanix.data.preferences.AppPreferences;
import app.pritanix.data.remote.ControlPlaneApi;
import app.pritanix.domain.identity.TermsStatus;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.StateFlowKt;

/** Terms repository over the app preferences and the control-plane API. */
@javax.inject.Singleton
public final class TermsRepositoryImpl {
    public final ControlPlaneApi api;

    public final AppPreferences preferences;

    public final kotlinx.coroutines.CoroutineDispatcher io;

    /**
     * Only this class writes the status; outside code observes it through status.
     */
    public final kotlinx.coroutines.flow.MutableStateFlow<TermsStatus> _status;

    @org.jetbrains.annotations.NotNull()
    public final kotlinx.coroutines.flow.StateFlow<TermsStatus> status;

    @javax.inject.Inject()
    public TermsRepositoryImpl(@org.jetbrains.annotations.NotNull()
    ControlPlaneApi api, @org.jetbrains.annotations.NotNull()
    AppPreferences preferences, @org.jetbrains.annotations.NotNull()
    @javax.inject.Named(value = "io")
    kotlinx.coroutines.CoroutineDispatcher io) {
        super();
        this.api = api;
        this.preferences = preferences;
        this.io = io;
        _status = StateFlowKt.MutableStateFlow(TermsStatus.CHECKING);
        // asStateFlow wraps the same flow read-only, so status always shows the latest value set
        // on _status.
        status = FlowKt.asStateFlow(_status);
    }
}
