/*
 * Renders the Artist subscription screen from the view model's UI state. It shows a mascot, a
 * title and subtitle that depend on whether the entitlement is active right now, and a card
 * listing the benefits. Below that comes one of three things: a manage-subscriptions button, an
 * unavailable notice, or one PlanCard per plan with buy feedback. A restore action with its
 * result, the renewal terms and two legal links follow. ArtistScreen reads the state fields and
 * sends user actions back only through model.buy and model.restore. PlanCard is stateless: it
 * formats one plan's period, price and trial and calls the onBuy it is given.
 */
package app.pritanix.settings

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.nibi.NibiCard
import app.pritanix.core.ui.nibi.NibiIcons
import app.pritanix.core.ui.nibi.NibiMascot
import app.pritanix.core.ui.nibi.NibiMascotKind
import app.pritanix.core.ui.nibi.NibiPrimaryButton
import app.pritanix.core.ui.nibi.NibiSecondaryButton
import app.pritanix.core.ui.nibi.NibiTextAction
import app.pritanix.core.ui.nibi.NibiTopBar
import app.pritanix.domain.billing.ArtistPlan
import app.pritanix.domain.billing.PlanPeriod
import app.pritanix.staging.R

import java.text.DateFormat
import java.util.Date

/** The Artist benefit list, as string resources. */
val Benefits = listOf(
    R.string.artist_benefit_tools,
    R.string.artist_benefit_stickers,
    R.string.artist_benefit_borders,
    R.string.artist_benefit_groups,
    R.string.artist_benefit_gif,
)

@Composable
fun ArtistScreen(
    onBack: () -> Unit,
    model: ArtistViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle pauses collection while the lifecycle is below STARTED and
    // recomposes the screen whenever uiState emits a new value.
    val state by model.uiState.collectAsStateWithLifecycle()
    val uriHandler = LocalUriHandler.current
    // LocalActivity.current is null when the composition has no hosting activity. Buying needs an
    // activity, so a null here disables every plan button below.
    val activity = LocalActivity.current
    // Active status is evaluated against the wall clock only during composition. If the expiry
    // passes while the screen is open, nothing changes until something else triggers a
    // recomposition.
    val active = state.status.activeAt(System.currentTimeMillis())

    // safeDrawingPadding keeps the top bar and content clear of system bars and cutouts. The inner
    // column then fills the remaining height and scrolls.
    Column(modifier = Modifier.fillMaxSize().safeDrawingPadding()) {
        NibiTopBar(onBack = onBack)

        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            NibiMascot(NibiMascotKind.Love, modifier = Modifier.height(140.dp))
            Text(
                text = stringResource(if (active) R.string.artist_active_title else R.string.artist_title),
                style = MaterialTheme.typography.displaySmall,
                color = NibiColors.TextPrimary,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .padding(top = 16.dp)
                    .semantics { heading() },
            )
            Text(
                text = if (active) {
                    // Copying expiresAt into a local lets the null check smart-cast it to a
                    // non-null Long for Date(). Date treats it as epoch milliseconds, and the
                    // medium date format uses the device's default locale and time zone.
                    val expiresAt = state.status.expiresAt
                    if (expiresAt != null) {
                        stringResource(
                            R.string.artist_active_until,
                            DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(expiresAt)),
                        )
                    } else {
                        // No expiry date: the entitlement is open-ended.
                        stringResource(R.string.artist_active_forever)
                    }
                } else {
                    // The inactive subtitle ignores status.expiresAt entirely.
                    stringResource(R.string.artist_subtitle)
                },
                style = MaterialTheme.typography.bodyLarge,
                color = NibiColors.TextSecondary,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 8.dp),
            )

            // Benefits are laid out in list order, one icon-and-text row each, with 14dp between
            // rows.
            NibiCard(modifier = Modifier.fillMaxWidth().padding(top = 24.dp)) {
                Column(
                    modifier = Modifier.padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    for (benefit in Benefits) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The sparkle is decorative and has a null description, so screen
                            // readers announce only the benefit text.
                            Icon(
                                imageVector = NibiIcons.Sparkle,
                                contentDescription = null,
                                tint = NibiColors.Gold,
                                modifier = Modifier.padding(end = 10.dp),
                            )
                            Text(
                                text = stringResource(benefit),
                                style = MaterialTheme.typography.bodyMedium,
                                color = NibiColors.TextPrimary,
                            )
                        }
                    }
                }
            }

            // Branch order matters. An active entitlement always shows the manage button, even
            // when plans are loaded. The empty-plans notice is checked only when the entitlement
            // is inactive.
            if (active) {
                // Subscriptions are managed in the Play Store.
                NibiSecondaryButton(
                    text = stringResource(R.string.settings_manage_subscriptions),
                    onClick = {
                        runCatching {
                            uriHandler.openUri(
                                "https://play.google.com/store/account/subscriptions?package=app.nibi",
                            )
                        }
                    },
                    modifier = Modifier.fillMaxWidth().padding(top = 24.dp),
                )
            } else if (state.plans.isEmpty()) {
                // No plans loaded, so there is nothing to buy.
                Text(
                    text = stringResource(R.string.artist_unavailable),
                    style = MaterialTheme.typography.bodyMedium,
                    color = NibiColors.TextSecondary,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(top = 24.dp),
                )
            } else {
                // While state.buying is true, every card is disabled, so a second purchase can't
                // be started from another plan. onBuy still guards with activity?.let because the
                // lambda captures the activity seen at composition.
                for (plan in state.plans) {
                    PlanCard(
                        plan = plan,
                        enabled = !state.buying && activity != null,
                        onBuy = { activity?.let { model.buy(it, plan) } },
                        modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                    )
                }
                // Buy feedback appears only in the plan branch, so it disappears once the
                // entitlement becomes active. The exhaustive when means BuyOutcome has exactly
                // these three values, and null shows nothing. The polite live region lets screen
                // readers announce a new outcome without interrupting.
                state.buyOutcome?.let { outcome ->
                    Text(
                        text = stringResource(
                            when (outcome) {
                                BuyOutcome.PENDING -> R.string.artist_buy_pending
                                BuyOutcome.FAILED -> R.string.artist_buy_failed
                                BuyOutcome.NOT_CONFIRMED -> R.string.artist_buy_not_confirmed
                            },
                        ),
                        style = MaterialTheme.typography.bodyMedium,
                        color = if (outcome == BuyOutcome.FAILED) NibiColors.Danger else NibiColors.TextSecondary,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(top = 12.dp).semantics { liveRegion = LiveRegionMode.Polite },
                    )
                }
            }

            // Restore is offered whether or not the entitlement is active. It stays disabled only
            // while state.restoring is true.
            NibiTextAction(
                text = stringResource(R.string.artist_restore),
                onClick = model::restore,
                enabled = !state.restoring,
                modifier = Modifier.padding(top = 8.dp),
            )
            // The exhaustive when means RestoreOutcome has exactly these two values. A null
            // outcome shows no message, and only FAILED uses the danger color.
            state.restoreOutcome?.let { outcome ->
                Text(
                    text = stringResource(
                        when (outcome) {
                            RestoreOutcome.NOTHING_FOUND -> R.string.artist_nothing_to_restore
                            RestoreOutcome.FAILED -> R.string.artist_restore_failed
                        },
                    ),
                    style = MaterialTheme.typography.bodyMedium,
                    color = if (outcome == RestoreOutcome.FAILED) NibiColors.Danger else NibiColors.TextSecondary,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
                )
            }

            // The renewal terms are shown in every state, below both the purchase and restore
            // sections.
            Text(
                text = stringResource(R.string.artist_renewal_terms),
                style = MaterialTheme.typography.bodySmall,
                color = NibiColors.TextMuted,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 16.dp),
            )
            // runCatching swallows any exception from openUri, such as no app being able to open
            // the link. A tap then does nothing visible.
            Row(horizontalArrangement = Arrangement.Center) {
                NibiTextAction(
                    text = stringResource(R.string.legal_terms),
                    onClick = { runCatching { uriHandler.openUri("https://app.example/terms") } },
                    color = NibiColors.TextSecondary,
                )
                NibiTextAction(
                    text = stringResource(R.string.legal_privacy),
                    onClick = { runCatching { uriHandler.openUri("https://app.example/privacy") } },
                    color = NibiColors.TextSecondary,
                )
            }
            // The bottom spacer keeps the last links from sitting flush against the end of the
            // scrolled content.
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * Shows one plan's label, price and optional trial beside a buy button. The caller owns the
 * enabled state and the purchase action.
 */
