package app.pritanix.data.media

import java.io.File
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The note-media cache on disk. Every media file lives under [root] beside a sidecar that records its SHA-256 digest, and a
 * file is only handed out once its bytes verify against that digest.
 */
@Singleton
class MediaCache @Inject constructor(private val root: File) {

    /**
     * A file the cache has verified offline against its recorded digest, with the size and mtime it had at that time.
     * While both still match, the file is not hashed again.
     */
    private data class Checked(
        val sha256: String,
        val length: Long,
        val lastModified: Long,
    )

    /**
     * Keyed by media key and cleared by evict. An entry vouches for a file only while its size and
     * mtime are unchanged, so any rewrite that alters either forces a fresh hash.
     */
    private val checked = ConcurrentHashMap<String, Checked>()

    /** The local file for a media key, under the cache root, created on demand. */
    fun fileFor(key: String): File {
        root.mkdirs()
        return File(root, key)
    }

    /** The sidecar that records the verified SHA-256 digest for [key]'s local file. */
    fun digestFileFor(key: String): File = File(root, "$key$DIGEST_SUFFIX")

    /**
     * The cached local file for [key] only once its bytes verify offline against its recorded digest, or null when there is
     * no cached copy AND when there is one but no digest to verify it against.
     *
     * A cached file whose bytes no longer verify is evicted here (file and digest), and null is returned.
     */
    fun verifiedOffline(key: String): File? {
        // The digest is read before the file. A file with no sidecar is left on disk untouched but
        // is never handed out.
        val digest = digestFileFor(key).takeIf(File::isFile)?.readText()?.trim() ?: return null
        val file = fileFor(key).takeIf(File::isFile) ?: return null
        val length = file.length()
        val lastModified = file.lastModified()
        // Skip re-hashing while the file still has the size and mtime it had when it last verified against this digest.
        checked[key]?.let {
            // The recorded digest is compared as well, so a new digest written by record
            // invalidates the memo even when the size and mtime still match.
            if (it.sha256.equals(digest, ignoreCase = true) && it.length == length && it.lastModified == lastModified) return file
        }
        // sha256Of yields lowercase hex, while the sidecar may hold either case, hence the
        // case-insensitive match.
        if (!MediaTransfer.sha256Of(file).equals(digest, ignoreCase = true)) {
            evict(key)
            return null
        }
        checked[key] = Checked(digest, length, lastModified)
        return file
    }

    /**
     * Store [digest] as the verified checksum of [key]'s local file, the digest every later offline read is checked against,
     * and set the file's mtime to the current time.
     */
    fun record(key: String, digest: String) {
        root.mkdirs()
        digestFileFor(key).writeText(digest)
        // Bumping the mtime makes the memo stale, so the next offline read re-hashes. It also
        // makes this file the newest for the oldest-first sweep.
        fileFor(key).setLastModified(System.currentTimeMillis())
    }

    /**
     * Delete a cached file and its recorded digest together, so they cannot end up referencing different bytes, and forget
     * that the file was verified.
     */
    fun evict(key: String) {
        checked.remove(key)
        fileFor(key).delete()
        digestFileFor(key).delete()
    }

    /**
     * Every derived preview file currently in the cache root. The digest sidecars riding alongside the media files are not
     * media of their own and are excluded here.
     */
    fun previews(): List<File> = (root.listFiles() ?: emptyArray())
        .filter { it.isFile && !it.name.endsWith(DIGEST_SUFFIX) && PREVIEW_SUFFIXES.any(it.name::endsWith) }

    /**
     * Once the previews take more than the disk budget, evict them oldest first until they fit under the settle size,
     * never one in [pinned]. Returns the evicted keys.
     */
    fun sweepPreviews(pinned: Set<String>): List<String> {
        val previews = previews()
        var total = previews.sumOf(File::length)
        if (total <= PREVIEW_DISK_BUDGET_BYTES) return emptyList()
        val evicted = mutableListOf<String>()
        // Ties in mtime keep listFiles order, which is unspecified.
        for (file in previews.sortedBy(File::lastModified)) {
            // Sweeping down to a lower mark leaves headroom, so the sweep does not rerun after
            // every new preview. For example, 70 MiB of previews is cut to at most 48 MiB. If
            // pinned files alone exceed that, the loop ends above it.
            if (total <= PREVIEW_SWEEP_SETTLE_BYTES) break
            // A file name is its key, since fileFor resolves a key directly under root.
            val key = file.name
            if (key in pinned) continue
            // The length is taken before evicting, because a deleted file reports 0.
            val length = file.length()
            evict(key)
            total -= length
            evicted += key
        }
        return evicted
    }

    companion object {
        /** The suffixes of every derived preview the sweep reclaims. */
        val PREVIEW_SUFFIXES = listOf("-overlay", "-composite")

        private const val DIGEST_SUFFIX = ".sha256"
        /**
         * 64 MiB, counting preview bodies only, not their sidecars.
         */
        private const val PREVIEW_DISK_BUDGET_BYTES = 64L * 1024 * 1024
        private const val PREVIEW_SWEEP_SETTLE_BYTES = 48L * 1024 * 1024

        /** The cache key of a note's composite preview. */
        fun notePreviewKey(noteId: String): String = "note-$noteId-composite"

        /** The cache key of one revision of a note. */
        fun revisionKey(noteId: String, revision: String): String = "revision-$noteId-$revision"
    }
}
