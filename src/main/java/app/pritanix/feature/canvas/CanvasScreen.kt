package app.pritanix.feature.canvas

import android.graphics.BitmapFactory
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.drawing.FillUnderlay
import app.pritanix.core.drawing.StrokePainter
import app.pritanix.data.revision.RevisionRenderer
import app.pritanix.domain.drawing.CanvasGeometry
import app.pritanix.domain.drawing.Mark
import app.pritanix.domain.drawing.NormalizedPoint
import app.pritanix.domain.drawing.id
import app.pritanix.domain.drawing.Tool
import app.pritanix.domain.drawing.resolvedStyles
import app.pritanix.domain.photo.CanvasBackground
import app.pritanix.staging.R
import kotlin.math.abs
import kotlin.math.roundToInt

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
    LaunchedEffect(state.postGeneration) { postedConversation({ posted(it) }, stateHolder) }
    LaunchedEffect(state.deleted) { awaitCanvasDeleted(leave, stateHolder) }

    // Back first resolves whatever is in hand, then leaves with the draft saved (asked first when there is unsaved work).
    val leaving = rememberSaveable { mutableStateOf(false) }
    val back = {
        val now = viewModel.uiState.value
        when {
            now.writing != null -> viewModel.putDownWords()
            now.activeSticker != null && (now.imageTool || now.editing != null) -> viewModel.applySticker()
            now.activeSticker != null -> viewModel.cancelSticker()
            now.choosingImageSpot -> viewModel.cancelImage()
            else -> viewModel.cancelSticker()
        }
        leaveCanvas(viewModel, onBack ?: leave, leaving)
    }
    BackHandler(onBack = back)

    // A paper chosen for a new page is laid once the page is open; a note opened on its comments opens its thread.
    LaunchedEffect(state.loaded) {
        if (state.loaded && start is NewNoteStart.Paper) viewModel.startOnPaper(start.argb, start.style)
        if (state.loaded && showComments) viewModel.openComments()
    }
    var fanOpen by rememberSaveable { mutableStateOf(false) }
    val behindComments = rememberGraphicsLayer()
    val idea = remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize().background(Color.White)) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TextButton(onClick = back) { Text(stringResource(R.string.common_back)) }
            label?.let { Text(it, maxLines = 1) }
            // The idea button: a roll for the page's audience, landing on a live peer's page too.
            IdeaButton(state.ideaReel, viewModel::rollIdea, idea)
            if (state.canComment) {
                // Comments in the open thread are being seen, so none counts as new there; opening it folds the fan.
                CommentsButton(state.comments.size, if (state.commentsOpen) 0 else state.commentUnseen, false, { fanOpen = false; viewModel.openComments() })
            }
        }
        RolledIdea(idea.value)
        state.postError?.let { Text(it.resolve(LocalContext.current), Modifier.padding(horizontal = 16.dp)) }
        state.openingError?.let { Text(it.resolve(LocalContext.current), Modifier.padding(horizontal = 16.dp)) }
        BlockedRevisions(state, viewModel)
        RemoteUpdatePrompt(state, viewModel)
        Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
            // The open thread lies over the page, which shows blurred behind it.
            Box(Modifier.fillMaxSize().seenBehindComments(behindComments), contentAlignment = Alignment.Center) { DrawingSurface(state, viewModel) }
            if (state.writing != null) WordsEditor(state, viewModel, Modifier.align(Alignment.TopCenter))
            if (state.commentsOpen) {
                CommentsBlurredCopy(behindComments, { 1f })
                CommentsThread(state, { 1f }, viewModel::retryComments, viewModel::closeComments)
            }
            OpeningPreview(state)
        }
        if (state.commentsOpen) {
            CommentsComposer(state, { 1f }, viewModel::updateCommentDraft, viewModel::sendComment, viewModel::closeComments)
        } else {
            if (fanOpen) RadialFan(state, viewModel)
            ToolBand(state, viewModel, onCentreTap = { fanOpen = !fanOpen })
        }
    }
    PhotoImport(state, viewModel, start, leave)
    if (state.showingArtistTools && !state.artist) {
        ArtistToolsPrompt(onOpenArtist = onOpenArtist, onDismiss = viewModel::dismissArtistTools)
    }
    // A page started from the camera takes its photo first; the shot then goes on as a picked photo does.
    if (start is NewNoteStart.Camera && state.needsBackground && state.cropping == null) {
        CameraCaptureScreen(
            state.artist, state.colorArgb, state.importingPhoto, state.photoError?.resolve(LocalContext.current), viewModel.feedback,
            onPhoto = viewModel::choosePhoto,
            onLockedFilter = { viewModel.showArtistTools() },
            onClose = { viewModel.discardDraft(); leave() },
        )
    }
    CanvasStickerStudio(state, viewModel)
    if (leaving.value) LeaveSheet(viewModel, onBack ?: leave, leaving)
    CanvasStylus(viewModel)
}

