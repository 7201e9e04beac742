/*
 * Builds the sticker screens: a cut editor where the user masks a chosen image and saves it as a
 * sticker, and a bottom-sheet library of saved stickers to use or delete. StickerCutScreen keeps
 * the editor state in remembered values, most of them keyed on the view model's mask so they reset
 * when a new mask arrives. The canvas gesture handler and drawer share those state objects, and
 * the top band and tool fan call back into it. Outline drafts live in image pixels, screenOf maps
 * them to the screen and the canvas's local function maps touches back, and cutToDraft paints them
 * into the mask. StickerLibrarySheet lists model.saved as StickerTile cells and confirms each
 * deletion with a dialog.
 */
package app.pritanix.feature.canvas

import android.graphics.Bitmap
import android.graphics.Canvas as AndroidCanvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.feedback.LocalFeedback
import app.pritanix.core.ui.guide.GuideReached
import app.pritanix.core.ui.nibi.NibiConfirmDialog
import app.pritanix.core.ui.nibi.NibiIcons
import app.pritanix.core.ui.nibi.NibiPrimaryButton
import app.pritanix.domain.drawing.SavedSticker
import app.pritanix.domain.guide.Guide
import app.pritanix.staging.R
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Used both to clip a library tile and to draw its border, so the two corners match.
 */
val TileShape = RoundedCornerShape(16.dp)

val SHAPE_ICON_SIZE = 18.dp

/**
 * Declared here but not read by any code in this file.
 */
val ALIGN_PULL = 8.dp

/**
 * Shown by the library sheet when the saved list has loaded but is empty; the button hands control
 * to the caller's create action.
 */
@Composable
fun EmptyLibrary(onCut: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 32.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            NibiIcons.Sticker,
            contentDescription = null,
            modifier = Modifier.size(48.dp),
            tint = NibiColors.Moss,
        )
        Text(
            text = stringResource(R.string.sticker_library_empty),
            style = MaterialTheme.typography.bodyMedium,
            color = NibiColors.TextSecondary,
            textAlign = TextAlign.Center,
        )
        NibiPrimaryButton(
            text = stringResource(R.string.sticker_create),
            onClick = onCut,
            icon = NibiIcons.Plus,
        )
    }
}

/** The title of a band or sheet, taking the room [modifier] gives it. */
@Composable
fun BandTitle(text: String, modifier: Modifier) {
    Text(text, modifier, style = MaterialTheme.typography.titleMedium, color = NibiColors.TextPrimary)
}

/**
 * One grid cell: a tap uses the sticker, and a long press or the corner button opens a menu
 * holding only delete. The accessibility delete action calls onDelete directly, without going
 * through the menu.
 */
