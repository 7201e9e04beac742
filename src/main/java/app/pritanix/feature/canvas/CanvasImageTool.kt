package app.pritanix.feature.canvas

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.IntSize
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.domain.drawing.CanvasGeometry
import app.pritanix.domain.drawing.Mark
import app.pritanix.domain.drawing.NormalizedPoint
import app.pritanix.domain.drawing.Sticker
import app.pritanix.domain.drawing.id
import app.pritanix.domain.feedback.Cue
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlinx.coroutines.flow.update

/**
 * A tap on the page while a placing tool is out. With the image tool, a tap on a picture of the
 * page takes it up, and a tap on a free spot with nothing in hand keeps the spot and asks for a
 * photo through [pickImage]; with the writing tool, it takes up the words there or starts words.
 * A tap inside what is in hand does nothing; a tap elsewhere puts it down first. While posting or
 * importing a photo, taps are ignored.
 */
fun CanvasViewModel.tapPage(point: NormalizedPoint, pickImage: () -> Unit) {
    val value = _uiState.value
    if (!value.imageTool && !value.textTool && !value.shapeTool) {
        when {
            value.writing != null -> putDownWords()
            value.choosingImageSpot -> {
                placementTap(point)
                pickImage()
            }
            else -> placementTap(point)
        }
        return
    }
    if (value.posting || value.importingPhoto) return
    val ratio = value.draft.background.aspectRatio
    val held = value.activeSticker
    if (held != null && held.covers(point, ratio, frameMargin(held))) return
    if (value.typing) return finishWriting()
    // The topmost other sticker of the tool's kind under the tap: shapes by their outline.
    val target = value.editableStickers.lastOrNull { sticker ->
        val shape = sticker.shape
        sticker.stickerId != held?.stickerId &&
            (if (value.imageTool) sticker.hasImage else if (value.shapeTool) shape != null else sticker.text != null) &&
            (if (shape != null) sticker.touchesOutline(point, ratio, 0.03f, true) else sticker.covers(point, ratio, frameMargin(sticker)))
    }
    // Whatever is in hand goes down first, so two are never held.
    val holding = held != null || value.writing != null
    if (holding) putDownHeld()
    when {
        target != null -> {
            editSticker(target.stickerId)
            if (_uiState.value.activeSticker?.stickerId == target.stickerId) feedback.play(Cue.FOCUSED)
        }
        holding || value.shapeTool -> Unit
        value.imageTool -> {
            _uiState.update { it.copy(imageSpot = point) }
            pickImage()
        }
        else -> placementTap(point)
    }
}

/** A tap that places: with a spot being chosen for a picture it becomes the spot; with the writing tool, words start there. */
fun CanvasViewModel.placementTap(point: NormalizedPoint) {
    val state = _uiState.value
    when {
        state.choosingImageSpot -> _uiState.update { it.copy(imageSpot = point) }
        state.textTool || state.choosingTextSpot -> writeAt(point)
    }
}

/** Ends the typing of the words in hand: they go down. */
fun CanvasViewModel.finishWriting() {
    putDownWords()
}

/** What is in hand goes down: the stroke, then words or a sticker. */
private fun CanvasViewModel.putDownHeld() {
    putDownInHand()
    val state = _uiState.value
    if (state.writing != null) putDownWords() else if (state.activeSticker != null) applySticker()
}

/** The page is left for the system's picker: the draft is saved first. */
fun CanvasViewModel.steppingOut() {
    putDownInHand()
    persist()
}

/** Moves the sticker in hand by [dx], [dy] of the page; its centre stays on the page. */
fun CanvasViewModel.moveHeld(dx: Float, dy: Float) {
    _uiState.update { state ->
        val held = state.activeSticker ?: return@update state
        state.copy(
            activeSticker = held.copy(
                center = NormalizedPoint((held.center.x + dx).coerceIn(0f, 1f), (held.center.y + dy).coerceIn(0f, 1f), null, null),
            ),
        )
    }
}

/** Scales the sticker in hand by [zoom] (between 0.05 and 1.5 page widths) and turns it by [degrees]. */
fun CanvasViewModel.turnHeld(zoom: Float, degrees: Float) {
    _uiState.update { state ->
        val held = state.activeSticker ?: return@update state
        var rotation = (held.rotationDegrees + degrees) % 360f
        if (rotation < 0f) rotation += 360f
        state.copy(activeSticker = held.copy(width = (held.width * zoom).coerceIn(0.05f, 1.5f), rotationDegrees = rotation))
    }
}

/** Takes the sticker in hand off the page: one already laid leaves the draft, a new one is dropped. */
fun CanvasViewModel.removeHeld() {
    val state = _uiState.value
    val held = state.activeSticker ?: return
    if (state.draft.sequence.any { it.id == held.stickerId }) {
        val before = state.draft
        val after = before.removeStickers(setOf(held.stickerId))
        _uiState.update { it.copy(draft = after) }
        MaskEdge.sharePendingChange(live, before, after)
    }
    cancelSticker()
    persist()
}

/** How far a sticker's frame reaches past its box, in page widths: a polaroid's deeper bottom band. */
internal fun frameMargin(sticker: Sticker): Float {
    val frame = sticker.frame?.takeIf { it.hasBorder } ?: return 0f
    return min(sticker.width, sticker.width / sticker.aspectRatio) * frame.width * (frame.bottomReach - 1f)
}

/**
 * The photo picker of the image tool: [pickForTool] opens it for the spot chosen (the sticker
 * tool opens its library instead). A photo picked is taken into hand at the spot; none picked
 * leaves the spot.
 */
