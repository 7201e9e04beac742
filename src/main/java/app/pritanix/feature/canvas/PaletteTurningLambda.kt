package app.pritanix.feature.canvas

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

/**
 * The palette panel for one [layout]; it can be turned only while [enabled] and not [busy].
 * Its content is the border width slider and the colour swatches.
 */
@Composable
private fun PaletteTurningLambda(
    layout: FanPanelLayout,
    palette: ShownPalette,
    enabled: Boolean,
    busy: Boolean,
    onPaletteChange: (ShownPalette) -> Unit,
    borderColour: MutableIntState,
    borderWidth: Float,
    borderWidthLabel: String,
    onDragChange: (Boolean) -> Unit,
    onBorderWidth: (Float) -> Unit,
    fanHover: Int?,
    onFanHover: (Int?) -> Unit,
    onDone: () -> Unit,
) {
    // Turning is gated on enabled && !busy. The content gets both flags separately and combines
    // them itself. dismiss comes from PaletteTurning and reaches the swatches unchanged.
    CutAlign.PaletteTurning(layout, palette, enabled && !busy, onPaletteChange) { dismiss ->
        FanPanelContentLambda(
            layout = layout,
            dismiss = dismiss,
            borderColour = borderColour,
            borderWidth = borderWidth,
            borderWidthLabel = borderWidthLabel,
            enabled = enabled,
            busy = busy,
            onDragChange = onDragChange,
            onBorderWidth = onBorderWidth,
            palette = palette,
            fanHover = fanHover,
            onFanHover = onFanHover,
            onDone = onDone,
        )
    }
}