/**
 * The band along the bottom: undo and redo on the left, the centre tool raised in the middle,
 * clear and post on the right.
 */
@Composable
private fun ToolBand(state: CanvasUiState, viewModel: CanvasViewModel, onCentreTap: () -> Unit) {
    val label = wheelLabel(state.wheelItem)
    Row(
        Modifier.fillMaxWidth().height(BottomBandHeight).padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(SideToolGap, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SideToolButton(stringResource(R.string.common_undo), viewModel::undo, state.canUndo && !state.posting, Modifier.testTag("undo"))
        SideToolButton(stringResource(R.string.canvas_redo), viewModel::redo, state.canRedo && !state.posting, Modifier.testTag("redo"))
        CenterToolButton(
            label,
            state.colorArgb,
            onTap = onCentreTap,
            onTurn = { step ->
                // Turning moves through the entries offered, round and round.
                val items = state.availableItems
                val at = items.indexOfFirst { it.preferenceId() == state.wheelItem.preferenceId() }.coerceAtLeast(0)
                pick(viewModel, items[Math.floorMod(at + step, items.size)])
            },
            modifier = Modifier.offset(y = -CenterToolRaise),
            onPass = viewModel::wheelPassed,
        )
        SideToolButton(stringResource(R.string.canvas_clear), viewModel::clear, state.canUndo && !state.posting, Modifier.testTag("clear"))
        // A post waits its turn behind a fill still running.
        SideToolButton(stringResource(R.string.canvas_post), { viewModel.fill.inTurn(viewModel::post) }, state.canPost && !state.importingPhoto, Modifier.testTag("post"))
    }
}

/** The words in hand, typed into a field over the page; done puts them down. */
@Composable
private fun WordsEditor(state: CanvasUiState, viewModel: CanvasViewModel, modifier: Modifier) {
    Row(modifier.fillMaxWidth().background(Color(0xF0FFFFFF)).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(
            value = state.writing?.text.orEmpty(),
            onValueChange = viewModel::updateWords,
            placeholder = { Text(stringResource(R.string.canvas_words_hint)) },
            modifier = Modifier.weight(1f).testTag("words"),
        )
        TextButton(onClick = viewModel::putDownWords) { Text(stringResource(R.string.common_done)) }
    }
}

/**
 * The page: its background, its marks and what is in hand. Drags draw with the tool in hand (the
 * eraser takes marks off, the bucket fills where it is put down), draw a shape with the shape
 * tool, and a tap chooses where words go with the writing tool. Two fingers zoom and pan the view.
 */
@Composable
private fun DrawingSurface(state: CanvasUiState, viewModel: CanvasViewModel) {
    val draft = state.draft
    val paper = (draft.background as? CanvasBackground.Colour)?.argb?.let { Color(it) } ?: Color.White
    // The page's picture (a photo, or a paper's texture) lies on the paper, under the marks.
    val picture = remember(state.backgroundPath) { state.backgroundPath?.let { BitmapFactory.decodeFile(it)?.asImageBitmap() } }
    // The sticker being edited is painted as it is held, not also as its copy in the draft.
    val marks = (draft.visibleMarks + state.liveFinishedMarks).resolvedStyles().filter { it.id != state.editing?.stickerId }
    val zoom = remember { CanvasZoom() }
    val touch = remember(zoom) { SurfaceTouch(zoom) }
    touch.erasingNow.value = state.tool == Tool.ERASER
    touch.fillModeNow.value = state.tool == Tool.FILL
    val ratio by rememberUpdatedState(draft.background.aspectRatio)
    val placement = rememberPlacement(viewModel, zoom)
    val mode by rememberUpdatedState(
        when {
            state.imageTool -> SurfaceMode.PLACE
            state.choosingTextSpot -> SurfaceMode.WORDS
            state.shapeTool -> SurfaceMode.SHAPE
            else -> SurfaceMode.DRAW
        },
    )
    Canvas(
        Modifier
            .aspectRatio(draft.background.aspectRatio.ratio)
            .background(paper)
            .testTag("canvas")
            // A change of what a touch does starts the touch handling afresh, as the gesture may already wait for a touch.
            .pointerInput(viewModel, mode) {
                fun normalized(at: Offset) = pagePoint(at, ratio, zoom).let { NormalizedPoint(it.x.coerceIn(0f, 1f), it.y.coerceIn(0f, 1f)) }
                awaitEachGesture {
                    if (mode == SurfaceMode.PLACE) return@awaitEachGesture placing(placement, this@pointerInput)
                    if (mode == SurfaceMode.DRAW) return@awaitEachGesture drawing(touch, this@pointerInput, ratio, viewModel)
                    val down = awaitFirstDown()
                    val gesture = mode
                    when (gesture) {
                        SurfaceMode.WORDS -> viewModel.writeAt(normalized(down.position))
                        SurfaceMode.SHAPE -> viewModel.beginShape(normalized(down.position))
                        else -> Unit
                    }
                    while (true) {
                        val event = awaitPointerEvent()
                        val change = event.changes.firstOrNull { it.id == down.id } ?: break
                        if (!change.pressed) break
                        if (change.positionChange() != Offset.Zero) {
                            if (gesture == SurfaceMode.SHAPE) viewModel.stretchShape(normalized(change.position))
                            change.consume()
                        }
                    }
                    if (gesture == SurfaceMode.SHAPE) viewModel.endShape()
                }
            }
            .pointerInput(state.tool == Tool.FILL && mode == SurfaceMode.DRAW) {
                if (state.tool == Tool.FILL && mode == SurfaceMode.DRAW) fillTap(touch, { ratio }, viewModel)
            },
    ) {
        // The page as the view shows it now: zoomed about its middle and panned.
        val view = CanvasGeometry.viewed(CanvasGeometry.Box(0f, 0f, size.width, size.height), zoom.scale, zoom.pan.x, zoom.pan.y)
        withTransform({
            clipRect()
            translate(view.left, view.top)
            scale(view.width / size.width.coerceAtLeast(1f), view.height / size.height.coerceAtLeast(1f), Offset.Zero)
        }) {
            picture?.let { drawImage(it, dstSize = IntSize(size.width.roundToInt(), size.height.roundToInt())) }
            drawIntoCanvas { canvas ->
                val native = canvas.nativeCanvas
                val width = size.width.toInt().coerceAtLeast(1)
                val height = size.height.toInt().coerceAtLeast(1)
                val shown = marks + listOfNotNull(state.shapeDraft, state.activeSticker).map { Mark.Image(it) }
                val pictures = viewModel.pictures.byStickerId(shown)
                // Only a fill reads the underlay, so a page without one takes a one-pixel stand.
                val underlay = if (shown.any { it is Mark.Fill }) {
                    FillUnderlay(size.width, size.height, width, height)
                } else {
                    FillUnderlay(1f, 1f, 1, 1)
                }
                try {
                    val band = FillUnderlay.Band(underlay)
                    for (index in shown.indices) {
                        val picture = (shown[index] as? Mark.Image)?.let { pictures[it.sticker.stickerId] }
                        surfaceRenderer.paintMark(native, shown, index, picture, width, height, band) { pictures[it] }
                    }
                } finally {
                    underlay.recycle()
                }
                state.formingStroke?.let { StrokePainter.paint(native, it, size.width, size.height) }
            }
            // While the sticker in hand is dragged, a guide shows when its centre lies on the page's middle (within 0.025).
            val held = state.activeSticker
            if (placement.snapping.value && held != null) {
                val guide = NibiColors.Moss.copy(alpha = 0.8f)
                if (abs(held.center.x - 0.5f) <= 0.025f) drawLine(guide, Offset(size.width / 2f, 0f), Offset(size.width / 2f, size.height), 1.dp.toPx())
                if (abs(held.center.y - 0.5f) <= 0.025f) drawLine(guide, Offset(0f, size.height / 2f), Offset(size.width, size.height / 2f), 1.dp.toPx())
            }
        }
    }
    Box(Modifier.fillMaxSize().viewedWith(zoom, draft.background.aspectRatio), contentAlignment = Alignment.Center) {
        PlacementLayer(marks, state, viewModel)
        ShapeHandles(state, viewModel)
    }
}

/** What a touch on the page does. */
private enum class SurfaceMode { DRAW, SHAPE, WORDS, PLACE }

private val surfaceRenderer = RevisionRenderer()