@Composable
internal fun rememberPickForTool(viewModel: CanvasViewModel): () -> Unit {
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri == null) viewModel.cancelImage() else viewModel.chooseSticker(uri.toString())
    }
    return {
        if (viewModel.uiState.value.stickerTool) {
            viewModel._uiState.update { it.copy(choosingImageSpot = true) }
        } else {
            viewModel.steppingOut()
            picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }
    }
}

/** The image tool's touch on the page: taps through [tapPage], drags on the sticker in hand move, pinches turn and scale it. */
internal class Placement(private val viewModel: CanvasViewModel, private val pickImage: () -> Unit, private val zoom: CanvasZoom) {
    private val lastTapAt = LongArray(1)
    private val lastTap = FloatArray(2)
    private val held = mutableStateOf({ viewModel.uiState.value.activeSticker })
    private val snapping = mutableStateOf(false)

    suspend fun AwaitPointerEventScope.gesture(scope: PointerInputScope) = placementGesture(
        scope, viewModel.uiState.value.draft.background.aspectRatio, zoom, zoom, lastTapAt, lastTap, held,
        { viewModel.tapPage(it, pickImage) }, { viewModel.tapPage(it, pickImage) },
        viewModel::moveHeld, viewModel::turnHeld, {}, snapping,
    )
}

/** One touch on the page through [placement]. */
internal suspend fun AwaitPointerEventScope.placing(placement: Placement, scope: PointerInputScope) =
    with(placement) { gesture(scope) }

@Composable
internal fun rememberPlacement(viewModel: CanvasViewModel, zoom: CanvasZoom): Placement {
    val pickImage = rememberPickForTool(viewModel)
    return remember(viewModel, zoom) { Placement(viewModel, pickImage, zoom) }
}

/** Over the page: the pictures decoded as they appear, and the handles of the sticker in hand. */
@Composable
internal fun PlacementLayer(marks: List<Mark>, state: CanvasUiState, viewModel: CanvasViewModel) {
    DecodePictures(marks + listOfNotNull(state.activeSticker).map { Mark.Image(it) }, viewModel)
    PlacementHandles(state, viewModel)
}

/** Decodes the pictures of the page's image stickers as they appear, and notes their files in the state. */
@Composable
private fun DecodePictures(marks: List<Mark>, viewModel: CanvasViewModel) {
    val stickers = marks.mapNotNull { (it as? Mark.Image)?.sticker?.takeIf { s -> s.hasImage } }
    val ids = stickers.map { it.imageId }.toSet()
    LaunchedEffect(ids) {
        val pictures = viewModel.pictures
        pictures.decode(stickers, viewModel.uiState.value.stickerPaths)
        val known = pictures.paths.toMap()
        viewModel._uiState.update { if (it.stickerPaths == known) it else it.copy(stickerPaths = known) }
    }
}

/**
 * The frame round the sticker in hand, with its handles: turn (also scales) at the lower right,
 * remove at the upper left. Laid over the page at the page's size.
 */
@Composable
private fun PlacementHandles(state: CanvasUiState, viewModel: CanvasViewModel) {
    val held = state.activeSticker?.takeIf { it.hasImage && state.writing == null } ?: return
    val ratio = state.draft.background.aspectRatio
    var size by remember { mutableStateOf(IntSize.Zero) }
    val latest by rememberUpdatedState(held)
    Box(Modifier.aspectRatio(ratio.ratio).onSizeChanged { size = it }) {
        Canvas(Modifier.fillMaxSize()) {
            CutAlign.drawPlacementFrame(this, CanvasGeometry.Box(0f, 0f, size.width.toFloat(), size.height.toFloat()), held, true)
        }
        if (size == IntSize.Zero) return@Box
        val w = size.width.toFloat()
        val h = size.height.toFloat()
        val centre = Offset(held.center.x * w, held.center.y * h)
        fun corner(sx: Float, sy: Float): Offset {
            val halfW = held.width * w / 2f * sx
            val halfH = held.width * w / held.aspectRatio / 2f * sy
            val radians = Math.toRadians(held.rotationDegrees.toDouble())
            val c = cos(radians).toFloat()
            val s = sin(radians).toFloat()
            return centre + Offset(halfW * c - halfH * s, halfW * s + halfH * c)
        }
        CutAlign.PlacementTurnHandle(
            corner(1f, 1f),
            centre,
            latest.rotationDegrees,
            onTurn = { swept, reach -> viewModel.turnHeld(reach, swept) },
            onRelease = {},
        )
        CutAlign.PlacementRemoveHandle(corner(-1f, -1f), held.rotationDegrees, viewModel::removeHeld)
    }
}

/** The frame drawn round a placed sticker in [view]: solid while [selected], faint otherwise. */
internal fun CutAlign.drawPlacementFrame(scope: DrawScope, view: CanvasGeometry.Box, sticker: Sticker, selected: Boolean) {
    with(scope) {
        val w = sticker.width * view.width
        val h = w / sticker.aspectRatio
        val centre = Offset(view.left + sticker.center.x * view.width, view.top + sticker.center.y * view.height)
        rotate(sticker.rotationDegrees, centre) {
            drawRect(
                if (selected) NibiColors.Moss else NibiColors.Moss.copy(alpha = 0.35f),
                topLeft = centre - Offset(w / 2f, h / 2f),
                size = androidx.compose.ui.geometry.Size(w, h),
                style = Stroke((if (selected) 2f else 1f) * density),
            )
        }
    }
}
