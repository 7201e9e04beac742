package app.pritanix.data.push;

import app.pritanix.domain.push.NoteUpdate;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.EmptyMap;
import kotlin.collections.MapsKt__MapsKt;

import kotlinx.coroutines.flow.ReadonlyStateFlow;
import kotlinx.coroutines.flow.StateFlowImpl;
import kotlinx.coroutines.flow.StateFlowKt;

/** In-memory bus of pending note updates, keyed by note id. It does not survive process death. */
public final class InMemoryNoteUpdateBus {
    public final StateFlowImpl _updates = StateFlowKt.MutableStateFlow(EmptyMap.INSTANCE);
    public final ReadonlyStateFlow updates = StateFlowKt.asStateFlow(_updates);

    public final void publish(NoteUpdate update) {
        // Maps are never changed in place. A new map is built each time so the StateFlow sees a
        // new value.
        Map current = (Map) this._updates.getValue();
        Map next;
        if (current.isEmpty()) {
            next = Collections.singletonMap(update.noteId, update);
        } else {
            AbstractMap copy = new LinkedHashMap<>(current);
            // A newer update for the same note replaces the older one and keeps its original
            // position.
            copy.put(update.noteId, update);
            next = copy;
        }
        this._updates.updateState(null, next);
    }

    public final void dismiss(String noteId) {
        noteId.getClass();
        // Dismissing an id that is not present yields an equal map, so collectors see no change.
        this._updates.updateState(null, MapsKt__MapsKt.minus(noteId, (Map) this._updates.getValue()));
    }
}
