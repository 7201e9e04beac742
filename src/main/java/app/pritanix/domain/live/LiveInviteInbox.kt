package app.pritanix.domain.live

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Входящие приглашения на live-встречу.
 */
class LiveInviteInbox {
    /**
     * Millisecond wall-clock time, the same unit as the deadlines stored in forgotten.
     */
    internal val clock: () -> Long = System::currentTimeMillis

    internal val _pending = MutableStateFlow<List<PendingLiveInvite>>(emptyList())
    val pending = _pending.asStateFlow()

    /** Ключ и момент времени (мс), до которого запись хранится. */
    internal val forgotten = LinkedHashMap<String, Long>()

    /**
     * Drops entries whose deadline is at or before now, then caps the map at 64 keys. For example,
     * 70 unexpired entries lose the 6 that were inserted first.
     */
    fun prune() {
        val now = clock()
        forgotten.entries.removeAll { it.value <= now }
        // Ограничиваем размер: вытесняем самые старые записи (LinkedHashMap хранит порядок вставки).
        while (forgotten.size > 64) {
            val key = forgotten.keys.firstOrNull() ?: break
            forgotten.remove(key)
        }
    }

}
