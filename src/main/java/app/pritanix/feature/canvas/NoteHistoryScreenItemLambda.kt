/*
 * Emits one of two small composable layouts as a three-argument Compose lambda (scope, composer,
 * changed), chosen by classId. Id 0 builds a full-width column with merged semantics that holds a
 * rotated chevron icon, a string-resource label, a spacer and a Writing mascot. Id 1 builds a 44
 * dp circular clickable Moss box that holds a plus icon. Both branches remember a semantics lambda
 * keyed on their inputs and then emit a layout node by hand: they start a reusable node, create or
 * reuse it, set measure policy, locals, key hash and modifier, draw the children and end the node.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.pritanix.feature.canvas

import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material3.IconKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.draw.BlurKt
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsModifierKt
import androidx.compose.ui.text.style.TextAlign
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.nibi.NibiIcons
import app.pritanix.core.ui.nibi.NibiIconsKt
import app.pritanix.core.ui.nibi.NibiMascotKind
import app.pritanix.guide.GuideCardSemanticsLambda
import app.pritanix.staging.R
import kotlin.io.ByteStreamsKt

/**
 * arg0 is the text handed to the semantics lambdas and arg1 is the action. The two constructors
 * differ only in argument order and in the classId they set.
 */
public class NoteHistoryScreenItemLambda : (Any?, Any?, Any?) -> Any? {
    public constructor(text: String, action: () -> Unit) {
        classId = 0
        this.arg0 = text
        this.arg1 = action
    }

    public constructor(action: () -> Unit, text: String) {
        this.classId = 1
        this.arg1 = action
        this.arg0 = text
    }

