package app.pritanix.data.analytics

import app.pritanix.core.ui.countInto
import app.pritanix.domain.analytics.UsageDay
import app.pritanix.domain.analytics.UsageHistogram
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** upper bound for every counter and gauge value. */
private const val MAX_VALUE = 1_000_000_000_000_000L

/**
 * collects usage counters, gauges and histograms per day in memory and writes them to
 * [store] in the background.
 *
 * - [today] gives the day under which an update is kept.
 * - [update] folds a change into today's [UsageDay] and starts a flush unless one is running.
 * - [flush] writes the pending days; on failure they are put back for the next attempt.
 */
class UsageRecorderImpl(
    internal val store: UsageStore,
    private val scope: CoroutineScope,
    private val today: () -> LocalDate = { LocalDate.now() }
) {

    /** nothing is recorded or written while this is false. */
    var enabled = false

    /** guards [enabled], [unsaved] and [flushing]. */
    private val lock = Any()

    /** days changed since the last flush, keyed by their date. */
    private var unsaved: LinkedHashMap<String, UsageDay> = LinkedHashMap()

    private var flushing: Job? = null

    /** adds [delta] to the counter [name], capped at [MAX_VALUE]. */
    fun count(name: String, delta: Long = 1L) = update {
        copy(counters = counters + (name to ((counters[name] ?: 0L) + delta).coerceAtMost(MAX_VALUE)))
    }

    /** keeps the largest [value] seen today for the gauge [name], within 0..[MAX_VALUE]. */
    fun gauge(name: String, value: Long) = update {
        // a value below today's stored one is ignored, so 7 then 4 keeps 7; anything above
        // [MAX_VALUE] is stored as [MAX_VALUE].
        copy(gauges = gauges + (name to maxOf(gauges[name] ?: 0L, value).coerceIn(0L, MAX_VALUE)))
    }

    /** adds [value] to [histogram] for today. */
    fun observe(histogram: UsageHistogram, value: Long) = update(countInto(histogram, value))

    /**
     * fold [change] into today's [UsageDay] and start a flush if none is running.
     */
    fun update(change: UsageDay.() -> UsageDay) = synchronized(lock) {
        if (!enabled) return@synchronized
        // LocalDate.toString gives yyyy-MM-dd, so the string comparison in [closedDays] follows
        // date order.
        val day = today().toString()
        unsaved[day] = (unsaved[day] ?: UsageDay(day, emptyMap(), emptyMap(), emptyMap()))
            .change()
        if (flushing?.isActive != true)
            // only one flush job runs at a time; changes made while it writes wait in [unsaved]
            // until a later update or flush.
            flushing = scope.launch { flush() }
    }

    /** flushes and returns the stored days before today that hold any data. */
    suspend fun closedDays(): List<UsageDay> {
        flush()
        val current = today().toString()
        return store.days().filter { day ->
            day.day < current &&
                (day.counters.isNotEmpty() || day.gauges.isNotEmpty() || day.histograms.isNotEmpty())
        }
    }

    /** writes the [unsaved] days to the [store]. */
    suspend fun flush() {
        val leaving = synchronized(lock) {
            if (!enabled) return
            // the map is swapped under the lock, so updates arriving during the write land in a
            // fresh map and are neither lost nor written twice.
            unsaved.also { unsaved = LinkedHashMap() }
        }
        try {
            store.add(leaving.values)
        } catch (failure: Exception) {
            synchronized(lock) {
                // if recording was disabled during the write, the failed days are dropped.
                if (enabled) leaving.forEach { (day, delta) ->
                    // changes made to the same day since the flush started are merged in.
                    val newer = unsaved[day]
                    unsaved[day] = if (newer != null) delta.merged(newer) else delta
                }
            }
            throw failure
        }
    }

}
