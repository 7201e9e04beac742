package app.pritanix.data.note

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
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
    private val state = MutableStateFlow<Map<String, List<Any>>>(emptyMap())

    /**
     * The current strokes for every key. As a state flow it conflates to the newest set, so a slow collector skips
     * intermediate sets rather than queueing them.
     */
    val drawing: StateFlow<Map<String, List<Any>>> = state.asStateFlow()

    private val endings = MutableSharedFlow<Unit>(extraBufferCapacity = 16, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /** Endings of live presence, buffered up to sixteen with the oldest dropped on overflow. */
    val ended: SharedFlow<Unit> = endings.asSharedFlow()

    /** Replaces the strokes for [key]; an empty list removes the key. */
    fun replace(key: String, strokes: ArrayList<Any>) = state.update { current ->
        when {
            // Removing an absent key yields an equal map, so nothing is emitted.
            strokes.isEmpty() -> current - key
            // The caller's list is stored as passed, not copied.
            current.isEmpty() -> Collections.singletonMap(key, strokes)
            else -> LinkedHashMap(current).apply { put(key, strokes) }
        }
    }

    /**
     * Replaces the whole set in one emission, dropping keys that have no strokes.
     */
    fun replaceAll(all: LinkedHashMap<String, List<Any>>) {
        // Insertion order of [all] is kept. If every list is empty, the state becomes an empty
        // map.
        state.value = all.filterValues { it.isNotEmpty() }
    }
}