@Composable
fun PlanCard(
    plan: ArtistPlan,
    enabled: Boolean,
    onBuy: () -> Unit,
    modifier: Modifier,
) {
    // Any period other than MONTHLY is treated as yearly, both for the price format and for the
    // plan label.
    val monthly = plan.period == PlanPeriod.MONTHLY
    // plan.price is inserted as-is into the per-month or per-year format string; no currency
    // formatting happens here.
    val price = stringResource(
        if (monthly) R.string.artist_plan_price_month else R.string.artist_plan_price_year,
        plan.price,
    )
    NibiCard(modifier = modifier) {
        // On a narrow card the button wraps below the plan's name and price.
        FlowRow(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            itemVerticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text column the leftover line width, and widthIn(min = 120.dp)
            // sets its floor. When 120dp plus the button no longer fit, FlowRow moves the button
            // onto the next line.
            Column(modifier = Modifier.weight(1f).widthIn(min = 120.dp)) {
                Text(
                    text = stringResource(if (monthly) R.string.artist_plan_monthly else R.string.artist_plan_yearly),
                    style = MaterialTheme.typography.titleMedium,
                    color = NibiColors.TextPrimary,
                )
                // A null trialDays falls back to the plain price. Otherwise days serves twice: as
                // the plural quantity and as the first format argument, with the price string
                // second. For example, 7 picks the plural form for 7 and formats 7 and the price
                // into it. Zero still takes the trial path.
                Text(
                    // With a free trial, the trial length is shown together with the price.
                    text = plan.trialDays?.let { days ->
                        pluralStringResource(
                            R.plurals.artist_plan_trial,
                            days,
                            days,
                            price,
                        )
                    } ?: price,
                    style = MaterialTheme.typography.bodyMedium,
                    color = NibiColors.TextSecondary,
                )
            }
            // The 12dp start padding separates the button from the text on a shared line. It also
            // stays applied when the button wraps to its own line.
            NibiPrimaryButton(
                text = stringResource(R.string.artist_buy),
                onClick = onBuy,
                enabled = enabled,
                modifier = Modifier.padding(start = 12.dp),
            )
        }
    }
}
