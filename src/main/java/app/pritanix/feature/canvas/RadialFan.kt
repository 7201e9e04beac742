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
import androidx.compose.material3.Slider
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

/**
 * The fan that opens above the centre tool: the wheel's entries, then the controls of the entry
 * in hand — colours, size and opacity for a brush; fonts and colours for words; kinds and corners
 * for shapes; frame styles for pictures. Entries and choices that need Artist are shown to those
 * without it marked, and choosing one offers Artist instead.
 */
@Composable
internal fun RadialFan(state: CanvasUiState, viewModel: CanvasViewModel, modifier: Modifier = Modifier) {
    val item = state.wheelItem
    Column(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
            .background(Color(0xFFFAFAFA))
            .padding(vertical = 8.dp)
            .testTag("radialFan"),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        FanRow {
            for (entry in state.availableItems) {
                FilterChip(
                    selected = entry.preferenceId() == item.preferenceId(),
                    onClick = { pick(viewModel, entry) },
                    label = { Text(wheelLabel(entry)) },
                    modifier = Modifier.testTag("wheel:${entry.preferenceId()}"),
                )
            }
            if (!state.artist) {
                // The tools held back without Artist, offered through it.
                for (tool in app.pritanix.domain.drawing.Brushes.offered.filterNot { ArtistGates.toolAllowed(it, false) }) {
                    FilterChip(
                        selected = false,
                        onClick = { viewModel.selectTool(tool).also { viewModel.showArtistTools() } },
                        label = { Text(toolLabel(tool) + " · " + stringResource(R.string.canvas_locked)) },
                        modifier = Modifier.testTag("locked:${tool.name}"),
                    )
                }
            }
        }
        // The colours of the entry in hand, then its rows (see fanRowsFor).
        when (item) {
            // With the glitter tool a colour joins or leaves the glitter's colours instead.
            is WheelItem.Brush, is WheelItem.Preset -> if (state.tool != Tool.ERASER) {
                Swatches(state.colorArgb) { if (state.tool == Tool.GLITTER) viewModel.selectGlitterColor(it) else viewModel.selectColor(it) }
            }
            WheelItem.Write -> {
                Swatches(state.textLook.textArgb, viewModel::selectTextColor)
                BackgroundSwatches(state.textLook.backgroundArgb, viewModel::selectTextBackground)
            }
            WheelItem.Shape -> Swatches(state.colorArgb, viewModel::selectColor)
            WheelItem.Image, WheelItem.Sticker -> Swatches(state.frameLook.argb ?: 0, { viewModel.selectFrameColour(it) })
            WheelItem.Artist -> Unit
        }
        // The rows of the entry in hand stand one above another, nearest the wheel lowest, each
        // rising into place and fading in as the entry changes (animateFanRows).
        val rows = fanRows(state)
        val motion = remember { restingFanRowMotion() }
        LaunchedEffect(rows) { animateFanRows(rows, false, motion) }
        val alphas = LinkedHashMap(motion.alphas.mapValues { it.value.value })
        val tall = motion.tall.value
        Box(Modifier.fillMaxWidth().height((tall - BottomBandHeight.value - CenterToolSize.value).coerceAtLeast(0f).dp)) {
            for (row in rows) {
                val at = Modifier
                    .fillMaxWidth()
                    .height(FanRowPitch)
                    .offset { IntOffset(0, (tall - motion.apexes.getValue(row).value).dp.roundToPx()) }
                    .graphicsLayer(rowAlpha(row, alphas))
                Box(at, contentAlignment = Alignment.CenterStart) {
                    when (row) {
                        FanRow.FONTS -> FanRow {
                            for (font in TextFont.entries) {
                                val free = fontOpen(font, state.artist, state.textLook.font)
                                FilterChip(
                                    selected = state.textLook.font == font,
                                    onClick = { viewModel.selectFont(font) },
                                    label = { Text(enumLabel(font.name) + if (free) "" else " · " + stringResource(R.string.canvas_locked)) },
                                    modifier = Modifier.testTag("font:${font.name}"),
                                )
                            }
                        }
                        FanRow.SHAPE_KIND -> FanRow {
                            for (kind in ShapeKind.entries) {
                                FilterChip(
                                    selected = state.shapeKind == kind,
                                    onClick = { viewModel.selectShape(kind) },
                                    label = { Text(shapeLabel(kind)) },
                                    modifier = Modifier.testTag("shape:${kind.name}"),
                                )
                            }
                        }
                        FanRow.FRAME_STYLE -> FanRow {
                            val frame = state.frameLook
                            for (style in FrameStyle.entries) {
                                val free = ArtistGates.frameStyleAllowed(style, state.artist, frame.style)
                                FilterChip(
                                    selected = frame.style == style,
                                    onClick = { viewModel.selectFrameStyle(style) },
                                    label = { Text(enumLabel(style.name) + if (free) "" else " · " + stringResource(R.string.canvas_locked)) },
                                )
                            }
                        }
                        else -> if (row.isSlider) {
                            RowSlider(sliderLabel(row), row, radialFanSliderValue(state, row), radialFanSliderEnabled(state, row)) {
                                radialFanSetSlider(viewModel, item, row, it)
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Picks a wheel entry: brushes and presets take up their tool; the others start their placing tool. */
internal fun pick(viewModel: CanvasViewModel, item: WheelItem) {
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
    Row(
        Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) { content() }
}

/** The colours of the palette on show; the one in use is ringed. */
@Composable
private fun Swatches(chosen: Int, onPick: (Int) -> Unit) {
    PaletteRow(chosen, onPick)
}

/** The layer block fading [row] by its alpha in [alphas]. */
private fun rowAlpha(row: FanRow, alphas: LinkedHashMap<FanRow, Float>): (GraphicsLayerScope) -> Unit {
    val named: ((GraphicsLayerScope) -> Unit)? = when (row) {
        FanRow.FONTS -> RadialFanFontsAlpha(alphas)
        FanRow.FRAME_STYLE -> RadialFanFrameStyleAlpha(alphas)
        FanRow.SHAPE_KIND -> RadialFanShapeKindAlpha(alphas)
        else -> null
    }
    return named ?: { layer: GraphicsLayerScope -> layer.alpha = radialFanAlphaOf(alphas, row) }
}

/** A row's slider: its track runs 0..1 and an opacity row's value keeps its dead zone (radialFanTrackValue). */
@Composable
private fun RowSlider(label: String, row: FanRow, value: Float, enabled: Boolean, onChange: (Float) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.padding(end = 12.dp))
        Slider(
            value = radialFanTrackPosition(row, value),
            onValueChange = { onChange(radialFanTrackValue(row, it)) },
            enabled = enabled,
            modifier = Modifier.testTag("slider:${row.name}"),
        )
    }
}

/** The words' background: none, or one of the canvas colours. */
@Composable
private fun BackgroundSwatches(chosen: Int?, onPick: (Int?) -> Unit) {
    FanRow {
        FilterChip(selected = chosen == null, onClick = { onPick(null) }, label = { Text(stringResource(R.string.canvas_background_none)) })
        for (argb in CanvasPalette.colors) {
            val colour = argb as Int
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