    public override operator fun invoke(scopeValue: Any?, composerValue: Any?, changedValue: Any?): Any? {
        // The node setters and the Empty marker are read once up front and shared by both
        // branches.
        val setModifier = ComposeUiNode.SetModifier
        val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
        val setResolvedCompositionLocals = ComposeUiNode.SetResolvedCompositionLocals
        val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
        val constructor = LayoutNode.Constructor
        val empty = Composer.Empty
        val text = arg0
        when (classId.toInt()) {
            0 -> {
                // Swipe hint: chevron, label and mascot stacked in a centered column.
                val composer = composerValue as GapComposer
                val companion = Modifier
                val modifier = SizeKt.fillMaxWidth(companion, 1.0f)
                // The semantics lambda is rebuilt only when text or action changed since the last
                // composition, or on the first composition while the slot still holds
                // Composer.Empty. Otherwise the stored instance is reused, which keeps the
                // semantics modifier equal across recompositions.
                val changed = composer.changed(text)
                val action = arg1
                val invalid = changed or composer.changed(action)
                var remembered = composer.rememberedValue()
                if (invalid || remembered === empty) {
                    remembered = NoteHistoryScreenSemanticsLambda(text, action, 0.toByte())
                    composer.updateRememberedValue(remembered)
                }
                // Passing true merges descendant semantics, so the icon, label and mascot are
                // exposed as one node.
                val semanticsModifier = SemanticsModifierKt.semantics(modifier, true, remembered as Function1<*, *>)
                val horizontal = Alignment.CenterHorizontally
                val columnPolicy = ColumnKt.columnMeasurePolicy(OffsetKt.Top, horizontal, composer, 48)
                val hashCode = composer.compositeKeyHashCode.hashCode()
                val localMap = composer.currentCompositionLocalScope()
                val materialized = ZIndexModifierKt.materializeModifier(composer, semanticsModifier)
                // Order matters here. The Updater calls apply to the node that createNode (when
                // inserting) or useNode (when reusing) has just positioned, so they must come
                // after this step and before any children are emitted.
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                Updater.set_impl(composer, columnPolicy, setMeasurePolicy)
                Updater.set_impl(composer, localMap, setResolvedCompositionLocals)
                Updater.set_impl(composer, hashCode, setCompositeKeyHash)
                Updater.reconcile_impl(composer)
                Updater.set_impl(composer, materialized, setModifier)
                val chevronRight = NibiIcons.getChevronRight()
                val textSecondary = NibiColors.TextSecondary
                // A 26 dp chevron rotated by 90 degrees and tinted TextSecondary.
                IconKt.Icon_ww6aTOc_2(chevronRight, null, BlurKt.rotate(SizeKt.size_3ABfNKs(companion, 26.0f), 90.0f), textSecondary, composer, 432, 0)
                val label = ByteStreamsKt.stringResource(R.string.history_swipe_to_edit, composer)
                // titleLarge is read from the Typography provided through LocalTypography, so the
                // label follows whatever theme surrounds it.
                val titleLarge = (composer.consume(TypographyKt.LocalTypography) as Typography).titleLarge
                TextKt.Text_Nvy7gAk(label, null, NibiColors.TextPrimary, 0L, null, 0L, TextAlign(3), 0L, 0, false, 0, 0, titleLarge, composer, 0, 0, 130042)
                OffsetKt.Spacer(composer, SizeKt.height_3ABfNKs(companion, 10.0f))
                val mascotModifier = SizeKt.size_3ABfNKs(companion, 104.0f)
                NibiIconsKt.NibiMascot(NibiMascotKind.Writing, mascotModifier, composer, 54)
                // Closes the node opened by startReusableNode. This branch has no skip check, so
                // it emits on every call.
                composer.end(true)
                return Unit
            }
            else -> {
                // Round "add" button with a plus icon.
                val composer = composerValue as GapComposer
                val changedFlags = changedValue as Int
                // Skip check on the changed flags. With 16, the masked value is 16 and bit 0 is
                // clear, so the branch skips to the group end. With 17 or 0, the masked value
                // differs from 16 and the box is emitted.
                if (composer.shouldExecute((changedFlags and 0x11) != 16, changedFlags and 1)) {
                    val companion = Modifier
                    // Modifier chain, innermost call first: 12 dp end padding, a 44 dp size, a
                    // circle clip, the Moss background and a click that runs arg1. The clip comes
                    // before the background, so the rectangular fill is drawn round.
                    val modifier = ImageKt.`clickable_oSLSa3U$default`(
                        ImageKt.background_bw27NRU(
                            BlurKt.clip(
                                SizeKt.size_3ABfNKs(OffsetKt.`padding_qDBjuR0$default`(companion, 0.0f, 0.0f, 12.0f, 0.0f, 11), 44.0f),
                                RoundedCornerShapeKt.CircleShape,
                            ),
                            NibiColors.Moss,
                            ColorKt.RectangleShape,
                        ),
                        false, null, Role(0), arg1, 11,
                    )
                    // Only text keys this remembered lambda; the action goes straight to clickable
                    // above.
                    val changed = composer.changed(text)
                    var remembered = composer.rememberedValue()
                    if (changed || remembered === empty) {
                        remembered = GuideCardSemanticsLambda(text, 8.toByte())
                        composer.updateRememberedValue(remembered)
                    }
                    // false keeps descendant semantics separate, unlike the column branch.
                    val semanticsModifier = SemanticsModifierKt.semantics(modifier, false, remembered as Function1<*, *>)
                    // Centers the plus icon inside the box without passing minimum constraints
                    // down to it.
                    val boxPolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Center, false)
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalScope()
                    val materialized = ZIndexModifierKt.materializeModifier(composer, semanticsModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, boxPolicy, setMeasurePolicy)
                    Updater.set_impl(composer, localMap, setResolvedCompositionLocals)
                    Updater.set_impl(composer, hashCode, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, materialized, setModifier)
                    val plus = NibiIcons.getPlus()
                    val onMoss = NibiColors.OnMoss
                    IconKt.Icon_ww6aTOc_2(plus, null, SizeKt.size_3ABfNKs(companion, 24.0f), onMoss, composer, 432, 0)
                    composer.end(true)
                } else {
                    // Skipping leaves the previously emitted box and its semantics in place.
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
    }

    @JvmField
    public val classId: Byte

    @JvmField
    public val arg0: String

    @JvmField
    public val arg1: () -> Unit
}
