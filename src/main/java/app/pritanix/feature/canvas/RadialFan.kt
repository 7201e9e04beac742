/*
 * Builds the fan panel above the centre tool: colour bands chosen by the entry in hand, then a
 * dome whose height and row positions come from the row motion that fanRows and animateFanRows
 * drive. The dome draws its slider rows on a Canvas through RadialFanDrawer and lays the font,
 * shape and frame choices and the tool entries along arcs with ArcWheel. It also adds one
 * semantics band per slider, so accessibility services can set a slider as a drag would. Touches
 * go to RadialFanPointerHandler and RadialFanSliderHandler, which are remembered across
 * compositions and so read state and callbacks through holders from latest that each composition
 * refreshes. Wheel positions are Animatable floats counted in entries, and effects keyed on each
 * choice settle them on it.
 */
package app.pritanix.feature.canvas

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.IntOffset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.pritanix.domain.billing.ArtistGates
import app.pritanix.domain.drawing.FrameStyle
import app.pritanix.domain.drawing.ShapeKind
import app.pritanix.domain.drawing.TextFont
import app.pritanix.domain.drawing.Tool
import app.pritanix.staging.R
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.scrollBy
import androidx.compose.ui.semantics.ScrollAxisRange
import androidx.compose.ui.semantics.horizontalScrollAxisRange
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.text.style.TextOverflow
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.domain.brush.BrushPreset
import app.pritanix.domain.drawing.Brushes
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

/**
 * The fan that opens above the centre tool: the colours of the entry in hand, then a dome whose
 * arcs carry the entry's rows — a brush's size and opacity, words' fonts and box, a shape's kinds
 * and corners, a picture's frame styles — above the wheel of entries, which turns under the finger
 * (RadialFanPointerHandler). Sliders are dragged along their arcs (RadialFanSliderHandler).
 * Entries and choices that need Artist are shown to those without it marked, and choosing one
 * offers Artist instead.
 */
@Composable
internal fun RadialFan(state: CanvasUiState, viewModel: CanvasViewModel, modifier: Modifier = Modifier) {
    val item = state.wheelItem
    Column(modifier.fillMaxWidth().testTag("radialFan")) {
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
                .background(Color(0xFFFAFAFA))
                .padding(vertical = 4.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The colours of the entry in hand stand above its rows (see fanRowsFor).
            when (item) {
                // With the glitter tool a colour joins or leaves the glitter's colours instead.
                is WheelItem.Brush, is WheelItem.Preset -> if (state.tool != Tool.ERASER) {
                    // With the eraser no swatches show. With glitter a tap goes to
                    // selectGlitterColor and otherwise to selectColor, but the ring follows
                    // state.colorArgb in both cases.
                    Swatches(state.colorArgb) { if (state.tool == Tool.GLITTER) viewModel.selectGlitterColor(it) else viewModel.selectColor(it) }
                }
                // Words get two bands: the text colour and a background band. Its null choice
                // leaves the words unboxed, which also drops the box rows from fanRows.
                WheelItem.Write -> {
                    Swatches(state.textLook.textArgb, viewModel::selectTextColor)
                    BackgroundSwatches(state.textLook.backgroundArgb, viewModel::selectTextBackground)
                }
                WheelItem.Shape -> Swatches(state.colorArgb, viewModel::selectColor)
                WheelItem.Image, WheelItem.Sticker -> Swatches(state.frameLook.argb ?: 0, { viewModel.selectFrameColour(it) })
                // The Artist entry has no colours, and fanRowsFor gives it no rows either, so its
                // fan holds only the wheel.
                WheelItem.Artist -> Unit
            }
        }
        FanDome(state, viewModel)
    }
}

/** How far in from the fan's sides the slider rows run. */
private val FanSpanInset = 32.dp

/** The tool wheel's pitch: one entry each 64 dp of arc (as RadialFanPointerHandler turns it). */
private val ToolPitch = 64.dp

/** The pitch of the shape and frame wheels. */
private val ChoicePitch = 88.dp

/** How far up from the fan's bottom the tool wheel's arc tops out (as RadialFanPointerHandler reaches it). */
private val ToolArcApex = 54.dp

