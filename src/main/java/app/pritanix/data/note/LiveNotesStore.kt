package app.pritanix.data.note

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import app.pritanix.domain.note.LiveNote
import java.util.Collections
import java.util.LinkedHashMap
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Live ink on the shared note drawing surface, held in memory per key. Nothing here is persisted.
 */
@Singleton
class LiveNotesStore @Inject constructor() {

    /**
     * Maps are replaced whole, never mutated. A StateFlow skips a value equal to the current one,
     * so an update yielding equal contents emits nothing.
     */
    internal val state = MutableStateFlow<Map<String, List<LiveNote>>>(emptyMap())

    /**
     * The current strokes for every key. As a state flow it conflates to the newest set, so a slow collector skips
     * intermediate sets rather than queueing them.
     */
    val drawing: StateFlow<Map<String, List<LiveNote>>> = state.asStateFlow()

    internal val endings = MutableSharedFlow<String>(extraBufferCapacity = 16, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /** Endings of live presence, buffered up to sixteen with the oldest dropped on overflow. */
    val ended: SharedFlow<String> = endings.asSharedFlow()

    /** Replaces the live notes of [conversationId]; an empty list removes the key. */
    fun replace(conversationId: String, snapshots: List<LiveNote>) = state.update { current ->
        when {
            // Removing an absent key yields an equal map, so nothing is emitted.
            snapshots.isEmpty() -> current - conversationId
            // The caller's list is stored as passed, not copied.
            current.isEmpty() -> Collections.singletonMap(conversationId, snapshots)
            else -> LinkedHashMap(current).apply { put(conversationId, snapshots) }
        }
    }

    /**
     * Replaces the whole set in one emission, dropping keys that have no strokes.
     */
    fun replaceAll(all: Map<String, List<LiveNote>>) {
        // Insertion order of [all] is kept. If every list is empty, the state becomes an empty
        // map.
        state.value = all.filterValues { it.isNotEmpty() }
    }
}