@Composable
fun StickerTile(
    sticker: SavedSticker,
    load: (SavedSticker) -> ImageBitmap,
    onUse: () -> Unit,
    onDelete: () -> Unit,
) {
    val use = stringResource(R.string.sticker_use)
    val preview = stringResource(R.string.sticker_preview)
    val more = stringResource(R.string.sticker_more)
    val delete = stringResource(R.string.sticker_delete)
    val menu = remember { mutableStateOf(false) }
    // Keyed on id and localPath, so the thumbnail reloads only when either changes. The null start
    // value means "loading", and runCatching turns a throwing load into a failed Result instead of
    // a crash.
    val bitmap = produceState<Result<ImageBitmap>?>(null, sticker.id, sticker.localPath) {
        value = runCatching { load(sticker) }
    }
    Box(
        modifier = Modifier
            .aspectRatio(1f)
            .clip(TileShape)
            .background(NibiColors.Surface, RectangleShape)
            .border(1.dp, NibiColors.Border, TileShape)
            .combinedClickable(
                onClickLabel = use,
                onLongClickLabel = more,
                onLongClick = { menu.value = true },
                onClick = onUse,
            )
            .semantics {
                contentDescription = preview
                customActions = listOf(
                    CustomAccessibilityAction(delete) {
                        onDelete()
                        true
                    },
                )
            },
    ) {
        val loaded = bitmap.value
        // null shows the spinner. A failed Result gives getOrNull() == null, so the tile stays
        // blank with no retry.
        if (loaded == null) {
            CircularProgressIndicator(
                color = NibiColors.Moss,
                strokeWidth = 2.dp,
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(24.dp),
            )
        } else {
            loaded.getOrNull()?.let { ready ->
                Image(
                    ready,
                    contentDescription = null,
                    contentScale = ContentScale.Fit,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp),
                )
            }
        }
        // Labels a sticker whose pending flag is set.
        if (sticker.pending) {
            Text(
                text = stringResource(R.string.sticker_pending),
                style = MaterialTheme.typography.labelSmall,
                color = NibiColors.TextSecondary,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(10.dp),
            )
        }
        // The menu sits in this corner box, so it drops down from the ellipsis button rather than
        // from the tile's centre.
        Box(modifier = Modifier.align(Alignment.TopEnd)) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .clickable(role = Role.Button) { menu.value = true }
                    .semantics { contentDescription = more },
                contentAlignment = Alignment.Center,
            ) {
                Icon(NibiIcons.EllipsisVertical, contentDescription = null, modifier = Modifier.size(20.dp), tint = NibiColors.TextSecondary)
            }
            DropdownMenu(
                expanded = menu.value,
                onDismissRequest = { menu.value = false },
                containerColor = NibiColors.SurfaceElevated,
            ) {
                DropdownMenuItem(
                    text = { Text(delete) },
                    onClick = {
                        menu.value = false
                        onDelete()
                    },
                )
            }
        }
    }
}

/** The shape picker bubbles, laid along the fan's shape row. */
@Composable
fun ShapeBubbles(
    layout: FanPanelLayout,
    active: CutShape,
    onPick: (CutShape) -> Unit,
    enabled: Boolean,
) {
    // Each shape bubble sits midway between two neighbouring slot edges from paletteSlotsX and is
    // lifted onto the fan's arc by geometry.y. paletteSlotsX must therefore return at least one
    // more edge than there are CutShape entries.
    val density = LocalDensity.current
    val rowY = layout.rowY
    val geometry = layout.geometry
    val y = rowY(FanRow.SHAPE_KIND)
    val xs = paletteSlotsX(geometry.width, density.density)
    val centres = CutShape.entries.indices.map { i -> (xs[i] + xs[i + 1]) / 2f }
    // Shrink to fit the measured slot pitch.
    val size = minOf(FanBubbleSize, with(density) { (xs[1] - xs[0]).toDp() } - 3.dp)
    CutShape.entries.forEachIndexed { i, shape ->
        val voice = stringResource(shape.label)
        val on = shape == active
        val x = centres[i]
        // The bubble's centre is at (x, arcY), so the offset below subtracts half the bubble size
        // to place its top-left corner.
        val arcY = geometry.y(y, centres[i])
        val modifier = Modifier
            .offset {
                val half = size.toPx() / 2f
                IntOffset((x - half).roundToInt(), (arcY - half).roundToInt())
            }
            .alpha(if (enabled) 1f else 0.35f)
        FanBubble(
            voice,
            on,
            false,
            remember(onPick, shape) { { onPick(shape) } },
            modifier,
            enabled,
            size = size,
        ) {
            Icon(
                imageVector = shape.icon,
                contentDescription = null,
                modifier = Modifier.size(SHAPE_ICON_SIZE),
            )
        }
    }
}

