package app.pritanix.feature.canvas

import android.graphics.PointF
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.FloatState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.nibi.NibiIcons
import app.pritanix.domain.drawing.CanvasAspectRatio
import app.pritanix.domain.drawing.CanvasGeometry
import app.pritanix.domain.feedback.Cue
import app.pritanix.domain.feedback.Feedback
import app.pritanix.staging.R
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * The cutter's tools, in the order the size row reads their ordinals: outline cuts a drawn or
 * chosen shape, erase and restore paint the mask, auto keeps a detected subject, the wand keeps a
 * region of like colour.
 */
enum class CutMode(val icon: ImageVector, @StringRes val label: Int) {
    OUTLINE(NibiIcons.Lasso, R.string.sticker_mode_outline),
    ERASE(NibiIcons.Eraser, R.string.sticker_mode_erase),
    RESTORE(NibiIcons.Paintbrush, R.string.sticker_mode_restore),
    AUTO(NibiIcons.Sparkle, R.string.sticker_mode_auto),
    WAND(NibiIcons.Wand, R.string.sticker_mode_wand),
}

/** The outline tool's shapes: drawn by hand, or stretched from one corner to the other. */
enum class CutShape(@StringRes val label: Int, val icon: ImageVector) {
    FREEHAND(R.string.sticker_shape_freehand, NibiIcons.Lasso),
    RECTANGLE(R.string.shape_rectangle, NibiIcons.Shapes),
    ELLIPSE(R.string.shape_ellipse, NibiIcons.Shapes),
    TRIANGLE(R.string.shape_triangle, NibiIcons.Shapes),
}

/** Points of [shape] in the box from [corner] to [at], in image pixels. */
internal fun CutAlign.cutShapePolygon(shape: CutShape, corner: PointF, at: PointF): List<PointF> {
    val left = minOf(corner.x, at.x)
    val right = maxOf(corner.x, at.x)
    val top = minOf(corner.y, at.y)
    val bottom = maxOf(corner.y, at.y)
    return when (shape) {
        CutShape.FREEHAND -> emptyList()
        CutShape.RECTANGLE -> listOf(PointF(left, top), PointF(right, top), PointF(right, bottom), PointF(left, bottom))
        CutShape.TRIANGLE -> listOf(PointF((left + right) / 2f, top), PointF(right, bottom), PointF(left, bottom))
        CutShape.ELLIPSE -> (0 until 48).map { i ->
            val a = 2 * PI * i / 48
            PointF(
                (left + right) / 2f + (right - left) / 2f * cos(a).toFloat(),
                (top + bottom) / 2f + (bottom - top) / 2f * sin(a).toFloat(),
            )
        }
    }
}

/** A draft of the points drawn by hand, in a unit box about their middle; null for no area. */
internal fun CutAlign.of(points: List<PointF>): CutDraft? {
    if (points.size < 3) return null
    val left = points.minOf { it.x }
    val right = points.maxOf { it.x }
    val top = points.minOf { it.y }
    val bottom = points.maxOf { it.y }
    if (right - left < 1f || bottom - top < 1f) return null
    return CutDraft(
        points.map { PointF((it.x - left) / (right - left), (it.y - top) / (bottom - top)) },
        PointF((left + right) / 2f, (top + bottom) / 2f),
        right - left,
        bottom - top,
    )
}

/** A draft of [shape] from [corner] to [at]. */
internal fun CutAlign.of(shape: CutShape, corner: PointF, at: PointF): CutDraft? =
    of(cutShapePolygon(shape, corner, at))?.copy(kind = shape)

/** A short selection tick. */
fun Feedback.tick() = play(Cue.ZOOM_TICK)

val FanBubbleSize = 48.dp

