@file:JvmName("CandidateBatcherKt")

package app.pritanix.domain.live

/** Splits an `ice-batch:` value into its non-empty lines; any other value is a single candidate. */
internal fun decodeCandidates(description: String): List<String> =
    if (description.startsWith("ice-batch:")) {
        // Doubled or trailing newlines are dropped, and a bare prefix yields an empty list.
        description.removePrefix("ice-batch:").split("\n").filter { it.isNotEmpty() }
    } else {
        listOf(description)
    }

/**
 * Local ICE candidates held back to be sent together, and when the oldest of them was added.
 * Callers lock on the batcher itself while they use it.
 */
internal class CandidateBatcher {
    val pending: MutableList<String> = ArrayList()
    var openedAtMillis: Long = 0L
}