/** The turn, stretch and remove handles around the outline draft, in screen space. */
@Composable
internal fun CutDraftHandles(
    draft: CutDraft,
    size: IntSize,
    rect: Rect,
    mask: StickerMask,
    turn: Float,
    onTurn: (Float, Float) -> Unit,
    onStretch: (Float, Float) -> Unit,
    onRelease: () -> Unit,
    onRemove: () -> Unit,
) {
    // Handle positions are clamped using this size, so a handle is never pushed off the view edge.
    val handlePx = with(LocalDensity.current) { 36.dp.toPx() }
    // Screen pixels per image pixel at the current zoom. The stretch handle uses it to turn the
    // draft's half width and half height into screen distances.
    val screenScale = (rect.right - rect.left) / mask.original.width
    val degrees = draft.degrees
    val height = draft.height
    val width = draft.width

    /** A screen point of the draft, kept inside the view with room for a handle. */
    fun kept(corner: PointF): Offset {
        val point = screenOf(rect, mask, corner, turn)
        val half = handlePx / 2f
        return Offset(
            point.x.coerceIn(half, max(half, size.width - half)),
            point.y.coerceIn(half, max(half, size.height - half)),
        )
    }

    // The handles are drawn at the draft's own angle plus the whole view's turn, so they line up
    // with the draft as it appears on screen.
    val angle = degrees + turn
    // Turn handle at the draft point offset by (-width/2, -height/2); it also gets the draft's
    // centre on screen.
    CutAlign.PlacementTurnHandle(
        kept(draft.turned(-width / 2f, -height / 2f)),
        screenOf(rect, mask, draft.centre, turn),
        angle,
        onTurn,
        onRelease,
    )
    // Stretch handle at the opposite offset (width/2, height/2).
    CutAlign.ShapeStretchHandle(
        kept(draft.turned(width / 2f, height / 2f)),
        angle,
        width * screenScale / 2f,
        height * screenScale / 2f,
        false,
        onStretch,
        onRelease,
    )
    // Remove handle at the (width/2, -height/2) offset.
    CutAlign.PlacementRemoveHandle(
        kept(draft.turned(width / 2f, -height / 2f)),
        angle,
        onRemove,
    )
}

/** A cut-source image point mapped to screen, turned about the shown rect's centre. */
fun screenOf(rect: Rect, mask: StickerMask, point: PointF, turn: Float): Offset {
    // Scales the image point into the rect before turning. Example: rect from (10, 20), 200x100,
    // image 400x200, point (100, 50) gives (200·0.25+10, 100·0.25+20) = (60, 45); with turn 0 that
    // is the result.
    val at = Offset(
        (rect.right - rect.left) * (point.x / mask.original.width) + rect.left,
        (rect.bottom - rect.top) * (point.y / mask.original.height) + rect.top,
    )
    // The turn is applied about the rect's centre, not the view's, matching the inverse used for
    // touches in StickerCutScreen.
    return rect.center + turned(turn, at - rect.center)
}

/** [offset] rotated by [degrees] about the origin. */
fun turned(degrees: Float, offset: Offset): Offset {
    // Standard 2D rotation. With the screen's y axis pointing down, positive degrees turn
    // clockwise on screen. Example: 90° turns (1, 0) into (0·1 - 0·1, 0·0 + 1·1) = (0, 1).
    val radians = degrees * (PI / 180)
    val cos = cos(radians).toFloat()
    val sin = sin(radians).toFloat()
    return Offset(
        offset.x * cos - offset.y * sin,
        offset.y * cos + offset.x * sin,
    )
}

/**
 * Lays out the tool fan: the mode row always, the shape row and the slider row as the mode calls
 * for, and the whole fan folded when tools are closed. Every callback is passed straight through
 * to the rows.
 */
