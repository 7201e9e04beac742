/*
 * Serves two unrelated composable bodies through one Function3, chosen by the kind byte that each
 * public constructor fixes; primary and secondary hold different objects for each kind. Kind 0
 * draws the shape-kind row only while the fan panel layout shows it, wrapping ShapeBubbles in a
 * Box whose layer alpha follows the layout. Kind 1 builds and returns a scrollable Modifier for a
 * text field scroller position. Both kinds read and write the composer's remembered slots by
 * position, so the order of rememberedValue and changed calls must be kept.
 */
package app.pritanix.feature.canvas

import androidx.compose.foundation.`ScrollState$$ExternalSyntheticLambda0`
import androidx.compose.foundation.gestures.DefaultScrollableState
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.ScrollableKt
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.interaction.MutableInteractionSourceImpl
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.text.`TextFieldScrollKt$textFieldScrollable$2$wrappedScrollableState$1$1`
import androidx.compose.foundation.text.TextFieldScrollerPosition
import androidx.compose.runtime.`Composer$Companion`
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.`Alignment$Companion`
import androidx.compose.ui.`Modifier$Companion`
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.node.`ComposeUiNode$Companion`
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.platform.CompositionLocalsKt
import androidx.compose.ui.unit.LayoutDirection
import app.pritanix.core.ui.`SwipeToRevealRowKt$$ExternalSyntheticLambda0`

/**
 * Kind 0: the shape-kind row of the fan panel.
 * Kind 1: the scrollable modifier of a text field.
 */
