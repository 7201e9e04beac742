/*
 * Lays out the side tools inside a BoxWithConstraints. The leading slot is emitted straight into
 * the scope. The trailing slot and, when present, the overlay each get their own layout node with
 * a top-start box policy and an offset modifier. Both offsets come from the box's maximum width in
 * px and the spoke length, so the two slots sit mirrored at minus and plus the same horizontal
 * distance and drop by the same amount. Each offset lambda is remembered in the composer's slots
 * and rebuilt only when that distance or drop changes.
 */
package app.pritanix.feature.canvas

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.sqrt

// Content of the side tools' BoxWithConstraints: the leading slot, then the
// trailing slot and the optional overlay, each in a top-start Box moved by an
// offset read off the rim circle of radius 1.3 × panel width.
internal class FanPanelBoxContent(
    private val leading: ComposableLambdaImpl,
    private val trailing: ComposableLambdaImpl,
    private val overlay: ((Composer, Int) -> Unit)?,
    private val gap: Dp,
) : Function3<BoxWithConstraintsScope, GapComposer, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(
        scope: BoxWithConstraintsScope,
        composer: GapComposer,
        changed: Int
    ) {
        val alignment = Alignment.Companion.TopStart
        var dirty = changed
        // When the caller has not said whether the scope changed, the composer is asked, and the
        // answer is recorded as 4 for changed or 2 for unchanged.
        if ((dirty and 6) == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        // The body runs only when shouldExecute allows it; otherwise skipToGroupEnd at the bottom
        // keeps what the last pass emitted.
        if (composer.shouldExecute(dirty and 1, (dirty and 19) != 18)) {
            val density = composer.consume(LocalDensity)
            val panelH = with(density) { scope.maxWidth.toPx() }
            val spoke = gap / 2f + SideToolGap
            // Horizontal distance from the leading slot to each side slot: half of SideToolSize
            // plus half the gap plus SideToolGap, rounded to whole px.
            val trailR = with(density) { (SideToolSize / 2f + spoke).toPx() }.roundToInt()
            val apexR = panelH * 1.3f
            val half = panelH / 2f
            // Depth of the rim circle below its top at horizontal distance dx
            // from its centre; past the radius it grows linearly.
            fun rowBottomEdge(dx: Float): Float {
                // Worked example: with a width of 100 px the radius is 130, and at dx = 50 the
                // result is 130 − √(16900 − 2500) = 130 − 120 = 10. At or past the radius the
                // expression reduces to dx itself.
                return if (dx >= apexR) dx - apexR + apexR else apexR - sqrt(apexR * apexR - dx * dx)
            }
            // The half terms cancel, so the rim is evaluated at dx = trailR and at dx = 0, where
            // the depth is 0. rowB is therefore the depth at trailR, which is 10 px in the example
            // above when trailR is 50.
            val trailEdge = rowBottomEdge(abs(trailR + half - half))
            val leadEdge = rowBottomEdge(abs(half - half))
            val rowB = (trailEdge - leadEdge).roundToInt()
            // The leading slot is emitted directly in the box, without an offset wrapper.
            leading.invoke(composer, 0)
            composer.startReplaceGroup(-1879794436)
            val trailingInvalid = composer.changed(trailR) or composer.changed(rowB)
            var trailingOffset = composer.rememberedValue()
            // The lambda is replaced when trailR or rowB changed or when nothing was stored yet,
            // so passes where both stay equal reuse the same lambda in the modifier.
            if (trailingInvalid || trailingOffset === Composer.Companion.Empty) {
                // Moves the trailing slot trailR px left and rowB − 1 px down from the top-start
                // corner, which is (−50, 9) in the example.
                val value: Density.() -> IntOffset = { IntOffset(x = -trailR, y = rowB - 1) }
                trailingOffset = value
                composer.updateRememberedValue(trailingOffset)
            }
            val trailingModifier = Modifier.offset(trailingOffset as Density.() -> IntOffset)
            val measurePolicy = maybeCachedBoxMeasurePolicy(alignment, false)
            val keyHash = composer.compositeKeyHashCode.hashCode()
            val locals = composer.currentCompositionLocalScope()
            val materialized = composer.materializeModifier(trailingModifier)
            // A new layout node is created while the composer is inserting; otherwise the existing
            // node is reused. Its measure policy, composition locals, key hash and modifier are
            // then set, and the trailing content becomes its child before end(true) closes the
            // node.
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(ComposeUiNode.Constructor)
            } else {
                composer.useNode()
            }
            Updater.set_impl(composer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
            Updater.set_impl(composer, locals, ComposeUiNode.SetResolvedCompositionLocals)
            Updater.set_impl(composer, keyHash, ComposeUiNode.SetCompositeKeyHash)
            Updater.reconcile_impl(composer)
            Updater.set_impl(composer, materialized, ComposeUiNode.SetModifier)
            trailing.invoke(composer, 0)
            composer.end(true)
            // Closes the replace group opened before the remembered offset.
            composer.end(false)
            val overlay = this.overlay
            // Each case opens a group under its own key, so switching between null and non-null
            // replaces the group's contents instead of matching the old slots.
            if (overlay == null) {
                composer.startReplaceGroup(-1879712132)
            } else {
                composer.startReplaceGroup(-1879712131)
                val overlayInvalid = composer.changed(trailR) or composer.changed(rowB)
                var overlayOffset = composer.rememberedValue()
                if (overlayInvalid || overlayOffset === Composer.Companion.Empty) {
                    // Mirror of the trailing offset: the overlay moves trailR px right with the
                    // same drop.
                    val value: Density.() -> IntOffset = { IntOffset(x = trailR, y = rowB - 1) }
                    overlayOffset = value
                    composer.updateRememberedValue(overlayOffset)
                }
                val overlayModifier = Modifier.offset(overlayOffset as Density.() -> IntOffset)
                val overlayPolicy = maybeCachedBoxMeasurePolicy(alignment, false)
                val overlayKeyHash = composer.compositeKeyHashCode.hashCode()
                val overlayLocals = composer.currentCompositionLocalScope()
                val overlayMaterialized = composer.materializeModifier(overlayModifier)
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(ComposeUiNode.Constructor)
                } else {
                    composer.useNode()
                }
                Updater.set_impl(composer, overlayPolicy, ComposeUiNode.SetMeasurePolicy)
                Updater.set_impl(composer, overlayLocals, ComposeUiNode.SetResolvedCompositionLocals)
                Updater.set_impl(composer, overlayKeyHash, ComposeUiNode.SetCompositeKeyHash)
                Updater.reconcile_impl(composer)
                Updater.set_impl(composer, overlayMaterialized, ComposeUiNode.SetModifier)
                overlay(composer, 0)
                composer.end(true)
            }
            // Closes whichever replace group was opened above, in both branches.
            composer.end(false)
        } else {
            composer.skipToGroupEnd()
        }
    }
}