/** One round choice of the fan: [content] inside, ringed when [selected]. */
@Composable
fun FanBubble(
    label: String,
    selected: Boolean,
    highlighted: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    size: Dp = FanBubbleSize,
    content: @Composable BoxScope.() -> Unit,
) {
    Box(
        modifier
            .size(size)
            .clip(CircleShape)
            .background(if (selected || highlighted) NibiColors.Moss else NibiColors.SurfaceElevated, CircleShape)
            .border(1.dp, NibiColors.Border, CircleShape)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .semantics {
                contentDescription = label
                this.selected = selected
            },
        contentAlignment = Alignment.Center,
        content = content,
    )
}

/** The left edges of the fan's slots across [width] px, one more than there are slots. */
fun paletteSlotsX(width: Float, density: Float): List<Float> {
    val margin = 16f * density
    val slots = 6
    return (0..slots).map { margin + (width - 2 * margin) * it / slots }
}

/**
 * The cutter's fan: the mode row always, and while not [collapsed] the shape and size rows, laid
 * on an arc across the width; [compressed] rows are the ones the tool in hand shows.
 */
@Composable
internal fun CutAlign.FanPanel(
    compressed: List<FanRow>,
    modeRow: @Composable (FanPanelLayout) -> Unit,
    collapsed: Boolean,
    shapeRow: @Composable (FanPanelLayout) -> Unit,
    sizeRow: @Composable (FanPanelLayout) -> Unit,
) {
    val density = LocalDensity.current
    val rowHeight = with(density) { 64.dp.toPx() }
    BoxWithConstraints(Modifier.fillMaxWidth().height(if (collapsed) 72.dp else 200.dp)) {
        val width = with(density) { maxWidth.toPx() }
        val shown = if (collapsed) emptyList() else compressed
        val layout = FanPanelLayout(
            ArcGeometry(width),
            { row: FanRow -> rowHeight * 0.25f + rowHeight * (shown.size - 1 - shown.indexOf(row)) },
            { row: FanRow -> if (row in shown) 1f else 0f },
            emptyMap<FanRow, Float>(),
        )
        Column(Modifier.fillMaxWidth()) {
            Box(Modifier.fillMaxWidth().height(if (collapsed) 0.dp else 128.dp)) {
                if (layout.shows(FanRow.SHAPE_KIND)) shapeRow(layout)
                if (layout.shows(FanRow.SIZE)) sizeRow(layout)
            }
            modeRow(layout)
        }
    }
}

/** The cutter's modes, the tools toggle, and the reselect and save actions. */
@Composable
fun CutModeRow(
    layout: FanPanelLayout,
    tool: CutMode,
    toolsOpen: Boolean,
    ready: Boolean,
    onTool: (CutMode) -> Unit,
    onToggleTools: () -> Unit,
    reselect: String,
    onReselect: () -> Unit,
    saved: String,
    onSave: () -> Unit,
) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        TextButton(onClick = onReselect, enabled = ready) { Text(reselect) }
        FanBubble(stringResource(R.string.sticker_tools), toolsOpen, false, onToggleTools, size = 40.dp) {
            Icon(NibiIcons.Sticker, contentDescription = null, modifier = Modifier.size(18.dp))
        }
        if (toolsOpen) {
            for (mode in CutMode.entries) {
                FanBubble(stringResource(mode.label), mode == tool, false, { onTool(mode) }, enabled = ready, size = 40.dp) {
                    Icon(mode.icon, contentDescription = null, modifier = Modifier.size(18.dp))
                }
            }
        }
        FanBubble(saved, false, true, onSave, enabled = ready, size = 40.dp) {
            Icon(NibiIcons.Check, contentDescription = null, modifier = Modifier.size(18.dp))
        }
    }
}