class StickerStudioLambda26 private constructor(
    private val kind: Byte,
    private val primary: Any?,
    private val enabled: Boolean,
    private val secondary: Any?
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * Kind 1 stores interactionSource as secondary, which puts it after enabled in the private
     * constructor, unlike the order here.
     */
    constructor(position: TextFieldScrollerPosition, enabled: Boolean, interactionSource: MutableInteractionSourceImpl) :
        this(1, position, enabled, interactionSource)

    /**
     * Kind 0 keeps shape as primary and onShapeChange as secondary.
     */
    constructor(shape: CutShape, onShapeChange: Function1<*, *>, enabled: Boolean) :
        this(0, shape, enabled, onShapeChange)

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        // Empty marks a remembered slot that has never been written. Every remember step below
        // compares against it by identity.
        val empty = `Composer$Companion`.Empty
        when (kind.toInt()) {
            0 -> {
                val shape = primary as CutShape
                val onShapeChange = secondary as Function1<*, *>
                val layout = p1 as FanPanelLayout
                val composer = p2 as GapComposer
                var changedFlags = p3 as Int
                // When bits 1–2 are 0, the caller did not say whether layout changed. The composer
                // is then asked, using changed if bit 3 is clear or changedInstance if it is set,
                // and 4 (changed) or 2 (same) is ORed in.
                if ((changedFlags and 6) == 0) {
                    changedFlags = changedFlags or
                        (if (if ((changedFlags and 8) == 0) composer.changed(layout) else composer.changedInstance(layout)) 4 else 2)
                }
                // The second argument is false only when flags & 0x13 equals 18. For example, 0x12
                // gives 18, so the composer may skip, and skipToGroupEnd keeps the previous
                // output; 0x14 gives 0x10, so the body runs.
                if (composer.shouldExecute(changedFlags and 1, (changedFlags and 0x13) != 18)) {
                    // Both branches open a replace group with its own key and share the end(false)
                    // below, so hiding or showing the row swaps whole groups instead of mixing
                    // their slots.
                    if (layout.shows(FanRow.SHAPE_KIND)) {
                        composer.startReplaceGroup(1230635810)
                        val modifier = SizeKt.fillMaxSize(`Modifier$Companion`.`$$INSTANCE`, 1.0f)
                        val layoutFlags = changedFlags and 0xe
                        // The alpha block is rebuilt when the layout bits say "changed" (4), or,
                        // for an instance-tracked layout (bit 3), when changedInstance reports a
                        // new object. Otherwise the block remembered from the last composition is
                        // reused.
                        val layoutChanged = layoutFlags == 4 || ((changedFlags and 8) != 0 && composer.changedInstance(layout))
                        var alphaBlock = composer.rememberedValue()
                        if (layoutChanged || alphaBlock === empty) {
                            alphaBlock = StickerStudioScopeLambda31(layout, 0)
                            composer.updateRememberedValue(alphaBlock)
                        }
                        // The alpha is not read here; StickerStudioScopeLambda31 kind 0 reads it
                        // from the layout each time the layer block runs.
                        val fadedModifier = ColorKt.graphicsLayer(modifier, alphaBlock as Function1<*, *>)
                        val measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(`Alignment$Companion`.TopStart, false)
                        val compositeKeyHash = composer.compositeKeyHashCode.hashCode()
                        val localMap = composer.currentCompositionLocalScope()
                        val materialized = ZIndexModifierKt.materializeModifier(composer, fadedModifier)
                        // Box node emitted by hand
                        composer.startReusableNode()
                        // A LayoutNode is created only while the composer is inserting. On later
                        // passes the existing node is reused and the setters below update it.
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
                        // ShapeBubbles receives this row's layout bits 1–3, with bit 3 forced on
                        // by the 8.
                        StickerStudioKt.ShapeBubbles(layout, shape, onShapeChange, enabled, composer, 8 or layoutFlags)
                        // end(true) closes the reusable node started above. The end(false) after
                        // the if closes whichever replace group was opened.
                        composer.end(true)
                    } else {
                        composer.startReplaceGroup(-554651042)
                    }
                    composer.end(false)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            else -> {
                // Kind 1 reads only p2. p1 and p3 are ignored, and nothing here can be skipped by
                // flags.
                val position = primary as TextFieldScrollerPosition
                val orientationState = position.`orientation$delegate`
                val interactionSource = secondary as MutableInteractionSourceImpl
                val composer = p2 as GapComposer
                composer.startReplaceGroup(-2137546592)
                val isRtl = composer.consume(CompositionLocalsKt.LocalLayoutDirection) == LayoutDirection.Rtl
                // Vertical scrolling and left-to-right horizontal scrolling both give true; only
                // right-to-left horizontal scrolling gives false.
                val reverseDirection = (orientationState.value as Orientation) == Orientation.Vertical || !isRtl
                val positionChanged = composer.changed(position)
                var deltaHandler = composer.rememberedValue()
                // The delta handler is built from position and rebuilt whenever the composer
                // reports a different position.
                if (positionChanged || deltaHandler === empty) {
                    deltaHandler = `ScrollState$$ExternalSyntheticLambda0`(position, 27)
                    composer.updateRememberedValue(deltaHandler)
                }
                val latestHandler = Updater.rememberUpdatedState(deltaHandler as Function1<*, *>, composer)
                var rememberedState = composer.rememberedValue()
                // The scrollable state is created only when its slot is empty and is never
                // replaced. It gets a lambda holding latestHandler rather than the handler itself,
                // so a handler rebuilt later is still reached through that updated state.
                if (rememberedState === empty) {
                    val onDelta = `SwipeToRevealRowKt$$ExternalSyntheticLambda0`(latestHandler, 1)
                    val createdState = DefaultScrollableState(onDelta)
                    composer.updateRememberedValue(createdState)
                    rememberedState = createdState
                }
                val scrollableState = rememberedState as ScrollableState
                // `or` evaluates both changed calls every time. A short-circuit would skip one
                // call and shift the slots read after it.
                val stateChanged = composer.changed(scrollableState) or composer.changed(position)
                var rememberedWrapper = composer.rememberedValue()
                if (stateChanged || rememberedWrapper === empty) {
                    rememberedWrapper = `TextFieldScrollKt$textFieldScrollable$2$wrappedScrollableState$1$1`(scrollableState, position)
                    composer.updateRememberedValue(rememberedWrapper)
                }
                val wrappedState = rememberedWrapper as `TextFieldScrollKt$textFieldScrollable$2$wrappedScrollableState$1$1`
                val orientation = orientationState.value as Orientation
                // Scrolling is off when enabled is false or the maximum is exactly 0f, meaning
                // there is nothing to scroll; for example, enabled with maximum 0f gives false.
                val scrollEnabled = enabled && position.`maximum$delegate`.floatValue != 0.0f
                val result = ScrollableKt.`scrollable$default`(`Modifier$Companion`.`$$INSTANCE`, wrappedState, orientation,
                    scrollEnabled, reverseDirection, interactionSource)
                // The replace group opened at the start of this branch is closed before the
                // Modifier is returned.
                composer.end(false)
                return result
            }
        }
    }
}
