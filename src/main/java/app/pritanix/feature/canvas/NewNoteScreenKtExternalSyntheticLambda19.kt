/*
 * Builds two composable bodies over one NewNoteChoice, picked by classId. Branch 0 draws the style
 * circle at a size passed in as Dp and opens the style picker on click. The other branch lays out
 * a full-width Row sized from its BoxWithConstraints scope: one swatch per PaperPalette entry,
 * then a custom-colour swatch, all at the same computed size. Swatch clicks go to remembered
 * callbacks, and the custom swatch's callback sets pickingColour through
 * NewNoteScreenKtExternalSyntheticLambda17.
 */
package app.pritanix.feature.canvas

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScopeImpl
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.pritanix.settings.AdminAnalyticsTabKtExternalSyntheticLambda8
import app.pritanix.staging.R
import kotlin.io.ByteStreamsKt

// Style circle and paper colour row content, selected by classId.
@Suppress("UNCHECKED_CAST")
class NewNoteScreenKtExternalSyntheticLambda19(val choice: NewNoteChoice, val classId: Byte) : Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val unit = Unit
        val empty = Composer.Empty
        when (classId.toInt()) {
            0 -> {
                val dp = p1 as Dp
                val composer = p2 as GapComposer
                var changed = p3 as Int
                // When both bits under mask 6 are clear, the caller has left the Dp's change state
                // unknown. The composer then compares the value itself and records 4 if it changed
                // or 2 if it is the same.
                if ((changed and 6) == 0) {
                    changed = changed or (if (composer.changed(dp.value)) 4 else 2)
                }
                // The body is skipped only when the flags masked with 0x13 equal 18. That needs
                // the Dp's state bits to read 2 (same) and the force bit to be clear.
                if (composer.shouldExecute(changed and 1, (changed and 0x13) != 18)) {
                    val paper = choice.paper
                    val style = choice.style
                    val size = dp.value
                    val choiceChanged = composer.changed(choice)
                    var onOpenStyle = composer.rememberedValue()
                    // The callback is rebuilt only when choice changes.
                    // NewNoteScreenKtExternalSyntheticLambda17 with classId 3 sets pickingStyle to
                    // true.
                    if (choiceChanged || onOpenStyle === empty) {
                        onOpenStyle = NewNoteScreenKtExternalSyntheticLambda17(choice, 3)
                        composer.updateRememberedValue(onOpenStyle)
                    }
                    // Shifting by 6 moves the Dp's change bits from bits 1–3 into bits 7–9, which
                    // is the slot of PaperStyleCircle's third parameter, the size. For example,
                    // changed = 4 gives 4 shl 6 = 256, and 256 and 0x380 = 256.
                    CutAlign.PaperStyleCircle_TN_CM5M(paper, style, size, onOpenStyle as Function0<Unit>, null, composer,
                        (changed shl 6) and 0x380)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            else -> {
                val scope = p1 as BoxWithConstraintsScopeImpl
                val composer = p2 as GapComposer
                var changed = p3 as Int
                // This is the same unknown-flag check as branch 0, applied to the
                // BoxWithConstraints scope so that a different scope counts as a change.
                if ((changed and 6) == 0) {
                    changed = changed or (if (composer.changed(scope)) 4 else 2)
                }
                if (composer.shouldExecute(changed and 1, (changed and 0x13) != 18)) {
                    val density = composer.consume(LocalDensity)
                    val maxSize = Dp(40.0f)
                    // Seven swatches share the width left after the row padding.
                    val fitted = with(density) { ((scope.maxWidth - 8.dp).toPx() / 7.0f).toInt().toDp() }
                    // Truncating to whole pixels before converting back keeps seven times the size
                    // within the available width. For example, at density 2 a maxWidth of 300dp
                    // leaves 292dp = 584px, and 584 / 7 = 83.4 truncates to 83px = 41.5dp, so the
                    // 40dp cap wins. A maxWidth of 200dp gives 384px / 7 = 54.9, truncated to 54px
                    // = 27dp.
                    val swatchSize = minOf(maxSize, fitted).value
                    val modifier = Modifier.fillMaxWidth(1.0f)
                        .padding(start = 4.dp, top = 4.dp, end = 4.dp, bottom = 16.dp)
                    val measurePolicy = RowKt.rowMeasurePolicy(Arrangement.SpaceBetween, Alignment.CenterVertically,
                        composer, 54)
                    val keyHash = composer.compositeKeyHashCode.hashCode()
                    val locals = composer.currentCompositionLocalScope()
                    val materialized = ZIndexModifierKt.materializeModifier(composer, modifier)
                    // Opens the Row's layout node: a new node is created on first composition and
                    // the existing one is reused afterwards. The setters below push the measure
                    // policy, composition locals, key hash and modifier onto it, and the node
                    // stays open until end(true) after the custom swatch.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(LayoutNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl(composer, locals, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater.set_impl(composer, keyHash, ComposeUiNode.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, materialized, ComposeUiNode.SetModifier)
                    // A replace group wraps the variable-length swatch loop so a palette of a
                    // different length replaces this block as a unit. The group is closed by
                    // end(false) after the loop.
                    composer.startReplaceGroup(-1899733850)
                    val shape = RectangleShape
                    for (item in PaperPalette.colours) {
                        val colour = (item as Number).toInt()
                        val swatchModifier = Modifier.background(Color(colour), shape)
                        // A palette swatch shows as selected only when its value equals
                        // choice.paper exactly.
                        val selected = colour == choice.paper
                        // Each listed palette value maps to its own label resource, and any value
                        // not listed falls back to paper_custom.
                        val label = ByteStreamsKt.stringResource(
                            when (colour) {
                                -15000801 -> R.string.paper_dark
                                -2299910 -> R.string.paper_blue
                                -2231836 -> R.string.paper_green
                                -598805 -> R.string.paper_pink
                                -2878 -> R.string.paper_yellow
                                -1 -> R.string.paper_white
                                else -> R.string.paper_custom
                            }, composer)
                        val keyChanged = composer.changed(choice) or composer.changed(colour)
                        var onPick = composer.rememberedValue()
                        // The handler is keyed on both choice and this swatch's colour, so each
                        // loop iteration keeps its own remembered click handler.
                        // AdminAnalyticsTabKtExternalSyntheticLambda8 receives the choice, the
                        // colour and classId 4.
                        if (keyChanged || onPick === empty) {
                            onPick = AdminAnalyticsTabKtExternalSyntheticLambda8(choice, colour, 4)
                            composer.updateRememberedValue(onPick)
                        }
                        MaskEdge.PaperSwatch__jt2gSs(swatchModifier, selected, label, swatchSize,
                            onPick as Function0<Unit>, composer, 0)
                    }
                    composer.end(false)
                    // The custom swatch is selected exactly when choice.paper is not a palette
                    // value, so it is never selected together with a palette swatch.
                    val contains = PaperPalette.colours.contains(choice.paper)
                    val customSelected = !contains
                    // A custom paper shows its own colour; otherwise the swatch shows a colour wheel.
                    val customModifier = if (!contains) {
                        Modifier.background(Color(choice.paper), shape)
                    } else {
                        Modifier.background(
                            Brush.sweepGradient(
                                listOf(Color.Red, Color.Yellow, Color.Green, Color.Cyan, Color.Blue, Color.Magenta,
                                    Color.Red)
                            )
                        )
                    }
                    val label = ByteStreamsKt.stringResource(R.string.paper_custom_colour, composer)
                    val choiceChanged = composer.changed(choice)
                    var onPickColour = composer.rememberedValue()
                    if (choiceChanged || onPickColour === empty) {
                        // classId 1 opens the colour picker by setting pickingColour to true.
                        onPickColour = NewNoteScreenKtExternalSyntheticLambda17(choice, 1)
                        composer.updateRememberedValue(onPickColour)
                    }
                    MaskEdge.PaperSwatch__jt2gSs(customModifier, customSelected, label, swatchSize,
                        onPickColour as Function0<Unit>, composer, 0)
                    // Closes the Row node opened above.
                    composer.end(true)
                    return unit
                }
                // Reached only when the body is skipped.
                composer.skipToGroupEnd()
                return unit
            }
        }
    }
}
