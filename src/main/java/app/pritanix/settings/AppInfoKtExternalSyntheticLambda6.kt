/*
 * Runs one of many small bodies chosen by the byte classId, casting the two arguments to whatever
 * that branch expects. Most branches take a GapComposer and an Int of changed flags and emit
 * Compose UI. That UI is a single icon or text, a whole content function such as AppInfoRow or
 * TermsBody, or a row or column that creates layout nodes directly. Other branches return a value
 * instead: a note's noteId, a Boolean, or one step of a CoroutineContext fold. The classId is
 * fixed at construction, so an instance always runs the same branch, and a wrong argument type for
 * that branch fails with ClassCastException.
 */
package app.pritanix.settings

import androidx.camera.camera2.adapter.ZslControlImplExternalSyntheticLambda1
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.Start_2
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.padding_3ABfNKs
import androidx.compose.foundation.layout.padding_qDBjuR0
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.foundation.layout.size_3ABfNKs
import androidx.compose.foundation.layout.width_3ABfNKs
import androidx.compose.material3.Icon_ww6aTOc_2
import androidx.compose.material3.LocalTypography
import androidx.compose.material3.Text_Nvy7gAk
import androidx.compose.material3.Typography
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.res.stringResource

import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.guide.GuideReached
import app.pritanix.core.ui.nibi.NibiIcons
import app.pritanix.domain.guide.Guide
import app.pritanix.domain.note.Note
import app.pritanix.feature.conversations.EmptyGallery
import app.pritanix.feature.conversations.LoadingGallery
import app.pritanix.feature.conversations.RetrySpinner
import app.pritanix.feature.invitations.Checking
import app.pritanix.staging.R

import kotlin.coroutines.CombinedContext
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext


