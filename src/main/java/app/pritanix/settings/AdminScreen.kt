/*
 * Renders the admin console in Compose and turns taps into calls on two view models. AdminScreen
 * collects AdminViewModel's state and banner, keeps the chosen tab across recreation, and composes
 * only the selected tab; the people and overview tabs read AdminViewModel, while the analytics and
 * log tabs use AdminAnalyticsViewModel. On the people tab a row menu calls `ask` with an
 * AdminQuestion, and the row whose userId matches `state.question` becomes a QuestionCard that
 * sends length choices, cancel and confirm back to the model. The early-adopter card calls
 * `askEarlyAdopter` with the wanted value, and AdminScreen shows the confirm dialog while
 * `state.confirmingEarlyAdopter` is non-null.
 */
package app.pritanix.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.nibi.NibiCard
import app.pritanix.core.ui.nibi.NibiConfirmDialog
import app.pritanix.core.ui.nibi.NibiIcons
import app.pritanix.core.ui.nibi.NibiPrimaryButton
import app.pritanix.core.ui.nibi.NibiSecondaryButton
import app.pritanix.core.ui.nibi.NibiTextAction
import app.pritanix.core.ui.nibi.NibiTextField
import app.pritanix.core.ui.nibi.NibiTopBar
import app.pritanix.domain.admin.AdminPerson
import app.pritanix.domain.admin.AdminRole
import app.pritanix.domain.admin.AdminSummary
import app.pritanix.domain.admin.AuditAction
import app.pritanix.domain.admin.AuditEntry
import app.pritanix.staging.R

import java.text.DateFormat
import java.util.Date
import java.util.Locale

/** The tabs of the admin console, in the order they are shown. */
internal enum class AdminTab { PEOPLE, OVERVIEW, ANALYTICS, LOG }

/**
 * The maintainer console: people (search, grants, roles), the overview counters with the
 * early-adopter switch, the analytics dashboards and the audit log. The server answers only an
 * admin account; the settings screen offers the way here only to one.
 */
