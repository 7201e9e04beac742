package app.pritanix.feature.canvas

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import app.pritanix.core.drawing.StrokePainter
import app.pritanix.domain.drawing.Mark
import app.pritanix.domain.drawing.NormalizedPoint
import app.pritanix.domain.photo.CanvasBackground
import app.pritanix.staging.R

/**
 * The canvas of one note or draft. [draftKey] names the draft; [noteId] opens a note,
 * [conversationId] starts a new one there and [peerUserId] one to a friend. [onPosted] gets the
 * conversation once something was posted; [onLeave] leaves after the draft is saved.
 */
@Composable
internal fun CanvasScreen(
    draftKey: String,
    peerUserId: String?,
    noteId: String?,
    conversationId: String?,
    label: String?,
    onPosted: (String) -> Unit,
    onBack: (() -> Unit)?,
    onLeave: () -> Unit,
    start: NewNoteStart?,
    onOpenArtist: () -> Unit,
    showComments: Boolean,
    joining: Boolean,
    viewModel: CanvasViewModel = hiltViewModel(),
) {
    LaunchedEffect(viewModel, draftKey) {
        viewModel.load(draftKey, peerUserId, noteId, conversationId)
    }
    val stateHolder = viewModel.uiState.collectAsState()
    val state by stateHolder
    val posted by rememberUpdatedState(onPosted)
    val leave by rememberUpdatedState(onLeave)

    // Once something has been posted, hand its conversation on.
    LaunchedEffect(state.postGeneration) {
        if (state.postGeneration > 0) (state.note?.conversationId ?: state.conversationId)?.let { posted(it) }
    }
    LaunchedEffect(state.deleted) { awaitCanvasDeleted(leave, stateHolder) }

    // Back first resolves whatever is in hand, then leaves with the draft saved.
    val back = {
        val now = viewModel.uiState.value
        when {
            now.writing != null -> viewModel.putDownWords()
            now.activeSticker != null && (now.imageTool || now.editing != null) -> viewModel.applySticker()
            now.activeSticker != null -> viewModel.cancelSticker()
            now.choosingImageSpot -> viewModel.cancelImage()
            else -> viewModel.cancelSticker()
        }
        leave(viewModel, onBack ?: leave)
    }
    BackHandler(onBack = back)

    Column(Modifier.fillMaxSize().background(Color.White)) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TextButton(onClick = back) { Text(stringResource(R.string.common_back)) }
            Row {
                TextButton(onClick = viewModel::undo, enabled = state.canUndo && !state.posting) {
                    Text(stringResource(R.string.common_undo))
                }
                TextButton(onClick = viewModel::redo, enabled = state.canRedo && !state.posting) {
                    Text(stringResource(R.string.canvas_redo))
                }
                TextButton(onClick = viewModel::post, enabled = state.canPost) {
                    Text(stringResource(R.string.canvas_post))
                }
            }
        }
        state.postError?.let { Text(it.resolve(LocalContext.current), Modifier.padding(horizontal = 16.dp)) }
        state.openingError?.let { Text(it.resolve(LocalContext.current), Modifier.padding(horizontal = 16.dp)) }
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            DrawingSurface(state, viewModel)
        }
    }
}

/** Leaves the canvas: the stroke in hand is laid down and the draft saved before [onClose] runs. */
private fun leave(viewModel: CanvasViewModel, onClose: () -> Unit) {
    viewModel.putDownInHand()
    viewModel.persist()
    onClose()
}

/** The page: its background, its committed and pending marks and the stroke in hand; drags draw. */
@Composable
private fun DrawingSurface(state: CanvasUiState, viewModel: CanvasViewModel) {
    val draft = state.draft
    val paper = (draft.background as? CanvasBackground.Colour)?.argb?.let { Color(it) } ?: Color.White
    Canvas(
        Modifier
            .aspectRatio(draft.background.aspectRatio.ratio)
            .background(paper)
            .testTag("canvas")
            .pointerInput(viewModel) {
                fun normalized(at: Offset, size: Size) =
                    NormalizedPoint((at.x / size.width).coerceIn(0f, 1f), (at.y / size.height).coerceIn(0f, 1f))
                awaitEachGesture {
                    val down = awaitFirstDown()
                    val box = Size(size.width.toFloat(), size.height.toFloat())
                    viewModel.beginStroke(normalized(down.position, box))
                    while (true) {
                        val event = awaitPointerEvent()
                        val change = event.changes.firstOrNull { it.id == down.id } ?: break
                        if (!change.pressed) break
                        if (change.positionChange() != Offset.Zero) {
                            viewModel.extendStroke(normalized(change.position, box))
                            change.consume()
                        }
                    }
                    viewModel.endStroke()
                }
            },
    ) {
        drawIntoCanvas { canvas ->
            val marks = draft.visibleMarks + state.liveFinishedMarks
            for (mark in marks) {
                if (mark is Mark.Ink) StrokePainter.paint(canvas.nativeCanvas, mark.stroke, size.width, size.height)
            }
            state.formingStroke?.let { StrokePainter.paint(canvas.nativeCanvas, it, size.width, size.height) }
        }
    }
}
