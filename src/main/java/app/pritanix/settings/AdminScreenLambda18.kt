/*
 * Wraps a single MutableState and dispatches on a byte `variant`, so one class serves several
 * unrelated callbacks. Branches 0, 2, 7 and the default are composable bodies that expect a
 * GapComposer and a change mask. Branches 1, 3, 4, 5 and 6 are plain two-argument callbacks that
 * read or write `state`. The state holds a different type per variant (a TransformOrigin, a Float,
 * a function, a CutDraft, an InviteUiState or an AppLanguage), and each branch casts it unchecked.
 */
package app.pritanix.settings

import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.semantics.SemanticsModifierKt
import androidx.compose.ui.text.`SaversKt$$ExternalSyntheticLambda6`
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.window.AndroidDialog_androidKt
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.locale.AppLanguage
import app.pritanix.core.ui.nibi.NibiColorPickerKt
import app.pritanix.core.ui.nibi.NibiIconsKt
import app.pritanix.feature.canvas.CutDraft
import app.pritanix.feature.invitations.InviteUiState
import app.pritanix.spen.`SPenLifecycle$$ExternalSyntheticLambda0`
import app.pritanix.staging.R
import kotlin.io.ByteStreamsKt

class AdminScreenLambda18 : Function2<Any?, Any?, Any?> {
    @JvmField
    val variant: Byte

    @JvmField
    val state: MutableState<Any?>

