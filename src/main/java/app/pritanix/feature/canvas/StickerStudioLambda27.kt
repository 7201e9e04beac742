/*
 * Composes the fan panel's size row only while the layout shows FanRow.SIZE, inside a Box whose
 * layer alpha follows the layout for that row. The mode's ordinal picks one of three ArcSlider
 * calls, each in its own replace group. Edge and brush size are mapped onto a 0..1 slider value
 * and get remembered change callbacks, while tolerance passes straight through. Flag completion,
 * skipping and group closing work as in the shape-kind row, and the remembered slots are read in a
 * fixed order.
 */
package app.pritanix.feature.canvas

import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.runtime.`Composer$Companion`
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.`Alignment$Companion`
import androidx.compose.ui.`Modifier$Companion`
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.draw.`CacheDrawScope$$ExternalSyntheticLambda0`
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.node.`ComposeUiNode$Companion`
import androidx.compose.ui.node.LayoutNode
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.staging.R
import kotlin.io.ByteStreamsKt
import kotlin.ranges.coerceIn

/** Size row of the fan panel: an arc slider for edge, tolerance or brush size, depending on the mode. */
class StickerStudioLambda27(
    private val mode: CutMode,
    private val edge: Float,
    private val enabled: Boolean,
    private val edgeCallback: Function1<*, *>,
    private val onEdgeChange: Function1<*, *>,
    private val tolerance: Float,
    private val onToleranceChange: Function1<*, *>,
    private val brushSize: Float,
    private val onBrushSizeChange: Function1<*, *>
) : Function3<Any?, Any?, Any?, Any?> {
    /**
     * p1 must be the FanPanelLayout, p2 the GapComposer and p3 the Int flags; any other type makes
     * the casts throw.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val layout = p1 as FanPanelLayout
        val composer = p2 as GapComposer
        var changedFlags = p3 as Int
        // Unknown layout bits (bits 1–2 equal to 0) are resolved by asking the composer, then 4
        // for changed or 2 for same is ORed in.
        if ((changedFlags and 6) == 0) {
            changedFlags = changedFlags or
                (if (if ((changedFlags and 8) == 0) composer.changed(layout) else composer.changedInstance(layout)) 4 else 2)
        }
        // The body may be skipped only when flags & 0x13 equals 18; otherwise it runs.
        if (composer.shouldExecute(changedFlags and 1, (changedFlags and 0x13) != 18)) {
            val row = FanRow.SIZE
            if (layout.shows(row)) {
                composer.startReplaceGroup(-2112497076)
                val modifier = SizeKt.fillMaxSize(`Modifier$Companion`.`$$INSTANCE`, 1.0f)
                val layoutFlags = changedFlags and 0xe
                // Kind 3 makes the remembered block read the SIZE row's alpha. The block is
                // rebuilt only when the layout is reported as changed or the slot is empty.
                val layoutChanged = layoutFlags == 4 || ((changedFlags and 8) != 0 && composer.changedInstance(layout))
                var alphaBlock = composer.rememberedValue()
                val empty = `Composer$Companion`.Empty
                if (layoutChanged || alphaBlock === empty) {
                    alphaBlock = StickerStudioScopeLambda31(layout, 3)
                    composer.updateRememberedValue(alphaBlock)
                }
                val fadedModifier = ColorKt.graphicsLayer(modifier, alphaBlock as Function1<*, *>)
                val measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(`Alignment$Companion`.TopStart, false)
                val compositeKeyHash = composer.compositeKeyHashCode.hashCode()
                val localMap = composer.currentCompositionLocalScope()
                val materialized = ZIndexModifierKt.materializeModifier(composer, fadedModifier)
                // Box node emitted by hand
                composer.startReusableNode()
                // A node is created while inserting and reused afterwards. The setters that follow
                // must stay in this order, before the slider content.
                if (composer.inserting) {
                    composer.createNode(LayoutNode.Constructor)
                } else {
                    composer.useNode()
                }
                Updater.set_impl(composer, measurePolicy, `ComposeUiNode$Companion`.SetMeasurePolicy)
                Updater.set_impl(composer, localMap, `ComposeUiNode$Companion`.SetResolvedCompositionLocals)
                Updater.set_impl(composer, compositeKeyHash, `ComposeUiNode$Companion`.SetCompositeKeyHash)
                Updater.reconcile_impl(composer)
                Updater.set_impl(composer, materialized, `ComposeUiNode$Companion`.SetModifier)
                // Ordinal 3 selects the edge slider, ordinal 4 the tolerance slider, and every
                // other ordinal the brush-size slider.
                val ordinal = mode.ordinal
                val enabled = enabled
                if (ordinal != 3) {
                    if (ordinal != 4) {
                        // Each slider has its own replace group key, so switching modes never
                        // hands one branch's remembered callback to another.
                        composer.startReplaceGroup(-966759087)
                        // Brush size 0.01..0.10 shown on a 0..1 slider
                        val sliderValue = ((brushSize - 0.01f) / 0.09f).coerceIn(0.0f, 1.0f)
                        val color = NibiColors.TextSecondary
                        val label = ByteStreamsKt.stringResource(R.string.sticker_brush_size, composer)
                        val onBrushSizeChange = onBrushSizeChange
                        val changed = composer.changed(onBrushSizeChange)
                        var onSliderChange = composer.rememberedValue()
                        // The slider callback wraps onBrushSizeChange and is rebuilt only when
                        // that callback changes.
                        if (changed || onSliderChange === empty) {
                            onSliderChange = `CacheDrawScope$$ExternalSyntheticLambda0`(onBrushSizeChange, 12)
                            composer.updateRememberedValue(onSliderChange)
                        }
                        // 0x38 sets bits 3–5 alongside this row's layout bits. This call passes
                        // null for the seventh argument and 32 as the last one.
                        CutAlign.ArcSlider_8r3B23s(layout, row, sliderValue, color, label, enabled, null,
                            onSliderChange as Function1<*, *>, composer, 0x38 or layoutFlags, 32)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-966772529)
                        val color = NibiColors.TextSecondary
                        val label = ByteStreamsKt.stringResource(R.string.sticker_tolerance, composer)
                        // Tolerance reaches the slider unconverted, with its callback unwrapped,
                        // so this branch uses no remembered slot.
                        CutAlign.ArcSlider_8r3B23s(layout, row, tolerance, color, label, enabled, null, onToleranceChange,
                            composer, 0x38 or layoutFlags, 32)
                        composer.end(false)
                    }
                } else {
                    composer.startReplaceGroup(-966791460)
                    // Edge -1..1 shown on a 0..1 slider
                    val sliderValue = (edge + 1.0f) / 2.0f
                    val color = NibiColors.TextSecondary
                    val label = ByteStreamsKt.stringResource(R.string.sticker_edge, composer)
                    val onEdgeChange = onEdgeChange
                    val changed = composer.changed(onEdgeChange)
                    var onSliderChange = composer.rememberedValue()
                    if (changed || onSliderChange === empty) {
                        onSliderChange = `CacheDrawScope$$ExternalSyntheticLambda0`(onEdgeChange, 11)
                        composer.updateRememberedValue(onSliderChange)
                    }
                    val sliderChange = onSliderChange as Function1<*, *>
                    // Only the edge slider receives edgeCallback, and it passes 0 where the other
                    // sliders pass 32.
                    CutAlign.ArcSlider_8r3B23s(layout, row, sliderValue, color, label, enabled, edgeCallback, sliderChange,
                        composer, 0x38 or layoutFlags, 0)
                    composer.end(false)
                }
                // end(true) closes the Box node, and the end(false) after the if closes the
                // replace group from either branch.
                composer.end(true)
            } else {
                composer.startReplaceGroup(-1114272897)
            }
            composer.end(false)
        } else {
            composer.skipToGroupEnd()
        }
        return Unit
    }
}
