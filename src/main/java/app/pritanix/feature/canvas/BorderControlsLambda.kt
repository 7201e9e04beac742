/*
 * Passes every argument straight through to BorderControls, in the same order, with no state or
 * logic of its own.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.Composable

/**
 * The border controls, re-entered with the same arguments.
 */
@Composable
private fun BorderControlsLambda(
    fanHover: Int?,
    borderWidth: Float,
    enabled: Boolean,
    busy: Boolean,
    onBorderWidth: (Float) -> Unit,
    onDone: () -> Unit,
    onDragChange: (Boolean) -> Unit,
    onFanHover: (Int?) -> Unit,
    palette: ShownPalette,
    onPaletteChange: (ShownPalette) -> Unit,
    content: @Composable () -> Unit,
) {
    // The arguments are positional, so their order must match BorderControls' parameter list
    // exactly.
    BorderControls(
        fanHover,
        borderWidth,
        enabled,
        busy,
        onBorderWidth,
        onDone,
        onDragChange,
        onFanHover,
        palette,
        onPaletteChange,
        content,
    )
}