/**
 * The dome: the rows of the entry in hand stand on arcs one above another, nearest the wheel
 * lowest, each rising into place and fading in as the entry changes (animateFanRows); the
 * wheel of entries turns along the lowest, flatter arc.
 */
@Composable
private fun FanDome(state: CanvasUiState, viewModel: CanvasViewModel) {
    val item = state.wheelItem
    // fanRows is recomputed on each composition. Because lists compare by content, the effect
    // below restarts animateFanRows only when the set or order of rows really changes.
    val rows = fanRows(state)
    // The motion is created once with every row hidden (alpha and apex 0) and the fan at the
    // bottom band's height. It is shared by the animation, the pointer handlers, the drawer and
    // the layout below.
    val motion = remember { restingFanRowMotion() }
    LaunchedEffect(rows) { animateFanRows(rows, false, motion) }
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    val colours = hiltViewModel<ColourPickerViewModel>()
    val shownPalette = colours.shown.collectAsState()
    // A palette row turned to another palette shows it.
    val stepPalette = remember { mutableStateOf(shownPalette.value.index) }
    // Keyed on the target only. When the shown palette has already reached it, by is 0 and nothing
    // is stepped.
    LaunchedEffect(stepPalette.value) {
        val by = stepPalette.value - shownPalette.value.index
        if (by != 0) colours.step(by)
    }

    // The wheel: the entries on offer, then, without Artist, the tools held back (offered through it).
    val locked = if (state.artist) emptyList() else Brushes.offered.filterNot { ArtistGates.toolAllowed(it, false) }
    val entries = state.availableItems + locked.map { WheelItem.Brush(it) }
    // This is -1 when the entry in hand matches no entry. The wheel then starts at 0, and the snap
    // effect below is skipped.
    val held = entries.indexOfFirst { it.preferenceId() == item.preferenceId() }
    // The turn is a float index: 2.0 centres the third entry, and fractions lie between entries
    // while the wheel moves.
    val wheel = remember { Animatable(held.coerceAtLeast(0).toFloat()) }
    // It snaps again when the entry in hand moves or the wheel gains or loses entries, such as the
    // locked tools when Artist changes.
    LaunchedEffect(held, entries.size) { if (held >= 0) snapRadialFan(wheel, held, entries) }
    val fonts = TextFont.entries
    val font = state.textLook.font
    val fontWheel = remember { Animatable(font.ordinal.toFloat()) }
    val turningFonts = remember { mutableStateOf(false) }
    // While turningFonts is true the finger owns the font wheel, so this effect leaves it alone
    // instead of pulling it back mid-drag.
    LaunchedEffect(font) { if (!turningFonts.value) fontWheel.animateTo(nearestTurn(fontWheel.value, font.ordinal, fonts.size), SnapSpring) }
    val shapeWheel = remember { Animatable(state.shapeKind.ordinal.toFloat()) }
    LaunchedEffect(state.shapeKind) { shapeWheel.animateTo(nearestTurn(shapeWheel.value, state.shapeKind.ordinal, ShapeKind.entries.size), SnapSpring) }
    val frameStyle = state.frameLook.style
    val frameWheel = remember { Animatable(frameStyle.ordinal.toFloat()) }
    LaunchedEffect(frameStyle) { frameWheel.animateTo(nearestTurn(frameWheel.value, frameStyle.ordinal, FrameStyle.entries.size), SnapSpring) }
    // Starts at 0 and is handed only to the pointer handler, which animates it while a palette is
    // being turned.
    val paletteTurn = remember { Animatable(0f) }

    // This selects the tool first and then, if the tool is refused for the current Artist state,
    // opens the Artist offer.
    val pickTool = latest { { tool: Tool -> viewModel.selectTool(tool); if (!ArtistGates.toolAllowed(tool, state.artist)) viewModel.showArtistTools() } }
    // The turner below is remembered only per density, so it would keep the first composition's
    // lambdas. These holders are rewritten on each composition, and the turner reads them through
    // .value.
    val shownItems = latest { entries }
    val passed = latest { { viewModel.wheelPassed() } }
    val artistNow = latest { state.artist }
    val fontNow = latest<TextFont?> { font }
    val pickFont = latest { { f: TextFont -> viewModel.selectFont(f) } }
    val pickPreset = latest { { p: BrushPreset -> viewModel.selectBrushPreset(p) } }
    val pickWrite = latest { { viewModel.startWriting() } }
    val pickImage = latest { { viewModel.startImage() } }
    val pickSticker = latest { { viewModel.startSticker() } }
    val pickShape = latest { { viewModel.startShape() } }
    val inHand = latest<WheelItem?> { item }
    val pickArtist = latest { { viewModel.showArtistTools() } }
    // The turner is rebuilt only when density changes. Everything that changes with state reaches
    // it through the holders above.
    val turner = remember(density) {
        RadialFanPointerHandler(
            paletteTurn, scope, density, fontWheel, wheel, fonts, motion.alphas, motion.apexes, shownPalette, stepPalette,
            shownItems, passed, artistNow, fontNow, turningFonts, pickFont, pickTool, pickPreset,
            pickWrite, pickImage, pickSticker, pickShape, inHand, pickArtist,
        )
    }

    // Reading tall here recomposes on each animation frame. The box's height is tall less the
    // bottom band, clamped at 0, so a resting fan (tall equal to the band) has no dome.
    val tall = motion.tall.value
    BoxWithConstraints(Modifier.fillMaxWidth().height((tall - BottomBandHeight.value).coerceAtLeast(0f).dp).clipToBounds()) {
        val width = constraints.maxWidth.toFloat()
        val height = constraints.maxHeight.toFloat()
        val geometry = remember(width) { ArcGeometry(width) }
        // The tool wheel gets its own geometry, built with an extra argument of width × 1.3, while
        // every row arc uses geometry.
        val toolArc = remember(width) { ArcGeometry(width, width * 1.3f) }
        val spanStart = with(density) { FanSpanInset.toPx() }
        // For example, width 1080 px at density 3 gives an inset of 96 px, so the sliders span
        // 96..984 px.
        val spanEnd = width - spanStart
        // This holds the row being dragged and its value, or null when there is no drag. The
        // slider handler writes it, and the drawer reads it on the next frame.
        val dragging = remember { mutableStateOf<Pair<FanRow, Float>?>(null) }
        val enabledNow = latest { { row: FanRow -> radialFanSliderEnabled(state, row) } }
        val setSliderNow = latest { { row: FanRow, value: Float -> radialFanSetSlider(viewModel, item, row, value) } }
        // Rebuilt only when the arc or the span changes. The enabled check and the setter reach it
        // through the holders above.
        val slides = remember(geometry, density, spanStart, spanEnd) {
            RadialFanSliderHandler(scope, motion.alphas, geometry, motion.apexes, density, enabledNow, spanStart, spanEnd, dragging, setSliderNow)
        }
        // checkerBitmap makes a tile two cells wide. A 4 dp cell at density 3 is 12 px, giving a
        // 24 px tile.
        val checks = remember(density) { checkerBitmap(with(density) { 4.dp.roundToPx() }) }
        // With glitter and at least one glitter colour, the size row shows all of them. Otherwise
        // it shows the single brush colour.
        val brushColours = if (state.tool == Tool.GLITTER && state.glitterColors.isNotEmpty()) state.glitterColors.map { it.argb } else listOf(state.colorArgb)
        // This snapshots every animated alpha and apex as plain floats for this composition's
        // drawing and layout. Reading them also subscribes the composition to their changes.
        val alphas = motion.alphas.mapValues { it.value.value }
        val apexes = motion.apexes.mapValues { it.value.value }
        // Row tops come from radialFanRowY, which is the box's height less the apex in px. For
        // example, height 600 px with an apex of 96 dp at density 3 gives 600 − 288 = 312.
        val layout = FanPanelLayout(geometry, { row: FanRow -> radialFanRowY(height, apexes, density, row) }, { row: FanRow -> radialFanAlphaOf(alphas, row) }, emptyMap<FanRow, Float>())
        Box(
            Modifier
                .fillMaxSize()
                .pointerInput(width, turner)
                .pointerInput(width, slides),
        ) {
            Canvas(Modifier.fillMaxSize()) {
                // A RadialFanDrawer is built for each draw pass from this frame's values and
                // applied to the DrawScope.
                RadialFanDrawer(geometry, size.width, alphas, size.height, apexes, this, brushColours, state, checks, dragging.value, spanStart, spanEnd)(this)
            }
            // Rows are visited in enum order and placed by their own apex, so the order here does
            // not stack them. Rows the layout does not show are skipped.
            for (row in FanRow.entries) {
                if (!layout.shows(row)) continue
                // A lambda, so each row's top is read at placement time, when the apex animation
                // has moved on.
                val top = { layout.rowY.invoke(row) }
                val fade = rowAlpha(row, LinkedHashMap(alphas))
                when (row) {
                    // fontPitch takes the larger of width / 3.5 and 80 dp. At 1080 px and density
                    // 3 that is max(308.6, 240) = 308.6 px per font.
                    FanRow.FONTS -> ArcWheel(fonts, fontWheel, fontPitch(width.toInt(), density), geometry, top, fade) { f, at ->
                        val free = fontOpen(f, state.artist, font)
                        ArcChip(enumLabel(f.name) + if (free) "" else " · " + stringResource(R.string.canvas_locked), font == f, { viewModel.selectFont(f) }, at.testTag("font:${f.name}"))
                    }
                    FanRow.SHAPE_KIND -> ArcWheel(ShapeKind.entries, shapeWheel, with(density) { ChoicePitch.toPx() }, geometry, top, fade) { kind, at ->
                        ArcChip(shapeLabel(kind), state.shapeKind == kind, { viewModel.selectShape(kind) }, at.testTag("shape:${kind.name}"))
                    }
                    FanRow.FRAME_STYLE -> ArcWheel(FrameStyle.entries, frameWheel, with(density) { ChoicePitch.toPx() }, geometry, top, fade) { style, at ->
                        val free = ArtistGates.frameStyleAllowed(style, state.artist, frameStyle)
                        ArcChip(enumLabel(style.name) + if (free) "" else " · " + stringResource(R.string.canvas_locked), frameStyle == style, { viewModel.selectFrameStyle(style) }, at.testTag("frame:${style.name}"))
                    }
                    else -> if (row.isSlider) {
                        // The label stands above the row's arc; the row itself is drawn by RadialFanDrawer and dragged by RadialFanSliderHandler.
                        Text(
                            sliderLabel(row),
                            Modifier.offset(FanLabelOffset(row, spanStart, spanEnd, alphas, density, height, apexes)).graphicsLayer(fade).padding(start = 16.dp),
                            color = NibiColors.TextSecondary,
                            style = MaterialTheme.typography.labelSmall,
                        )
                        // radialFanSpan gives the whole span or, while both box opacity and box
                        // padding are visible, the left or right half, with 12 dp kept clear on
                        // each side of the middle.
                        val span = radialFanSpan(spanStart, spanEnd, alphas, density, row)
                        // A set-progress value from accessibility is a track fraction. It passes
                        // through radialFanTrackValue before reaching the setter, so opacity rows
                        // keep their 0.03 dead zone as a drag does.
                        ArcSliderSemantics(row, radialFanSliderValue(state, row), radialFanSliderEnabled(state, row), top, span.start, span.endInclusive) {
                            radialFanSetSlider(viewModel, item, row, radialFanTrackValue(row, it))
                        }
                    }
                }
            }
            // The tool wheel sits 54 dp below the box's top edge. Its fade block does nothing, so
            // it stays opaque while the rows fade.
            ArcWheel(entries, wheel, with(density) { ToolPitch.toPx() }, toolArc, { height - with(density) { ToolArcApex.toPx() } }, {}) { entry, at ->
                val open = entry !is WheelItem.Brush || ArtistGates.toolAllowed(entry.tool, state.artist)
                if (open) {
                    ArcChip(wheelLabel(entry), entry.preferenceId() == item.preferenceId(), { pick(viewModel, entry) }, at.testTag("wheel:${entry.preferenceId()}"))
                } else {
                    // open is false only for a WheelItem.Brush, so this cast holds.
                    val tool = (entry as WheelItem.Brush).tool
                    // A locked chip is never shown as selected. Its tap goes through pickTool,
                    // which selects the tool and then offers Artist.
                    ArcChip(toolLabel(tool) + " · " + stringResource(R.string.canvas_locked), false, { pickTool.value(tool) }, at.testTag("locked:${tool.name}"))
                }
            }
        }
    }
}