@Composable
fun CutTools(
    tool: CutMode,
    onTool: (CutMode) -> Unit,
    shape: CutShape,
    onShape: (CutShape) -> Unit,
    feather: Float,
    onFeather: (Float) -> Unit,
    expand: Float,
    onExpand: (Float) -> Unit,
    onExpandDone: (Float) -> Unit,
    hasKept: Boolean,
    stray: Float,
    onStray: (Float) -> Unit,
    toolsOpen: Boolean,
    onToggleTools: () -> Unit,
    ready: Boolean,
    onReselect: () -> Unit,
    onSave: () -> Unit,
) {
    val reselect = stringResource(R.string.sticker_reselect)
    val saved = stringResource(R.string.sticker_save_use)
    // The folded row follows the mode's place in CutMode.
    val compressed = when (tool.ordinal) {
        0 -> FanRow.SHAPE_KIND
        3 -> if (hasKept) FanRow.SIZE else null
        else -> FanRow.SIZE
    }

    // listOfNotNull drops the null case, so the panel then gets an empty folded-row list.
    CutAlign.FanPanel(
        listOfNotNull(compressed),
        modeRow = { layout ->
            CutModeRow(layout, tool, toolsOpen, ready, onTool, onToggleTools, reselect, onReselect, saved, onSave)
        },
        collapsed = !toolsOpen,
        shapeRow = { layout -> ShapeBubbles(layout, shape, onShape, ready) },
        sizeRow = { layout ->
            CutSliders(layout, tool, expand, ready, onExpandDone, onExpand, stray, onStray, feather, onFeather)
        },
    )
}

/**
 * Hosts the cut editor. The view model owns the mask, busy and failed flags, and a revision
 * counter. This composable owns the view transform, the tool settings and the outline drafts, and
 * hands them all to the gesture handler and the drawer.
 */