/** The size row: the edge slider for auto, tolerance for the wand, the brush size otherwise. */
@Composable
fun CutSliders(
    layout: FanPanelLayout,
    tool: CutMode,
    expand: Float,
    ready: Boolean,
    onExpandDone: (Float) -> Unit,
    onExpand: (Float) -> Unit,
    stray: Float,
    onStray: (Float) -> Unit,
    feather: Float,
    onFeather: (Float) -> Unit,
) {
    if (!layout.shows(FanRow.SIZE)) return
    val y = layout.rowY.invoke(FanRow.SIZE).roundToInt()
    Row(
        Modifier.offset { IntOffset(0, y) }.fillMaxWidth().padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        when (tool) {
            CutMode.AUTO -> {
                Text(stringResource(R.string.sticker_edge), Modifier.padding(end = 12.dp))
                // Edge -1..1 shown on a 0..1 slider.
                Slider(
                    value = (expand + 1f) / 2f,
                    onValueChange = { onExpand(it * 2f - 1f) },
                    onValueChangeFinished = { onExpandDone(expand) },
                    enabled = ready,
                )
            }
            CutMode.WAND -> {
                Text(stringResource(R.string.sticker_tolerance), Modifier.padding(end = 12.dp))
                Slider(value = stray, onValueChange = onStray, enabled = ready)
            }
            else -> {
                Text(stringResource(R.string.sticker_brush_size), Modifier.padding(end = 12.dp))
                // Brush size 0.01..0.10 shown on a 0..1 slider.
                Slider(
                    value = ((feather - 0.01f) / 0.09f).coerceIn(0f, 1f),
                    onValueChange = { onFeather(it * 0.09f + 0.01f) },
                    enabled = ready,
                )
            }
        }
    }
}

/** The band above a full-screen tool: back, undo, clear, redo, and its action. */
@Composable
internal fun CutAlign.CanvasTopBand(
    onBack: () -> Unit,
    undoEnabled: Boolean,
    onUndo: () -> Unit,
    onClear: () -> Unit,
    onClearStep: (Int) -> Unit,
    redoEnabled: Boolean,
    onRedo: () -> Unit,
    actionEnabled: Boolean,
    actionBusy: Boolean,
    onAction: () -> Unit,
    actionIcon: ImageVector,
    actionLabel: String,
) {
    Row(
        Modifier.fillMaxWidth().background(NibiColors.BackgroundSecondary).padding(horizontal = 4.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BandButton(NibiIcons.ArrowLeft, stringResource(R.string.common_back), true, onBack)
        Box(Modifier.weight(1f))
        BandButton(NibiIcons.Undo2, stringResource(R.string.common_undo), undoEnabled, onUndo)
        BandButton(NibiIcons.Trash2, stringResource(R.string.canvas_clear), undoEnabled) {
            onClearStep(0)
            onClear()
        }
        BandButton(NibiIcons.Redo2, stringResource(R.string.canvas_redo), redoEnabled, onRedo)
        if (actionBusy) {
            CircularProgressIndicator(Modifier.padding(12.dp).size(24.dp), color = NibiColors.Moss, strokeWidth = 2.dp)
        } else {
            BandButton(actionIcon, actionLabel, actionEnabled, onAction)
        }
    }
}

@Composable
internal fun BandButton(icon: ImageVector, label: String, enabled: Boolean, onClick: () -> Unit) {
    IconButton(onClick = onClick, enabled = enabled) {
        Icon(icon, contentDescription = label, tint = NibiColors.TextPrimary)
    }
}

/** A rounded note over the picture, red-edged for an error, with optional actions. */
@Composable
internal fun CutAlign.StatusChip(label: String, actions: Array<Pair<String, () -> Unit>>, isError: Boolean) {
    Row(
        Modifier
            .clip(RoundedCornerShape(16.dp))
            .background(NibiColors.SurfaceElevated)
            .border(1.dp, if (isError) NibiColors.Danger else NibiColors.Border, RoundedCornerShape(16.dp))
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, style = MaterialTheme.typography.labelMedium, color = NibiColors.TextPrimary)
        for ((text, action) in actions) TextButton(onClick = action) { Text(text) }
    }
}