/** How a wheel settles on the entry in hand. */
private val SnapSpring = spring<Float>(dampingRatio = 0.85f, stiffness = 500f)

/** A state holding [value], kept current on each composition (as rememberUpdatedState, but writable). */
@Composable
private fun <T> latest(value: () -> T): MutableState<T> {
    // The value is computed once per composition before the state is looked up.
    val now = value()
    // The state is created once. Each composition then writes the newest value into it, so
    // handlers that remember the holder read current data without being rebuilt.
    return remember { mutableStateOf(now) }.apply { this.value = now }
}

/**
 * Entries laid along the arc of [geometry] whose top [top] gives, one each [pitch] px, turned by
 * [turn] (the entry at the middle); the wheel goes round, so the entries past one side come back
 * on the other. Its semantics scroll turns it, so each entry can be brought into view.
 */
@Composable
private fun <T> ArcWheel(
    entries: List<T>,
    turn: Animatable<Float, AnimationVector1D>,
    pitch: Float,
    geometry: ArcGeometry,
    top: () -> Float,
    fade: (GraphicsLayerScope) -> Unit,
    entry: @Composable (T, Modifier) -> Unit,
) {
    // This scope lets accessibility scroll actions snap the turn outside a composition.
    val scope = rememberCoroutineScope()
    Box(
        Modifier
            .fillMaxSize()
            .graphicsLayer(fade)
            .semantics {
                // The wheel's scroll runs once round it.
                horizontalScrollAxisRange = ScrollAxisRange({ Math.floorMod(turn.value.roundToInt(), entries.size.coerceAtLeast(1)) * pitch }, { entries.size * pitch })
                // A scroll of x px turns the wheel by x / pitch entries. Starting undispatched
                // applies the snap before scrollBy returns, and the action reports true.
                scrollBy { x, _ -> scope.launch(start = CoroutineStart.UNDISPATCHED) { turn.snapTo(turn.value + x / pitch) }; true }
            },
    ) {
        // With no entries the loop below never runs, so the modulo by count is never reached with
        // 0.
        val count = entries.size
        entries.forEachIndexed { at, value ->
            entry(
                value,
                Modifier.layout { measurable, constraints ->
                    val placeable = measurable.measure(constraints.copy(minWidth = 0, minHeight = 0))
                    layout(placeable.width, placeable.height) {
                        // Kotlin's % keeps the dividend's sign, so the offset from the turn is
                        // folded into −count/2 until count/2. For example, count 5, entry 0 and
                        // turn 4.2 give −4.2, which becomes 0.8, so the entry sits 0.8 pitch right
                        // of centre.
                        var from = (at - turn.value) % count
                        if (from < -count / 2f) from += count
                        if (from >= count / 2f) from -= count
                        val x = geometry.centerX + from * pitch
                        // Each chip is centred on its point of the arc, x along the centre line
                        // and y from geometry.y at that x.
                        placeable.place((x - placeable.width / 2f).roundToInt(), (geometry.y(top(), x) - placeable.height / 2f).roundToInt())
                    }
                },
            )
        }
    }
}

