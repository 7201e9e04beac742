/*
 * Supplies the body of a constraints-aware box for the radial wheel. It gathers the wheel's state,
 * its three Animatables for angle, scale and alpha, the coroutine scope, the density, a bitmap and
 * many selection, drag and action callbacks. Each call forwards all of these, plus the box scope,
 * composer and flags it receives, to `RadialFan$lambda$208`, which does the actual work.
 */
package app.pritanix.feature.canvas

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.layout.BoxWithConstraintsScopeImpl
import androidx.compose.runtime.GapComposer
import androidx.compose.ui.graphics.AndroidImageBitmap
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density

import app.pritanix.domain.drawing.ImageFrame
import app.pritanix.domain.drawing.ShapeKind
import app.pritanix.domain.drawing.Tool

import kotlin.enums.EnumEntries

import kotlinx.coroutines.CoroutineScope

/**
 * The Animatables and the CoroutineScope are held by reference, so the callee works on the same
 * animation objects the creator holds. colourMap and iconMap are LinkedHashMaps, so iterating them
 * follows insertion order.
 */
@Suppress("unused")
class RadialFanLambda(
    val onToolSelected: (Tool) -> Unit,val onShapeSelected: (ShapeKind) -> Unit,val onColourSelected: (Color) -> Unit,
    val onWidthSelected: (Float) -> Unit,val onOpacitySelected: (Float) -> Unit,val item: WheelItem,
    val onSwipeItem: (WheelItem) -> Unit,val onItemLongPress: (WheelItem) -> Unit,val onDismiss: (WheelItem?) -> Unit,
    val isOpen: Boolean,val isExpanded: Boolean,val isEnabled: Boolean,val isSelected: Boolean,
    val shapeKind: ShapeKind,val colourMap: LinkedHashMap<Color, ColourMark>,val iconMap: LinkedHashMap<WheelItem, String?>,
    val density: Density,val coroutineScope: CoroutineScope,val tool: Tool,val radius: Float,
    val sweepAngle: Float,val writing: TextWriting,val frame: ImageFrame?,val strokeWidth: Float,
    val colours: List<Color>,val bitmap: AndroidImageBitmap,val palette: ShownPalette,
    val tools: List<Tool>,val shapes: List<ShapeKind>,val angleAnimatable: Animatable<Float, AnimationVector1D>,
    val selectedIndex: Int,val onPick: (List<WheelItem>) -> Unit,val onDrag: (WheelItem) -> Unit,
    val onRelease: (WheelItem?) -> Unit,val onCancel: () -> Unit,val onClose: () -> Unit,
    val mark: ColourMark,val onOpen: () -> Unit,val onReset: () -> Unit,
    val items: List<WheelItem>,val scaleAnimatable: Animatable<Float, AnimationVector1D>,val entries: EnumEntries<WheelItem>,
    val alphaAnimatable: Animatable<Float, AnimationVector1D>,val onIndexChange: (Int) -> Unit,val onLabelChange: (String) -> Unit,
    val isVisible: Boolean,onItemChange: (WheelItem) -> Unit,val onSelectionChange: (WheelItem) -> Unit,val `$flags`: Int,
    val onStart: () -> Unit,val onMove: (WheelItem) -> Unit,val onEnd: (WheelItem) -> Unit,val onTap: () -> Unit,
    val onAction1: () -> Unit,val onAction2: () -> Unit,val onAction3: () -> Unit,val onAction4: () -> Unit
) : (BoxWithConstraintsScopeImpl, GapComposer, Int) -> Unit{

    // Arguments are positional, so this list must follow the parameter order of
    // `RadialFan$lambda$208` exactly. Many callbacks share a type such as () -> Unit or
    // (WheelItem) -> Unit, so swapping two of them would still compile. The scope, composer and
    // flags from this call go last.
    override fun invoke(
        p0: BoxWithConstraintsScopeImpl,
        p1: GapComposer,
        p2: Int,
    ): Unit = `RadialFan$lambda$208`(onToolSelected, onShapeSelected, onColourSelected, onWidthSelected, onOpacitySelected, item, onSwipeItem, onItemLongPress, onDismiss, isOpen, isExpanded, isEnabled, isSelected, shapeKind, colourMap, iconMap, density, coroutineScope, tool, radius, sweepAngle, writing, frame, strokeWidth, colours, bitmap, palette, tools, shapes, angleAnimatable, selectedIndex, onPick, onDrag, onRelease, onCancel, onClose, mark, onOpen, onReset, items, scaleAnimatable, entries, alphaAnimatable, onIndexChange, onLabelChange, isVisible, onSelectionChange, `$flags`, onStart, onMove, onEnd, onTap, onAction1, onAction2, onAction3, onAction4, p0, p1, p2)
}