/** A round handle centred on [at]. */
@Composable
private fun Handle(at: Offset, label: String, icon: ImageVector, modifier: Modifier) {
    val half = with(LocalDensity.current) { 18.dp.toPx() }
    Box(
        Modifier
            .offset { IntOffset((at.x - half).roundToInt(), (at.y - half).roundToInt()) }
            .then(modifier)
            .size(36.dp)
            .clip(CircleShape)
            .background(NibiColors.SurfaceElevated)
            .border(1.dp, NibiColors.Moss, CircleShape)
            .semantics { contentDescription = label },
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = NibiColors.TextPrimary)
    }
}

/** Turns the draft about [centre]: each drag reports the degrees swept and the change of reach. */
@Composable
internal fun CutAlign.PlacementTurnHandle(
    at: Offset,
    centre: Offset,
    degrees: Float,
    onTurn: (Float, Float) -> Unit,
    onRelease: () -> Unit,
) {
    val handleAt = rememberUpdatedState(at)
    Handle(at, stringResource(R.string.sticker_turn), NibiIcons.RotateCcw, Modifier.pointerInput(centre) {
        var point = handleAt.value
        detectDragGestures(onDragStart = { point = handleAt.value }, onDragEnd = onRelease) { change, drag ->
            change.consume()
            val next = point + drag
            val before = atan2(point.y - centre.y, point.x - centre.x)
            val after = atan2(next.y - centre.y, next.x - centre.x)
            var swept = Math.toDegrees((after - before).toDouble()).toFloat()
            if (swept > 180f) swept -= 360f else if (swept < -180f) swept += 360f
            val reach = (point - centre).getDistance()
            onTurn(swept, if (reach > 0f) (next - centre).getDistance() / reach else 1f)
            point = next
        }
    })
}

/**
 * Stretches the draft along its own axes: each move reports the scale of its width and of its
 * height (a line keeps its height), against the half sizes given.
 */
@Composable
internal fun CutAlign.ShapeStretchHandle(
    at: Offset,
    degrees: Float,
    halfWidth: Float,
    halfHeight: Float,
    line: Boolean,
    onStretch: (Float, Float) -> Unit,
    onRelease: () -> Unit,
) {
    val handler = ShapeStretchPointerHandler(
        onRelease, rememberUpdatedState(at), rememberUpdatedState(degrees), rememberUpdatedState(halfWidth),
        rememberUpdatedState(line), rememberUpdatedState(halfHeight), rememberUpdatedState(onStretch),
    )
    Handle(at, stringResource(R.string.sticker_stretch), NibiIcons.Maximize, Modifier.pointerInput(Unit, remember { handler }))
}

/** Drags one end of a line: [onMove] gets where the end at [point] is taken, [onEnd] the release. */
@Composable
internal fun CutAlign.LineEndpointHandle(at: Offset, point: Offset, onMove: (Offset) -> Unit, onEnd: () -> Unit) {
    val drag = LineEndpointDragHandler(rememberUpdatedState(at), rememberUpdatedState(point), rememberUpdatedState(onMove), rememberUpdatedState(onEnd))
    Handle(at, stringResource(R.string.shape_line_end), NibiIcons.Pin, Modifier.pointerInput(Unit) { awaitEachGesture { drag() } })
}

/** Takes the draft away. */
@Composable
internal fun CutAlign.PlacementRemoveHandle(at: Offset, degrees: Float, onRemove: () -> Unit) {
    Handle(at, stringResource(R.string.sticker_remove), NibiIcons.X, Modifier.clickable(onClick = onRemove))
}

/**
 * The shift that lines [draft]'s middle or edges up with those of [others] within [reach] image
 * pixels, and the guides it lines up with.
 */