// Shared two-argument lambda body; classId selects which composable content or context fold runs.
class AppInfoKtExternalSyntheticLambda6(val classId: kotlin.Byte) : kotlin.jvm.functions.Function2<kotlin.Any?, kotlin.Any?, kotlin.Any?>
 {
  /**
   * The Int argument is discarded; only classId is kept, so two instances built with different
   * Ints but the same byte behave the same.
   */
  @Suppress("UNUSED_PARAMETER")
  constructor(ignored: kotlin.Int, classId: kotlin.Byte) : this(classId)

  /**
   * Both arguments are cast inside each branch, so the meaning of computedValue and other depends
   * entirely on classId; there is no shared validation before the when.
   */
  override fun invoke(computedValue: kotlin.Any?, other: kotlin.Any?): kotlin.Any? =
      when (classId) {
        0.toByte() -> {
            val composer = computedValue as GapComposer
            other as kotlin.Int
            // The incoming changed Int is cast but not used; AppInfoRow receives a freshly
            // computed flag value from Updater.updateChangedFlags(1) instead of the caller's
            // flags.
            AppInfoRow(Updater.updateChangedFlags(1), composer)
            Unit
        }
        1.toByte() -> {
            val composer = computedValue as GapComposer
            val changed = other as kotlin.Int
            // The two low bits of changed feed the composer's skip decision. For example, changed
            // = 2 gives 0 and false, and changed = 1 gives 1 and true. When the composer declines
            // to execute, skipToGroupEnd keeps what was emitted last time.
            if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                Icon_ww6aTOc_2(NibiIcons.Pin, null, null, 0L, composer, 48, 12)
            } else {
                // Skipping must still close the current group, otherwise the slot table would be
                // left unbalanced for the caller.
                composer.skipToGroupEnd()
            }
            Unit
        }
        2.toByte() -> {
            val composer = computedValue as GapComposer
            val changed = other as kotlin.Int
            if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                Text_Nvy7gAk(stringResource(R.string.new_group_choose_photo, composer),
                    null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        }
        3.toByte() -> {
            val composer = computedValue as GapComposer
            val changed = other as kotlin.Int
            if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                Icon_ww6aTOc_2(NibiIcons.Image, null, null, 0L, composer, 48, 12)
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        }
        4.toByte() -> {
            val composer = computedValue as GapComposer
            val changed = other as kotlin.Int
            if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                Text_Nvy7gAk(stringResource(R.string.new_group_draw_it, composer),
                    null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        }
        5.toByte() -> {
            val composer = computedValue as GapComposer
            val changed = other as kotlin.Int
            if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                Icon_ww6aTOc_2(NibiIcons.Brush, null, null, 0L, composer, 48, 12)
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        }
        6.toByte() -> {
            val composer = computedValue as GapComposer
            val changed = other as kotlin.Int
            if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                // Unlike the plain icons above, this one passes the try-again string as its
                // content description, a 12 dp size and a fixed white tint.
                Icon_ww6aTOc_2(
                    NibiIcons.RefreshCw,
                    stringResource(R.string.common_try_again, composer),
                    size_3ABfNKs(Modifier, 12.0f),
                    Color.White,
                    composer, 3456, 0,
                )
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        }
        7.toByte() -> {
            val composer = computedValue as GapComposer
            val changed = other as kotlin.Int
            if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                // Shows the spinner at the same 12 dp size as the refresh icon in branch 6, so
                // swapping between the two does not change the layout size.
                RetrySpinner(size_3ABfNKs(Modifier, 12.0f), composer, 6)
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        }
        8.toByte() -> {
            val composer = computedValue as GapComposer
            val changed = other as kotlin.Int
            if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                Icon_ww6aTOc_2(
                    NibiIcons.Pencil,
                    null,
                    size_3ABfNKs(Modifier, 12.0f),
                    NibiColors.Moss,
                    composer, 432, 0,
                )
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        }
        9.toByte() -> {
            // Only the Note's noteId is returned. The Int is cast but ignored, so two notes with
            // the same noteId give the same result whatever Int accompanies them.
            computedValue as kotlin.Int
            (other as Note).noteId
        }
        10.toByte() -> {
            val composer = computedValue as GapComposer
            other as kotlin.Int
            // Like branch 0, this drops the caller's changed flags and passes
            // updateChangedFlags(1) to EmptyGallery; branches 11, 14 and 23 do the same for their
            // content functions.
            EmptyGallery(Updater.updateChangedFlags(1), composer)
            Unit
        }
        11.toByte() -> {
            val composer = computedValue as GapComposer
            other as kotlin.Int
            LoadingGallery(Updater.updateChangedFlags(1), composer)
            Unit
        }
        12.toByte() -> {
            val composer = computedValue as GapComposer
            val changed = other as kotlin.Int
            if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                Icon_ww6aTOc_2(
                    NibiIcons.EllipsisVertical,
                    stringResource(R.string.common_more_options, composer),
                    null,
                    NibiColors.TextSecondary,
                    composer, 0, 4,
                )
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        }
        13.toByte() -> {
            val composer = computedValue as GapComposer
            val changed = other as kotlin.Int
            if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                Text_Nvy7gAk(stringResource(R.string.links_revoke, composer),
                    null, NibiColors.Danger, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262138)
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        }
        14.toByte() -> {
            val composer = computedValue as GapComposer
            other as kotlin.Int
            Checking(Updater.updateChangedFlags(1), composer)
            Unit
        }
        15.toByte() -> {
            val composer = computedValue as GapComposer
            val changed = other as kotlin.Int
            if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                // This text is a literal string rather than a stringResource lookup, so it does
                // not change with the app's string resources.
                Text_Nvy7gAk("Session ID to answer",
                    null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262142)
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        }
        16.toByte() -> {
            val composer = computedValue as GapComposer
            val changed = other as kotlin.Int
            if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                // GuideReached is always called with Guide.HOME here; no argument of invoke can
                // select another guide.
                GuideReached(Guide.HOME, composer, 6)
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        }
        17.toByte() -> {
            val composer = computedValue as GapComposer
            val changed = other as kotlin.Int
            if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                // Column of benefit rows, each a check icon followed by its text.
                val modifier = padding_3ABfNKs(Modifier, 20.0f)
                // Children of the column are spaced 14 dp apart and aligned to the start; the
                // padding of 20 dp is applied to the column node itself through its modifier.
                val policy = columnMeasurePolicy(
                    Arrangement.SpacedAligned(14.0f, true, ZslControlImplExternalSyntheticLambda1(16.toByte())),
                    Alignment.Start, composer, 6,
                )
                // The key hash, composition locals and materialized modifier are read before the
                // node starts, because they describe the current composition position that the new
                // node records.
                val hashCode = composer.compositeKeyHashCode.hashCode()
                val map = composer.currentCompositionLocalScope()
                val materialized = materializeModifier(composer, modifier)
                // A node is created only while inserting; on recomposition the existing node is
                // reused, and the setters below update it in place.
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(LayoutNode.Constructor)
                } else {
                    composer.useNode()
                }
                // Setting the measure policy, locals, key hash and modifier must happen between
                // starting the node and emitting children, so the node is fully configured before
                // its children attach to it.
                Updater.set_impl(composer, policy, ComposeUiNode.SetMeasurePolicy)
                Updater.set_impl(composer, map, ComposeUiNode.SetResolvedCompositionLocals)
                Updater.set_impl(composer, hashCode, ComposeUiNode.SetCompositeKeyHash)
                // Reconciling runs after the first three setters and before the modifier, matching
                // the order the node expects its properties in.
                Updater.reconcile_impl(composer)
                Updater.set_impl(composer, materialized, ComposeUiNode.SetModifier)
                // The replace group wraps the loop so that a change in the number of rows replaces
                // this whole region instead of mismatching individual rows.
                composer.startReplaceGroup(1691757831)
                // Each element of Benefits is treated as a string resource id. For example, a list
                // of three ids yields three rows, and an empty list yields the column with no
                // children.
                for (res in Benefits as List<Number>) {
                    val resId = res.toInt()
                    val rowPolicy = rowMeasurePolicy(Start_2, Alignment.CenterVertically, composer, 48)
                    val rowHashCode = composer.compositeKeyHashCode.hashCode()
                    val rowMap = composer.currentCompositionLocalScope()
                    val rowModifier = materializeModifier(composer, Modifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(LayoutNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, rowPolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl(composer, rowMap, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater.set_impl(composer, rowHashCode, ComposeUiNode.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, rowModifier, ComposeUiNode.SetModifier)
                    Icon_ww6aTOc_2(
                        NibiIcons.Check,
                        null,
                        size_3ABfNKs(Modifier, 22.0f),
                        NibiColors.Moss,
                        composer, 432, 0,
                    )
                    // The text and the typography are read per row, so each row resolves its own
                    // string and the current theme's bodyLarge style.
                    val text = stringResource(resId, composer)
                    val bodyLarge = (composer.consume(LocalTypography) as Typography).bodyLarge
                    Text_Nvy7gAk(text,
                        padding_qDBjuR0(Modifier, 12.0f), NibiColors.TextPrimary, 0L,
                        null, 0L, null, 0L, 0, false, 0, 0, bodyLarge, composer, 48, 0, 131064)
                    // Closes this row's node; every startReusableNode in the loop must be matched
                    // here before the next row starts.
                    composer.end(true)
                }
                // The first end closes the replace group opened before the loop, and the second
                // closes the column node, in the reverse order they were opened.
                composer.end(false)
                composer.end(true)
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        }
        18.toByte() -> {
            val composer = computedValue as GapComposer
            val changed = other as kotlin.Int
            if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                Text_Nvy7gAk(stringResource(R.string.settings_choose_new_picture, composer),
                    null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        }
        19.toByte() -> {
            val composer = computedValue as GapComposer
            val changed = other as kotlin.Int
            if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                Text_Nvy7gAk(stringResource(R.string.settings_remove_picture, composer),
                    null, NibiColors.Danger, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262138)
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        }
        20.toByte() -> {
            val composer = computedValue as GapComposer
            val changed = other as kotlin.Int
            if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                // This builds a single top-aligned row with 16 dp padding that holds an info icon,
                // a 12 dp spacer and a small secondary-colored hint. Branch 21 repeats it exactly
                // except for the hint string.
                val modifier = padding_3ABfNKs(Modifier, 16.0f)
                val policy = rowMeasurePolicy(Start_2, Alignment.Top, composer, 48)
                val hashCode = composer.compositeKeyHashCode.hashCode()
                val map = composer.currentCompositionLocalScope()
                val materialized = materializeModifier(composer, modifier)
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(LayoutNode.Constructor)
                } else {
                    composer.useNode()
                }
                Updater.set_impl(composer, policy, ComposeUiNode.SetMeasurePolicy)
                Updater.set_impl(composer, map, ComposeUiNode.SetResolvedCompositionLocals)
                Updater.set_impl(composer, hashCode, ComposeUiNode.SetCompositeKeyHash)
                Updater.reconcile_impl(composer)
                Updater.set_impl(composer, materialized, ComposeUiNode.SetModifier)
                Icon_ww6aTOc_2(NibiIcons.Info, null, null, NibiColors.TextSecondary, composer, 48, 4)
                // The spacer gives the fixed 12 dp gap between the icon and the text, because the
                // row's arrangement adds no spacing of its own.
                Spacer(composer, width_3ABfNKs(Modifier, 12.0f))
                Text_Nvy7gAk(stringResource(R.string.sounds_hint, composer),
                    null, NibiColors.TextSecondary, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                    (composer.consume(LocalTypography) as Typography).bodySmall, composer, 0, 0, 131066)
                composer.end(true)
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        }
        // Identical node setup to branch 20; only the resource passed to stringResource differs,
        // so a layout change must be made in both branches.
        21.toByte() -> {
            val composer = computedValue as GapComposer
            val changed = other as kotlin.Int
            if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                val modifier = padding_3ABfNKs(Modifier, 16.0f)
                val policy = rowMeasurePolicy(Start_2, Alignment.Top, composer, 48)
                val hashCode = composer.compositeKeyHashCode.hashCode()
                val map = composer.currentCompositionLocalScope()
                val materialized = materializeModifier(composer, modifier)
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(LayoutNode.Constructor)
                } else {
                    composer.useNode()
                }
                Updater.set_impl(composer, policy, ComposeUiNode.SetMeasurePolicy)
                Updater.set_impl(composer, map, ComposeUiNode.SetResolvedCompositionLocals)
                Updater.set_impl(composer, hashCode, ComposeUiNode.SetCompositeKeyHash)
                Updater.reconcile_impl(composer)
                Updater.set_impl(composer, materialized, ComposeUiNode.SetModifier)
                Icon_ww6aTOc_2(NibiIcons.Info, null, null, NibiColors.TextSecondary, composer, 48, 4)
                Spacer(composer, width_3ABfNKs(Modifier, 12.0f))
                Text_Nvy7gAk(stringResource(R.string.stylus_air_command_hint, composer),
                    null, NibiColors.TextSecondary, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                    (composer.consume(LocalTypography) as Typography).bodySmall, composer, 0, 0, 131066)
                composer.end(true)
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        }
        22.toByte() -> {
            val composer = computedValue as GapComposer
            val changed = other as kotlin.Int
            if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                Text_Nvy7gAk(stringResource(R.string.stylus_no_chat, composer),
                    null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        }
        23.toByte() -> {
            val composer = computedValue as GapComposer
            other as kotlin.Int
            TermsBody(Updater.updateChangedFlags(1), composer)
            Unit
        }
        24.toByte() -> {
            // This branch is one step of a fold that builds a comma-separated description of
            // context elements. For example, "" with element A gives "A", and then "A" with
            // element B gives "A, B".
            var left = computedValue as kotlin.String
            var element = other as kotlin.coroutines.CoroutineContext.Element
            if (left.isEmpty()) element.toString() else "$left, $element"
        }
        25.toByte() -> {
            var left = computedValue as kotlin.coroutines.CoroutineContext
            var element = other as kotlin.coroutines.CoroutineContext.Element
            // Removing the element's key first makes the new element replace any existing element
            // with the same key rather than appear twice.
            val removed = left.minusKey(element.key)
            // If left held only the replaced key, or nothing, the result is the element alone with
            // no wrapper.
            if (removed === EmptyCoroutineContext) element else {
                // keep the dispatcher outermost so it stays fast to look up
                val interceptor = removed.get(ContinuationInterceptor)
                if (interceptor == null) CombinedContext(
                    removed,
                    element
                ) else {
                    // The interceptor is pulled out of the remaining context so it can be
                    // re-attached at the outer end. For example, left = [Job, Dispatcher] plus
                    // Name gives rest = Job and the result ((Job, Name), Dispatcher).
                    val rest = removed.minusKey(ContinuationInterceptor)
                    // When the interceptor was the only thing left, the result pairs the element
                    // with the interceptor, again keeping the interceptor outermost.
                    if (rest === EmptyCoroutineContext) CombinedContext(
                        element,
                        interceptor
                    ) else CombinedContext(CombinedContext(rest, element), interceptor)
                }
            }
        }
        // Returns the first argument as a Boolean and ignores the second, which is never cast and
        // so may be of any type.
        26.toByte() -> computedValue as kotlin.Boolean
        // Branches 27 and 28 both add the element with CoroutineContext.plus, which replaces an
        // element with the same key; they differ only in classId.
        27.toByte() -> (computedValue as CoroutineContext).plus(other as CoroutineContext.Element)
        // Any classId not listed above, including negative bytes, falls through to the final
        // equality test, which returns whether the two arguments are equal.
        28.toByte() -> (computedValue as CoroutineContext).plus(other as CoroutineContext.Element)
        else -> computedValue == other
      }
}
