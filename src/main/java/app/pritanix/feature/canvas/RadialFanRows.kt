package app.pritanix.feature.canvas

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.pritanix.domain.billing.ArtistGates
import app.pritanix.domain.drawing.ShapeKind
import app.pritanix.domain.drawing.TextFont
import app.pritanix.domain.drawing.Tool

/** The narrowest and widest stroke the size row gives, as fractions of the page's width. */
internal const val FanMinWidth = 0.002f
internal const val FanMaxWidth = 0.12f

/** How far an opacity row's track starts in: its value never goes below this. */
internal const val OpacityDeadZone = 0.03f

/** A words box's padding range (as RevisionCodec keeps it) and the look of one not yet set. */
private const val BoxPaddingMin = 0.25f
private const val BoxPaddingMax = 2.5f
private const val BoxPaddingDefault = 1f
private const val BoxRoundnessDefault = 0.5f

/** Height of one row of the fan above the tool wheel. */
internal val FanRowPitch = 56.dp

/**
 * The rows the fan shows above its wheel for [item], nearest the wheel first: a brush's size and
 * (when it has one, [opacity]) opacity; the fonts and, for words on a background ([boxed]), the
 * box's opacity, padding and corners; a shape's kinds, line width and corners; a picture's frame
 * styles, the band's width when the frame has a band of colour ([framed]), and the frame's corners.
 */
internal fun CutAlign.fanRowsFor(item: WheelItem, boxed: Boolean, opacity: Boolean, framed: Boolean): List<FanRow> =
    when (item) {
        is WheelItem.Brush, is WheelItem.Preset -> if (opacity) listOf(FanRow.BRUSH_SIZE, FanRow.OPACITY) else listOf(FanRow.BRUSH_SIZE)
        WheelItem.Write -> if (boxed) listOf(FanRow.FONTS, FanRow.BOX_OPACITY, FanRow.BOX_PADDING, FanRow.BOX_FINISH) else listOf(FanRow.FONTS)
        WheelItem.Shape -> listOf(FanRow.SHAPE_KIND, FanRow.BRUSH_SIZE, FanRow.BOX_FINISH)
        WheelItem.Image, WheelItem.Sticker -> if (framed) listOf(FanRow.FRAME_STYLE, FanRow.FRAME_WIDTH, FanRow.BOX_FINISH) else listOf(FanRow.FRAME_STYLE, FanRow.BOX_FINISH)
        WheelItem.Artist -> emptyList()
    }

/** The rows of [state]'s wheel entry, as [fanRowsFor] gives them. */
internal fun fanRows(state: CanvasUiState): List<FanRow> = CutAlign.fanRowsFor(
    state.wheelItem,
    state.textLook.backgroundArgb != null,
    state.tool != Tool.ERASER && state.tool != Tool.FILL,
    state.frameLook.argb != null,
)

/** How tall the open fan stands: the bottom band, the wheel above it and one pitch an arc (rows sharing an arc count once). */
internal fun CutAlign.fanHeight(rows: List<FanRow>): Dp = BottomBandHeight + CenterToolSize + FanRowPitch * fanArcs(rows).values.toSet().size

/**
 * Each shown row's apex, in dp up from the top of the bottom band: the arcs stack upward in
 * [rows]'s order above the tool wheel, the first [FanRowLift] above it; rows sharing an arc share its apex.
 */
internal fun CutAlign.fanRowApexes(rows: List<FanRow>): Map<FanRow, Float> =
    fanArcs(rows).mapValues { (_, arc) -> (CenterToolSize + FanRowLift + FanRowPitch * arc).value }

/** How far above the tool wheel's strip the lowest arc's apex stands. */
internal val FanRowLift = 36.dp

/** Which arc, counted up from the wheel, each of [rows] lies on: the right half of a shared arc takes its left half's. */
private fun CutAlign.fanArcs(rows: List<FanRow>): Map<FanRow, Int> {
    val arcs = LinkedHashMap<FanRow, Int>()
    var next = 0
    for (row in rows) arcs[row] = if (arcPart(row) { it in rows } == ArcPart.RIGHT) next - 1 else next++
    return arcs
}

/**
 * Where along its track (0..1) a slider [row] stands for the state: the width between
 * [FanMinWidth] and [FanMaxWidth], the opacities, the words box's padding and corners, the
 * shape's or frame's corners and the frame band's width (of at most 0.25).
 */
