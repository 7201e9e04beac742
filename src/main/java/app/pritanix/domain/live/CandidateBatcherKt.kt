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
