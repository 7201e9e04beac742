/*
 * Dispatches one two-argument function object over many unrelated jobs. classId picks a branch,
 * and captured supplies the fixed value that the branch casts to its own type. Most branches are
 * composable bodies: they take a composer as first and change flags as second, then either call
 * one screen composable or build rows, icons and text directly. A few are plain callbacks that
 * launch view-model work, find a delimiter in a char sequence, or check a flow emission context.
 * Each instance stays bound to one branch, so the caller must pass arguments of the types that
 * branch casts to, or invoke throws ClassCastException.
 */
package app.pritanix.settings

import _COROUTINE.ArtificialStackFramesUnsafe
import androidx.compose.foundation.`ClickableKt$$ExternalSyntheticOutline0`
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.CardKt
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.platform.AndroidUriHandler
import androidx.compose.ui.semantics.SemanticsModifierKt
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.window.DialogLayout
import androidx.compose.ui.window.PopupLayout
import androidx.datastore.preferences.core.MutablePreferences
import androidx.glance.CompositionLocalsKt
import androidx.lifecycle.ViewModelKt
import androidx.navigation.compose.DialogNavigator
import androidx.navigation.compose.NavHostKt
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.drawing.FrameMuseumD
import app.pritanix.core.drawing.`FrameMuseumD$$ExternalSyntheticLambda3`
import app.pritanix.core.ui.guide.GuideReachedKt
import app.pritanix.core.ui.nibi.NibiIcons
import app.pritanix.core.ui.nibi.NibiIconsKt
import app.pritanix.core.ui.nibi.NibiMascotKind
import app.pritanix.core.ui.nibi.NibiOverlayRow
import app.pritanix.domain.admin.AdminRole
import app.pritanix.domain.admin.AuditEntry
import app.pritanix.domain.admin.DashboardChart
import app.pritanix.domain.conversation.Conversation
import app.pritanix.domain.conversation.Streak
import app.pritanix.domain.group.GroupMember
import app.pritanix.domain.guide.Guide
import app.pritanix.domain.stylus.SPenEjectAction
import app.pritanix.domain.widget.WidgetContent
import app.pritanix.feature.canvas.CutAlign
import app.pritanix.feature.canvas.DrawingParticipant
import app.pritanix.feature.conversations.HomeViewModel
import app.pritanix.feature.widget.DoodleWidgetKt
import app.pritanix.feature.widget.WidgetDisplay
import app.pritanix.feature.widget.WidgetEntryScreenKt
import app.pritanix.feature.widget.WidgetKeys
import app.pritanix.spen.`SPenLifecycle$$ExternalSyntheticLambda0`
import app.pritanix.staging.R
import kotlin.coroutines.CoroutineContext
import kotlin.io.ByteStreamsKt
import kotlinx.coroutines.AwaitKt
import kotlinx.coroutines.ChildHandle
import kotlinx.coroutines.Job
import kotlinx.coroutines.JobSupport
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlinx.coroutines.internal.ScopeCoroutine

/**
 * Shared two-argument lambda body; [classId] selects which composable or callback runs
 * with the [captured] value.
 */
