/*
 * Stores one day's usage as named counters, gauges and histograms, and combines two records into a
 * new one without changing either.
 */
package app.pritanix.domain.analytics

data class UsageDay(
    val day: String,
    val counters: Map<String, Long>,
    val gauges: Map<String, Long>,
    val histograms: Map<String, List<Long>>
) {

    /**
     * Merges [other] into this day: counters sum saturated at the 10^15 cap, gauges take the max,
     * histograms add bucket-wise, also saturated.
     */
    fun merged(other: UsageDay): UsageDay {
        // 999_999_999_999_999 plus 5 returns the 10^15 cap.
        fun sat(a: Long, b: Long) = if (a + b > 1_000_000_000_000_000L) 1_000_000_000_000_000L else a + b
        val mergedCounters = (counters.keys + other.counters.keys).associateWith { sat(counters[it] ?: 0L, other.counters[it] ?: 0L) }
        val mergedGauges = (gauges.keys + other.gauges.keys).associateWith { maxOf(gauges[it] ?: 0L, other.gauges[it] ?: 0L) }
        val mergedHistograms = (histograms.keys + other.histograms.keys).associateWith { key ->
            val a = histograms[key] ?: emptyList()
            val b = other.histograms[key] ?: emptyList()
            // Lists of different length are padded with zeros, so [1, 2] merged with [3] gives [4,
            // 2].
            List(maxOf(a.size, b.size)) { i -> sat(a.getOrElse(i) { 0L }, b.getOrElse(i) { 0L }) }
        }
        // The result keeps this day's day string; other's is not checked.
        return copy(counters = mergedCounters, gauges = mergedGauges, histograms = mergedHistograms)
    }
}
