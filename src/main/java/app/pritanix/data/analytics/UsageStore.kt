package app.pritanix.data.analytics

import app.pritanix.data.local.dao.UsageDayDao
import app.pritanix.data.local.entity.UsageDayEntity
import app.pritanix.domain.analytics.UsageDay
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * The usage days kept on this device, one row per day; each map is a JSON string column.
 */
@Singleton
class UsageStore @Inject constructor(internal val dao: UsageDayDao) {
    internal val json = Json { ignoreUnknownKeys = true }

    /** Serialises the read-merge-write of [add] and the compare-delete of [forget]. */
    private val lock = Mutex()

    private val longs = MapSerializer(String.serializer(), Long.serializer())
    private val buckets = MapSerializer(String.serializer(), ListSerializer(Long.serializer()))

    internal fun decode(entity: UsageDayEntity): UsageDay = UsageDay(
        entity.day,
        json.decodeFromString(longs, entity.counters),
        json.decodeFromString(longs, entity.gauges),
        json.decodeFromString(buckets, entity.histograms),
    )

    /** Every stored day, in date order. */
    suspend fun days(): List<UsageDay> = dao.all().map(::decode)

    /** Merges each recorded day into the stored one; a day with no stored row is written as recorded. */
    suspend fun add(recorded: Collection<UsageDay>) = lock.withLock {
        for (next in recorded) {
            val day = dao.get(next.day)?.let { decode(it).merged(next) } ?: next
            dao.upsert(
                UsageDayEntity(
                    day.day,
                    json.encodeToString(longs, day.counters),
                    json.encodeToString(longs, day.gauges),
                    json.encodeToString(buckets, day.histograms),
                ),
            )
        }
    }

    /** Removes a sent day, only while the stored day still equals it (nothing was added since). */
    suspend fun forget(day: UsageDay) = lock.withLock {
        if (dao.get(day.day)?.let(::decode) == day) dao.delete(day.day)
    }
}

/**
 * The older on-disk shape of a usage day, kept only to read and import
 * JSON documents written in that form.
 */
@Serializable
@SerialName("app.pritanix.data.analytics.UsageStore.Legacy")
data class Legacy(
    val day: String,
    val counters: Map<String, Long> = emptyMap(),
    val gauges: Map<String, Long> = emptyMap(),
    val histograms: Map<String, List<Long>> = emptyMap(),
)