/** One entry on an arc: a pill with its label, filled while [selected]. */
@Composable
private fun ArcChip(label: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier) {
    // Chips are capped at 84 dp and one line with an ellipsis, so long names do not crowd their
    // neighbours on the arc.
    Text(
        label,
        modifier
            .widthIn(max = 84.dp)
            .clip(CircleShape)
            .background(if (selected) NibiColors.Moss else NibiColors.SurfaceElevated)
            .clickable(role = Role.Button, onClick = onClick)
            .semantics { this.selected = selected }
            .padding(horizontal = 10.dp, vertical = 6.dp),
        color = if (selected) NibiColors.OnMoss else NibiColors.TextPrimary,
        style = MaterialTheme.typography.labelMedium,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

/**
 * What a slider row tells accessibility services: a band along its part of the arc holding the value
 * (0..1 along the track), which a set-progress action sets as a drag would.
 */
@Composable
private fun ArcSliderSemantics(row: FanRow, value: Float, enabled: Boolean, top: () -> Float, start: Float, end: Float, onChange: (Float) -> Unit) {
    // The band starts at the span's left end, 16 dp above the row's apex, and is 32 dp tall and as
    // wide as the span.
    val density = LocalDensity.current
    Box(
        Modifier
            .offset { IntOffset(start.roundToInt(), (top() - 16.dp.toPx()).roundToInt()) }
            .size(with(density) { (end - start).toDp() }, 32.dp)
            .semantics {
                // This reports the thumb's position rather than the raw value. For example,
                // opacity 0.5 reads as (0.5 − 0.03) / 0.97 ≈ 0.485.
                progressBarRangeInfo = ProgressBarRangeInfo(radialFanTrackPosition(row, value), 0f..1f)
                if (!enabled) disabled()
                // Incoming progress is clamped to 0..1 before onChange, whether or not the row is
                // enabled.
                setProgress { onChange(it.coerceIn(0f, 1f)); true }
            }
            .testTag("slider:${row.name}"),
    )
}

/** Picks a wheel entry: brushes and presets take up their tool; the others start their placing tool. */
internal fun pick(viewModel: CanvasViewModel, item: WheelItem) {
    // The when is exhaustive over WheelItem, so a new kind of entry must be given an action here
    // before the code compiles.
    when (item) {
        is WheelItem.Brush -> viewModel.selectTool(item.tool)
        is WheelItem.Preset -> viewModel.selectBrushPreset(item.preset)
        WheelItem.Write -> viewModel.startWriting()
        WheelItem.Image -> viewModel.startImage()
        WheelItem.Sticker -> viewModel.startSticker()
        WheelItem.Shape -> viewModel.startShape()
        WheelItem.Artist -> viewModel.showArtistTools()
    }
}

/** Offers the Artist tier when a held-back tool or choice was reached without it. */
@Composable
internal fun ArtistToolsPrompt(onOpenArtist: () -> Unit, onDismiss: () -> Unit) {
    // The confirm button dismisses first, then opens Artist.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.artist_title)) },
        text = { Text(stringResource(R.string.artist_subtitle)) },
        confirmButton = {
            TextButton(onClick = { onDismiss(); onOpenArtist() }) { Text(stringResource(R.string.artist_settings_get)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_not_now)) } },
    )
}

