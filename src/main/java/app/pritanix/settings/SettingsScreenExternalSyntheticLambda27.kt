/*
 * Composes one of several settings-screen sections from three captured values, with classId
 * choosing the section when invoke is called with a composer and a changed-flags int. Branch 0
 * lays out a padded column of device rows, loading skeletons or a failure message. Branches 1 and
 * 2 forward to ProfileCard and EjectChatRow, and any other id lays out the stylus toggles. The
 * captured values are untyped and cast in each branch, so a caller must pair each classId with
 * values of the matching types in the matching slots, or a ClassCastException follows.
 */
package app.pritanix.settings

import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.CardKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.geometry.RoundRectKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode

import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.nibi.NibiIconsKt
import app.pritanix.domain.drawing.StylusSettings
import app.pritanix.domain.identity.DeviceSummary
import app.pritanix.feature.canvas.stylus.StylusViewModel
import app.pritanix.staging.R

import kotlin.io.ByteStreamsKt

class SettingsScreenExternalSyntheticLambda27 : Function2<Any?, Any?, Any?> {
    /**
     * Read as an int in invoke. Only 0, 1 and 2 have their own branches; every other value runs
     * the stylus section.
     */
    val classId: Byte
    /**
     * Holds the device list, the profile model, the eject list or the StylusSupport, depending on
     * classId.
     */
    val first: Any?
    val second: Any?
    val third: Any?

    constructor(first: Any?, second: Any?, third: Any?, classId: Byte) {
        this.classId = classId
        this.first = first
        this.second = second
        this.third = third
    }

    // Takes the first two captured values in swapped order.
    constructor(second: Any?, first: Any?, third: Any?, flags: Int, classId: Byte) {
        this.classId = classId
        this.second = second
        this.first = first
        this.third = third
    }

