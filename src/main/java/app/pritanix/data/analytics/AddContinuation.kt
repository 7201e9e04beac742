/*
 * Runs one of four suspendable bodies, chosen by kind and reading its inputs from untyped fields
 * cast on use. Kind 0 merges recorded usage days into a UsageStore's rows. Kind 1 loads DataStore
 * data and its version into shared Ref holders. Kind 2 transforms the current DataStore value and
 * writes it back when it changed, and any other kind marks outbox entries saved. The outbox
 * constructor selects kind 3 and the UsageStore one kind 0, while the generic one lets the caller
 * pass kind 1 or 2.
 */
@file:Suppress("UNCHECKED_CAST")

package app.pritanix.data.analytics

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.Data
import androidx.datastore.core.DataStoreImpl
import app.pritanix.data.local.entity.UsageDayEntity
import app.pritanix.data.outbox.RoomCommentOutbox
import app.pritanix.domain.analytics.UsageDay
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

class AddContinuation private constructor(
    private val kind: Byte,
    private val list: Any?,
    private val holder: Any?,
    private val recorded: Any?,
    private val store: Any?,
) : suspend () -> Any? {

    constructor(
        list: List<Any?>?,
        outbox: RoomCommentOutbox,
        s: String,
        s1: String,
    ) : this(3, list, outbox, s, s1)

    constructor(recorded: Collection<UsageDay>, store: UsageStore) : this(0, null, null, recorded, store)

    /**
     * For kind 1 the three slots hold an ObjectRef, a DataStoreImpl and an IntRef; for kind 2 they
     * hold a DataStoreImpl, a CoroutineContext and the transform.
     */
    constructor(holder: Any?, recorded: Any?, store: Any?, kind: Byte) : this(kind, null, holder, recorded, store)

    override suspend fun invoke(): Any? {
        return when (kind.toInt()) {
            0 -> {
                val repo = store as UsageStore
                val dao = repo.dao
                for (next in recorded as Collection<UsageDay>) {
                    var day = next
                    val entity: UsageDayEntity? = dao.get(day.day)
                    // With no stored row the recorded day is encoded and upserted unchanged.
                    val existing = if (entity != null) repo.decode(entity) else null
                    // The stored day absorbs the newly recorded values.
                    if (existing != null) {
                        day = existing.merged(day)
                    }
                    val json = repo.json
                    val counters = json.encodeToString(
                        MapSerializer(String.serializer(), Long.serializer()),
                        day.counters
                    )
                    val gauges = json.encodeToString(
                        MapSerializer(String.serializer(), Long.serializer()),
                        day.gauges
                    )
                    val histograms = json.encodeToString(
                        MapSerializer(String.serializer(), ListSerializer(Long.serializer())),
                        day.histograms
                    )
                    val entity1 = UsageDayEntity(day.day, counters, gauges, histograms)
                    dao.upsert(entity1)
                }
                Unit
            }
            1 -> {
                val newData = holder as Ref.ObjectRef<Any?>
                val impl = recorded as DataStoreImpl<Any?>
                val version = store as Ref.IntRef
                try {
                    // Both results land in the caller's Ref holders. On CorruptionException the
                    // held element is written out instead, and the value that write returns
                    // becomes the version.
                    newData.element = impl.storageConnection.readScope { readData() }
                    version.element = impl.coordinator.getVersion()
                } catch (e: CorruptionException) {
                    version.element = impl.writeData(newData.element, true)
                }
                Unit
            }
            2 -> {
                val impl = holder as DataStoreImpl<Any?>
                val context = recorded as CoroutineContext
                val transform = store as suspend (Any?) -> Any?
                val current: Data<Any?> = impl.readDataOrHandleCorruption(true)
                val newData = withContext(context) { transform(current.value) }
                // The value's hash must still equal the hash stored in current, so a transform
                // that mutates the object in place fails with IllegalStateException before
                // anything is written.
                check((current.value?.hashCode() ?: 0) == current.hashCode) {
                    "Data in DataStore was mutated but DataStore is only compatible with Immutable types."
                }
                // An equal result skips the write but is still returned.
                if (current.value != newData) {
                    impl.writeData(newData, true)
                }
                newData
            }
            else -> {
                val s = recorded as String
                val dao = (holder as RoomCommentOutbox).dao
                val pending = list as List<Any?>?
                if (pending == null) {
                    dao.markAllSaved(s)
                } else {
                    dao.markSaved(store as String, pending)
                    dao.settleSaved(s)
                }
            }
        }
    }
}