@Composable
fun StickerCutScreen(
    source: String?,
    onSaved: (String) -> Unit,
    onBack: () -> Unit,
    onReselect: () -> Unit,
    model: StickerStudioViewModel = hiltViewModel(),
) {
    val revision = model.revision.collectAsStateWithLifecycle()
    val busy = model.busy.collectAsStateWithLifecycle()
    val failed = model.failed.collectAsStateWithLifecycle()
    // Reloads whenever the source argument changes. A new mask resets every value below that is
    // remembered with mask as a key.
    LaunchedEffect(source) { model.load(source) }
    GuideReached(Guide.CUT)
    BackHandler(onBack = onBack)
    val mode = remember { mutableStateOf(CutMode.AUTO) }
    val toolsOpen = remember { mutableStateOf(true) }
    val confirmReselect = remember { mutableStateOf(false) }
    val feather = remember { mutableFloatStateOf(0.035f) }
    val shape = remember { mutableStateOf(CutShape.FREEHAND) }
    val expand = remember { mutableFloatStateOf(0f) }
    val stray = remember { mutableFloatStateOf(0.3f) }
    val saving = remember { mutableStateOf(false) }
    // Clears the saving flag as soon as the model is no longer busy, so a finished or failed save
    // stops the top band's spinner.
    LaunchedEffect(busy.value) {
        if (!busy.value) saving.value = false
    }
    val stroke = remember { mutableStateOf(emptyList<Offset>()) }
    val cursor = remember { mutableStateOf<Offset?>(null) }
    val mask = model.mask
    // Everything keyed on mask (drafts, guides, zoom, pan, turn, the tap hints) starts fresh for
    // each new mask object.
    val draft = remember(mask) { mutableStateOf<CutDraft?>(null) }
    val kept = remember(mask) { mutableStateOf(emptyList<CutDraft>()) }
    val grab = remember(mask) { mutableStateOf<PointF?>(null) }
    val guides = remember(mask) { mutableStateOf(CutGuides()) }
    val runBase = remember(mask) { mutableStateOf<ImageBitmap?>(null) }
    val viewSize = remember { mutableStateOf(IntSize.Zero) }
    val zoom = remember(mask) { mutableFloatStateOf(1f) }
    val pan = remember(mask) { mutableStateOf(Offset.Zero) }
    val rawTurn = remember(mask) { mutableFloatStateOf(0f) }
    // The view's turn is the raw gesture angle passed through snappedTurn. Drawing and mapping
    // read turn, while gestures write rawTurn.
    val turn = remember(mask) { derivedStateOf { snappedTurn(rawTurn.floatValue) } }
    val feedback = LocalFeedback.current
    // Rebuilt on every revision, so any mask change that bumps revision through model.changed
    // shows a fresh picture.
    val picture = remember(revision.value, mask) { mask?.bitmap(0f, false)?.asImageBitmap() }
    val original = remember(mask) { mask?.original?.asImageBitmap() }
    val inset = with(LocalDensity.current) { 16.dp.toPx() }
    // Gestures, tools and the top band actions are all gated on this; it is false while the model
    // is busy or before a mask exists.
    val ready = !busy.value && mask != null
    val started = remember { mutableStateOf(false) }
    val autoTapped = remember(mask) { mutableStateOf(false) }
    val wandTapped = remember(mask) { mutableStateOf(false) }
    // Read so the kept check below follows each revision.
    revision.value
    // kept counts only while the mask's version still equals keptAt. Any mask edit that bumps
    // version hides the kept result again.
    val hasKept = model.kept.isNotEmpty() && model.mask.let { it != null && it.version == model.keptAt }
    val hasWork = stroke.value.isNotEmpty() || cursor.value != null || (mask != null && mask.history.isNotEmpty())
    // started only ever goes from false to true, so the start hint stays hidden once any stroke,
    // cursor or history has appeared, even after undo.
    LaunchedEffect(hasWork) {
        if (hasWork) started.value = true
    }

    // Drops the outline draft session: the current draft, the kept drafts, the grab point, the
    // run's base picture and the mask's outlineBase. Callers run it before changing the mask by
    // another route, so that no draft is later painted over the wrong step.
    fun letGo() {
        draft.value = null
        kept.value = emptyList()
        grab.value = null
        runBase.value = null
        if (mask != null) {
            mask.outlineBase = null
        }
    }

    /** Paints the kept drafts and the current one into the mask on top of its outline base. */
    fun cutToDraft() {
        // Without a current draft there is nothing to commit, and model.changed is skipped too.
        val current = draft.value ?: return
        if (mask != null) {
            // The current draft is painted together with every kept draft, so each commit redraws
            // the whole run from outlineBase rather than piling fills on top of each other.
            val outlines = (kept.value + current).map { it.outline() }
            val outlineBase = mask.outlineBase
            if (outlineBase != null) {
                // Outlines with fewer than three points enclose no area and are dropped. If none
                // remain, the mask is left as it is.
                val closed = outlines.filter { it.size >= 3 }
                if (closed.isNotEmpty()) {
                    val bitmap = Bitmap.createBitmap(mask.width, mask.height, Bitmap.Config.ARGB_8888)
                    val canvas = AndroidCanvas(bitmap)
                    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                    paint.color = android.graphics.Color.WHITE
                    for (outline in closed) {
                        val path = Path()
                        path.moveTo(outline.first().x, outline.first().y)
                        for (point in outline.drop(1)) {
                            path.lineTo(point.x, point.y)
                        }
                        path.close()
                        canvas.drawPath(path, paint)
                    }
                    // One alpha byte per pixel is read back, so mask.mask must hold exactly
                    // width·height entries for getPixels and the index mapping below to line up.
                    val length = mask.mask.size
                    val pixels = IntArray(length)
                    val width = mask.width
                    bitmap.getPixels(pixels, 0, width, 0, 0, width, mask.height)
                    bitmap.recycle()
                    // Bumping version marks the mask as changed, which also makes hasKept false
                    // until the model records a new keptAt.
                    mask.version++
                    val alpha = ByteArray(length) { (pixels[it] ushr 24).toByte() }
                    mask.mask = StickerMask.added(outlineBase, alpha)
                    mask.picked = true
                }
            }
        }
        // Runs even when no fill was painted, so observers still get a change signal.
        model.changed()
    }

    // Marks the save as in progress, so the top band shows its spinner and the centre spinner is
    // suppressed. The view's current turn is passed along with the mask.
    fun save() {
        saving.value = true
        model.finish(mask ?: return, turn.value, onSaved)
    }

    /** The picture's rect fitted inside the view, less the inset on every side. */
    fun fitted(size: Size, target: StickerMask): Rect = fitted(inset, size, target)

    /** The fitted rect after the user's pan, zoom and turn. */
    fun shown(size: Size, target: StickerMask): Rect = shown(inset, pan, turn, zoom, size, target)

    // The canvas and top band fill the screen in a column, and the tool fan floats over the bottom
    // of the same box.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(NibiColors.Background),
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // Undo, clear and redo each drop the draft session first. Their enable flags follow
            // the mask's history and undone stacks.
            CutAlign.CanvasTopBand(
                onBack,
                ready && mask != null && mask.history.isNotEmpty(),
                remember(draft, kept, grab, mask, model, feedback) {
                    {
                        letGo()
                        mask?.undo()
                        feedback.tick()
                        model.changed()
                    }
                },
                remember(draft, kept, grab, mask, model, feedback) {
                    {
                        letGo()
                        mask?.clear()
                        feedback.tick()
                        model.changed()
                    }
                },
                remember(feedback) { { _: Int -> feedback.tick() } },
                ready && mask != null && mask.undone.isNotEmpty(),
                remember(draft, kept, grab, mask, model, feedback) {
                    {
                        letGo()
                        mask?.redo()
                        feedback.tick()
                        model.changed()
                    }
                },
                ready || saving.value,
                busy.value && saving.value,
                remember(model, turn, onSaved) { ::save },
                actionIcon = NibiIcons.Check,
                actionLabel = stringResource(R.string.sticker_save_use),
            )
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .clipToBounds()
                    .onSizeChanged { viewSize.value = it },
            ) {
                Canvas(
                    Modifier
                        .fillMaxSize()
                        .pointerInput(mask, busy.value) {
                            // Keyed on mask and busy so the detector restarts; no gestures while
                            // busy or before a mask exists.
                            if (mask == null || busy.value) return@pointerInput
                            // Touch positions come in view pixels. local undoes the turn about the
                            // shown rect's centre, then scales into image pixels, the inverse of
                            // screenOf. Example: a 200x100 rect at (10, 20) over a 400x200 image
                            // maps the unturned touch (60, 45) back to (100, 50).
                            val area = Size(size.width.toFloat(), size.height.toFloat())
                            fun local(at: Offset): Offset {
                                val box = shown(area, mask)
                                val back = box.center + turned(-turn.value, at - box.center)
                                return Offset(
                                    (back.x - box.left) / box.width * mask.original.width,
                                    (back.y - box.top) / box.height * mask.original.height,
                                )
                            }
                            awaitEachGesture {
                                handleStickerCutGestures(
                                    mask, model, area, pan, turn, zoom, toolsOpen, mode, shape, draft, kept,
                                    runBase, autoTapped, expand, wandTapped, stray, stroke, cursor, rawTurn,
                                    guides, feather, ::local,
                                    { at ->
                                        local(at).let {
                                            // Same mapping, but clamped to the image bounds so
                                            // draft points never leave the picture.
                                            PointF(
                                                it.x.coerceIn(0f, mask.original.width.toFloat()),
                                                it.y.coerceIn(0f, mask.original.height.toFloat()),
                                            )
                                        }
                                    },
                                    { point -> screenOf(shown(area, mask), mask, point, turn.value) },
                                    { fitted(area, mask) },
                                    { shown(area, mask) },
                                    ::cutToDraft,
                                )
                            }
                        },
                    // The picture, the live outline cut, the stroke being drawn, the alignment
                    // guides and the brush ring, as StickerCutGestures leaves them.
                    onDraw = remember(mask, picture, original, inset) {
                        StickerCutDrawer(
                            mask, picture, inset, pan, turn, zoom, original, toolsOpen, draft, runBase, mode, kept,
                            stroke, guides, cursor, feather,
                        )
                    },
                )
                // Handles appear only in outline mode with tools open, a draft present, a measured
                // view and no busy model.
                val draftNow = draft.value
                if (draftNow != null && toolsOpen.value && mode.value == CutMode.OUTLINE && mask != null &&
                    viewSize.value != IntSize.Zero && !busy.value
                ) {
                    val rect = shown(
                        Size(viewSize.value.width.toFloat(), viewSize.value.height.toFloat()),
                        mask,
                    )
                    // Turning adds the delta to the draft's degrees and ignores the second value.
                    // Stretching multiplies each side; for example sx 1.1 turns width 200 into
                    // 220. Letting go of a handle commits through cutToDraft.
                    CutDraftHandles(
                        draftNow,
                        viewSize.value,
                        rect,
                        mask,
                        turn.value,
                        remember(draft) {
                            { by: Float, _: Float ->
                                draft.value = draft.value?.let { it.copy(degrees = it.degrees + by) }
                            }
                        },
                        remember(draft) {
                            { sx: Float, sy: Float ->
                                draft.value = draft.value?.let { it.copy(width = it.width * sx, height = it.height * sy) }
                            }
                        },
                        remember(draft, mask, kept, model) { ::cutToDraft },
                        remember(kept, mask, draft, grab, model) {
                            {
                                // The drafts' fill was painted over the step saved when the run
                                // of outline cuts began, so the mask goes back to that step.
                                if (mask != null && mask.outlineBase != null) {
                                    // Bumping version keeps hasKept and other version checks in
                                    // step with this direct mask edit.
                                    mask.version++
                                    mask.history.removeLastOrNull()?.let {
                                        mask.mask = it.mask
                                        mask.picked = it.picked
                                    }
                                }
                                letGo()
                                // Removing the draft also returns the shape picker to freehand.
                                shape.value = CutShape.FREEHAND
                                model.changed()
                            }
                        },
                    )
                }
                // Each mode's hint shows until the first tap in that mode on this mask, because
                // both tap flags are keyed on mask.
                val autoHint = toolsOpen.value && mode.value == CutMode.AUTO && !autoTapped.value
                val wandHint = toolsOpen.value && mode.value == CutMode.WAND && !wandTapped.value
                if (failed.value || autoHint || wandHint || !started.value) {
                    Box(
                        modifier = Modifier
                            .align(Alignment.TopCenter)
                            .padding(horizontal = 16.dp, vertical = 12.dp),
                    ) {
                        // Message priority: failure first, then the automatic-mode hint, then the
                        // wand hint, and otherwise the create prompt shown before any work starts.
                        CutAlign.StatusChip(
                            stringResource(
                                when {
                                    failed.value -> R.string.sticker_auto_failed
                                    autoHint -> R.string.sticker_auto_hint
                                    wandHint -> R.string.sticker_wand_hint
                                    else -> R.string.sticker_create
                                },
                            ),
                            emptyArray(),
                            failed.value,
                        )
                    }
                }
                // A save has its own spinner in the top band, so the centre one is only for other
                // busy work.
                if (busy.value && !saving.value) {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                        color = NibiColors.Moss,
                        strokeWidth = 2.dp,
                    )
                }
            }
            // An empty band of BottomBandHeight under the canvas, so the floating tools cover this
            // band rather than the picture.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(NibiColors.BackgroundSecondary)
                    .navigationBarsPadding()
                    .height(BottomBandHeight),
            )
        }
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                // Keeps taps on the tools from reaching the canvas behind them.
                .pointerInput(Unit) { detectTapGestures { } },
        ) {
            // Changing mode or folding the tools drops the draft session. Picking a new shape
            // first commits the current draft, so switching shapes keeps the work done so far.
            CutTools(
                mode.value,
                remember(draft, kept, grab, mask) {
                    { next: CutMode ->
                        letGo()
                        mode.value = next
                    }
                },
                shape.value,
                remember(draft, mask, kept, model) {
                    { next: CutShape ->
                        cutToDraft()
                        shape.value = next
                    }
                },
                feather.floatValue,
                remember { { value: Float -> feather.floatValue = value } },
                expand.floatValue,
                remember(model) {
                    { value: Float ->
                        expand.floatValue = value
                        model.changed()
                    }
                },
                remember(model) { model::grow },
                hasKept,
                stray.floatValue,
                remember { { value: Float -> stray.floatValue = value } },
                toolsOpen.value,
                remember(draft, kept, grab, mask) {
                    {
                        letGo()
                        toolsOpen.value = !toolsOpen.value
                    }
                },
                ready,
                remember(mask, onReselect) {
                    {
                        // A confirmation is asked only when the mask has history to lose;
                        // otherwise reselecting happens at once.
                        if (mask != null && mask.history.isNotEmpty()) {
                            confirmReselect.value = true
                        } else {
                            onReselect()
                        }
                    }
                },
                remember(model, turn, onSaved) { ::save },
            )
        }
    }
    if (confirmReselect.value) {
        NibiConfirmDialog(
            stringResource(R.string.sticker_reselect_title),
            stringResource(R.string.sticker_reselect_body),
            stringResource(R.string.sticker_reselect_confirm),
            remember(onReselect) {
                {
                    confirmReselect.value = false
                    onReselect()
                }
            },
            remember { { confirmReselect.value = false } },
        )
    }
}

