/*
 * Lays out up to two full-size layers inside the caller's box: one for the border width slider and
 * one for the colour swatches. Each layer takes its opacity from layout.contentAlpha for its row,
 * set through a graphics layer so the whole layer fades together. Both controls take input only
 * when enabled is true and busy is false.
 */
package app.pritanix.feature.canvas

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.luminance

/**
 * Draws the background panel's content: the border width slider and the colour swatches, each
 * only while [layout] shows its row.
 */
@Composable
internal fun BoxScope.FanPanelContentLambda(
    layout: FanPanelLayout,
    dismiss: () -> Unit,
    borderColour: MutableIntState,
    borderWidth: Float,
    borderWidthLabel: String,
    enabled: Boolean,
    busy: Boolean,
    onDragChange: (Boolean) -> Unit,
    onBorderWidth: (Float) -> Unit,
    palette: ShownPalette,
    fanHover: Int?,
    onFanHover: (Int?) -> Unit,
    onDone: () -> Unit,
) {
    if (layout.shows(FanRow.BORDER_WIDTH)) {
        // Reading the colour state here ties this section to border colour changes, since the
        // outline depends on it.
        val colour = borderColour.intValue
        Box(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer { alpha = layout.contentAlpha(FanRow.BORDER_WIDTH) },
        ) {
            // Maps the width range 0.02..0.12 onto the slider's 0..1 track.
            val fraction = ((borderWidth - 0.02f) / 0.099999994f).coerceIn(0.0f, 1.0f)
            // Too dark a border colour falls back to the secondary text colour for the outline.
            val outline = if (luminance(colour) > 0.06) {
                Color(colour)
            } else {
                NibiColors.TextSecondary
            }
            // For example, a width of 0.07 gives a fraction of 0.5, while 0.15 is clamped to 1.0.
            CutAlign.ArcSlider(
                layout,
                FanRow.BORDER_WIDTH,
                fraction,
                outline,
                borderWidthLabel,
                enabled && !busy,
                onDragChange,
                { onBorderWidth(it) },
            )
        }
    }
    // This row is checked separately from the slider row, so both layers may be present at the
    // same time.
    if (layout.shows(FanRow.BORDER_COLOUR)) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer { alpha = layout.contentAlpha(FanRow.BORDER_COLOUR) },
        ) {
            // The dismiss callback is passed on unchanged from the caller.
            CutAlign.PaletteSwatches(layout, palette, dismiss, fanHover, enabled && !busy, onFanHover, onDone)
        }
    }
}