@Composable
private fun FanRow(content: @Composable () -> Unit) {
    // Its content scrolls sideways inside a 12 dp inset, with items 6 dp apart and centred
    // vertically.
    Row(
        Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) { content() }
}

/** The colours of the palette on show; the one in use is ringed. */
@Composable
private fun Swatches(chosen: Int, onPick: (Int) -> Unit) {
    // Swatches hands everything to PaletteRow, which shows the palette chosen in
    // ColourPickerViewModel.
    PaletteRow(chosen, onPick)
}

/** The layer block fading [row] by its alpha in [alphas]. */
private fun rowAlpha(row: FanRow, alphas: LinkedHashMap<FanRow, Float>): (GraphicsLayerScope) -> Unit {
    // The three choice rows take their own layer blocks built from the alpha map. Every other row
    // falls back to its plain alpha, which is 0 when it is missing from the map.
    val named: ((GraphicsLayerScope) -> Unit)? = when (row) {
        FanRow.FONTS -> RadialFanFontsAlpha(alphas)
        FanRow.FRAME_STYLE -> RadialFanFrameStyleAlpha(alphas)
        FanRow.SHAPE_KIND -> RadialFanShapeKindAlpha(alphas)
        else -> null
    }
    return named ?: { layer: GraphicsLayerScope -> layer.alpha = radialFanAlphaOf(alphas, row) }
}

