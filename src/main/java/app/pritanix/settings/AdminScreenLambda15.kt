/*
 * Builds one of three composable bodies, chosen by the byte `variant` that each constructor sets,
 * and runs it when invoked with a GapComposer and an Int change mask. All three constructors store
 * their arguments in the same shared slots (`first` to `fifth`, `text`, `flag`), and `invoke`
 * casts each slot back to the type its branch expects. Variant 0 lays out a padded column with a
 * formatted title, a flow row of choices and a row of cancel and confirm buttons. Variant 1 shows
 * a rotate tool button with a remembered click handler. Any other variant hands everything to
 * `QrScannerKt.Group`.
 */
package app.pritanix.settings

import androidx.camera.camera2.adapter.`ZslControlImpl$$ExternalSyntheticLambda1`
import androidx.compose.foundation.`ClickableKt$$ExternalSyntheticOutline0`
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableFloatState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import app.pritanix.`MainActivity$$ExternalSyntheticLambda5`
import app.pritanix.core.ui.nibi.NibiIcons
import app.pritanix.core.ui.nibi.NibiIconsKt
import app.pritanix.domain.group.GroupInvitationPreview
import app.pritanix.feature.canvas.RadialControlsKt
import app.pritanix.feature.canvas.`StickerStudioKt$StickerCutScreen$4$1$7$5$1`
import app.pritanix.feature.invitations.QrScannerKt
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.staging.R
import kotlin.io.ByteStreamsKt
import kotlin.reflect.KFunction

class AdminScreenLambda15 : Function2<Any?, Any?, Any?> {
    /**
     * Picks the branch in `invoke`: 0 for the question layout, 1 for the tool button, and anything
     * else for the invitation preview. The preview constructor stores 2, which lands in the `else`
     * branch.
     */
    @JvmField
    val variant: Byte

    /**
     * Holds a different type per variant: the AdminQuestion, the first float state or the
     * GroupInvitationPreview. `invoke` casts it with no check, so an object built by one
     * constructor only works with its own branch.
     */
    @JvmField
    val first: Any?

    @JvmField
    val text: String

    /**
     * Holds the selection callback, the second float state or the second preview string, depending
     * on the constructor that set it.
     */
    @JvmField
    val second: Any?

    @JvmField
    val third: Any?

    @JvmField
    val flag: Boolean

    /**
     * Variant 1 stores the int state here and the busy state in `third`, which is not the order of
     * its parameters. Branch 1 of `invoke` reads the slots the same way, so both places must
     * change together.
     */
    @JvmField
    val fourth: Any?

    @JvmField
    val fifth: Any?

    constructor(
        preview: GroupInvitationPreview,
        label: String,
        secondText: String,
        thirdText: String,
        flag: Boolean,
        onFirst: Function0<Unit>,
        onSecond: Function0<Unit>,
        tag: Int
    ) : super() {
        // Any value other than 0 or 1 would reach the same branch; 2 is simply the one this
        // constructor uses.
        this.variant = 2
        this.first = preview
        this.text = label
        this.second = secondText
        this.third = thirdText
        this.flag = flag
        this.fourth = onFirst
        this.fifth = onSecond
    }

    /**
     * `sending` goes into `flag`, which branch 0 uses to disable cancel and passes to the confirm
     * button.
     */
    constructor(
        name: String,
        question: AdminQuestion,
        onSelect: Function2<*, *, *>,
        selection: MutableState<*>,
        sending: Boolean,
        onCancel: Function0<Unit>,
        onConfirm: Function0<Unit>
    ) : super() {
        this.variant = 0
        this.text = name
        this.first = question
        this.second = onSelect
        this.third = selection
        this.flag = sending
        this.fourth = onCancel
        this.fifth = onConfirm
    }

