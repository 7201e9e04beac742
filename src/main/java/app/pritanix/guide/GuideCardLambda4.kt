/*
 * Runs one of several composable bodies, chosen by classId, against a composer and a changed-flags
 * value. Every constructor packs two untyped payloads, one boolean and an id into the same four
 * fields. invoke casts first and second to the types its branch expects, so an id paired with the
 * wrong payloads throws ClassCastException. Some branches hand their payloads straight to a row or
 * card composable. The rest check the changed bits, remember a click callback keyed on their
 * inputs, and emit their column and row nodes directly. Every branch returns Unit.
 */
package app.pritanix.guide

import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.CardKt
import androidx.compose.material3.SwitchKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.`Recomposer$$ExternalSyntheticLambda6`
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.platform.TestTagKt
import androidx.compose.ui.semantics.Role
import androidx.glance.GlanceModifier
import androidx.glance.layout.RowKt
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.nibi.`NibiColorPickerKt$$ExternalSyntheticLambda5`
import app.pritanix.core.ui.nibi.NibiIcons
import app.pritanix.domain.admin.AdminSummary
import app.pritanix.domain.identity.DeviceSummary
import app.pritanix.domain.invitation.Relationship
import app.pritanix.feature.canvas.`CameraCaptureKt$CameraCaptureScreen$9$2$1$4$1$1`
import app.pritanix.feature.canvas.CameraStep
import app.pritanix.feature.canvas.CutAlign
import app.pritanix.feature.canvas.RadialControlsKt
import app.pritanix.feature.canvas.ViewfinderControls
import app.pritanix.feature.conversations.HomeChatKt
import app.pritanix.feature.widget.WidgetChoice
import app.pritanix.feature.widget.WidgetEntryScreenKt
import app.pritanix.settings.AppInfoKt
import app.pritanix.settings.`AppInfoKt$$ExternalSyntheticLambda22`
import app.pritanix.staging.R
import kotlin.io.ByteStreamsKt

/**
 * The meaning of flag depends on the branch: enabled state, selection, alignment or an inverted
 * switch for the side button.
 */
