package app.pritanix.data.repository

import app.pritanix.data.revision.DecodedRevision
import app.pritanix.data.revision.RevisionCodec
import app.pritanix.domain.drawing.Sticker
import app.pritanix.domain.note.Revision
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Downloads, decodes, and asset-localises one full revision while holding a
 * permit of [fetches], so the caller bounds how many run at once. Returns
 * null when the revision's bytes do not decode.
 */
internal suspend fun fetchDecodedRevision(
    repo: NoteRepositoryImpl,
    fetches: Semaphore,
    noteId: String,
    revision: Revision,
): Pair<DecodedRevision, List<Sticker>>? {
    // withPermit releases the permit on every exit, including the null return and thrown errors,
    // so a failed fetch never holds a slot.
    fetches.withPermit {
        val bytes = repo.deltaBytes(
            noteId = noteId,
            revisionId = revision.revisionId,
            allowDownload = true,
        )
        // Bytes that do not decode end the fetch here without localising any stickers.
        val decoded = RevisionCodec.decode(bytes) ?: return null
        return decoded to repo.localise(
            noteId = noteId,
            revisionId = revision.revisionId,
            stickers = decoded.stickers,
            allowDownload = true,
        )
    }
}