    constructor(
        busy: Boolean,
        label: String,
        firstFloat: ParcelableSnapshotMutableFloatState,
        secondFloat: ParcelableSnapshotMutableFloatState,
        intState: ParcelableSnapshotMutableIntState,
        busyState: MutableState<*>,
        targetState: MutableState<*>
    ) : super() {
        // `busy` becomes `flag`, and branch 1 combines it with the value of `busyState` to decide
        // whether the button is enabled.
        this.variant = 1
        this.flag = busy
        this.text = label
        this.first = firstFloat
        this.second = secondFloat
        this.fourth = intState
        this.third = busyState
        this.fifth = targetState
    }

    /**
     * `p1` must be the GapComposer and `p2` the boxed change mask. Every branch casts them without
     * checking.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (variant.toInt()) {
            0 -> {
                val question = first as AdminQuestion
                val onSelect = second as Function2<*, *, *>
                val selection = third as MutableState<*>
                val onCancel = fourth as Function0<Unit>
                val onConfirm = fifth as Function0<Unit>
                val composer = p1 as GapComposer
                val changed = p2 as Int
                // If the low two bits of `changed` equal 2, the second argument is false and the
                // composer may skip this body. For example, changed = 2 gives shouldExecute(0,
                // false), while changed = 3 gives shouldExecute(1, true). When the body is
                // skipped, `skipToGroupEnd` keeps the group structure balanced.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    val companion = Modifier.Companion
                    val modifier = OffsetKt.padding_3ABfNKs(companion, 20.0f)
                    val columnPolicy = ColumnKt.columnMeasurePolicy(
                        Arrangement.SpacedAligned(12.0f, true, `ZslControlImpl$$ExternalSyntheticLambda1`(16.toByte())),
                        Alignment.Start, composer, 6
                    )
                    // The key hash, the locals and the materialized modifier are read before
                    // `startReusableNode`. The setters below then write them onto the node that
                    // was created or reused.
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalScope()
                    val columnModifier = ZIndexModifierKt.materializeModifier(composer, modifier)
                    composer.startReusableNode()
                    val inserting = composer.inserting
                    val constructor = LayoutNode.Constructor
                    if (inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
                    // Order matters here: measure policy, locals, then key hash. `reconcile_impl`
                    // runs before the modifier is set, the same order the row and the second
                    // file's column use.
                    Updater.set_impl(composer, columnPolicy, setMeasurePolicy)
                    val setLocals = ComposeUiNode.SetResolvedCompositionLocals
                    Updater.set_impl(composer, localMap, setLocals)
                    val setKeyHash = ComposeUiNode.SetCompositeKeyHash
                    Updater.set_impl(composer, hashCode, setKeyHash)
                    Updater.reconcile_impl(composer)
                    val setModifier = ComposeUiNode.SetModifier
                    Updater.set_impl(composer, columnModifier, setModifier)
                    // The title string is formatted with `text` (the name passed to the
                    // constructor) as its single argument.
                    val title = ByteStreamsKt.stringResource(R.string.admin_give_question, arrayOf<Any?>(text), composer)
                    val titleMedium = (composer.consume(TypographyKt.LocalTypography) as Typography).titleMedium
                    TextKt.Text_Nvy7gAk(
                        title, null, NibiColors.TextPrimary, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                        titleMedium, composer, 0, 0, 131066
                    )
                    // Choices wrap across lines with 8 dp spacing on both axes. The content lambda
                    // captures the question, the select callback and the selection state, so
                    // picking an option can update the selection from inside the flow row.
                    OffsetKt.FlowRow(
                        null,
                        Arrangement.SpacedAligned(8.0f, true, `ZslControlImpl$$ExternalSyntheticLambda1`(16.toByte())),
                        Arrangement.SpacedAligned(8.0f, true, `ZslControlImpl$$ExternalSyntheticLambda1`(16.toByte())),
                        null, 0, 0,
                        Expect_jvmKt.rememberComposableLambda(
                            -944643511,
                            `MainActivity$$ExternalSyntheticLambda5`(question, onSelect, selection, 6.toByte()),
                            composer
                        ),
                        composer, 1573296, 57
                    )
                    // The button row is nested inside the column, so it opens its own reusable
                    // node before the column is closed.
                    val rowPolicy = RowKt.rowMeasurePolicy(
                        Arrangement.SpacedAligned(10.0f, true, `ZslControlImpl$$ExternalSyntheticLambda1`(16.toByte())),
                        Alignment.Top, composer, 6
                    )
                    val rowHashCode = composer.compositeKeyHashCode.hashCode()
                    val rowLocalMap = composer.currentCompositionLocalScope()
                    val rowModifier = ZIndexModifierKt.materializeModifier(composer, companion)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, rowPolicy, setMeasurePolicy)
                    Updater.set_impl(composer, rowLocalMap, setLocals)
                    // Writes the row's key hash through a shared helper, which receives the
                    // SetCompositeKeyHash setter, instead of the `set_impl` call used for the
                    // column.
                    `ClickableKt$$ExternalSyntheticOutline0`.m(rowHashCode, composer, setKeyHash, composer)
                    Updater.set_impl(composer, rowModifier, setModifier)
                    val cancel = ByteStreamsKt.stringResource(R.string.common_cancel, composer)
                    val sending = flag
                    // Both buttons get weight 1 with fill, so they split the row width equally.
                    // Cancel is enabled only while not sending.
                    NibiIconsKt.NibiSecondaryButton_wqdebIU(
                        cancel, onCancel, LayoutWeightElement(1.0f, true), !sending,
                        false, null, 0L, 0L, null, composer, 0, 496
                    )
                    NibiIconsKt.NibiPrimaryButton(
                        ByteStreamsKt.stringResource(R.string.admin_give_confirm, composer), onConfirm,
                        LayoutWeightElement(1.0f, true), false, sending, null, null, composer, 0, 104
                    )
                    // The first `end` closes the row node and the second closes the column node.
                    // Dropping either call leaves the composer's groups unbalanced.
                    composer.end(true)
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            1 -> {
                val firstFloat = first as ParcelableSnapshotMutableFloatState
                val secondFloat = second as ParcelableSnapshotMutableFloatState
                val intState = fourth as ParcelableSnapshotMutableIntState
                val busyState = third as MutableState<*>
                val targetState = fifth as MutableState<*>
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    val icon = NibiIcons.RotatePhoto
                    // The button is enabled only when `flag` is false and `busyState` holds false.
                    // `busyState` must contain a Boolean or the cast fails.
                    val enabled = !flag && !(busyState.value as Boolean)
                    // Uses the non-short-circuit `or` so that every `changed` call runs and
                    // records its state, even once an earlier one has returned true.
                    val invalid = composer.changed(firstFloat) or composer.changed(secondFloat) or composer.changed(intState)
                    var remembered = composer.rememberedValue()
                    // The handler is rebuilt when any of the three states changes or nothing is
                    // stored yet. `targetState` is captured but is not part of that check.
                    if (invalid || remembered == Composer.Empty) {
                        remembered = `StickerStudioKt$StickerCutScreen$4$1$7$5$1`(firstFloat, secondFloat, intState, targetState)
                        composer.updateRememberedValue(remembered)
                    }
                    val onClick = (remembered as KFunction<*>) as Function0<Unit>
                    RadialControlsKt.SideToolButton_cd68TDI(icon, text, onClick, null, enabled, 0L, null, composer, 0, 104)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            else -> {
                val preview = first as GroupInvitationPreview
                val secondText = second as String
                val thirdText = third as String
                val onFirst = fourth as Function0<Unit>
                val onSecond = fifth as Function0<Unit>
                val composer = p1 as GapComposer
                // `p2` is only cast, and its value is not forwarded. `Group` receives a mask
                // computed from the constant 1 instead.
                p2 as Int
                val changedFlags = Updater.updateChangedFlags(1)
                QrScannerKt.Group(preview, text, secondText, thirdText, flag, onFirst, onSecond, composer, changedFlags)
                return Unit
            }
        }
    }
}