/**
 * Asks the model to refresh once when the sheet opens, then shows a spinner while saved is null,
 * the empty state for an empty list, or a two-column grid.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StickerLibrarySheet(
    onCreate: () -> Unit,
    onPick: (String) -> Unit,
    onDismiss: () -> Unit,
    model: StickerStudioViewModel = hiltViewModel(),
) {
    val saved = model.saved.collectAsStateWithLifecycle()
    val failed = model.failed.collectAsStateWithLifecycle()
    val pendingDelete = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) { model.refresh() }
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
        containerColor = NibiColors.BackgroundSecondary,
        dragHandle = { BottomSheetDefaults.DragHandle() },
    ) {
        Column(Modifier.fillMaxWidth()) {
            Row(
                Modifier.fillMaxWidth().padding(start = 20.dp, end = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                BandTitle(stringResource(R.string.sticker_library), Modifier.weight(1f))
                BandButton(NibiIcons.Plus, stringResource(R.string.sticker_create), true, onCreate)
            }
            // The failure chip sits above the content and does not replace it, so a list that
            // loaded earlier stays visible.
            if (failed.value) {
                Box(Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) {
                    CutAlign.StatusChip(stringResource(R.string.sticker_failed), emptyArray(), true)
                }
            }
            val stickers = saved.value
            if (stickers == null) {
                Box(Modifier.fillMaxWidth().height(160.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = NibiColors.Moss, strokeWidth = 2.dp)
                }
            } else if (stickers.isEmpty()) {
                EmptyLibrary(onCreate)
            } else {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Keyed on sticker id so tiles, and their loaded thumbnails, follow their
                    // sticker when the list changes.
                    items(stickers, key = { it.id }) { sticker ->
                        StickerTile(
                            sticker,
                            { model.thumbnail(it) },
                            { model.use(sticker.id, onPick) },
                            { pendingDelete.value = sticker.id },
                        )
                    }
                }
            }
        }
    }
    // Holding the id rather than a flag lets one dialog serve whichever tile asked. Confirming
    // deletes that id, and both buttons clear it so the dialog closes.
    val value = pendingDelete.value
    if (value != null) {
        NibiConfirmDialog(
            stringResource(R.string.sticker_delete_title),
            stringResource(R.string.sticker_delete_body),
            stringResource(R.string.sticker_delete),
            remember(model, value) {
                {
                    model.delete(value)
                    pendingDelete.value = null
                }
            },
            remember { { pendingDelete.value = null } },
        )
    }
}