    /**
     * The caller must pair `variant` with a state of the matching content type, because nothing
     * here checks the pairing.
     */
    constructor(state: MutableState<Any?>, variant: Byte) : super() {
        this.variant = variant
        this.state = state
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Always null. Branches 5 and 6 write it back when the state is empty, so a null draft
        // stays null.
        val draft: CutDraft? = null
        val empty = Composer.Empty
        val companion = Modifier.Companion
        val state = this.state
        when (variant.toInt()) {
            0 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    val label = ByteStreamsKt.stringResource(R.string.common_cancel, composer)
                    // Remembered with no key, so the click lambda is created once for this call
                    // site. That is sufficient because `state` is a final field.
                    var onClick = composer.rememberedValue()
                    if (onClick == empty) {
                        onClick = `AppInfoKt$$ExternalSyntheticLambda2`(state, 18.toByte())
                        composer.updateRememberedValue(onClick)
                    }
                    NibiIconsKt.NibiTextAction_fWhpE4E(label, onClick as Function0<Unit>, null, 0L, false, null, composer, 48, 60)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            1 -> {
                // Computes a transform origin, as fractions of `bounds`, pointing toward the part
                // of `bounds` that overlaps `anchor`.
                val anchor = p1 as IntRect
                val bounds = p2 as IntRect
                val left = bounds.left
                val bottom = bounds.bottom
                val right = bounds.right
                val top = bounds.top
                val anchorRight = anchor.right
                val anchorTop = anchor.top
                val anchorBottom = anchor.bottom
                val anchorLeft = anchor.left
                var pivotY = 1.0f
                val pivotX: Float
                // Horizontally, the pivot is 0 when `bounds` starts at or right of the anchor's
                // right edge, 1 when it ends at or left of the anchor's left edge, and otherwise
                // the overlap's midpoint. For example, anchor 100..200 and bounds 50..250:
                // (200+100)/2 − 50 = 100, and 100/200 = 0.5.
                if (left < anchorRight) {
                    if (right <= anchorLeft) {
                        pivotX = 1.0f
                    } else if (bounds.width != 0) {
                        val start = Math.max(anchorLeft, left)
                        // The midpoint is an integer division, so it truncates before being
                        // converted to a fraction. A zero width falls back to 0 to avoid dividing
                        // by zero.
                        pivotX = ((Math.min(anchor.right, right) + start) / 2 - left).toFloat() / bounds.width
                    } else {
                        pivotX = 0.0f
                    }
                } else {
                    pivotX = 0.0f
                }
                // Vertically, `pivotY` keeps its initial 1 when `bounds` ends at or above the
                // anchor's top. It becomes 0 when `bounds` starts at or below the anchor's bottom,
                // and the overlap midpoint otherwise.
                if (top < anchorBottom) {
                    if (bottom > anchorTop) {
                        if (bounds.height != 0) {
                            val start = Math.max(anchorTop, top)
                            pivotY = ((Math.min(anchorBottom, bottom) + start) / 2 - top).toFloat() / bounds.height
                        } else {
                            pivotY = 0.0f
                        }
                    }
                } else {
                    pivotY = 0.0f
                }
                val origin = ColorKt.TransformOrigin(pivotX, pivotY)
                // Stored wrapped in TransformOrigin, so this variant's state must accept that
                // type.
                state.value = TransformOrigin(origin)
                return Unit
            }
            2 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // The semantics block is remembered once and applied to the dialog layout's
                    // modifier.
                    var properties = composer.rememberedValue()
                    if (properties == empty) {
                        properties = `SaversKt$$ExternalSyntheticLambda6`(19.toByte())
                        composer.updateRememberedValue(properties)
                    }
                    AndroidDialog_androidKt.DialogLayout(
                        SemanticsModifierKt.semantics(companion, false, properties as Function1<Any?, Unit>),
                        state.value as Function2<Any?, Any?, Unit>, composer, 0
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            3 -> {
                val value = p1 as Float
                // Only the first float is kept. The second is cast but ignored.
                p2 as Float
                state.value = value
                return Unit
            }
            4 -> {
                val change = p1 as PointerInputChange
                val delta = p2 as Float
                // The pointer change is consumed before the delta is forwarded, so it is not
                // handled again elsewhere.
                change.consume()
                NibiColorPickerKt.wheelCache
                (state.value as Function1<Any?, Unit>).invoke(delta)
                return Unit
            }
            5 -> {
                val scale = p1 as Float
                val rotation = p2 as Float
                // Scales both sides uniformly and adds the rotation, with 8 as a floor on each
                // side. For example, width 100 at scale 0.05 gives 5, which is clamped to 8.
                val value = state.value as CutDraft?
                state.value = if (value != null) {
                    value.copy(
                        width = Math.max(8.0f, value.width * scale),
                        height = Math.max(8.0f, value.height * scale),
                        degrees = value.degrees + rotation
                    )
                } else {
                    draft
                }
                return Unit
            }
            6 -> {
                val scaleX = p1 as Float
                val scaleY = p2 as Float
                // Unlike branch 5, width and height scale independently and the rotation is left
                // as it is. The same floor of 8 applies to each side.
                val value = state.value as CutDraft?
                state.value = if (value != null) {
                    value.copy(
                        width = Math.max(8.0f, value.width * scaleX),
                        height = Math.max(8.0f, value.height * scaleY)
                    )
                } else {
                    draft
                }
                return Unit
            }
            7 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    val label = ByteStreamsKt.stringResource(
                        if ((state.value as InviteUiState).loading && !(state.value as InviteUiState).invitationsKnown) {
                            R.string.links_loading
                        } else {
                            R.string.links_none
                        },
                        composer
                    )
                    val bodyLarge = (composer.consume(TypographyKt.LocalTypography) as Typography).bodyLarge
                    val color = NibiColors.TextSecondary
                    // The label gets 20 dp padding and the secondary text colour.
                    TextKt.Text_Nvy7gAk(
                        label, OffsetKt.padding_3ABfNKs(companion, 20.0f), color, 0L, null, 0L, null, 0L, 0,
                        false, 0, 0, bodyLarge, composer, 48, 0, 131064
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            else -> {
                // Reached for variant 8 and above, as well as any negative byte.
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    var properties = composer.rememberedValue()
                    if (properties == empty) {
                        properties = `SPenLifecycle$$ExternalSyntheticLambda0`(24.toByte())
                        composer.updateRememberedValue(properties)
                    }
                    // The column's modifier carries a remembered semantics block, and the column
                    // stacks its children from the top, aligned to the start.
                    val modifier = SemanticsModifierKt.semantics(companion, false, properties as Function1<Any?, Unit>)
                    val columnPolicy = ColumnKt.columnMeasurePolicy(OffsetKt.Top, Alignment.Start, composer, 0)
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalScope()
                    val columnModifier = ZIndexModifierKt.materializeModifier(composer, modifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(LayoutNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, columnPolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater.set_impl(composer, hashCode, ComposeUiNode.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, columnModifier, ComposeUiNode.SetModifier)
                    // The state must hold an AppLanguage, which is passed to `LanguageChoice`
                    // together with the flag `true`.
                    AppInfoKt.LanguageChoice(state.value as AppLanguage, true, null, composer, 48, 4)
                    // Only one `end` is needed because this branch opens a single node, the
                    // column.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
