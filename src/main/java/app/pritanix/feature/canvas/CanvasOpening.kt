package app.pritanix.feature.canvas

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import app.pritanix.data.repository.NoteRepositoryImpl
import app.pritanix.domain.error.valueOrNull
import kotlinx.coroutines.flow.update

/**
 * The picture of [noteId] this phone already has (its current revision's, else the one drawn for
 * its unsent work) is shown while the note opens, and stays when only that preview is available.
 */
internal suspend fun CanvasViewModel.showOpeningPreview(noteId: String) {
    val notes = noteRepository as NoteRepositoryImpl
    val revisionId = notes.cachedNote(noteId).valueOrNull()?.currentRevisionId
    val preview = revisionId?.let { notes.cachedComposite(it).valueOrNull() } ?: notes.pendingComposite(noteId).valueOrNull()
    _uiState.update { it.copy(openingPreview = preview) }
}

/** The opening preview over the page until the note is painted. */
@Composable
internal fun OpeningPreview(state: CanvasUiState) {
    val path = state.openingPreview?.takeIf { !state.loaded } ?: return
    val picture = remember(path) { BitmapFactory.decodeFile(path)?.asImageBitmap() } ?: return
    Image(picture, null, Modifier.fillMaxSize().background(Color.White))
}