@Composable
internal fun AdminScreen(
    onBack: () -> Unit,
    model: AdminViewModel = hiltViewModel(),
    analytics: AdminAnalyticsViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so the
    // screen shows the latest state when it comes back to the foreground.
    val state by model.uiState.collectAsStateWithLifecycle()
    val banner by model.banner.collectAsStateWithLifecycle()
    // rememberSaveable keeps the chosen tab across configuration changes and process recreation;
    // the first showing starts on PEOPLE.
    var tab by rememberSaveable { mutableStateOf(AdminTab.PEOPLE) }

    // safeDrawingPadding keeps the whole console clear of the system bars, the cutout and the
    // keyboard.
    Column(Modifier.fillMaxSize().safeDrawingPadding()) {
        NibiTopBar(title = stringResource(R.string.admin_title), onBack = onBack)
        // The tabs wrap onto a second line on a narrow screen.
        FlowRow(
            Modifier.fillMaxWidth().padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The chips follow the declaration order of AdminTab, so reordering the enum reorders
            // the chips.
            for (entry in AdminTab.entries) {
                FilterChip(
                    selected = tab == entry,
                    onClick = { tab = entry },
                    label = {
                        Text(
                            stringResource(
                                when (entry) {
                                    // The when has no else branch, so a new AdminTab entry will
                                    // not compile until it gets a label here.
                                    AdminTab.PEOPLE -> R.string.admin_tab_people
                                    AdminTab.OVERVIEW -> R.string.admin_tab_overview
                                    AdminTab.ANALYTICS -> R.string.admin_tab_analytics
                                    AdminTab.LOG -> R.string.admin_tab_log
                                },
                            ),
                        )
                    },
                )
            }
        }
        // The banner holds a string resource id; null shows no line.
        banner?.let {
            Text(
                stringResource(it),
                modifier = Modifier.padding(horizontal = 24.dp, vertical = 4.dp),
                color = NibiColors.TextSecondary,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // Only the selected tab is in composition, so leaving a tab drops its remembered state,
        // and coming back to the log tab runs its LaunchedEffect again.
        when (tab) {
            AdminTab.PEOPLE -> PeopleTab(state, model)
            AdminTab.OVERVIEW -> OverviewTab(state, model)
            AdminTab.ANALYTICS -> AdminAnalyticsTab(analytics)
            AdminTab.LOG -> AdminLogTab(analytics)
        }
    }

    // Turning the early-adopter window on or off is confirmed first.
    state.confirmingEarlyAdopter?.let { on ->
        NibiConfirmDialog(
            title = stringResource(R.string.admin_early_title),
            message = stringResource(if (on) R.string.admin_early_turn_on else R.string.admin_early_turn_off),
            confirmLabel = stringResource(R.string.common_done),
            onConfirm = model::confirmEarlyAdopter,
            onDismiss = { model.askEarlyAdopter(null) },
            isWorking = state.working,
        )
    }
}

/**
 * Lists the search field, a failure line, an empty notice, one row per person, a load-more action
 * and a bottom spacer, all keyed items in one LazyColumn.
 */
@Composable
internal fun PeopleTab(state: AdminUiState, model: AdminViewModel) {
    // The test tag lets UI tests find this list.
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(horizontal = 20.dp).testTag("admin.people"),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Fixed keys such as "search" and "end" share the key space with the per-person keys.
        item(key = "search") {
            // The field is controlled: it shows `state.query` and sends each edit to
            // `model.search`, so the text changes only through the state.
            NibiTextField(
                value = state.query,
                onValueChange = model::search,
                label = stringResource(R.string.admin_search),
                modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
                leadingIcon = NibiIcons.Search,
            )
        }
        // The failure line sits above any people already loaded; it does not hide them.
        if (state.failed) {
            item(key = "failed") { FailedLine(model) }
        }
        // The empty notice appears only after loading ends without failure.
        if (!state.loading && state.people.isEmpty() && !state.failed) {
            // Without the loading check the notice would flash before the first page arrives.
            item(key = "nobody") {
                Text(
                    text = stringResource(R.string.admin_nobody),
                    color = NibiColors.TextSecondary,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
        // LazyColumn throws when two items share a key, so each userId in `state.people` must be
        // unique.
        items(state.people, key = { it.userId }) { person ->
            // A pending question for this person is shown in place of the row.
            val asking = state.question?.takeIf { it.userId == person.userId }
            // `state.question` holds one question, so at most one row shows a QuestionCard at a
            // time.
            if (asking != null) {
                // Cancel sends `ask(null)`, which clears the question and brings the normal row
                // back.
                QuestionCard(
                    person = person,
                    question = asking,
                    working = state.working,
                    onLength = model::chooseLength,
                    onCancel = { model.ask(null) },
                    onConfirm = model::confirm,
                )
            } else {
                // The viewer's role comes from the summary; while the summary is null the role
                // menu item stays hidden, because null never equals OWNER.
                PersonCard(person, state.summary?.role, model)
            }
        }
        // The "more" item exists only while nextCursor is non-null.
        if (state.nextCursor != null) {
            // The action is disabled while `loadingMore` is true, so a second tap does nothing
            // until that page ends.
            item(key = "more") {
                NibiTextAction(
                    text = stringResource(R.string.admin_load_more),
                    onClick = model::loadMore,
                    enabled = !state.loadingMore,
                )
            }
        }
        // The spacer leaves room below the last item at the bottom of the list.
        item(key = "end") { Spacer(Modifier.height(24.dp)) }
    }
}

/**
 * Shows the same failure line as the people tab, then the counters and the early-adopter card once
 * a summary exists.
 */
@Composable
internal fun OverviewTab(state: AdminUiState, model: AdminViewModel) {
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(horizontal = 20.dp).testTag("admin.overview"),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Both tabs read the same `state.failed`, so a failed load shows this line on each of
        // them.
        if (state.failed) {
            item(key = "failed") { FailedLine(model) }
        }
        val summary = state.summary
        // Without a summary the tab shows only the failure item, if any, and the end item.
        if (summary != null) {
            item(key = "counters") { Counters(summary) }
            // The card passes the value it wants, and AdminScreen's dialog asks before anything
            // changes.
            item(key = "early") {
                EarlyAdopterCard(summary) { on -> model.askEarlyAdopter(on) }
            }
        }
        item(key = "end") { Spacer(Modifier.height(24.dp)) }
    }
}

/** The loading failure with a retry. */
@Composable
internal fun FailedLine(model: AdminViewModel) {
    // The retry calls `model.refresh`, the same call for both the people tab and the overview tab.
    Column {
        Text(
            text = stringResource(R.string.admin_analytics_failed),
            color = NibiColors.Danger,
            style = MaterialTheme.typography.bodyMedium,
        )
        NibiTextAction(text = stringResource(R.string.common_try_again), onClick = model::refresh)
    }
}

/** The headline counts, the shared usage and the month's revenue. */
@Composable
internal fun Counters(summary: AdminSummary) {
    // The card stacks the three counters, then the usage block and the revenue line, each shown
    // only when its value exists.
    NibiCard(modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(20.dp)) {
            // The three counters split the row width equally.
            Row(Modifier.fillMaxWidth()) {
                // Left to right: all users, Artist users, free Artist users.
                Counter(summary.users, stringResource(R.string.admin_users), Modifier.weight(1f))
                Counter(summary.artistUsers, stringResource(R.string.admin_artist_users), Modifier.weight(1f))
                Counter(summary.freeArtistUsers, stringResource(R.string.admin_free_users), Modifier.weight(1f))
            }
            // A null usage drops the whole block, title included.
            val usage = summary.usage
            if (usage != null) {
                // The title takes `usage.days`, the length of the period the figures cover.
                Text(
                    stringResource(R.string.admin_usage_title, usage.days),
                    modifier = Modifier.padding(top = 16.dp),
                    color = NibiColors.TextPrimary,
                    style = MaterialTheme.typography.titleSmall,
                )
                // Zero sharing users shows a single notice instead of the breakdown lines.
                if (usage.sharingUsers == 0) {
                    Text(
                        stringResource(R.string.admin_usage_nobody),
                        color = NibiColors.TextSecondary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                } else {
                    // The first breakdown line shows the sharing users, then how many are on
                    // Android and how many on iOS.
                    Text(
                        stringResource(R.string.admin_usage_sharing, usage.sharingUsers, usage.android, usage.ios),
                        color = NibiColors.TextSecondary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // App time is shown in whole hours, rounded down.
                    Text(
                        stringResource(
                            R.string.admin_usage_activity,
                            usage.sessions,
                            usage.appSeconds / 3600L,
                            usage.notesPosted,
                            usage.strokes,
                        ),
                        color = NibiColors.TextSecondary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // The last line counts paywall views and taps on golden tools.
                    Text(
                        stringResource(R.string.admin_usage_premium, usage.paywallViews, usage.goldenToolTaps),
                        color = NibiColors.TextSecondary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
            val revenue = summary.monthlyRevenue
            if (revenue != null) {
                // Unit (if any) followed by the amount with two decimals; Locale.ROOT keeps the dot.
                val amount = listOfNotNull(revenue.unit, String.format(Locale.ROOT, "%.2f", revenue.value))
                    .joinToString(" ")
                // For example, unit "EUR" and value 12.5 give "EUR 12.50", and a null unit gives
                // just "12.50", since listOfNotNull drops it.
                Text(
                    stringResource(R.string.admin_revenue, amount),
                    modifier = Modifier.padding(top = 12.dp),
                    color = NibiColors.TextSecondary,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

/**
 * Shows one number in large type over its label; the caller's modifier sets its share of the row.
 */
@Composable
internal fun Counter(value: Int, label: String, modifier: Modifier) {
    Column(modifier) {
        Text(value.toString(), color = NibiColors.TextPrimary, style = MaterialTheme.typography.headlineSmall)
        Text(label, color = NibiColors.TextSecondary, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * The early-adopter window: a tap asks to flip it. Only an owner may change it; the switch only
 * shows the summary's value.
 */
@Composable
internal fun EarlyAdopterCard(summary: AdminSummary, onToggle: (Boolean) -> Unit) {
    // Only OWNER enables the card; ADMIN, VIEWER and a null role leave it read-only.
    val enabled = summary.role == AdminRole.OWNER
    // A tap asks for the opposite of the current value: with the window on, it calls
    // `onToggle(false)`.
    NibiCard(
        modifier = Modifier.fillMaxWidth(),
        onClick = if (enabled) ({ onToggle(!summary.earlyAdopterOn) }) else null,
    ) {
        Column(Modifier.padding(20.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    stringResource(R.string.admin_early_title),
                    modifier = Modifier.weight(1f).padding(end = 12.dp),
                    color = NibiColors.TextPrimary,
                    style = MaterialTheme.typography.titleMedium,
                )
                // With a null onCheckedChange the Switch takes no input of its own; only the
                // card's click reaches the model.
                Switch(
                    checked = summary.earlyAdopterOn,
                    onCheckedChange = null,
                    enabled = enabled,
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = NibiColors.OnMoss,
                        checkedTrackColor = NibiColors.Moss,
                        uncheckedThumbColor = NibiColors.TextSecondary,
                        uncheckedTrackColor = NibiColors.SurfaceElevated,
                        uncheckedBorderColor = NibiColors.Border,
                    ),
                )
            }
            Text(
                stringResource(R.string.admin_early_body),
                modifier = Modifier.padding(top = 8.dp),
                color = NibiColors.TextSecondary,
                style = MaterialTheme.typography.bodySmall,
            )
            // Shows how many people currently count as early adopters, as given by the summary.
            Text(
                stringResource(R.string.admin_early_people, summary.earlyAdopters),
                modifier = Modifier.padding(top = 8.dp),
                color = NibiColors.TextPrimary,
                style = MaterialTheme.typography.bodySmall,
            )
            // Non-owners see why the switch is disabled.
            if (!enabled) {
                Text(
                    stringResource(R.string.admin_early_owner_only),
                    modifier = Modifier.padding(top = 4.dp),
                    color = NibiColors.TextMuted,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/** A small label with the person's role. */
@Composable
internal fun RoleChip(role: AdminRole) {
    // Clipping comes before the background so the fill is rounded, and the padding comes after it
    // so the text sits inside the pill.
    Text(
        text = stringResource(
            when (role) {
                AdminRole.OWNER -> R.string.admin_role_owner
                AdminRole.ADMIN -> R.string.admin_role_admin
                AdminRole.VIEWER -> R.string.admin_role_viewer
            },
        ),
        modifier = Modifier
            .clip(RoundedCornerShape(percent = 50))
            .background(NibiColors.MossDeep)
            .padding(horizontal = 10.dp, vertical = 4.dp),
        color = NibiColors.TextPrimary,
        style = MaterialTheme.typography.labelSmall,
    )
}

/**
 * One person: name and role, email, and one line per access (bought, given, early adopter). A tap
 * opens what may be done: give Artist, take a grant back, and for an owner, change the role.
 */
@Composable
internal fun PersonCard(person: AdminPerson, viewerRole: AdminRole?, model: AdminViewModel) {
    // The menu flag lives per row; because rows are keyed by userId, an open menu stays with its
    // person when the list changes.
    var menu by remember { mutableStateOf(false) }
    // The formatter is remembered once per row; `at` is epoch milliseconds, formatted as a medium
    // date in the default locale and time zone.
    val formatDate = remember { { at: Long -> DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(at)) } }
    Box {
        // clickable comes before padding, so the whole card, padding included, opens the menu.
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(NibiColors.Surface)
                .clickable { menu = true }
                .padding(horizontal = 14.dp, vertical = 12.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The name takes the leftover width, which pushes the role chip to the right edge.
                Text(
                    person.displayName,
                    modifier = Modifier.weight(1f),
                    color = NibiColors.TextPrimary,
                    style = MaterialTheme.typography.titleMedium,
                )
                // People with no role show no chip.
                person.role?.let { RoleChip(it) }
            }
            person.email?.let {
                Text(it, color = NibiColors.TextMuted, style = MaterialTheme.typography.bodySmall)
            }
            // Lines in a fixed order: purchase, then grant, then early adopter.
            val lines = buildList {
                // A purchase with no end date shows the open-ended bought line.
                person.purchase?.let { purchase ->
                    add(
                        purchase.expiresAt?.let { stringResource(R.string.admin_status_bought, formatDate(it)) }
                            ?: stringResource(R.string.admin_status_bought_open),
                    )
                }
                // A grant with no end date shows the forever line.
                person.grant?.let { grant ->
                    add(
                        grant.expiresAt?.let { stringResource(R.string.admin_status_given, formatDate(it)) }
                            ?: stringResource(R.string.admin_status_given_forever),
                    )
                }
                // An early-adopter entry only produces a line when it has an end time.
                person.earlyAdopter?.expiresAt?.let { add(stringResource(R.string.admin_status_early, formatDate(it))) }
            }.ifEmpty { listOf(stringResource(R.string.admin_status_none)) }
            // The ifEmpty fallback keeps at least one line: with no purchase, no grant and an
            // early-adopter entry without an end, the card shows the "none" line.
            for (line in lines) {
                Text(line, color = NibiColors.TextSecondary, style = MaterialTheme.typography.bodySmall)
            }
        }
        // The menu sits in the same Box as the card, so it opens anchored to that card.
        DropdownMenu(
            expanded = menu,
            onDismissRequest = { menu = false },
            containerColor = NibiColors.SurfaceElevated,
        ) {
            // Giving starts with YEAR chosen and no date; the QuestionCard chips can change the
            // length before confirming.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.admin_action_give)) },
                onClick = {
                    menu = false
                    model.ask(AdminQuestion.Give(person.userId, GrantLength.YEAR, null))
                },
            )
            // Take back is offered only for a given grant; a purchase has no menu item here.
            if (person.grant != null) {
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.admin_action_take_back)) },
                    onClick = {
                        menu = false
                        model.ask(AdminQuestion.TakeBack(person.userId))
                    },
                )
            }
            // Only an owner changes roles, and never another owner's.
            if (viewerRole == AdminRole.OWNER && person.role != AdminRole.OWNER) {
                // For a person who has a role, such as VIEWER, the item takes the role away; for
                // one without a role, it makes them an admin.
                DropdownMenuItem(
                    text = {
                        Text(
                            stringResource(
                                if (person.role == null) R.string.admin_action_make_admin else R.string.admin_action_unmake_admin,
                            ),
                        )
                    },
                    onClick = {
                        menu = false
                        // A person with no role is asked to be promoted, one with a role to be demoted.
                        model.ask(AdminQuestion.Role(person.userId, promote = person.role == null))
                    },
                )
            }
        }
    }
}

/**
 * The pending question about [person], in place of their row: for a grant, the length chips (and a
 * date picker for "until"), then cancel and confirm.
 */
@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
internal fun QuestionCard(
    person: AdminPerson,
    question: AdminQuestion,
    working: Boolean,
    onLength: (GrantLength, Long?) -> Unit,
    onCancel: () -> Unit,
    onConfirm: () -> Unit,
) {
    // The picker flag is plain remember, so the date dialog closes if the activity is recreated.
    var picking by remember { mutableStateOf(false) }
    NibiCard(modifier = Modifier.fillMaxWidth().testTag("admin.question")) {
        Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The when covers each AdminQuestion subtype with no else branch, so a new subtype
            // must add its title here.
            val title = when (question) {
                is AdminQuestion.Give -> stringResource(R.string.admin_give_question, person.displayName)
                is AdminQuestion.TakeBack -> stringResource(R.string.admin_take_back_question, person.displayName)
                is AdminQuestion.Role -> stringResource(
                    if (question.promote) R.string.admin_make_admin_question else R.string.admin_unmake_admin_question,
                    person.displayName,
                )
            }
            Text(title, color = NibiColors.TextPrimary, style = MaterialTheme.typography.titleMedium)
            // The smart cast to Give lets the chips read `question.length` and `question.date`.
            if (question is AdminQuestion.Give) {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The chips follow GrantLength's declaration order; the selected chip is the
                    // one equal to `question.length`.
                    for (length in GrantLength.entries) {
                        FilterChip(
                            selected = question.length == length,
                            onClick = {
                                // The date chip asks for the day; the others apply at once.
                                if (length == GrantLength.DATE) picking = true else onLength(length, null)
                            },
                            label = {
                                Text(
                                    when (length) {
                                        GrantLength.MONTH -> stringResource(R.string.admin_length_month)
                                        GrantLength.YEAR -> stringResource(R.string.admin_length_year)
                                        GrantLength.FOREVER -> stringResource(R.string.admin_length_forever)
                                        // The chosen day shows only while DATE is the current
                                        // length; if a date is stored but another length is
                                        // chosen, the chip falls back to the plain date label.
                                        GrantLength.DATE -> question.date?.takeIf { question.length == GrantLength.DATE }
                                            ?.let {
                                                stringResource(
                                                    R.string.admin_length_until,
                                                    DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(it)),
                                                )
                                            }
                                            ?: stringResource(R.string.admin_length_date)
                                    },
                                )
                            },
                        )
                    }
                }
            }
            // Cancel is disabled while the request runs, and confirm shows its loading state
            // instead.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                NibiSecondaryButton(
                    text = stringResource(R.string.common_cancel),
                    onClick = onCancel,
                    modifier = Modifier.weight(1f),
                    enabled = !working,
                )
                // Give has its own confirm label; take back and role changes reuse their menu
                // action labels.
                NibiPrimaryButton(
                    text = stringResource(
                        when (question) {
                            is AdminQuestion.Give -> R.string.admin_give_confirm
                            is AdminQuestion.TakeBack -> R.string.admin_action_take_back
                            is AdminQuestion.Role -> if (question.promote) {
                                R.string.admin_action_make_admin
                            } else {
                                R.string.admin_action_unmake_admin
                            }
                        },
                    ),
                    onClick = onConfirm,
                    modifier = Modifier.weight(1f),
                    isLoading = working,
                )
            }
        }
    }
    // The date dialog is composed outside the card and only while picking, so each opening gets a
    // fresh picker state with no day selected.
    if (picking) {
        // Only today or later days can be picked (the bound is today's UTC midnight).
        val today = remember { System.currentTimeMillis() / 86_400_000L * 86_400_000L }
        // The bound floors the clock to a whole day: 1,000,000,000,000 ms becomes 11,574 ×
        // 86,400,000 = 999,993,600,000 ms. That matches the picker, whose selected millis are the
        // UTC midnight of the chosen day.
        val pickerState = rememberDatePickerState(selectableDates = TodayOrLaterSelectableDates(today))
        // Dismissing the dialog by tapping outside or pressing back only hides the picker; the
        // length stays as it was.
        DatePickerDialog(
            onDismissRequest = { picking = false },
            confirmButton = {
                NibiTextAction(
                    text = stringResource(R.string.common_done),
                    onClick = {
                        // With no selected date no callback runs, but the picker is hidden either way.
                        pickerState.selectedDateMillis?.let { onLength(GrantLength.DATE, it) }
                        picking = false
                    },
                )
            },
            dismissButton = {
                NibiTextAction(text = stringResource(R.string.common_cancel), onClick = { picking = false })
            },
        ) {
            // The picker reads and writes the selected day through pickerState, which the Done
            // button reads.
            DatePicker(state = pickerState)
        }
    }
}

/** The audit log: loaded once when the tab opens, paged on request. */
@Composable
internal fun AdminLogTab(model: AdminAnalyticsViewModel) {
    // The log state comes from the analytics model, not from AdminViewModel.
    val state by model.log.collectAsStateWithLifecycle()
    // LaunchedEffect(Unit) runs each time this tab enters composition, so every switch back to the
    // log tab calls `showLog` again.
    LaunchedEffect(Unit) { model.showLog() }
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(horizontal = 20.dp).testTag("admin.log"),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // A failure keeps any entries already shown below it, and the retry calls `retryLog`.
        if (state.failed) {
            item(key = "failed") {
                Column {
                    Text(
                        text = stringResource(R.string.admin_log_failed),
                        color = NibiColors.Danger,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    NibiTextAction(text = stringResource(R.string.common_try_again), onClick = model::retryLog)
                }
            }
        }
        // Requiring `loaded` keeps the empty notice hidden until a first load has finished.
        if (state.loaded && state.entries.isEmpty()) {
            item(key = "empty") { Quiet(stringResource(R.string.admin_empty)) }
        }
        // Entries are keyed by id, and each entry, the last one included, is followed by a
        // divider.
        items(state.entries, key = { it.id }) { entry ->
            LogRow(entry)
            HorizontalDivider(color = NibiColors.Border)
        }
        // The more action stays only while the log has a next cursor, and it is disabled while
        // `loadingMore` is true.
        if (state.nextCursor != null) {
            item(key = "more") {
                NibiTextAction(
                    text = stringResource(R.string.admin_load_more),
                    onClick = model::loadMoreLog,
                    enabled = !state.loadingMore,
                )
            }
        }
        item(key = "end") { Spacer(Modifier.height(24.dp)) }
    }
}

/** One audit entry: who did what to whom, and when. */
@Composable
internal fun LogRow(entry: AuditEntry) {
    // A missing target becomes an empty name in the sentence instead of null.
    val target = entry.target?.displayName.orEmpty()
    // A grant with an end date reads as "until" that day; without one it uses the plain grant
    // line. The when lists each AuditAction, so a new action must add a line here.
    val what = when (entry.action) {
        AuditAction.GRANT_ARTIST -> entry.expiresAt?.let {
            stringResource(R.string.admin_log_grant_until, target, DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(it)))
        } ?: stringResource(R.string.admin_log_grant, target)
        AuditAction.REVOKE_ARTIST -> stringResource(R.string.admin_log_revoke, target)
        AuditAction.MAKE_ADMIN -> stringResource(R.string.admin_log_make_admin, target)
        AuditAction.UNMAKE_ADMIN -> stringResource(R.string.admin_log_unmake_admin, target)
        // The early-adopter actions name no target, because the window is not about one person.
        AuditAction.EARLY_ADOPTER_ON -> stringResource(R.string.admin_log_early_on)
        AuditAction.EARLY_ADOPTER_OFF -> stringResource(R.string.admin_log_early_off)
    }
    Column(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        // The line is the actor's name, a space, then the action sentence built above.
        Text(
            "${entry.actor.displayName} $what",
            color = NibiColors.TextPrimary,
            style = MaterialTheme.typography.bodyMedium,
        )
        // `entry.at` is epoch milliseconds, shown as a medium date and short time in the default
        // locale and time zone.
        Text(
            DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(entry.at)),
            color = NibiColors.TextMuted,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
