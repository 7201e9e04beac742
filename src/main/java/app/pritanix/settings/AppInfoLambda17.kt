/*
 * Bundles twenty-three numbered two-argument callbacks and one fallback into a single Function2.
 * The constructor stores two captured values and a classId, and invoke switches on classId to cast
 * those values back to their types and run the matching body. Most bodies are composable content:
 * they treat arg1 as the GapComposer and either forward to another composable function or build
 * columns and rows directly. Two bodies are plain callbacks instead: one extends a picture stroke
 * from pointer input, and one opens the new-note chooser. Each classId expects a fixed pair of
 * captured types, and the instance holds no other state.
 */
package app.pritanix.settings

import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material3.DividerKt
import androidx.compose.material3.IconKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Alignment
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.BlurKt
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.SuspendingPointerInputModifierNodeImpl
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.lifecycle.compose.FlowExtKt
import androidx.navigation.NavHostController

import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.nibi.NibiAvatar_UmnkQPA
import app.pritanix.core.ui.nibi.NibiIcons
import app.pritanix.core.ui.nibi.rememberLocalImage
import app.pritanix.domain.admin.AdminPerson
import app.pritanix.domain.admin.AdminSummary
import app.pritanix.domain.admin.DashboardChart.Cohorts
import app.pritanix.domain.admin.DashboardChart.Colours
import app.pritanix.domain.admin.DashboardChart.Funnel
import app.pritanix.domain.conversation.Streak
import app.pritanix.domain.drawing.StylusSettings
import app.pritanix.domain.identity.AccountEmail
import app.pritanix.domain.stylus.SPenEjectAction
import app.pritanix.domain.widget.WidgetContent
import app.pritanix.feature.canvas.NewNoteStart.Paper
import app.pritanix.feature.canvas.stylus.StylusViewModel
import app.pritanix.feature.conversations.GroupUiState
import app.pritanix.feature.conversations.MemberConfirmation.Remove
import app.pritanix.feature.conversations.NewNoteChooserSlot
import app.pritanix.feature.conversations.PictureStroke
import app.pritanix.feature.conversations.PictureWidths
import app.pritanix.feature.conversations.normalized_3MmeM6k
import app.pritanix.feature.invitations.InviteViewModel
import app.pritanix.feature.invitations.QrScannerKt
import app.pritanix.feature.live.LiveDiagnosticViewModel
import app.pritanix.feature.live.StrokeCodec
import app.pritanix.feature.widget.DoodleWidgetKt
import app.pritanix.guide.GuideViewModel
import app.pritanix.guide.GuideViewModelKt
import app.pritanix.navigation.NibiLinks
import app.pritanix.spen.`SPenLifecycle$$ExternalSyntheticLambda0`
import app.pritanix.staging.R

import kotlin.io.ByteStreamsKt
import kotlin.reflect.KFunction0
import kotlin.reflect.KFunction1