class GuideCardLambda4 private constructor(
    private val classId: Byte,
    private val first: Any?,
    private val flag: Boolean,
    private val second: Any?,
) : (Any?, Any?) -> Any? {

    /**
     * Builds branch 1. Any nonzero verticalAlignment becomes flag true and is later passed back to
     * Row as 1, so a value such as 2 arrives as 1. changed is discarded.
     */
    constructor(modifier: GlanceModifier, verticalAlignment: Int, content: ComposableLambdaImpl, changed: Int) :
        this(1, modifier, verticalAlignment != 0, content)

    /**
     * General form with the id supplied by the caller. changed is discarded and the arguments are
     * reordered into the primary layout.
     */
    constructor(classId: Byte, changed: Int, first: Any?, second: Any?, flag: Boolean) :
        this(classId, first, flag, second)

    /**
     * Builds branch 2, the flash button, with enabled stored as flag.
     */
    constructor(controls: ViewfinderControls, enabled: Boolean, flashMode: ParcelableSnapshotMutableIntState) :
        this(2, controls, enabled, flashMode)

    /**
     * Same fields as the primary constructor, with the boolean first and the id last.
     */
    constructor(flag: Boolean, first: Any?, second: Any?, classId: Byte) :
        this(classId, first, flag, second)

    /**
     * composerValue must be a GapComposer and changedValue an Int. Any other type throws before a
     * branch is chosen.
     */
    override fun invoke(composerValue: Any?, changedValue: Any?): Any? {
        // These node setters and the node constructor are read on every call but used only by
        // branches 7 and 9, which build their layout nodes themselves.
        val setModifier = ComposeUiNode.Companion.SetModifier
        val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
        val setResolvedCompositionLocals = ComposeUiNode.Companion.SetResolvedCompositionLocals
        val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
        val nodeConstructor = LayoutNode.Constructor
        // This is the sentinel that rememberedValue returns when nothing has been stored yet. The
        // branches compare against it by identity to decide whether to create a callback.
        val empty = Composer.Companion.Empty
        val composer = composerValue as GapComposer
        val changed = changedValue as Int
        when (classId.toInt()) {
            0 -> {
                val scene = first as GuideScene
                val modifier = second as Modifier
                // Forwards directly. The callee receives flags of 1 and does its own skip check.
                GuideCardKt.GuideAnimation(scene, flag, modifier, composer, Updater.updateChangedFlags(1))
            }
            1 -> {
                val modifier = first as GlanceModifier
                val content = second as ComposableLambdaImpl
                // flag is turned back into 1 or 0 for the vertical alignment argument.
                RowKt.Row_lMAjyxE(modifier, if (flag) 1 else 0, content, composer, Updater.updateChangedFlags(3073))
            }
            2 -> {
                val controls = first as ViewfinderControls
                val flashMode = second as ParcelableSnapshotMutableIntState
                // The body runs or is skipped depending on bit 0 of changed and on whether its low
                // two bits equal 2. When it is skipped, skipToGroupEnd keeps the output of the
                // previous pass.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    val flashUnit = controls.flashUnit
                    // Without a flash unit the button shows mode 2 and is disabled.
                    val mode = if (flashUnit) flashMode.intValue else 2
                    // Both the caller's flag and a flash unit are required. For example, flag true
                    // with no flash unit still gives a disabled button.
                    val enabled = flag && flashUnit
                    // The callback is rebuilt only when flashMode is a different state object or
                    // nothing was remembered yet. Otherwise the same instance is reused, so
                    // FlashButton sees a stable lambda.
                    val stateChanged = composer.changed(flashMode)
                    var onClick = composer.rememberedValue()
                    if (stateChanged || onClick === empty) {
                        onClick = `NibiColorPickerKt$$ExternalSyntheticLambda5`(flashMode, 1.toByte())
                        composer.updateRememberedValue(onClick)
                    }
                    CutAlign.FlashButton(mode, 0, composer, onClick as Function0<*>, enabled)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            3 -> {
                val label = first as String
                val state = second as MutableState<*>
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    val icon = NibiIcons.RotateCcw
                    var onClick = composer.rememberedValue()
                    // There is no input key here, so the callback is built once and keeps the
                    // first state it captured on every later pass.
                    if (onClick === empty) {
                        onClick = `CameraCaptureKt$CameraCaptureScreen$9$2$1$4$1$1`(state)
                        composer.updateRememberedValue(onClick)
                    }
                    // flag is passed negated to the side tool button.
                    RadialControlsKt.SideToolButton_cd68TDI(
                        icon, label, onClick as Function0<*>, null, !flag, 0L,
                        null, composer, 384, 104,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            4 -> {
                val onConfirm = first as Function1<*, *>
                val step = second as CameraStep
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Kotlin's or on Booleans does not short-circuit, so both changed checks
                    // always run and the composer records both inputs in its slots. A || would
                    // skip the second check whenever the first is true and misalign later reads.
                    val inputsChanged = composer.changed(onConfirm) or composer.changedInstance(step)
                    var onClick = composer.rememberedValue()
                    if (inputsChanged || onClick === empty) {
                        onClick = `Recomposer$$ExternalSyntheticLambda6`(onConfirm, step, 22.toByte())
                        composer.updateRememberedValue(onClick)
                    }
                    // flag is the confirm button's first argument, and the remembered callback
                    // passes onConfirm and step along.
                    CutAlign.ConfirmButton(flag, onClick as Function0<*>, false, null, composer, 0, 28)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            5 -> {
                val relationship = first as Relationship
                val onClick = second as Function0<*>
                // This branch and branches 6 and 8 and the default only forward their payloads and
                // flag to a row composable, which skips on its own.
                HomeChatKt.ContactChoiceRow(relationship, flag, onClick, composer, Updater.updateChangedFlags(1))
            }
            6 -> {
                val choice = first as WidgetChoice
                val onClick = second as Function0<*>
                WidgetEntryScreenKt.ChoiceRow(choice, flag, onClick, composer, Updater.updateChangedFlags(1))
            }
            7 -> {
                val onToggle = first as Function1<*, *>
                val summary = second as AdminSummary
                // Builds a column padded by 20. It holds a full-width clickable row containing the
                // title and a switch, then the body text, then the people count, then an
                // owner-only note when flag is false.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    val columnModifier = OffsetKt.padding_3ABfNKs(Modifier, 20.0f)
                    val columnPolicy = ColumnKt.columnMeasurePolicy(OffsetKt.Top, Alignment.Start, composer, 0)
                    val columnHash = composer.compositeKeyHashCode.hashCode()
                    val columnLocals = composer.currentCompositionLocalScope()
                    val materializedColumn = ZIndexModifierKt.materializeModifier(composer, columnModifier)
                    // The step order is start the reusable node, create it when inserting or reuse
                    // it otherwise, then set the measure policy, the locals and the key hash,
                    // reconcile, and set the modifier last. The column stays open until the final
                    // end(true).
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, columnPolicy, setMeasurePolicy)
                    Updater.set_impl(composer, columnLocals, setResolvedCompositionLocals)
                    Updater.set_impl(composer, columnHash, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, materializedColumn, setModifier)
                    val fullWidth = SizeKt.fillMaxWidth(Modifier, 1.0f)
                    // The toggle callback is keyed on onToggle by equality and on summary by
                    // instance. Both checks always run for the same slot reason as in branch 4.
                    val inputsChanged = composer.changed(onToggle) or composer.changedInstance(summary)
                    var onClick = composer.rememberedValue()
                    if (inputsChanged || onClick === empty) {
                        onClick = `AppInfoKt$$ExternalSyntheticLambda22`(onToggle, summary, 4.toByte())
                        composer.updateRememberedValue(onClick)
                    }
                    // flag controls both whether the row is clickable and whether the switch is
                    // enabled.
                    val enabled = flag
                    // The whole row is the tap target, announced with Role.Switch and tagged for
                    // tests. The switch below gets null as its change callback, so every toggle
                    // goes through onClick.
                    val rowModifier = TestTagKt.testTag(
                        ImageKt.`clickable_oSLSa3U$default`(
                            fullWidth, enabled, null,
                            Role.Switch, onClick as Function0<*>, 10,
                        ),
                        "admin.early",
                    )
                    // Children are placed from the start and centred vertically.
                    val rowPolicy = androidx.compose.foundation.layout.RowKt.rowMeasurePolicy(
                        OffsetKt.Start_2,
                        Alignment.CenterVertically, composer, 48,
                    )
                    val rowHash = composer.compositeKeyHashCode.hashCode()
                    val rowLocals = composer.currentCompositionLocalScope()
                    val materializedRow = ZIndexModifierKt.materializeModifier(composer, rowModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, rowPolicy, setMeasurePolicy)
                    Updater.set_impl(composer, rowLocals, setResolvedCompositionLocals)
                    Updater.set_impl(composer, rowHash, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, materializedRow, setModifier)
                    val title = ByteStreamsKt.stringResource(R.string.admin_early_title, composer)
                    val localTypography = TypographyKt.LocalTypography
                    val titleMedium = (composer.consume(localTypography) as Typography).titleMedium
                    val textPrimary = NibiColors.TextPrimary
                    // The title takes weight 1 with fill and 12 of end padding, which pushes the
                    // switch to the row's end.
                    TextKt.Text_Nvy7gAk(
                        title,
                        OffsetKt.`padding_qDBjuR0$default`(LayoutWeightElement(1.0f, true), 0.0f, 0.0f, 12.0f, 0.0f, 11),
                        textPrimary, 0L, null, 0L, null, 0L, 0, false, 0, 0, titleMedium, composer, 0, 0,
                        131064,
                    )
                    val earlyAdopterOn = summary.earlyAdopterOn
                    val moss = NibiColors.Moss
                    val onMoss = NibiColors.OnMoss
                    val surfaceElevated = NibiColors.SurfaceElevated
                    val textSecondary = NibiColors.TextSecondary
                    // The checked state comes only from summary.earlyAdopterOn, so the switch
                    // changes only when the caller passes a new summary.
                    SwitchKt.Switch(
                        earlyAdopterOn, null, null, enabled,
                        CardKt.colors_V1nXRL4(onMoss, moss, textSecondary, surfaceElevated, NibiColors.Border, composer),
                        composer, 48, 76,
                    )
                    // Closes the row node. The texts that follow are children of the column.
                    composer.end(true)
                    val body = ByteStreamsKt.stringResource(R.string.admin_early_body, composer)
                    val bodySmall = (composer.consume(localTypography) as Typography).bodySmall
                    TextKt.Text_Nvy7gAk(
                        body, OffsetKt.`padding_qDBjuR0$default`(Modifier, 0.0f, 8.0f, 0.0f, 0.0f, 13),
                        textSecondary, 0L, null, 0L, null, 0L, 0, false, 0, 0, bodySmall, composer, 48, 0, 131064,
                    )
                    // The early adopter count from the summary fills the string's format argument.
                    val people = ByteStreamsKt.stringResource(
                        R.string.admin_early_people,
                        arrayOf<Any>(summary.earlyAdopters), composer,
                    )
                    val peopleStyle = (composer.consume(localTypography) as Typography).bodySmall
                    TextKt.Text_Nvy7gAk(
                        people, OffsetKt.`padding_qDBjuR0$default`(Modifier, 0.0f, 8.0f, 0.0f, 0.0f, 13),
                        textPrimary, 0L, null, 0L, null, 0L, 0, false, 0, 0, peopleStyle, composer, 48, 0, 131064,
                    )
                    // Distinct replace-group keys let the owner-only note appear or vanish when
                    // flag flips without disturbing the slots after it. Both paths close their
                    // group with end(false).
                    if (!enabled) {
                        composer.startReplaceGroup(-650694968)
                        val ownerOnly = ByteStreamsKt.stringResource(R.string.admin_early_owner_only, composer)
                        val ownerOnlyStyle = (composer.consume(localTypography) as Typography).bodySmall
                        val textMuted = NibiColors.TextMuted
                        TextKt.Text_Nvy7gAk(
                            ownerOnly,
                            OffsetKt.`padding_qDBjuR0$default`(Modifier, 0.0f, 4.0f, 0.0f, 0.0f, 13), textMuted, 0L,
                            null, 0L, null, 0L, 0, false, 0, 0, ownerOnlyStyle, composer, 48, 0, 131064,
                        )
                    } else {
                        composer.startReplaceGroup(-666002861)
                    }
                    composer.end(false)
                    // Closes the column node opened at the start of this branch.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            8 -> {
                val label = first as String
                val onCheckedChange = second as Function1<*, *>
                AppInfoKt.SettingsToggleRow(label, flag, onCheckedChange, composer, Updater.updateChangedFlags(1))
            }
            9 -> {
                val onAdminClick = first as Function0<*>
                // A null onDiagnosticClick hides the diagnostic row and the divider.
                val onDiagnosticClick = second as Function0<*>?
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    val columnPolicy = ColumnKt.columnMeasurePolicy(OffsetKt.Top, Alignment.Start, composer, 0)
                    val columnHash = composer.compositeKeyHashCode.hashCode()
                    val columnLocals = composer.currentCompositionLocalScope()
                    val materializedColumn = ZIndexModifierKt.materializeModifier(composer, Modifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, columnPolicy, setMeasurePolicy)
                    Updater.set_impl(composer, columnLocals, setResolvedCompositionLocals)
                    Updater.set_impl(composer, columnHash, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, materializedColumn, setModifier)
                    // The admin row is shown only when flag is true.
                    if (flag) {
                        composer.startReplaceGroup(-1652068244)
                        AppInfoKt.SettingsListRow_1YH7lEI(
                            NibiIcons.SquareUserRound,
                            ByteStreamsKt.stringResource(R.string.admin_title, composer), null, null, 0L, false,
                            onAdminClick, composer, 0, 124,
                        )
                    } else {
                        composer.startReplaceGroup(-1671588014)
                    }
                    composer.end(false)
                    // The divider appears only when both the admin row and the diagnostic row are
                    // shown, so a lone row never gets a separator.
                    if (flag && onDiagnosticClick != null) {
                        composer.startReplaceGroup(-1651750122)
                        CardKt.HorizontalDivider_9IZ8Weo(null, 0.0f, NibiColors.Border, composer, 0, 3)
                    } else {
                        composer.startReplaceGroup(-1671588014)
                    }
                    composer.end(false)
                    if (onDiagnosticClick != null) {
                        composer.startReplaceGroup(-1651597633)
                        // This row uses a literal label and secondary text colour.
                        AppInfoKt.SettingsListRow_1YH7lEI(
                            NibiIcons.Zap,
                            "Live diagnostic", null, null, NibiColors.TextSecondary, false, onDiagnosticClick, composer,
                            48, 92,
                        )
                    } else {
                        composer.startReplaceGroup(-1671588014)
                    }
                    composer.end(false)
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                // Any id outside 0 to 9 lands here and must carry a DeviceSummary and a click
                // callback.
                val summary = first as DeviceSummary
                val onClick = second as Function0<*>
                AppInfoKt.DeviceRow(summary, flag, onClick, composer, Updater.updateChangedFlags(1))
            }
        }
        return Unit
    }
}