/** The words' background: none, or one of the canvas colours. */
@Composable
private fun BackgroundSwatches(chosen: Int?, onPick: (Int?) -> Unit) {
    // The null choice is the none chip, selected exactly when no background is set.
    FanRow {
        FilterChip(selected = chosen == null, onClick = { onPick(null) }, label = { Text(stringResource(R.string.canvas_background_none)) })
        for (argb in CanvasPalette.colors) {
            // Each palette entry is taken as an Int ARGB, which is what the ring comparison, the
            // pick and the test tag use.
            val colour = argb as Int
            // The chosen colour gets a 3 dp border and the rest 1 dp, so the ring shows without
            // changing the tile size.
            Box(
                Modifier
                    .size(32.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color(colour))
                    .border(if (colour == chosen) 3.dp else 1.dp, Color.Gray, RoundedCornerShape(8.dp))
                    .clickable { onPick(colour) }
                    .testTag("background:${Integer.toHexString(colour)}"),
            )
        }
    }
}

@Composable
private fun sliderLabel(row: FanRow): String = stringResource(
    when (row) {
        // Both opacity rows share one label. Brush size and any other row fall through to the size
        // label.
        FanRow.OPACITY, FanRow.BOX_OPACITY -> R.string.canvas_opacity
        FanRow.BOX_PADDING -> R.string.canvas_box_padding
        FanRow.BOX_FINISH -> R.string.canvas_corner
        FanRow.FRAME_WIDTH -> R.string.canvas_frame_width
        else -> R.string.canvas_size
    },
)

