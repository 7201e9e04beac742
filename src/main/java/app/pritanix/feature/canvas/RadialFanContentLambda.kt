/*
 * Captures the wheel's whole state and its callbacks once, at construction, and renders RadialFan
 * with them each time it is invoked as a composable body. The stored values (item, tool, shape,
 * stroke width, palette, text writing state, image frame, colours and so on) describe what is
 * drawn. The function-typed values carry the user's edits back out to the caller. Every property
 * is a val, so each instance is a fixed snapshot, and a changed tool or frame needs a new instance
 * before RadialFan sees it.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import app.pritanix.domain.drawing.ImageFrame
import app.pritanix.domain.drawing.ShapeKind
import app.pritanix.domain.drawing.Tool

/**
 * A null frame is forwarded to RadialFan as null. The lists of tools, shapes and colours are
 * handed over by reference, without being copied.
 */
@Suppress("unused")
class RadialFanContentLambda(
    val item: WheelItem,val tool: Tool,val selectedIndex: Int,val radius: Float,
    val innerRadius: Float,val palette: ShownPalette,val onToolPick: (Tool) -> Unit,val onColourPick: (Color) -> Unit,
    val onOpen: () -> Unit,val onClose: () -> Unit,val onReset: () -> Unit,val shapeKind: ShapeKind,
    val onShapeChange: (ShapeKind) -> Unit,val strokeWidth: Float,val onWidthChange: (Float) -> Unit,val onOpacityChange: (Float) -> Unit,
    val onSizeChange: (Float) -> Unit,val onPositionChange: (Float) -> Unit,val tools: List<Tool>,
    val onStart: () -> Unit,val onEnd: () -> Unit,val modifier: Modifier,
    val writing: TextWriting,val onText: (String) -> Unit,val onFont: (String?) -> Unit,val onAlign: (TextAlignmentStyle) -> Unit,
    val onColourChange: (TextColourTarget) -> Unit,val mark: ColourMark,val onMarkChange: (ColourMark) -> Unit,
    val onLabelChange: (String) -> Unit,val onIconChange: (WheelItem) -> Unit,val onAction1: () -> Unit,
    val onAction2: () -> Unit,val frame: ImageFrame?,val onFrameChange: (ImageFrame) -> Unit,
    val onFrameMove: (ImageFrame) -> Unit,val onFrameScale: (ImageFrame) -> Unit,val onAction3: () -> Unit,
    val onFrameRotate: (ImageFrame) -> Unit,val enabled: Boolean,val colours: List<Color>,
    val onAction4: () -> Unit,val onAction5: () -> Unit,val onSelectionChange: (Boolean) -> Unit,
    val shapes: List<ShapeKind>,val onLayerChange: (LayerAction) -> Unit,val onCommit: () -> Unit,
    `$changed`: Int
) : (GapComposer, Int) -> Unit{

    // Arguments go by name, so the constructor's order does not matter here, but renaming or
    // adding a RadialFan parameter means editing this call. The composer comes from p0, and
    // changed is the constant 1 passed through Updater.updateChangedFlags.
    override fun invoke(
        p0: GapComposer,
        p1: Int,
    ): Unit = RadialFan(item = item, tool = tool, selectedIndex = selectedIndex, radius = radius, innerRadius = innerRadius, palette = palette, onToolPick = onToolPick, onColourPick = onColourPick, onOpen = onOpen, onClose = onClose, onReset = onReset, shapeKind = shapeKind, onShapeChange = onShapeChange, strokeWidth = strokeWidth, onWidthChange = onWidthChange, onOpacityChange = onOpacityChange, onSizeChange = onSizeChange, onPositionChange = onPositionChange, tools = tools, onStart = onStart, onEnd = onEnd, modifier = modifier, writing = writing, onText = onText, onFont = onFont, onAlign = onAlign, onColourChange = onColourChange, mark = mark, onMarkChange = onMarkChange, onLabelChange = onLabelChange, onIconChange = onIconChange, onAction1 = onAction1, onAction2 = onAction2, frame = frame, onFrameChange = onFrameChange, onFrameMove = onFrameMove, onFrameScale = onFrameScale, onAction3 = onAction3, onFrameRotate = onFrameRotate, enabled = enabled, colours = colours, onAction4 = onAction4, onAction5 = onAction5, onSelectionChange = onSelectionChange, shapes = shapes, onLayerChange = onLayerChange, onCommit = onCommit, composer = p0, changed = Updater.updateChangedFlags(1))
}
