/*
 * Suspending function object that exports a note as a GIF into a "gifs" folder under the app
 * cache. It chooses a file name from the kind, then hands the file to the owner's replay or
 * flipBook routine, whose result it returns.
 */
package app.pritanix.data.gif

import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError.Storage
import app.pritanix.domain.note.GifKind
import kotlinx.coroutines.CoroutineScope
import java.io.File
import java.io.IOException

internal class NoteGifExporterExportLambda(
    private val owner: NoteGifExporterImpl,
    private val kind: GifKind,
    private val noteId: String,
    private val progress: Any?,
) : suspend (CoroutineScope) -> Any {
    override suspend fun invoke(scope: CoroutineScope): Any {
        // I/O failures while writing the GIF are reported as a storage error.
        return try {
            // mkdirs does nothing when the folder already exists, so repeated exports reuse it.
            val dir = File(owner.context.cacheDir, "gifs").apply { mkdirs() }
            // Names depend only on kind, so every note exports to the same path for a given kind.
            val name = if (kind == GifKind.REPLAY) "nibi-replay.gif" else "nibi-versions.gif"
            val file = File(dir, name)
            when (kind) {
                GifKind.REPLAY -> owner.replay(noteId, file, progress)
                GifKind.VERSIONS -> owner.flipBook(noteId, file, progress)
            }
        } catch (e: IOException) {
            AppResult.Failure(Storage)
        }
    }
}
