/*
 * Holds at most one pending update per note in a StateFlow map. publish adds or replaces an entry
 * and dismiss removes one, each by setting a new map so that collectors of updates see the change.
 */
package app.pritanix.data.push;

import app.pritanix.domain.push.NoteUpdate;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import kotlin.collections.MapsKt;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.StateFlowKt;

/** In-memory bus of pending note updates, keyed by note id. It does not survive process death. */
@Singleton
public final class InMemoryNoteUpdateBus {
    public final MutableStateFlow<Map<String, NoteUpdate>> _updates = StateFlowKt.MutableStateFlow(Collections.emptyMap());
    public final StateFlow<Map<String, NoteUpdate>> updates = FlowKt.asStateFlow(_updates);

    @Inject
    public InMemoryNoteUpdateBus() {
    }

    public final void publish(NoteUpdate update) {
        Map current = (Map) this._updates.getValue();
        Map next;
        // An empty map becomes an immutable singleton map; otherwise the map is copied, so a map
        // that was already emitted is never mutated. A later update for the same id replaces the
        // earlier one but keeps its insertion position.
        if (current.isEmpty()) {
            next = Collections.singletonMap(update.getNoteId(), update);
        } else {
            AbstractMap copy = new LinkedHashMap<>(current);
            copy.put(update.getNoteId(), update);
            next = copy;
        }
        this._updates.setValue(next);
    }

    public final void dismiss(String noteId) {
        // Throws NullPointerException for a null id; dismissing an absent id sets an equal map,
        // which StateFlow does not re-emit.
        noteId.getClass();
        this._updates.setValue(MapsKt.minus(this._updates.getValue(), noteId));
    }
}