internal fun CutAlign.pull(draft: CutDraft, others: List<CutDraft>, reach: Float): CutAlign.Pull {
    fun lines(of: CutDraft, along: (PointF) -> Float): List<Float> {
        val outline = of.outline()
        if (outline.isEmpty()) return emptyList()
        return listOf(outline.minOf(along), along(of.centre), outline.maxOf(along))
    }

    fun nearest(mine: List<Float>, theirs: List<Float>): Float? =
        mine.flatMap { a -> theirs.map { b -> b - a } }.filter { kotlin.math.abs(it) <= reach }.minByOrNull { kotlin.math.abs(it) }

    val theirXs = others.flatMap { lines(it) { p -> p.x } }
    val theirYs = others.flatMap { lines(it) { p -> p.y } }
    val dx = nearest(lines(draft) { it.x }, theirXs) ?: 0f
    val dy = nearest(lines(draft) { it.y }, theirYs) ?: 0f
    val moved = draft.moved(dx, dy)
    return CutAlign.Pull(
        dx,
        dy,
        CutGuides(
            lines(moved) { it.x }.filter { x -> theirXs.any { kotlin.math.abs(it - x) < 0.5f } },
            lines(moved) { it.y }.filter { y -> theirYs.any { kotlin.math.abs(it - y) < 0.5f } },
        ),
    )
}

/** The picture's rect fitted inside a view of [size], less [inset] on every side. */
internal fun fitted(inset: Float, size: Size, target: StickerMask): Rect {
    val width = size.width - 2f * inset
    val height = size.height - 2f * inset
    val ratio = CanvasAspectRatio(target.original.width, target.original.height)
    // An area with no positive width or height, such as a view smaller than the insets, gives
    // an empty box at the inset corner instead of dividing by a zero height.
    val box = if (width <= 0f || height <= 0f) {
        CanvasGeometry.Box(0f, 0f, 0f, 0f)
    } else {
        // For a 968 by 768 area and a ratio.ratio of 2, the width fits: the box is 968 by 484
        // with 142 above and below.
        val fitWidth = width / height < ratio.ratio
        val boxWidth = if (fitWidth) width else ratio.ratio * height
        val boxHeight = if (fitWidth) width / ratio.ratio else height
        CanvasGeometry.Box((width - boxWidth) / 2f, (height - boxHeight) / 2f, boxWidth, boxHeight)
    }
    return Rect(Offset(box.left + inset, inset + box.top), Size(box.width, box.height))
}

/** The fitted rect after the user's [pan], [zoom] and [turn]. */
internal fun shown(inset: Float, pan: State<Offset>, turn: State<Float>, zoom: FloatState, size: Size, target: StickerMask): Rect {
    val rect = fitted(inset, size, target)
    val middle = Offset(size.width / 2f, size.height / 2f)
    // The fitted centre's offset from the view middle is turned and scaled, then panned, so
    // zoom and turn both act about the view middle.
    val centre = middle + pan.value + turned(turn.value, rect.center - middle) * zoom.floatValue
    // This is the unturned rect of the zoomed size around the new centre; the turn is applied
    // separately when drawing and when mapping points.
    val topLeft = centre - Offset(rect.right - rect.left, rect.bottom - rect.top) * (zoom.floatValue / 2f)
    return Rect(topLeft, rect.size * zoom.floatValue)
}

/** A dashed alignment guide between two picture points, on the turned picture. */
internal fun DrawScope.guide(rect: Rect, mask: StickerMask, dash: PathEffect, turn: State<Float>, from: PointF, to: PointF) {
    drawLine(
        NibiColors.Moss,
        screenOf(rect, mask, from, turn.value),
        screenOf(rect, mask, to, turn.value),
        strokeWidth = 1.dp.toPx(),
        pathEffect = dash,
    )
}

/**
 * [raw] degrees snapped to the nearest right angle (as 0, 90, 180 or 270) when within 6 degrees
 * of it; otherwise [raw] as it is, unnormalized.
 */
internal fun snappedTurn(raw: Float): Float {
    // Brings the angle into [0, 360): -30 gives -30 + 360 = 330.
    val normalized = raw % 360f + if (raw % 360f < 0f) 360f else 0f
    val snapped = (normalized / 90f).roundToInt() * 90f
    // 357 rounds to 360, which is kept as 0.
    return if (abs(normalized - snapped) <= 6f) snapped % 360f else raw
}