@Composable
internal fun wheelLabel(item: WheelItem): String = when (item) {
    is WheelItem.Brush -> toolLabel(item.tool)
    is WheelItem.Preset -> item.preset.name
    WheelItem.Write -> stringResource(R.string.wheel_write)
    WheelItem.Image -> stringResource(R.string.wheel_image)
    WheelItem.Sticker -> stringResource(R.string.wheel_sticker)
    WheelItem.Shape -> stringResource(R.string.wheel_shape)
    WheelItem.Artist -> stringResource(R.string.wheel_artist)
}

@Composable
internal fun toolLabel(tool: Tool): String = stringResource(
    when (tool) {
        // With no else branch, a new Tool must be mapped here before the code compiles.
        Tool.PEN -> R.string.tool_pen
        Tool.BRUSH -> R.string.tool_brush
        Tool.HIGHLIGHTER -> R.string.tool_highlighter
        Tool.FILL -> R.string.tool_fill
        Tool.ERASER -> R.string.tool_eraser
        Tool.PENCIL -> R.string.tool_pencil
        Tool.MARKER -> R.string.tool_marker
        Tool.AIRBRUSH -> R.string.tool_airbrush
        Tool.CALLIGRAPHY -> R.string.tool_calligraphy
        Tool.CRAYON -> R.string.tool_crayon
        Tool.NEON -> R.string.tool_neon
        Tool.CHALK -> R.string.tool_chalk
        Tool.RAINBOW -> R.string.tool_rainbow
        Tool.WATERCOLOUR -> R.string.tool_watercolour
        Tool.GLITTER -> R.string.tool_glitter
    },
)

@Composable
private fun shapeLabel(kind: ShapeKind): String = stringResource(
    when (kind) {
        // With no else branch, a new ShapeKind must be given a label here before the code
        // compiles.
        ShapeKind.RECTANGLE -> R.string.shape_rectangle
        ShapeKind.ELLIPSE -> R.string.shape_ellipse
        ShapeKind.TRIANGLE -> R.string.shape_triangle
        ShapeKind.PENTAGON -> R.string.shape_pentagon
        ShapeKind.HEXAGON -> R.string.shape_hexagon
        ShapeKind.LINE -> R.string.shape_line
    },
)

/** `MUSEUM_OAK` as "Museum oak". */
private fun enumLabel(name: String): String = name.lowercase().replace('_', ' ').replaceFirstChar { it.uppercase() }