internal fun radialFanSliderValue(state: CanvasUiState, row: FanRow): Float {
    val writing = state.textLook
    val value = when (row) {
        FanRow.BRUSH_SIZE -> (state.width - FanMinWidth) / (FanMaxWidth - FanMinWidth)
        FanRow.OPACITY -> state.opacity
        FanRow.BOX_OPACITY -> writing.boxOpacity
        FanRow.BOX_PADDING -> ((writing.boxPadding ?: BoxPaddingDefault) - BoxPaddingMin) / (BoxPaddingMax - BoxPaddingMin)
        FanRow.BOX_FINISH -> when (state.wheelItem) {
            WheelItem.Write -> writing.boxRoundness ?: BoxRoundnessDefault
            WheelItem.Shape -> state.shapeCorner
            else -> state.frameLook.corner
        }
        FanRow.FRAME_WIDTH -> state.frameLook.width / 0.25f
        else -> 0f
    }
    return value.coerceIn(0f, 1f)
}

/**
 * Whether a slider [row] takes a touch: the words box's rows only once the words have a
 * background, a shape's corners only for kinds that have corners; every other row always.
 */
internal fun radialFanSliderEnabled(state: CanvasUiState, row: FanRow): Boolean = when (row) {
    FanRow.BOX_OPACITY, FanRow.BOX_PADDING -> state.textLook.backgroundArgb != null
    FanRow.BOX_FINISH -> when (state.wheelItem) {
        WheelItem.Write -> state.textLook.backgroundArgb != null
        WheelItem.Shape -> state.shapeKind != ShapeKind.LINE && state.shapeKind != ShapeKind.ELLIPSE
        else -> true
    }
    else -> true
}

/** Where on its track (0..1) a slider [row] holding [value] shows its thumb: opacity rows start past their dead zone. */
internal fun radialFanTrackPosition(row: FanRow, value: Float): Float {
    val start = if (row == FanRow.OPACITY || row == FanRow.BOX_OPACITY) OpacityDeadZone else 0f
    return ((value - start) / (1f - start)).coerceIn(0f, 1f)
}

/** The value (0..1 along its track) a touch at [fraction] of a slider [row] gives: opacity rows keep their dead zone. */
internal fun radialFanTrackValue(row: FanRow, fraction: Float): Float {
    val start = if (row == FanRow.OPACITY || row == FanRow.BOX_OPACITY) OpacityDeadZone else 0f
    return ArcGeometry.valueFor(fraction, start, 0f, 1f)
}

/**
 * Sets what a slider [row] stands for to [value] (0..1 along its track), through the
 * view model's own setter for the entry in hand.
 */
internal fun radialFanSetSlider(viewModel: CanvasViewModel, item: WheelItem, row: FanRow, value: Float) {
    when (row) {
        FanRow.BRUSH_SIZE -> viewModel.selectSize(FanMinWidth + (FanMaxWidth - FanMinWidth) * value)
        FanRow.OPACITY -> viewModel.selectOpacity(value)
        FanRow.BOX_OPACITY -> viewModel.selectBoxOpacity(value)
        FanRow.BOX_PADDING -> viewModel.selectBoxSize(BoxPaddingMin + (BoxPaddingMax - BoxPaddingMin) * value)
        FanRow.BOX_FINISH -> when (item) {
            WheelItem.Write -> viewModel.selectBoxRoundness(value)
            WheelItem.Shape -> viewModel.setShapeCorner(value)
            else -> viewModel.selectFrameCorner(value)
        }
        FanRow.FRAME_WIDTH -> viewModel.selectFrameWidth(0.25f * value)
        else -> Unit
    }
}

/** Whether the font wheel may settle on [font]: the free fonts, any with Artist, and the one in use. */
internal fun fontOpen(font: TextFont, artist: Boolean, current: TextFont?): Boolean =
    artist || font in ArtistGates.FREE_FONTS || font == current

/** How rows come and go when the entry in hand changes (animateFanRows): they rise 22 dp into place and fade in; leaving, they fade and drop. */
internal val RowRise = tween<Float>(260)
internal val RowFade = tween<Float>(200)
internal val RowHide = tween<Float>(150)
internal val RowHideMove = tween<Float>(150)
internal const val SlideDp = 22f

/** Every row's apex and alpha at rest (hidden) and the fan at the bottom band's height. */
internal fun restingFanRowMotion(): FanRowMotion = FanRowMotion(
    LinkedHashMap(FanRow.entries.associateWith { Animatable(0f) }),
    LinkedHashMap(FanRow.entries.associateWith { Animatable(0f) }),
    Animatable(BottomBandHeight.value),
)

/** Grows or shrinks the fan to [height] as its rows change. */
internal suspend fun animateFanHeight(motion: FanRowMotion, height: Dp) {
    motion.tall.animateTo(height.value, RowRise)
}

/** A row's alpha from the fan's current [alphas]; a row not in the map is hidden. */
internal fun radialFanAlphaOf(alphas: Map<FanRow, Float>, row: FanRow): Float = alphas[row] ?: 0f