class AppInfoKtExternalSyntheticLambda16(
    val captured: Any?,
    val classId: Byte
) : Function2<Any?, Any?, Any?> {

    constructor(captured: Any?, marker: Int, classId: Byte) : this(captured, classId)

    /**
     * Both arguments are untyped, and the branch chosen by classId decides what they mean; a wrong
     * type fails at the cast. Composable branches return Unit. Branch 4 returns a point, branch 21
     * returns a Pair or null, and the fallback branch returns an Int count.
     */
    override fun invoke(first: Any?, second: Any?): Any? {
        // These values are read once up front so the node-building branches 18 and 20 can reuse
        // them. Composer.Empty is the marker rememberedValue returns for a slot that has never
        // been written.
        val empty = Composer.Empty
        val setModifier = ComposeUiNode.SetModifier
        val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
        val setResolvedCompositionLocals = ComposeUiNode.SetResolvedCompositionLocals
        val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
        val nodeConstructor = LayoutNode.Constructor
        // Any classId outside 0 to 21, negative bytes included, falls into the final else branch
        // and is treated as a flow-collector context check.
        when (classId.toInt()) {
            0 -> {
                val licence = captured as Licence
                val composer = first as GapComposer
                val flags = second as Int
                // The body runs only when the composer says it must. Otherwise skipToGroupEnd
                // keeps the output of the previous composition, which is why every branch of this
                // shape needs its else.
                if (composer.shouldExecute(flags and 1, (flags and 3) != 2)) {
                    var text = licence.text
                    // A licence without bundled text shows a localized online notice, a line break
                    // and the URL. With url null, only the notice and the line break remain.
                    if (text == null) {
                        // Each side of the if opens and closes its own replace group with a
                        // distinct key, so the composer can tell which side ran last time. The
                        // empty else side still keeps the groups balanced.
                        composer.startReplaceGroup(956495065)
                        val online = ByteStreamsKt.stringResource(R.string.licences_text_online, composer)
                        val url = licence.url
                        text = online + "\n" + (url ?: "")
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(956493795)
                        composer.end(false)
                    }
                    // The style is the theme's bodySmall with only the font family swapped to
                    // monospace, so the licence text keeps the theme's other settings.
                    val style = TextStyle.`copy_p1EtxEg$default`(
                        (composer.consume(TypographyKt.LocalTypography) as Typography).bodySmall,
                        0L, 0L, null, FontFamily.Monospace, 0L, null, 0L, null, 16777183
                    )
                    TextKt.Text_Nvy7gAk(
                        text, null, NibiColors.TextSecondary, 0L, null, 0L, null, 0L, 0, false, 0,
                        0, style, composer, 0, 0, 131066
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            1 -> {
                val layout = captured as DialogLayout
                val composer = first as GapComposer
                // Branches 1 and 2 hand rendering back to the captured window layout's own
                // Content. The second argument is not read.
                layout.Content(Updater.updateChangedFlags(1), composer)
                return Unit
            }
            2 -> {
                val layout = captured as PopupLayout
                val composer = first as GapComposer
                layout.Content(Updater.updateChangedFlags(1), composer)
                return Unit
            }
            3 -> {
                val navigator = captured as DialogNavigator
                val composer = first as GapComposer
                // Renders whatever dialog destinations the captured navigator currently holds.
                NavHostKt.DialogHost(navigator, composer, Updater.updateChangedFlags(1))
                return Unit
            }
            4 -> {
                val pointFactory = captured as `FrameMuseumD$$ExternalSyntheticLambda3`
                val x = first as Float
                val y = second as Float
                // The wrapped function takes its arguments in the opposite order.
                return pointFactory.invoke(y, x) as FrameMuseumD.Pt
            }
            5 -> {
                val guide = captured as Guide
                val composer = first as GapComposer
                // Passes a different changed-flags value than the other delegating branches do.
                GuideReachedKt.GuideReached(guide, composer, Updater.updateChangedFlags(7))
                return Unit
            }
            6 -> {
                val vector = captured as ImageVector
                val composer = first as GapComposer
                val flags = second as Int
                if (composer.shouldExecute(flags and 1, (flags and 3) != 2)) {
                    val tint = NibiColors.TextSecondary
                    // Draws the captured vector as a decorative icon with no content description.
                    // It is 24 dp square, has 8 dp of start padding and uses the secondary text
                    // colour.
                    IconKt.Icon_ww6aTOc_2(
                        vector, null,
                        SizeKt.size_3ABfNKs(
                            OffsetKt.`padding_qDBjuR0$default`(Modifier, 8.0f, 0.0f, 0.0f, 0.0f, 14),
                            24.0f
                        ),
                        tint, composer, 3504, 0
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            7 -> {
                val row = captured as NibiOverlayRow
                val composer = first as GapComposer
                NibiIconsKt.OverlayRow(row, composer, Updater.updateChangedFlags(1))
                return Unit
            }
            8 -> {
                val participant = captured as DrawingParticipant
                val composer = first as GapComposer
                CutAlign.ParticipantBubble(participant, composer, Updater.updateChangedFlags(1))
                return Unit
            }
            9 -> {
                val member = captured as GroupMember
                val composer = first as GapComposer
                val flags = second as Int
                if (composer.shouldExecute(flags and 1, (flags and 3) != 2)) {
                    // The ellipsis icon's accessibility label is a formatted string that embeds
                    // the member's display name, so each member's icon gets its own description.
                    IconKt.Icon_ww6aTOc_2(
                        NibiIcons.Ellipsis,
                        ByteStreamsKt.stringResource(
                            R.string.group_member_options,
                            arrayOf<Any?>(member.displayName), composer
                        ),
                        null, NibiColors.TextPrimary, composer, 0, 4
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            10 -> {
                val model = captured as HomeViewModel
                val firstId = first as String
                val secondId = second as String
                // Starts loadMore work on the view model's viewModelScope with the two strings and
                // returns at once. The launched job belongs to that scope, so it ends when the
                // view model is cleared.
                AwaitKt.`launch$default`(
                    ViewModelKt.getViewModelScope(model), null, null,
                    `AdminViewModel$loadMore$2`(model, firstId, secondId, null, 7.toByte()), 3
                )
                return Unit
            }
            11 -> {
                val conversation = captured as Conversation
                val composer = first as GapComposer
                val flags = second as Int
                if (composer.shouldExecute(flags and 1, (flags and 3) != 2)) {
                    // Shows the conversation title with every other text parameter left at its
                    // default.
                    TextKt.Text_Nvy7gAk(
                        conversation.title, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                        null, composer, 0, 0, 262142
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            12 -> {
                // captured is the widget id and may be null. It is passed to WidgetBody unchanged.
                val widgetId = captured as Int?
                val composer = first as GapComposer
                val flags = second as Int
                if (composer.shouldExecute(flags and 1, (flags and 3) != 2)) {
                    composer.startReplaceableGroup(-534706435)
                    // Reads the widget's stored preferences from the LocalState composition local
                    // inside its own replaceable group.
                    val preferences = composer.consume(CompositionLocalsKt.LocalState) as MutablePreferences
                    composer.end(false)
                    val conversationId = preferences[WidgetKeys.conversationId]
                    val display: WidgetDisplay
                    // The display state depends on which keys are stored. No conversation id gives
                    // Unconfigured, an id without updatedAt gives SettingUp, and an id with
                    // updatedAt gives Ready. For example, conversationId set and updatedAt missing
                    // yields SettingUp(conversationId), and no other content keys are read.
                    if (conversationId == null) {
                        display = WidgetDisplay.Unconfigured
                    } else {
                        val updatedAt = preferences[WidgetKeys.updatedAt]
                        if (updatedAt != null) {
                            // A missing title becomes an empty string, while noteId and
                            // previewPath stay nullable.
                            val title = preferences[WidgetKeys.title] ?: ""
                            val noteId = preferences[WidgetKeys.noteId]
                            val previewPath = preferences[WidgetKeys.previewPath]
                            var streak: Streak? = null
                            val streakDays = preferences[WidgetKeys.streakDays]
                            // A streak needs streakDays. With streakEndsAt it is Active, otherwise
                            // with streakRepairableUntil it is Lapsed, and with neither it stays
                            // null. Given streakDays 5 and only repairableUntil stored, the result
                            // is Lapsed(5, repairableUntil).
                            if (streakDays != null) {
                                val endsAt = preferences[WidgetKeys.streakEndsAt]
                                if (endsAt != null) {
                                    // A missing yourTurn flag counts as false, and the same holds
                                    // for the partner flag below.
                                    val yourTurn = preferences[WidgetKeys.streakYourTurn] == true
                                    streak = Streak.Active(streakDays, endsAt, yourTurn)
                                } else {
                                    val repairableUntil = preferences[WidgetKeys.streakRepairableUntil]
                                    if (repairableUntil != null) {
                                        streak = Streak.Lapsed(streakDays, repairableUntil)
                                    }
                                }
                            }
                            val partner = preferences[WidgetKeys.streakPartner] == true
                            val content = WidgetContent(
                                conversationId, title, noteId, previewPath, updatedAt, null, false,
                                streak, partner
                            )
                            display = WidgetDisplay.Ready(content)
                        } else {
                            display = WidgetDisplay.SettingUp(conversationId)
                        }
                    }
                    // The stored error is passed alongside the display, so it reaches WidgetBody
                    // whichever state was chosen.
                    DoodleWidgetKt.WidgetBody(display, preferences[WidgetKeys.error], widgetId, composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            13 -> {
                @Suppress("UNCHECKED_CAST")
                val onOption = captured as Function3<Any?, Any?, Any?, Any?>
                val composer = first as GapComposer
                // Hands the captured three-argument callback to NewNoteOptions. The second
                // argument is not read.
                WidgetEntryScreenKt.NewNoteOptions(onOption, composer, Updater.updateChangedFlags(1))
                return Unit
            }
            // Branches 14 to 17 each pass the captured object and the composer to a single
            // composable and ignore the second argument.
            14 -> {
                val heatmap = captured as DashboardChart.Heatmap
                val composer = first as GapComposer
                AdminAnalyticsTabKt.Heatmap(heatmap, composer, Updater.updateChangedFlags(1))
                return Unit
            }
            15 -> {
                val entry = captured as AuditEntry
                val composer = first as GapComposer
                AppInfoKt.LogRow(entry, composer, Updater.updateChangedFlags(1))
                return Unit
            }
            16 -> {
                val model = captured as AdminViewModel
                val composer = first as GapComposer
                AppInfoKt.FailedLine(model, composer, Updater.updateChangedFlags(9))
                return Unit
            }
            17 -> {
                val role = captured as AdminRole
                val composer = first as GapComposer
                AppInfoKt.RoleChip(role, composer, Updater.updateChangedFlags(1))
                return Unit
            }
            18 -> {
                val handler = captured as AndroidUriHandler
                val composer = first as GapComposer
                val flags = second as Int
                if (composer.shouldExecute(flags and 1, (flags and 3) != 2)) {
                    // Builds a column node by hand. The measure policy, composition locals, key
                    // hash and modifier are computed first, then written into the node once it is
                    // created or reused. This startReusableNode must be matched by the end(true)
                    // after the last row.
                    val columnPolicy = ColumnKt.columnMeasurePolicy(OffsetKt.Top, Alignment.Start, composer, 0)
                    val keyHash = composer.compositeKeyHashCode.hashCode()
                    val locals = composer.currentCompositionLocalScope()
                    val modifier = ZIndexModifierKt.materializeModifier(composer, Modifier)
                    composer.startReusableNode()
                    // While inserting, a fresh layout node is created. On recomposition the
                    // existing node is reused, so its state persists.
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, columnPolicy, setMeasurePolicy)
                    Updater.set_impl(composer, locals, setResolvedCompositionLocals)
                    Updater.set_impl(composer, keyHash, setCompositeKeyHash)
                    // The setters run in the same sequence on every composition, so a new node and
                    // a reused node are updated the same way.
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, modifier, setModifier)

                    val termsIcon = NibiIcons.File
                    val termsLabel = ByteStreamsKt.stringResource(R.string.legal_terms, composer)
                    // The terms click lambda is remembered and rebuilt only when the handler
                    // instance changes or the slot is still empty. Remembered slots are read by
                    // position, so the three remember blocks must stay in this order and always
                    // run.
                    val termsChanged = composer.changedInstance(handler)
                    var openTerms = composer.rememberedValue()
                    if (termsChanged || openTerms === empty) {
                        // The lambda captures the handler and a selector byte. The terms, privacy
                        // and subscriptions rows differ only in that byte, their icon and their
                        // label.
                        openTerms = `ArtistScreenKt$$ExternalSyntheticLambda1`(handler, 3.toByte())
                        composer.updateRememberedValue(openTerms)
                    }
                    AppInfoKt.SettingsListRow_1YH7lEI(
                        termsIcon, termsLabel, null, null, 0L, false, openTerms as Function0<*>, composer, 0, 124
                    )
                    val dividerColor = NibiColors.Border
                    // Dividers in the border colour separate the rows, and the last one sits above
                    // the app info row.
                    CardKt.HorizontalDivider_9IZ8Weo(null, 0.0f, dividerColor, composer, 0, 3)

                    val privacyIcon = NibiIcons.Lock
                    val privacyLabel = ByteStreamsKt.stringResource(R.string.legal_privacy, composer)
                    val privacyChanged = composer.changedInstance(handler)
                    var openPrivacy = composer.rememberedValue()
                    if (privacyChanged || openPrivacy === empty) {
                        openPrivacy = `ArtistScreenKt$$ExternalSyntheticLambda1`(handler, 4.toByte())
                        composer.updateRememberedValue(openPrivacy)
                    }
                    AppInfoKt.SettingsListRow_1YH7lEI(
                        privacyIcon, privacyLabel, null, null, 0L, false, openPrivacy as Function0<*>, composer, 0, 124
                    )
                    CardKt.HorizontalDivider_9IZ8Weo(null, 0.0f, dividerColor, composer, 0, 3)

                    val crown = NibiIcons.Crown
                    val subscriptionsLabel = ByteStreamsKt.stringResource(R.string.settings_manage_subscriptions, composer)
                    val subscriptionsChanged = composer.changedInstance(handler)
                    var openSubscriptions = composer.rememberedValue()
                    if (subscriptionsChanged || openSubscriptions === empty) {
                        openSubscriptions = `ArtistScreenKt$$ExternalSyntheticLambda1`(handler, 5.toByte())
                        composer.updateRememberedValue(openSubscriptions)
                    }
                    AppInfoKt.SettingsListRow_1YH7lEI(
                        crown, subscriptionsLabel, null, null, 0L, false, openSubscriptions as Function0<*>,
                        composer, 0, 124
                    )
                    CardKt.HorizontalDivider_9IZ8Weo(null, 0.0f, dividerColor, composer, 0, 3)
                    // AppInfoRow is the final child. After it, end(true) closes the node opened by
                    // startReusableNode.
                    AppInfoKt.AppInfoRow(0, composer)
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            19 -> {
                val action = captured as SPenEjectAction
                val composer = first as GapComposer
                val flags = second as Int
                if (composer.shouldExecute(flags and 1, (flags and 3) != 2)) {
                    // The label is chosen by ordinal, so reordering the enum constants would
                    // change which label each action shows. Any ordinal past the three known ones
                    // throws.
                    val labelRes = when (action.ordinal) {
                        0 -> R.string.stylus_eject_none
                        1 -> R.string.stylus_eject_open
                        2 -> R.string.stylus_eject_notify
                        else -> throw NoWhenBranchMatchedException()
                    }
                    TextKt.Text_Nvy7gAk(
                        ByteStreamsKt.stringResource(labelRes, composer), null, 0L, 0L, null, 0L, null, 0L,
                        0, false, 0, 0, null, composer, 0, 0, 262142
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            20 -> {
                val support = captured as StylusSupport
                val composer = first as GapComposer
                val flags = second as Int
                if (composer.shouldExecute(flags and 1, (flags and 3) != 2)) {
                    val companion = Modifier
                    // The outer row has 20 dp of padding and centres its items vertically. It
                    // holds a weighted text column and the mascot.
                    val rowModifier = OffsetKt.padding_3ABfNKs(companion, 20.0f)
                    val vertical = Alignment.CenterVertically
                    val rowPolicy = RowKt.rowMeasurePolicy(OffsetKt.Start_2, vertical, composer, 48)
                    val rowKeyHash = composer.compositeKeyHashCode.hashCode()
                    val rowLocals = composer.currentCompositionLocalScope()
                    val rowMaterialized = ZIndexModifierKt.materializeModifier(composer, rowModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, rowPolicy, setMeasurePolicy)
                    Updater.set_impl(composer, rowLocals, setResolvedCompositionLocals)
                    Updater.set_impl(composer, rowKeyHash, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, rowMaterialized, setModifier)

                    // Weight 1 with fill lets the text column take whatever width the mascot
                    // leaves over.
                    val weight = LayoutWeightElement(1.0f, true)
                    val columnPolicy = ColumnKt.columnMeasurePolicy(OffsetKt.Top, Alignment.Start, composer, 0)
                    val columnKeyHash = composer.compositeKeyHashCode.hashCode()
                    val columnLocals = composer.currentCompositionLocalScope()
                    val columnMaterialized = ZIndexModifierKt.materializeModifier(composer, weight)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, columnPolicy, setMeasurePolicy)
                    Updater.set_impl(composer, columnLocals, setResolvedCompositionLocals)
                    `ClickableKt$$ExternalSyntheticOutline0`.m(columnKeyHash, composer, setCompositeKeyHash, composer)
                    Updater.set_impl(composer, columnMaterialized, setModifier)

                    // The title switches to the S Pen wording when support.sPen is true.
                    val title = ByteStreamsKt.stringResource(
                        if (support.sPen) R.string.stylus_intro_spen_title else R.string.stylus_intro_title,
                        composer
                    )
                    val typography = TypographyKt.LocalTypography
                    val titleLarge = (composer.consume(typography) as Typography).titleLarge
                    val titleColor = NibiColors.TextPrimary
                    // The title's semantics lambda has no inputs, so it is created on first
                    // composition and reused afterwards.
                    var titleSemantics = composer.rememberedValue()
                    if (titleSemantics === empty) {
                        titleSemantics = `SPenLifecycle$$ExternalSyntheticLambda0`(27.toByte())
                        composer.updateRememberedValue(titleSemantics)
                    }
                    TextKt.Text_Nvy7gAk(
                        title, SemanticsModifierKt.semantics(companion, false, titleSemantics as Function1<*, *>),
                        titleColor, 0L, null, 0L, null, 0L, 0, false, 0, 0, titleLarge, composer, 0, 0, 131064
                    )
                    val body = ByteStreamsKt.stringResource(R.string.stylus_intro_body, composer)
                    val bodyMedium = (composer.consume(typography) as Typography).bodyMedium
                    val bodyColor = NibiColors.TextSecondary
                    TextKt.Text_Nvy7gAk(
                        body, OffsetKt.`padding_qDBjuR0$default`(companion, 0.0f, 4.0f, 0.0f, 0.0f, 13),
                        bodyColor, 0L, null, 0L, null, 0L, 0, false, 0, 0, bodyMedium, composer, 48, 0, 131064
                    )
                    // Closes the text column node, so the mascot below becomes its sibling inside
                    // the row.
                    composer.end(true)

                    // The mascot is 72 dp wide after 12 dp of start padding, and its height is
                    // capped at 64 dp.
                    val mascotModifier = SizeKt.`heightIn_VpY3zN4$default`(
                        SizeKt.width_3ABfNKs(
                            OffsetKt.`padding_qDBjuR0$default`(companion, 12.0f, 0.0f, 0.0f, 0.0f, 14),
                            72.0f
                        ),
                        0.0f, 64.0f, 1
                    )
                    NibiIconsKt.NibiMascot(NibiMascotKind.Writing, mascotModifier, composer, 54)
                    // Closes the outer row node. Each end(true) pairs with its startReusableNode
                    // in reverse order, inner column first.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            21 -> {
                val chars = captured as CharArray
                val sequence = first as CharSequence
                val startIndex = second as Int
                // Searches case-sensitively from startIndex for any captured char and reports a
                // match as (index, 1), a one-character hit. With chars ',' and ';', sequence "a;b"
                // and start 0, the result is (1, 1). With no match the result is null.
                val index = sequence.indexOfAny(chars, startIndex, false)
                return if (index >= 0) Pair(index, 1) else null
            }
            else -> {
                // Fold step that checks an emission context against the collector's context. first
                // is the running count and second is the next element. Each element equal to the
                // collector's entry for the same key adds one, and any mismatch sets the count to
                // Int.MIN_VALUE.
                val collector = captured as SafeCollector<*>
                var count = first as Int
                val element = second as CoroutineContext.Element
                val key = element.key
                val collectElement = collector.collectContext[key]
                // Jobs are not compared directly. The emitting job is matched after walking past
                // scope coroutines, so emitting from a scope wrapper inside the collecting
                // coroutine still counts as the collecting coroutine.
                if (key === Job.Key) {
                    val collectJob = collectElement as Job?
                    var emissionJob: Job? = element as Job?
                    var emissionParent: Job? = null
                    // Walk up through scope coroutines to the job that really emits.
                    while (emissionJob != null) {
                        // The walk stops at the collector's own job or at the first job that is
                        // not a scope coroutine, and that job is taken as the real emitter.
                        if (emissionJob === collectJob || emissionJob !is ScopeCoroutine<*>) {
                            emissionParent = emissionJob
                            break
                        }
                        // Reads the parent handle field directly to climb one level. A null handle
                        // ends the walk with no emitter found, which fails the check unless the
                        // collector has no job either.
                        val parentHandle = ArtificialStackFramesUnsafe.unsafe.getObjectVolatile(
                            emissionJob, JobSupport.`_parentHandle$volatile$FU$offset`
                        ) as ChildHandle?
                        emissionJob = parentHandle?.parent
                    }
                    // An emission from any other coroutine throws at once instead of returning a
                    // count.
                    if (emissionParent !== collectJob) {
                        throw IllegalStateException(
                            "Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of " +
                                emissionParent + ", expected child of " + collectJob +
                                ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'"
                        )
                    }
                    // A matching job adds one only when the collector has a job. When neither side
                    // has a job, the count is unchanged.
                    if (collectJob != null) {
                        count++
                    }
                } else if (element !== collectElement) {
                    // A mismatched non-job element drives the count to Int.MIN_VALUE, and later
                    // increments keep it negative. For example, with collector {J, D} and emission
                    // {J, D2}, the count ends near Int.MIN_VALUE rather than at 2.
                    count = Int.MIN_VALUE
                } else {
                    count++
                }
                return count
            }
        }
    }
}
