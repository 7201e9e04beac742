package app.pritanix.feature.canvas

import androidx.compose.ui.graphics.ImageBitmap
import app.pritanix.data.revision.RevisionMarkPayloads
import app.pritanix.domain.note.NoteContent

/** The page's inputs at the selected moment. */
data class HistoryReplay(
    val content: NoteContent,
    val images: Map<String, ImageBitmap>,
    val gpu: RevisionMarkPayloads,
    val playId: Long = System.nanoTime(),
)