    // classId selects which of the merged composable bodies runs.
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // The node setters and the Modifier companion are fetched once, before the branch is
        // chosen, so the device and stylus branches share them when setting up their column node.
        val setModifier = ComposeUiNode.Companion.SetModifier
        val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
        val setResolvedCompositionLocals = ComposeUiNode.Companion.SetResolvedCompositionLocals
        val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
        val constructor = LayoutNode.Constructor
        val companion = Modifier.Companion
        when (classId.toInt()) {
            0 -> {
                val list = first as List<*>
                val state = second as SettingsUiState
                val function = third as Function0<*>
                val composer = p1 as GapComposer
                val changed = p2 as Int
                // The body runs only when the composer cannot skip this group. Otherwise
                // skipToGroupEnd keeps the previous output as it was.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    val modifier = OffsetKt.padding_3ABfNKs(companion, 8.0f)
                    val policy = ColumnKt.columnMeasurePolicy(OffsetKt.Top, Alignment.Companion.Start, composer, 0)
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val locals = composer.currentCompositionLocalScope()
                    val materialized = ZIndexModifierKt.materializeModifier(composer, modifier)
                    // Opens the column's layout node. A new LayoutNode is created while inserting,
                    // the existing one is reused on later passes, and end(true) further down
                    // closes it.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    // Measure policy, composition locals and key hash are applied before
                    // reconcile, and the materialized modifier after it, matching the column
                    // node's setup order.
                    Updater.set_impl(composer, policy, setMeasurePolicy)
                    Updater.set_impl(composer, locals, setResolvedCompositionLocals)
                    Updater.set_impl(composer, hashCode, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, materialized, setModifier)
                    // Loading wins only while no devices are known. Once any device arrives the
                    // list is shown, even if loading is still true.
                    if (list.isEmpty() && state.loading) {
                        // Placeholder rows while the device list loads.
                        composer.startReplaceGroup(-60458487)
                        // Always exactly two skeleton rows, each 56 tall with 8 padding, whatever
                        // number of devices will arrive.
                        for (i in 0 until 2) {
                            NibiIconsKt.NibiSkeleton(
                                OffsetKt.padding_3ABfNKs(
                                    SizeKt.height_3ABfNKs(SizeKt.fillMaxWidth(companion, 1.0f), 56.0f),
                                    8.0f
                                ),
                                null, composer, 6, 2
                            )
                        }
                        composer.end(false)
                    } else if (list.isEmpty()) {
                        // An empty list after loading has finished is treated as a failed fetch,
                        // so the failure string is shown rather than an empty state.
                        composer.startReplaceGroup(-60273851)
                        val text = ByteStreamsKt.stringResource(R.string.settings_devices_failed, composer)
                        val color = NibiColors.TextSecondary
                        val bodyLarge = (composer.consume(TypographyKt.LocalTypography) as Typography).bodyLarge
                        TextKt.Text_Nvy7gAk(
                            text, OffsetKt.padding_3ABfNKs(companion, 12.0f), color, 0L, null, 0L, null,
                            0L, 0, false, 0, 0, bodyLarge, composer, 48, 0, 131064
                        )
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-59930929)
                        var index = 0
                        for (item in list) {
                            val next = index + 1
                            // Throws if the running index wraps past Int.MAX_VALUE and turns
                            // negative.
                            if (index < 0) {
                                RoundRectKt.throwIndexOverflow()
                            }
                            val summary = item as DeviceSummary
                            // A divider follows every device except the current one.
                            if (index > 0 && !(list[index - 1] as DeviceSummary).current) {
                                // For devices [A current, B, C], B gets no divider because A is
                                // current, while C gets one because B is not.
                                composer.startReplaceGroup(-125677480)
                                val color = NibiColors.Border
                                CardKt.HorizontalDivider_9IZ8Weo(
                                    OffsetKt.`padding_VpY3zN4$default`(companion, 12.0f, 0.0f, 2),
                                    0.0f, color, composer, 6, 2
                                )
                            } else {
                                // The empty group in the no-divider case keeps both branches the
                                // same shape, so later groups line up between recompositions.
                                composer.startReplaceGroup(-157352660)
                            }
                            composer.end(false)
                            // Only the current device's row is marked busy, and only while
                            // signingOut is true. The same function is passed unchanged to every
                            // row.
                            AppInfoKt.DeviceRow(summary, summary.current && state.signingOut, function, composer, 0)
                            index = next
                        }
                        composer.end(false)
                    }
                    // Closes the column node opened by startReusableNode.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            1 -> {
                val state = second as SettingsUiState
                val model = first as SettingsViewModel
                val modifier = third as Modifier
                val composer = p1 as GapComposer
                // Forwards to ProfileCard with state and model put back into parameter order. p2
                // is ignored and fixed changed flags are passed instead.
                AppInfoKt.ProfileCard(state, model, modifier, composer, Updater.updateChangedFlags(457))
                return Unit
            }
            2 -> {
                val text = second as String
                val list = first as List<*>
                val function = third as Function1<*, *>
                val composer = p1 as GapComposer
                // Same forwarding pattern as branch 1. The captured text comes from the second
                // slot and the list from the first.
                AppInfoKt.EjectChatRow(text, list, function, composer, Updater.updateChangedFlags(1))
                return Unit
            }
            else -> {
                val support = first as StylusSupport
                // The support flags decide which rows exist. The user's current choices come from
                // settings, whose value is read during composition, so a change there recomposes
                // this body.
                val hoverPreview = support.hoverPreview
                val model = second as StylusViewModel
                val settings = third as State<*>
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    val modifier = OffsetKt.padding_VpY3zN4(companion, 20.0f, 4.0f)
                    val policy = ColumnKt.columnMeasurePolicy(OffsetKt.Top, Alignment.Companion.Start, composer, 0)
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val locals = composer.currentCompositionLocalScope()
                    val materialized = ZIndexModifierKt.materializeModifier(composer, modifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, policy, setMeasurePolicy)
                    Updater.set_impl(composer, locals, setResolvedCompositionLocals)
                    Updater.set_impl(composer, hashCode, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, materialized, setModifier)
                    val buttonShortcuts = support.buttonShortcuts
                    val empty = Composer.Companion.Empty
                    if (hoverPreview) {
                        composer.startReplaceGroup(-284838018)
                        val label = ByteStreamsKt.stringResource(R.string.stylus_hover_preview, composer)
                        val checked = (settings.value as StylusSettings).hoverPreview
                        // The setHoverPreview reference is cached in the slot table and rebuilt
                        // only when model changes identity or nothing is stored yet.
                        // SettingsToggleRow therefore gets the same callback across
                        // recompositions.
                        val changedInstance = composer.changedInstance(model)
                        var remembered = composer.rememberedValue()
                        if (changedInstance || remembered === empty) {
                            val reference = model::setHoverPreview
                            composer.updateRememberedValue(reference)
                            remembered = reference
                        }
                        AppInfoKt.SettingsToggleRow(label, checked, remembered as (Boolean) -> Unit, composer, 0)
                    } else {
                        // Both branches open a group, so the divider and shortcut groups that
                        // follow keep their slot positions whether or not this row is shown.
                        composer.startReplaceGroup(-290464208)
                    }
                    composer.end(false)
                    // The divider appears only between two visible toggles. With a single toggle,
                    // none is drawn.
                    if (hoverPreview && buttonShortcuts) {
                        composer.startReplaceGroup(-284498444)
                        CardKt.HorizontalDivider_9IZ8Weo(null, 0.0f, NibiColors.Border, composer, 0, 3)
                    } else {
                        composer.startReplaceGroup(-290464208)
                    }
                    composer.end(false)
                    if (buttonShortcuts) {
                        composer.startReplaceGroup(-284351659)
                        val label = ByteStreamsKt.stringResource(R.string.stylus_button_shortcuts, composer)
                        // Reads buttonShortcuts from the same settings value used by the hover
                        // row.
                        val checked = (settings.value as StylusSettings).buttonShortcuts
                        val changedInstance = composer.changedInstance(model)
                        var remembered = composer.rememberedValue()
                        if (changedInstance || remembered === empty) {
                            // Same caching rule as the hover row, keyed on the model instance.
                            val reference = model::setButtonShortcuts
                            composer.updateRememberedValue(reference)
                            remembered = reference
                        }
                        AppInfoKt.SettingsToggleRow(label, checked, remembered as (Boolean) -> Unit, composer, 0)
                    } else {
                        composer.startReplaceGroup(-290464208)
                    }
                    composer.end(false)
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