// Shared holder for several two-argument lambdas; classId selects which one runs.
class AppInfoLambda17(
    val first: Any,
    val second: Any,
    val classId: Byte,
) : Function2<Any?, Any?, Any> {
    /**
     * Stores the person as first and the function as second, which is the order case 13 reads them
     * in, and fixes classId to 13.
     */
    constructor(function: () -> Unit, person: AdminPerson) : this(
        person,
        function,
        13.toByte()
    )

    /**
     * The Int parameter is dropped, so callers that pass one get the same holder as the primary
     * constructor.
     */
    constructor(first: Any, second: Any, ignored: Int, classId: Byte) : this(first, second, classId)

    /**
     * Stores the function as second and the other value as first, swapping them from the order the
     * parameters are given. The matching cases read second as the callback, for example cases 15,
     * 16, 20 and 22. The Int parameter is dropped.
     */
    constructor(function: Function0<*>, first: Any, ignored: Int, classId: Byte) : this(first, function, classId)

    /**
     * Always returns Unit. In the composable cases arg1 is the GapComposer. Cases that check arg2
     * read it as the Int changed-flags word. Cases that only forward to another composable ignore
     * arg2 and pass a fixed value through Updater.updateChangedFlags instead. Cases 1 and 8 use
     * arg1 and arg2 as ordinary callback arguments.
     */
    override fun invoke(arg1: Any?, arg2: Any?): Any {
        // These node setters, the node constructor and the Empty marker are read on every call,
        // whatever the case. Only the cases that emit layout nodes or remember values use them.
        val companion = Modifier.Companion
        val setModifier = ComposeUiNode.SetModifier
        val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
        val setResolvedCompositionLocals = ComposeUiNode.SetResolvedCompositionLocals
        val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
        val nodeConstructor = LayoutNode.Constructor
        val emptyValue = Composer.Empty
        when (classId.toInt()) {
            // Draws the licence text, passing the stored callback through to LicenceText.
            0 -> {
                val licence = first as Licence
                val function2 = second as () -> Unit
                LicenceText(licence, function2, arg1 as GapComposer, Updater.updateChangedFlags(1))
                return Unit
            }
            // Pointer-move handler. first is the stroke being drawn, or null when no stroke is in
            // progress. second is the pointer scope whose bounds width is used for normalising.
            1 -> {
                val mutableState = first as MutableState<PictureStroke?>
                val pointerInputScope =
                    second as PointerInputScope
                val pointerInputChange = arg1 as PointerInputChange
                arg2 as Offset
                // Marks the change as consumed before the stroke is updated, so other pointer
                // handlers can see that the event was already handled.
                pointerInputChange.consume()
                val list = PictureWidths
                val pictureStroke3 =
                    mutableState.value
                // When no stroke is in progress, the state stays null and the position is dropped.
                // Otherwise a new PictureStroke is built with the same width and colour and one
                // more point.
                val pictureStroke2 =
                    if (pictureStroke3 != null) {
                        val list2 = pictureStroke3.points
                        // The position is passed to normalized_3MmeM6k together with the scope's
                        // bounds width truncated to an Int. For example, a width of 312.7 becomes
                        // 312.
                        val normalized_3MmeM6k = normalized_3MmeM6k(
                            (pointerInputScope as SuspendingPointerInputModifierNodeImpl).boundsSize.width.toInt(),
                            pointerInputChange.position
                        )
                        // List plus an element returns a new list. The old stroke's points are
                        // left as they were, and the state receives a value that is not equal to
                        // the previous one.
                        val plotted = list2 + Offset(normalized_3MmeM6k)
                        val argb = pictureStroke3.argb
                        PictureStroke(
                            pictureStroke3.width,
                            argb,
                            plotted
                        )
                    } else { null }
                // Writing the new stroke back is what lets readers of the state see the added
                // point.
                mutableState.value = pictureStroke2
                return Unit
            }
            // Avatar for the member named in a remove confirmation.
            2 -> {
                val remove = first as Remove
                val groupUiState2 =
                    second as GroupUiState
                val composer = arg1 as GapComposer
                val intValue = arg2 as Int
                // The low two bits of arg2 decide whether the body runs. arg2 = 2 gives (0, false)
                // and arg2 = 3 gives (1, true). When shouldExecute returns false, the group is
                // skipped instead.
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    val member = remove.member
                    // The image source is looked up in the group's avatar map by the member's
                    // userId. A member with no entry passes null.
                    val rememberLocalImage2 = rememberLocalImage(
                        groupUiState2.avatars[member.userId] as String?,
                        144,
                        composer,
                        48,
                        0
                    )
                    // The member's display name is passed along with the loaded image, so the
                    // avatar still has text when the image is null.
                    NibiAvatar_UmnkQPA(member.displayName, null, rememberLocalImage2, 56.0f, null, composer, 3072, 18)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            // Shows the active invite links section for the stored modifier and invite view model.
            3 -> {
                val modifier = first as Modifier
                val inviteViewModel = second as InviteViewModel
                QrScannerKt.ActiveLinksSection(modifier, inviteViewModel, arg1 as GapComposer, Updater.updateChangedFlags(7))
                return Unit
            }
            // Shows a waiting row with the stored text and callback.
            4 -> {
                val str = first as String
                val function = second as () -> Unit
                QrScannerKt.WaitingRow(str, function, arg1 as GapComposer, Updater.updateChangedFlags(1))
                return Unit
            }
            // Shows the live diagnostic screen for the stored modifier and view model.
            5 -> {
                val modifier = first as Modifier
                val liveDiagnosticViewModel =
                    second as LiveDiagnosticViewModel
                StrokeCodec.LiveDiagnosticScreen(modifier, liveDiagnosticViewModel, arg1 as GapComposer, Updater.updateChangedFlags(1))
                return Unit
            }
            // Streak pill for a widget. The partner comes from the widget content, not from the
            // streak.
            6 -> {
                val streak = first as Streak
                val pillContent = second as WidgetContent
                val composer = arg1 as GapComposer
                val intValue = arg2 as Int
                // Same skip check as case 2: the pill is drawn only when shouldExecute returns
                // true.
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    DoodleWidgetKt.StreakPill(streak, pillContent.partner, composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            // Wraps the stored composable content in the guide overlay driven by the guide view
            // model.
            7 -> {
                val guideViewModel = first as GuideViewModel
                val content = second as ComposableLambdaImpl
                GuideViewModelKt.GuideOverlay(
                    guideViewModel,
                    content,
                    arg1 as GapComposer,
                    Updater.updateChangedFlags(49)
                )
                return Unit
            }
            // Navigation callback rather than composable content. arg1 must be an Int and arg2 a
            // String; both go into the Paper start value.
            8 -> {
                val newNoteChooserSlot =
                    first as NewNoteChooserSlot
                val navHostController: NavHostController =
                    second as NavHostController
                // Opens the centred chooser for the stored slot and controller, so the note starts
                // from the given Paper.
                NibiLinks.`CentredNewNoteChooser$open`(
                    newNoteChooserSlot,
                    navHostController,
                    Paper(arg1 as Int, arg2 as String)
                )
                return Unit
            }
            // Cases 9, 10 and 11 each draw one admin dashboard chart, formatted with the stored
            // DashboardFormat.
            9 -> {
                val cohorts = first as Cohorts
                val dashboardFormat = second as DashboardFormat
                AdminAnalyticsTabKt.CohortGrid(cohorts, dashboardFormat, arg1 as GapComposer, Updater.updateChangedFlags(1))
                return Unit
            }
            10 -> {
                val funnel = first as Funnel
                val dashboardFormat2 = second as DashboardFormat
                AdminAnalyticsTabKt.Funnel(funnel, dashboardFormat2, arg1 as GapComposer, Updater.updateChangedFlags(1))
                return Unit
            }
            11 -> {
                val colours = first as Colours
                val dashboardFormat3 = second as DashboardFormat
                AdminAnalyticsTabKt.ColourBars(colours, dashboardFormat3, arg1 as GapComposer, Updater.updateChangedFlags(1))
                return Unit
            }
            // Early adopter card. Its callback takes a Boolean, unlike the no-argument callbacks
            // in most other cases.
            12 -> {
                AppInfoKt.EarlyAdopterCard(first as AdminSummary, second as Function1<Boolean, Unit>, arg1 as GapComposer, Updater.updateChangedFlags(1))
                return Unit
            }
            // Admin person card. The card is a clickable rounded column. Its first row holds the
            // name and an optional role chip, followed by an optional email line and one line per
            // access status.
            13 -> {
                val function0 = second as () -> Unit
                val person = first as AdminPerson
                val composer = arg1 as GapComposer
                val intValue = arg2 as Int
                // Same skip check as case 2. The card is built only when shouldExecute returns
                // true.
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    // Modifier order matters here. The width is filled, then clipped to the
                    // rounded shape, then the background is drawn inside that clip. The click
                    // handler is applied next, and padding is applied last, so the padded area
                    // stays inside the clickable surface.
                    val modifier = PaddingKt.padding_VpY3zN4(
                        ImageKt.`clickable_oSLSa3U$default`(
                            ImageKt.background_bw27NRU(
                                BlurKt.clip(
                                    SizeKt.fillMaxWidth(companion, 1.0f),
                                    RoundedCornerShapeKt.RoundedCornerShape_0680j_4(16.0f)
                                ),
                                NibiColors.Surface,
                                ColorKt.RectangleShape
                            ),
                            false,
                            null,
                            null,
                            function0,
                            15
                        ),
                        14.0f,
                        12.0f
                    )
                    // Every emitted node follows the same pattern: compute its measure policy,
                    // composite key hash, composition locals and modifier, then start a reusable
                    // node, then write those values onto it.
                    val columnMeasurePolicy = ColumnKt.columnMeasurePolicy(
                        Arrangement.Top,
                        Alignment.Start,
                        composer,
                        0
                    )
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val currentCompositionLocalMap = composer.currentCompositionLocalScope()
                    val materializeModifier = ComposedModifierKt.materializeModifier(composer, modifier)
                    // A new layout node is created only while the composer is inserting. On
                    // recomposition the existing node is reused, so the card is not duplicated.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, columnMeasurePolicy, setMeasurePolicy)
                    Updater.set_impl(composer, currentCompositionLocalMap, setResolvedCompositionLocals)
                    Updater.set_impl(composer, hashCode, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, materializeModifier, setModifier)
                    // Row inside the column, vertically centred. It holds the name and, when
                    // present, the role chip.
                    val rowMeasurePolicy = RowKt.rowMeasurePolicy(
                        Arrangement.Start,
                        Alignment.CenterVertically,
                        composer,
                        48
                    )
                    val rowHashCode = composer.compositeKeyHashCode.hashCode()
                    val rowCompositionLocalMap = composer.currentCompositionLocalScope()
                    val rowModifier = ComposedModifierKt.materializeModifier(composer, companion)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, rowMeasurePolicy, setMeasurePolicy)
                    Updater.set_impl(composer, rowCompositionLocalMap, setResolvedCompositionLocals)
                    Updater.set_impl(composer, rowHashCode, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, rowModifier, setModifier)
                    // The name takes weight 1 in the row. This pushes the role chip to the
                    // trailing edge.
                    val displayName = person.displayName
                    val localTypography = TypographyKt.LocalTypography
                    val titleMedium = (composer.consume(localTypography) as Typography).titleMedium
                    TextKt.Text_Nvy7gAk(
                        displayName,
                        LayoutWeightElement(1.0f, false),
                        NibiColors.TextPrimary,
                        0L,
                        null,
                        0L,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        titleMedium,
                        composer,
                        0,
                        0,
                        131064
                    )
                    // Each branch opens a replace group with its own key. This keeps the slot
                    // layout consistent when a role appears or disappears between compositions.
                    val role = person.role
                    if (role == null) {
                        composer.startReplaceGroup(1585651475)
                    } else {
                        composer.startReplaceGroup(1585651476)
                        AppInfoKt.RoleChip(role, composer, 0)
                    }
                    // Closes whichever role group was opened above. The next end(true) closes the
                    // row node.
                    composer.end(false)
                    composer.end(true)
                    // With no email, an empty group is still opened and closed, so both branches
                    // leave the same group structure.
                    val email = person.email
                    if (email == null) {
                        composer.startReplaceGroup(-860011019)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-860011018)
                        val bodySmall = (composer.consume(localTypography) as Typography).bodySmall
                        TextKt.Text_Nvy7gAk(
                            email,
                            null,
                            NibiColors.TextMuted,
                            0L,
                            null,
                            0L,
                            null,
                            0L,
                            0,
                            false,
                            0,
                            0,
                            bodySmall,
                            composer,
                            0,
                            0,
                            131066
                        )
                        composer.end(false)
                    }
                    // This group spans the status lines. It is closed by the end(false) after the
                    // loop.
                    composer.startReplaceGroup(-1136116019)
                    // Formats an access end time for the status lines; remembered once.
                    var rememberedFormatter = composer.rememberedValue()
                    // The formatter is created only the first time, when the slot holds Empty.
                    // Later compositions reuse the same instance.
                    if (rememberedFormatter == emptyValue) {
                        rememberedFormatter = `SPenLifecycle$$ExternalSyntheticLambda0`(18.toByte())
                        composer.updateRememberedValue(rememberedFormatter)
                    }
                    val formatDate = rememberedFormatter as (Long) -> Any
                    composer.startReplaceGroup(2024029782)
                    // Collects up to three status strings, in this order: purchase, grant, early
                    // adopter. Each part is added only when its source is present.
                    val statuses = buildList {
                        val purchase = person.purchase
                        // A missing purchase adds nothing, though a replace group is still opened
                        // here and closed after the branch.
                        if (purchase == null) {
                            composer.startReplaceGroup(1402283160)
                        } else {
                            composer.startReplaceGroup(1402283161)
                            val expiresAt = purchase.expiresAt
                            var status: String?
                            if (expiresAt == null) {
                                composer.startReplaceGroup(-1365381658)
                                composer.end(false)
                                status = null
                            } else {
                                composer.startReplaceGroup(-1365381657)
                                status = ByteStreamsKt.stringResource(
                                    R.string.admin_status_bought,
                                    arrayOf<Any>(formatDate(expiresAt.toLong())),
                                    composer
                                )
                                composer.end(false)
                            }
                            // Example: a purchase with expiresAt null reaches this branch and adds
                            // the open-ended purchase text.
                            if (status == null) {
                                composer.startReplaceGroup(648695078)
                                status = ByteStreamsKt.stringResource(R.string.admin_status_bought_open, composer)
                                composer.end(false)
                            } else {
                                composer.startReplaceGroup(648691730)
                                composer.end(false)
                            }
                            // Exactly one string is added per purchase, whichever branch produced
                            // it.
                            add(status)
                        }
                        composer.end(false)
                        // Grants follow the same rule as purchases. An expiry time gives the dated
                        // "given" text, and no expiry gives the "forever" text.
                        val grant = person.grant
                        if (grant == null) {
                            composer.startReplaceGroup(1402524247)
                        } else {
                            composer.startReplaceGroup(1402524248)
                            val expiresAt = grant.expiresAt
                            var status: String?
                            if (expiresAt == null) {
                                composer.startReplaceGroup(1072837488)
                                composer.end(false)
                                status = null
                            } else {
                                composer.startReplaceGroup(1072837489)
                                status = ByteStreamsKt.stringResource(
                                    R.string.admin_status_given,
                                    arrayOf<Any>(formatDate(expiresAt.toLong())),
                                    composer
                                )
                                composer.end(false)
                            }
                            // Example: a grant with no expiresAt adds the "forever" text.
                            if (status == null) {
                                composer.startReplaceGroup(173157951)
                                status = ByteStreamsKt.stringResource(R.string.admin_status_given_forever, composer)
                                composer.end(false)
                            } else {
                                composer.startReplaceGroup(173154634)
                                composer.end(false)
                            }
                            add(status)
                        }
                        composer.end(false)
                        // The early adopter line appears only when both earlyAdopter and its
                        // expiresAt are non-null. There is no undated fallback for it.
                        val earlyExpiresAt = person.earlyAdopter?.expiresAt
                        if (earlyExpiresAt == null) {
                            composer.startReplaceGroup(1402779966)
                            composer.end(false)
                        } else {
                            composer.startReplaceGroup(1402779967)
                            add(
                                ByteStreamsKt.stringResource(
                                    R.string.admin_status_early,
                                    arrayOf<Any>(formatDate(earlyExpiresAt.toLong())),
                                    composer
                                )
                            )
                            composer.end(false)
                        }
                    }
                    // Closes the status-building group opened just before buildList.
                    composer.end(false)
                    composer.startReplaceGroup(2024050074)
                    // A person with no purchase, no grant and no dated early adopter entry gets a
                    // single "none" line, so the card never shows an empty status area.
                    val lines = if (statuses.isEmpty()) {
                        listOf(ByteStreamsKt.stringResource(R.string.admin_status_none, composer))
                    } else {
                        statuses
                    }
                    composer.end(false)
                    // Each status becomes its own small secondary-coloured Text line. Example: a
                    // dated purchase plus an undated grant gives two lines.
                    for (line in lines) {
                        val bodySmall = (composer.consume(TypographyKt.LocalTypography) as Typography).bodySmall
                        TextKt.Text_Nvy7gAk(
                            line,
                            null,
                            NibiColors.TextSecondary,
                            0L,
                            null,
                            0L,
                            null,
                            0L,
                            0,
                            false,
                            0,
                            0,
                            bodySmall,
                            composer,
                            0,
                            0,
                            131066
                        )
                    }
                    // This end closes the status-lines group opened before the formatter. The
                    // following end(true) closes the card's column node.
                    composer.end(false)
                    composer.end(true)
                } else {
                    // Reached when shouldExecute returns false; nothing in the card is rebuilt.
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            // Licence row with a Boolean callback.
            14 -> {
                val licence3 = first as Licence
                val function1b = second as (Boolean) -> Unit
                AppInfoKt.LicenceRow(licence3, function1b, arg1 as GapComposer, Updater.updateChangedFlags(1))
                return Unit
            }
            // Artist screen. The stored callback comes first in the call and the view model
            // second, the reverse of how they are stored.
            15 -> {
                val function = second as () -> Unit
                ArtistScreenKt.ArtistScreen(function, first as ArtistViewModel, arg1 as GapComposer, Updater.updateChangedFlags(1))
                return Unit
            }
            // Language row. The callback is read from second and the modifier from first.
            16 -> {
                AppInfoKt.LanguageRow(
                    second as Function0<Unit>,
                    first as Modifier,
                    arg1 as GapComposer,
                    Updater.updateChangedFlags(1)
                )
                return Unit
            }
            // Usage sharing section: a toggle row followed by an explanatory paragraph. Both are
            // inside a padded column.
            17 -> {
                val settingsViewModel =
                    first as SettingsViewModel
                val mutableState3 =
                    second as MutableState<SettingsUiState>
                val composer = arg1 as GapComposer
                val intValue = arg2 as Int
                // Same skip check as case 2.
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    val modifier = PaddingKt.padding_VpY3zN4(companion, 20.0f, 8.0f)
                    val columnMeasurePolicy = ColumnKt.columnMeasurePolicy(
                        Arrangement.Top,
                        Alignment.Start,
                        composer,
                        0
                    )
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val currentCompositionLocalMap = composer.currentCompositionLocalScope()
                    val materializeModifier = ComposedModifierKt.materializeModifier(composer, modifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, columnMeasurePolicy, setMeasurePolicy)
                    Updater.set_impl(composer, currentCompositionLocalMap, setResolvedCompositionLocals)
                    Updater.set_impl(composer, hashCode, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, materializeModifier, setModifier)
                    val title = ByteStreamsKt.stringResource(R.string.settings_usage_title, composer)
                    // The toggle reads shareUsage from the current settings state value each time
                    // this body runs.
                    val shareUsage = mutableState3.value.shareUsage
                    // The method reference is remembered. It is rebuilt only when the view model
                    // instance changes or on the first composition, so the toggle row gets the
                    // same callback across recompositions.
                    val changedInstance: Boolean = composer.changedInstance(settingsViewModel)
                    var setShareUsage = composer.rememberedValue()
                    if (changedInstance || setShareUsage == emptyValue) {
                        setShareUsage = settingsViewModel::setShareUsage
                        composer.updateRememberedValue(setShareUsage)
                    }
                    // Toggling the row calls setShareUsage on the view model with the new Boolean.
                    AppInfoKt.SettingsToggleRow(
                        title,
                        shareUsage,
                        setShareUsage as KFunction1<Boolean, Unit>,
                        composer,
                        0
                    )
                    // The explanatory text uses bottom-only padding through the default padding
                    // overload, which separates it from whatever follows.
                    val text = ByteStreamsKt.stringResource(R.string.settings_usage_body, composer)
                    val bodySmall = (composer.consume(TypographyKt.LocalTypography) as Typography).bodySmall
                    TextKt.Text_Nvy7gAk(
                        text,
                        PaddingKt.`padding_qDBjuR0$default`(companion, 0.0f, 0.0f, 0.0f, 12.0f, 7),
                        NibiColors.TextSecondary,
                        0L,
                        null,
                        0L,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        bodySmall,
                        composer,
                        48,
                        0,
                        131064
                    )
                    // Closes the column opened for this section.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            // Account email and password section. It builds a column holding a row with the mail
            // icon, the label and address, and the verification badge; then a divider; then a
            // password row.
            18 -> {
                val emailSecurity = first as AccountEmail
                val settingsViewModel = second as SettingsViewModel
                val composer = arg1 as GapComposer
                val intValue = arg2 as Int
                // Same skip check as case 2.
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    val top = Arrangement.Top
                    val start = Alignment.Start
                    val columnMeasurePolicy = ColumnKt.columnMeasurePolicy(top, start, composer, 0)
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val currentCompositionLocalMap = composer.currentCompositionLocalScope()
                    val materializeModifier = ComposedModifierKt.materializeModifier(composer, companion)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, columnMeasurePolicy, setMeasurePolicy)
                    Updater.set_impl(composer, currentCompositionLocalMap, setResolvedCompositionLocals)
                    Updater.set_impl(composer, hashCode, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, materializeModifier, setModifier)
                    // The email row fills the width and has a minimum height. Padding is applied
                    // after the size modifiers.
                    val rowPadding = PaddingKt.padding_VpY3zN4(
                        SizeKt.`heightIn_VpY3zN4$default`(SizeKt.fillMaxWidth(companion, 1.0f), 64.0f, 0.0f, 2),
                        16.0f,
                        10.0f
                    )
                    val rowMeasurePolicy = RowKt.rowMeasurePolicy(
                        Arrangement.Start,
                        Alignment.CenterVertically,
                        composer,
                        48
                    )
                    val rowHashCode = composer.compositeKeyHashCode.hashCode()
                    val rowCompositionLocalMap = composer.currentCompositionLocalScope()
                    val rowModifier = ComposedModifierKt.materializeModifier(composer, rowPadding)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, rowMeasurePolicy, setMeasurePolicy)
                    Updater.set_impl(composer, rowCompositionLocalMap, setResolvedCompositionLocals)
                    Updater.set_impl(composer, rowHashCode, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, rowModifier, setModifier)
                    // Icon with no content description, tinted with the theme's Moss colour,
                    // followed by a fixed-width spacer before the text column.
                    IconKt.Icon_ww6aTOc(NibiIcons.Mail, null, null, NibiColors.Moss, composer, 48, 4)
                    OffsetKt.Spacer(composer, SizeKt.width_3ABfNKs(companion, 16.0f))
                    // The text column takes the remaining width with fill set to true. This keeps
                    // the badge at the row's end, and long addresses are constrained by that
                    // width.
                    val weight = LayoutWeightElement(1.0f, true)
                    val textColumnPolicy = ColumnKt.columnMeasurePolicy(top, start, composer, 0)
                    val textColumnHashCode = composer.compositeKeyHashCode.hashCode()
                    val textColumnLocalMap = composer.currentCompositionLocalScope()
                    val textColumnModifier = ComposedModifierKt.materializeModifier(composer, weight)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, textColumnPolicy, setMeasurePolicy)
                    Updater.set_impl(composer, textColumnLocalMap, setResolvedCompositionLocals)
                    Updater.set_impl(composer, textColumnHashCode, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, textColumnModifier, setModifier)
                    val emailLabel = ByteStreamsKt.stringResource(R.string.settings_email, composer)
                    val localTypography = TypographyKt.LocalTypography
                    val titleMedium = (composer.consume(localTypography) as Typography).titleMedium
                    // The label comes from a string resource. The address below is the account's
                    // actual email.
                    TextKt.Text_Nvy7gAk(
                        emailLabel,
                        null,
                        NibiColors.TextPrimary,
                        0L,
                        null,
                        0L,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        titleMedium,
                        composer,
                        0,
                        0,
                        131066
                    )
                    val address = emailSecurity.email
                    val bodyMedium = (composer.consume(localTypography) as Typography).bodyMedium
                    // The address Text passes extra non-default arguments, unlike the label, to
                    // control how a long address is laid out.
                    TextKt.Text_Nvy7gAk(
                        address,
                        null,
                        NibiColors.TextSecondary,
                        0L,
                        null,
                        0L,
                        null,
                        0L,
                        2,
                        false,
                        1,
                        0,
                        bodyMedium,
                        composer,
                        0,
                        24960,
                        110586
                    )
                    // Closes the text column. The badge is then placed in the row after it.
                    composer.end(true)
                    // The badge reflects only the verified flag of the account email.
                    AppInfoKt.EmailBadge(emailSecurity.verified, composer, 0)
                    // Closes the email row. The divider and password row that follow belong to the
                    // outer column.
                    composer.end(true)
                    DividerKt.HorizontalDivider_9IZ8Weo(null, 0.0f, NibiColors.Border, composer, 0, 3)
                    val lockIcon = NibiIcons.Lock
                    // The label depends on hasPassword: "change password" when one exists, "set
                    // password" otherwise. Both choices trigger the same reset request.
                    val passwordLabel = ByteStreamsKt.stringResource(
                        if (emailSecurity.hasPassword) R.string.settings_change_password else R.string.settings_set_password,
                        composer
                    )
                    // As in case 17, the reference is remembered and rebuilt only when the view
                    // model instance changes.
                    val changedInstance: Boolean = composer.changedInstance(settingsViewModel)
                    var requestPasswordReset = composer.rememberedValue()
                    if (changedInstance || requestPasswordReset == emptyValue) {
                        requestPasswordReset = settingsViewModel::requestPasswordReset
                        composer.updateRememberedValue(requestPasswordReset)
                    }
                    AppInfoKt.SettingsListRow_1YH7lEI(
                        lockIcon,
                        passwordLabel,
                        null,
                        null,
                        0L,
                        false,
                        requestPasswordReset as KFunction0<Unit>,
                        composer,
                        0,
                        124
                    )
                    // Closes the outer column of the email section.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            // Devices card for the current settings state.
            19 -> {
                val settingsUiState = first as SettingsUiState
                val function0Devices = second as () -> Unit
                AppInfoKt.DevicesCard(settingsUiState, function0Devices, arg1 as GapComposer, Updater.updateChangedFlags(9))
                return Unit
            }
            // Sound settings page. The callback is read from second and the view model from first.
            20 -> {
                val function0Sound = second as () -> Unit
                val soundSettingsViewModel =
                    first as SoundSettingsViewModel
                AppInfoKt.SoundSettingsPage(function0Sound, soundSettingsViewModel, arg1 as GapComposer, Updater.updateChangedFlags(1))
                return Unit
            }
            // S Pen eject action row. The current action comes from first and the change callback
            // from second.
            21 -> {
                val sPenEjectAction = first as SPenEjectAction
                val onEjectActionChange =
                    second as Function1<SPenEjectAction, Unit>
                AppInfoKt.EjectRow(sPenEjectAction, onEjectActionChange, arg1 as GapComposer, Updater.updateChangedFlags(1))
                return Unit
            }
            // Stylus settings page. The callback is read from second and the view model from
            // first.
            22 -> {
                val function0Stylus = second as () -> Unit
                val stylusViewModel: StylusViewModel =
                    first as StylusViewModel
                AppInfoKt.StylusSettingsPage(function0Stylus, stylusViewModel, arg1 as GapComposer, Updater.updateChangedFlags(1))
                return Unit
            }
            else -> {
                // Any classId outside 0 to 22 lands here. first must then be a StylusViewModel and
                // second a State of StylusSettings, or the casts throw ClassCastException. This
                // body draws the eject action row and the eject chat row.
                val stylusViewModel2: StylusViewModel = first as StylusViewModel
                val state = second as State<StylusSettings>
                val composer = arg1 as GapComposer
                val intValue = arg2 as Int
                // Same skip check as case 2.
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    val modifier2 = PaddingKt.padding_VpY3zN4(companion, 20.0f, 4.0f)
                    val columnMeasurePolicy = ColumnKt.columnMeasurePolicy(
                        Arrangement.Top,
                        Alignment.Start,
                        composer,
                        0
                    )
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val currentCompositionLocalMap = composer.currentCompositionLocalScope()
                    val materializeModifier = ComposedModifierKt.materializeModifier(composer, modifier2)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, columnMeasurePolicy, setMeasurePolicy)
                    Updater.set_impl(composer, currentCompositionLocalMap, setResolvedCompositionLocals)
                    Updater.set_impl(composer, hashCode, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, materializeModifier, setModifier)
                    // The eject action is read from the current stylus settings value. The setter
                    // reference is remembered per view model instance, as in case 17.
                    val ejectAction = state.value.ejectAction
                    val changedInstance2: Boolean = composer.changedInstance(stylusViewModel2)
                    var setEjectAction = composer.rememberedValue()
                    if (changedInstance2 || setEjectAction == emptyValue) {
                        setEjectAction = stylusViewModel2::setEjectAction
                        composer.updateRememberedValue(setEjectAction)
                    }
                    EjectRow(ejectAction, setEjectAction as KFunction1<SPenEjectAction, Unit>, composer, 0)
                    DividerKt.HorizontalDivider_9IZ8Weo(null, 0.0f, NibiColors.Border, composer, 0, 3)
                    // The chat list is collected with lifecycle awareness, so this content reads
                    // the latest chats while the lifecycle is active.
                    val state2 = FlowExtKt.collectAsStateWithLifecycle(stylusViewModel2.chats, composer)
                    // The selected conversation id may be null. It is passed as is to the chat
                    // row, together with the current chat list.
                    val str5: String? = state.value.ejectConversationId
                    val value2 = state2.value
                    val changedInstance3: Boolean = composer.changedInstance(stylusViewModel2)
                    var setEjectConversation = composer.rememberedValue()
                    if (changedInstance3 || setEjectConversation == emptyValue) {
                        setEjectConversation = stylusViewModel2::setEjectConversation
                        composer.updateRememberedValue(setEjectConversation)
                    }
                    // Choosing a chat calls setEjectConversation on the view model through the
                    // remembered reference.
                    EjectChatRow(str5, value2, setEjectConversation as KFunction1<String, Unit>, composer, 0)
                    // Closes the column opened for the eject settings.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
