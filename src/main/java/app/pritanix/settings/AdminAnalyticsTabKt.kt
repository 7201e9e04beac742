/*
 * Renders the admin analytics tab as one lazy list: chips for the day window and platform, status
 * rows, then dashboards grouped by section, each card showing its headline stats and an optional
 * chart. The view model's analytics state drives the list; the tab starts the first load, and the
 * chips and the try-again action call back into the model. A DashboardFormat, remembered per
 * context and locale, renders values, labels and days for nearly every composable below. Chart
 * picks a renderer by the chart's subtype, and most renderers scale against a peak that falls back
 * to 1.0 when the data is empty or not above zero.
 */
package app.pritanix.settings

import android.text.format.DateFormat
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.FilterChip
import app.pritanix.core.ui.nibi.NibiSectionHeader
import app.pritanix.core.ui.nibi.NibiTextAction
import app.pritanix.domain.admin.AdminDashboards
import app.pritanix.domain.admin.AnalyticsPlatform
import app.pritanix.domain.admin.DashboardSection
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.nibi.NibiCard
import app.pritanix.domain.admin.Dashboard
import app.pritanix.domain.admin.DashboardChart
import app.pritanix.domain.admin.DashboardLabel
import app.pritanix.domain.admin.DashboardSeries
import app.pritanix.domain.admin.DashboardStat
import app.pritanix.domain.admin.DashboardUnit
import app.pritanix.staging.R
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import kotlin.math.abs
import kotlin.math.max

/**
 * Indexed by series position modulo its size, so a fifth series reuses the first colour. BarList,
 * Legend and LineChart index it the same way, so a series keeps one colour in the legend and in
 * its chart. Funnel uses only the first entry.
 */
val SeriesColours = listOf(NibiColors.Moss, NibiColors.Gold, NibiColors.Partner, NibiColors.Warning)

/**
 * Entry point of the tab. It reads state from the model and sends every user action back to it as
 * a method call.
 */
@Composable
fun AdminAnalyticsTab(model: AdminAnalyticsViewModel) {
    // Collecting with the lifecycle stops updates while the screen is below the started state and
    // resumes them when it returns.
    val state = model.analytics.collectAsStateWithLifecycle()
    // Keyed on Unit, so the first load runs once each time the tab enters composition, and only
    // when nothing is shown and no load is running.
    LaunchedEffect(Unit) {
        // The check reads the model's own flow at the moment the effect runs, not the collected
        // state. It only starts a load when no dashboards exist and model.loading is null.
        if (model._analytics.value.dashboards == null && model.loading == null) model.loadAnalytics()
    }
    val context = LocalContext.current
    val locale = LocalConfiguration.current.locales[0]
    // Remembered against both keys, so a locale change builds a new formatter and day names and
    // numbers follow the new configuration.
    val format = remember(context, locale) { DashboardFormat(context, locale) }
    // Null means nothing has loaded yet. That is a different case from a loaded result whose lists
    // are empty.
    val dashboards = state.value.dashboards
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 20.dp)
            .testTag("admin.analytics"),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Filters, then optional loading, failure and nobody-sharing rows, then one block per
        // non-empty section, then the end row.
        item(key = "filters") { Filters(state.value, dashboards, format, model) }
        // The loading row appears only while no dashboards exist yet.
        if (state.value.loading && dashboards == null) {
            // Quiet draws the muted status line used for both the loading row and the
            // nobody-sharing row.
            item(key = "loading") { Quiet(stringResource(R.string.common_working)) }
        }
        // Old data and an error row can appear together.
        if (state.value.failed) {
            // The retry action calls the same loadAnalytics as the first load. The row does not
            // depend on whether dashboards from an earlier load are still shown.
            item(key = "failed") {
                Column {
                    Text(
                        text = stringResource(R.string.admin_analytics_failed),
                        color = NibiColors.Danger,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    NibiTextAction(text = stringResource(R.string.common_try_again), onClick = model::loadAnalytics)
                }
            }
        }
        if (dashboards != null) {
            // The empty-sharing note sits above the sections. Any dashboards that came back are
            // still listed below it.
            if (dashboards.sharingPeople == 0) {
                item(key = "nobody") { Quiet(stringResource(R.string.admin_empty_sharing)) }
            }
            // Sections follow the declaration order of DashboardSection; an empty one adds nothing.
            for (section in DashboardSection.entries) {
                // Each section scans the whole dashboard list, so the work grows with sections
                // times dashboards. Every dashboard lands under exactly one header, because its
                // section is one of the entries being iterated.
                val sectionDashboards = dashboards.dashboards.filter { it.section == section }
                if (sectionDashboards.isNotEmpty()) {
                    // The header text is the enum constant's name passed through the formatter's
                    // tidy.
                    item(key = "section-" + section.name) { NibiSectionHeader(format.tidy(section.name)) }
                    // Keys must be unique, since LazyColumn rejects a key used twice in a list.
                    items(sectionDashboards, key = { it.id }) { dashboard ->
                        DashboardCard(dashboard, format)
                    }
                }
            }
        }
        // The end row is always added, even when loading fails or there is no data.
        item(key = "end") { Spacer(Modifier.height(24.dp)) }
    }
}

/** The day window and the platform, and the period the figures cover. */
@Composable
@OptIn(ExperimentalLayoutApi::class)
internal fun Filters(state: AdminAnalyticsUiState, dashboards: AdminDashboards?, format: DashboardFormat, model: AdminAnalyticsViewModel) {
    // Order from the top: day-window chips, platform chips, then the period badge once data
    // exists.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each chip's label is the day count converted to seconds and passed through the
            // formatter's SECONDS unit. For example, 7 becomes 604,800 and 30 becomes 2,592,000.
            // The chip shows as selected when state.days holds the same count.
            for (days in listOf(7, 30, 90)) {
                FilterChip(
                    selected = state.days == days,
                    onClick = { model.selectDays(days) },
                    label = { Text(format.value(days.toDouble() * 86_400.0, DashboardUnit.SECONDS, null)) },
                )
            }
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // One chip per platform constant, in declaration order. The label is the tidied
            // constant name.
            for (platform in AnalyticsPlatform.entries) {
                FilterChip(
                    selected = state.platform == platform,
                    onClick = { model.selectPlatform(platform) },
                    label = { Text(format.tidy(platform.name)) },
                )
            }
        }
        // The period's two ends are tidied and joined with an en dash. The badge is absent until
        // dashboards exist.
        if (dashboards != null) Badge("${format.tidy(dashboards.from)} – ${format.tidy(dashboards.to)}")
    }
}

/**
 * A pill-shaped label: a 50 percent corner radius rounds both ends fully at any width.
 */
@Composable
fun Badge(text: String) {
    Text(
        text = text,
        modifier = Modifier
            .clip(RoundedCornerShape(percent = 50))
            .background(NibiColors.SurfaceElevated)
            .padding(horizontal = 10.dp, vertical = 4.dp),
        color = NibiColors.TextSecondary,
        style = MaterialTheme.typography.labelSmall,
    )
}

/**
 * A muted, padded line of text for status messages that are not errors.
 */
@Composable
fun Quiet(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(vertical = 8.dp),
        color = NibiColors.TextMuted,
        style = MaterialTheme.typography.bodyMedium,
    )
}

/**
 * One dashboard as a card: a title and optional description, a row of stat cells, an optional
 * chart, and a note only for the push dashboard.
 */
@Composable
internal fun DashboardCard(
    dashboard: Dashboard,
    format: DashboardFormat,
) {
    // Known ids map to a pair of string resources: the title first, then the description. Any
    // other id gives null, so the card falls back to a title built from the id and shows no
    // description.
    val titles = when (dashboard.id) {
        "activation" -> R.string.admin_dash_activation to R.string.admin_dash_activation_body
        "retention" -> R.string.admin_dash_retention to R.string.admin_dash_retention_body
        "signups" -> R.string.admin_dash_signups to R.string.admin_dash_signups_body
        "sessions" -> R.string.admin_dash_sessions to R.string.admin_dash_sessions_body
        "revenue" -> R.string.admin_dash_revenue to R.string.admin_dash_revenue_body
        "premium_funnel" -> R.string.admin_dash_premium_funnel to R.string.admin_dash_premium_funnel_body
        "streaks" -> R.string.admin_dash_streaks to R.string.admin_dash_streaks_body
        "push" -> R.string.admin_dash_push to R.string.admin_dash_push_body
        "tools" -> R.string.admin_dash_tools to R.string.admin_dash_tools_body
        "brushes" -> R.string.admin_dash_brushes to R.string.admin_dash_brushes_body
        "brush_size" -> R.string.admin_dash_brush_size to R.string.admin_dash_brush_size_body
        "colours" -> R.string.admin_dash_colours to R.string.admin_dash_colours_body
        "brush_opacity" -> R.string.admin_dash_brush_opacity to R.string.admin_dash_brush_opacity_body
        "fonts" -> R.string.admin_dash_fonts to R.string.admin_dash_fonts_body
        "first_stroke" -> R.string.admin_dash_first_stroke to R.string.admin_dash_first_stroke_body
        "finishing" -> R.string.admin_dash_finishing to R.string.admin_dash_finishing_body
        "conversations" -> R.string.admin_dash_conversations to R.string.admin_dash_conversations_body
        "posts" -> R.string.admin_dash_posts to R.string.admin_dash_posts_body
        "note_time" -> R.string.admin_dash_note_time to R.string.admin_dash_note_time_body
        "reply_pace" -> R.string.admin_dash_reply_pace to R.string.admin_dash_reply_pace_body
        "sharing" -> R.string.admin_dash_sharing to R.string.admin_dash_sharing_body
        "live" -> R.string.admin_dash_live to R.string.admin_dash_live_body
        "storage" -> R.string.admin_dash_storage to R.string.admin_dash_storage_body
        "os_versions" -> R.string.admin_dash_os_versions to R.string.admin_dash_os_versions_body
        "app_versions" -> R.string.admin_dash_app_versions to R.string.admin_dash_app_versions_body
        "heatmap" -> R.string.admin_dash_heatmap to R.string.admin_dash_heatmap_body
        "active" -> R.string.admin_dash_active to R.string.admin_dash_active_body
        "weekday" -> R.string.admin_dash_weekday to R.string.admin_dash_weekday_body
        "coming_back" -> R.string.admin_dash_coming_back to R.string.admin_dash_coming_back_body
        "artist" -> R.string.admin_dash_artist to R.string.admin_dash_artist_body
        "extras" -> R.string.admin_dash_extras to R.string.admin_dash_extras_body
        else -> null
    }
    // Each card gets a test tag built from its dashboard id, so tests can find a single dashboard.
    NibiCard(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("admin.dashboard.${dashboard.id}"),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // For an unknown id, format.label builds a title from the raw id.
                Text(
                    text = titles?.let { stringResource(it.first) } ?: format.label(dashboard.id),
                    style = MaterialTheme.typography.titleSmall,
                    color = NibiColors.TextPrimary,
                )
                if (titles != null) {
                    Text(
                        text = stringResource(titles.second),
                        style = MaterialTheme.typography.bodySmall,
                        color = NibiColors.TextMuted,
                    )
                }
            }
                // All of the dashboard's stats sit side by side in one row with 16dp gaps. The row
                // does not wrap.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    dashboard.stats.forEach { stat ->
                        StatCell(
                            stat = stat,
                            format = format,
                            heartbeats = null,
                        )
                    }
                }
                // Copied into a local so that the null check smart-casts for the Chart call.
                val chart = dashboard.chart
                if (chart != null) Chart(chart, format, null)
                // Shown below the push dashboard's stats and chart.
                if (dashboard.id == "push") {
                    Text(
                        text = stringResource(R.string.admin_dash_push_unavailable),
                        style = MaterialTheme.typography.bodySmall,
                        color = NibiColors.TextMuted,
                    )
                }
        }
    }
}

/** One headline figure, with the change against the period before when a previous value is known. */
@Composable
internal fun StatCell(stat: DashboardStat, format: DashboardFormat, heartbeats: String?) {
    // Three lines from the top: the formatted value, the stat's label, then an optional change
    // line.
    Column(verticalArrangement = Arrangement.Top) {
        Text(
            text = format.value(stat.value, stat.unit, heartbeats),
            style = MaterialTheme.typography.headlineSmall,
            color = NibiColors.TextPrimary,
        )
        Text(
            text = format.label(stat.id),
            style = MaterialTheme.typography.bodySmall,
            color = NibiColors.TextSecondary,
        )
        // Copied into locals so the null checks below smart-cast to Double.
        val value = stat.value
        val previous = stat.previous
        // The change is a percentage of the previous value. For example, value 120 and previous 80
        // give (120 − 80) / 80 × 100 = 50. A previous of zero is excluded here, which avoids a
        // division by zero and routes that case to the branch below.
        val percent = if (value != null && previous != null && previous != 0.0) {
            (value - previous) / previous * 100
        } else {
            null
        }
        when {
            // Zero counts as a rise, so it gets the up arrow and the Moss colour. The formatter
            // receives only the magnitude through abs, and the arrow carries the direction: −12.5
            // shows as "▼" followed by 12.5 in PERCENT form.
            percent != null -> Text(
                text = stringResource(
                    R.string.admin_previous,
                    "${if (percent >= 0) "▲" else "▼"} ${format.value(abs(percent), DashboardUnit.PERCENT, null)}",
                ),
                style = MaterialTheme.typography.labelSmall,
                color = if (percent >= 0) NibiColors.Moss else NibiColors.Warning,
            )
            // A change against nothing is not a change, it is a brand-new number - say so.
            previous == 0.0 && (value ?: 0.0) > 0 -> Text(
                text = stringResource(R.string.admin_previous_new),
                style = MaterialTheme.typography.labelSmall,
                color = NibiColors.Moss,
            )
        }
    }
}

@Composable
internal fun Chart(chart: DashboardChart, format: DashboardFormat, heartbeats: String?) {
    // Only the bar and line renderers receive heartbeats. Heatmap takes no formatter, and the
    // other renderers take one without heartbeats.
    when (chart) {
        is DashboardChart.Bars -> BarList(chart, format, heartbeats)
        is DashboardChart.Line -> LineChart(chart, format, heartbeats)
        is DashboardChart.Heatmap -> Heatmap(chart)
        is DashboardChart.Cohorts -> CohortGrid(chart, format)
        is DashboardChart.Funnel -> Funnel(chart, format)
        is DashboardChart.Colours -> ColourBars(chart, format)
    }
}

/**
 * One block per label, with a bar per series. Each series is drawn against
 * its own peak, since series may be measured in different units.
 */
@Composable
internal fun BarList(bars: DashboardChart.Bars, format: DashboardFormat, heartbeats: String?) {
    // The peak is the largest non-null value in each series. For example, [null, 4, 10] gives 10.
    // A series that is empty, all null or never above zero gets 1.0, so its bars come out zero
    // width without dividing by zero.
    val peaks = bars.series.map { series ->
        series.values.filterNotNull().maxOrNull().takeIf { it != null && it > 0 } ?: 1.0
    }
    // Read once and reused for every OS label that has no version.
    val unreported = stringResource(R.string.admin_label_unreported)
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Legend draws nothing for fewer than two series.
        Legend(bars.series, format)
        // Labels drive the blocks, and each series supplies its value at the same index as the
        // label.
        bars.labels.forEachIndexed { index, raw ->
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    text = when (bars.labelKind) {
                        DashboardLabel.DAY -> format.day(raw)
                        // DayOfWeek.of expects 1 for Monday through 7 for Sunday. The short name
                        // comes out in the formatter's locale. A raw label that is not a number is
                        // shown as it is.
                        DashboardLabel.WEEKDAY -> raw.toIntOrNull()
                            ?.let { DayOfWeek.of(it).getDisplayName(TextStyle.SHORT, format.locale) }
                            ?: raw
                        // Known tool ids resolve through the formatter's context rather than
                        // stringResource. Unknown ids fall back to the tidied raw text.
                        DashboardLabel.TOOL -> when (raw) {
                            "pen" -> R.string.tool_pen
                            "pencil" -> R.string.tool_pencil
                            "marker" -> R.string.tool_marker
                            "highlighter" -> R.string.tool_highlighter
                            "crayon" -> R.string.tool_crayon
                            "chalk" -> R.string.tool_chalk
                            "brush" -> R.string.tool_brush
                            "calligraphy" -> R.string.tool_calligraphy
                            "airbrush" -> R.string.tool_airbrush
                            "watercolour" -> R.string.tool_watercolour
                            "neon" -> R.string.tool_neon
                            "glitter" -> R.string.tool_glitter
                            "rainbow" -> R.string.tool_rainbow
                            "fill" -> R.string.tool_fill
                            "eraser" -> R.string.tool_eraser
                            else -> null
                        }?.let { format.context.getString(it) } ?: format.tidy(raw)
                        // Each label is a bucket's floor; the next label closes
                        // the range, and the last bucket is open-ended.
                        DashboardLabel.BUCKET -> {
                            // Worked example, with labels ["0", "10", "50"] and COUNT: index 0
                            // shows 0–10, index 1 shows 10–50, and index 2 has no next label, so
                            // it shows 50+. A next label that is not a number is treated like the
                            // last bucket. A non-numeric label is shown as it is.
                            val value = raw.toDoubleOrNull()
                            if (value == null) {
                                raw
                            } else {
                                // With no label unit given, bucket bounds are formatted as plain
                                // counts.
                                val unit = bars.labelUnit ?: DashboardUnit.COUNT
                                bars.labels.getOrNull(index + 1)?.toDoubleOrNull()
                                    ?.let { "${format.value(value, unit, null)}–${format.value(it, unit, null)}" }
                                    ?: "${format.value(value, unit, null)}+"
                            }
                        }
                        DashboardLabel.DATE -> format.tidy(raw)
                        DashboardLabel.EVENT -> format.label(raw)
                        // A platform without a reported version is marked as
                        // such; otherwise only the platform name is cased.
                        DashboardLabel.OS -> if (raw.split(' ').size < 2) {
                            "${format.tidy(raw)} · $unreported"
                        } else {
                            // Example: "ANDROID 14" becomes "Android 14", while a bare "IOS" takes
                            // the earlier branch and gets the unreported marker. replaceFirst is
                            // case-sensitive and changes only the first match.
                            raw.replaceFirst("ANDROID", "Android").replaceFirst("IOS", "iOS")
                        }
                        else -> format.tidy(raw)
                    },
                    color = NibiColors.TextPrimary,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelMedium,
                )
                // One bar per series under each label. If a series is shorter than the labels,
                // getOrNull yields null, which gives an empty bar and whatever the formatter shows
                // for null.
                bars.series.forEachIndexed { seriesIndex, series ->
                    val value = series.values.getOrNull(index)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The outer box is the full track. The inner box fills value / peak of it,
                        // clamped to 0..1. For example, 4 against a peak of 10 fills 40 percent,
                        // and a negative value fills nothing.
                        Box(modifier = Modifier.weight(1f).height(8.dp)) {
                            Box(
                                modifier = Modifier
                                    .fillMaxHeight()
                                    .fillMaxWidth(((value ?: 0.0) / peaks[seriesIndex]).toFloat().coerceIn(0f, 1f))
                                    .clip(RoundedCornerShape(4.dp))
                                    .background(SeriesColours[seriesIndex % SeriesColours.size]),
                            )
                        }
                        // The value column has a fixed 72dp width, so bar tracks in every row end
                        // at the same x.
                        Text(
                            text = format.value(value, series.unit, heartbeats),
                            style = MaterialTheme.typography.labelSmall,
                            color = NibiColors.TextSecondary,
                            maxLines = 1,
                            modifier = Modifier
                                .padding(start = 8.dp)
                                .width(72.dp),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Days down the side and hours across, each cell shaded against the busiest
 * hour.
 */
@Composable
internal fun Heatmap(chart: DashboardChart.Heatmap) {
    // Missing cells count as zero for both the peak and the shading.
    val cells = chart.values.map { row -> row.map { it ?: 0.0 } }
    val context = LocalContext.current
    val locale = LocalConfiguration.current.locales[0]
    // Built here because Heatmap takes no formatter parameter. It is keyed the same way as the
    // tab's formatter.
    val format = remember(context, locale) { DashboardFormat(context, locale) }
    // One peak across the whole grid, so every cell is shaded against the busiest hour of any day.
    val peak = cells.flatten().maxOrNull()?.takeIf { it > 0 } ?: 1.0
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        cells.forEachIndexed { day, hours ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Row index 0 becomes 1, which DayOfWeek reads as Monday, so rows are expected to
                // run from Monday onward.
                val label = (day + 1).toString()
                Text(
                    text = label.toIntOrNull()
                        ?.let { DayOfWeek.of(it).getDisplayName(TextStyle.SHORT, format.locale) }
                        ?: label,
                    style = MaterialTheme.typography.labelSmall,
                    color = NibiColors.TextMuted,
                    modifier = Modifier.width(36.dp),
                )
                // The hour cells share the remaining width equally through weight, with 1dp gaps.
                Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(1.dp)) {
                    // Non-zero cells use alpha 0.2 + 0.8 × value / peak. The peak itself gets 1.0,
                    // half the peak gets 0.6, and a tiny value gets just over 0.2.
                    hours.forEach { value ->
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(14.dp)
                                .clip(RoundedCornerShape(2.dp))
                                .background(
                                    if (value == 0.0) {
                                        // A zero hour gets the plain surface colour rather than a
                                        // faint tint, so empty hours stand apart from quiet ones.
                                        NibiColors.SurfaceElevated
                                    } else {
                                        // A floor, so a quiet hour still reads as an hour.
                                        NibiColors.Moss.copy(alpha = (value * 0.8 / peak + 0.2).toFloat())
                                    },
                                ),
                        )
                    }
                }
            }
        }
        // Four equal-width marks, indented 36dp to clear the day-label column. Each mark spans a
        // quarter of the width, so they line up with the hour cells when each row holds 24 cells.
        Row(modifier = Modifier.fillMaxWidth().padding(start = 36.dp)) {
            listOf(0, 6, 12, 18).forEach { hour ->
                Text(
                    text = hour.toString(),
                    style = MaterialTheme.typography.labelSmall,
                    color = NibiColors.TextMuted,
                    modifier = Modifier.weight(1f),
                )
            }
        }
        // A caption under the hour marks.
        Text(
            text = stringResource(R.string.admin_heatmap_hours),
            style = MaterialTheme.typography.labelSmall,
            color = NibiColors.TextMuted,
        )
    }
}

/**
 * Weekly cohorts: one row per starting week, one column per week since,
 * each cell shaded by its percentage.
 */
@Composable
internal fun CohortGrid(chart: DashboardChart.Cohorts, format: DashboardFormat) {
    val cohorts = chart.rows
    // The number of week columns is the length of the longest cohort row. With no cohorts there
    // are zero columns and only the header text.
    val weeks = cohorts.maxOfOrNull { it.values.size } ?: 0
    // Column widths are fixed: 96dp for the label plus 40dp per week. A wide grid scrolls sideways
    // instead of shrinking.
    val scroll = rememberScrollState()
    Column(modifier = Modifier.horizontalScroll(scroll), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Row {
            // The header cell is 96dp wide to match the label column of each row below.
            Text(
                text = stringResource(R.string.admin_cohort_header),
                style = MaterialTheme.typography.labelSmall,
                color = NibiColors.TextMuted,
                modifier = Modifier.width(96.dp),
            )
            (1..weeks).forEach { week ->
                Text(
                    text = stringResource(R.string.admin_cohort_week, week),
                    style = MaterialTheme.typography.labelSmall,
                    color = NibiColors.TextMuted,
                    modifier = Modifier.width(40.dp),
                )
            }
        }
        // One row per cohort, in the order the chart supplies them.
        cohorts.forEach { cohort ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                val locale = format.locale
                // Falls back to the raw week when it is not an ISO date.
                val weekLabel = runCatching {
                    // The "MMMd" skeleton asks the platform for a month-and-day pattern in the
                    // locale's own order. Any parse or format failure falls back to the raw week
                    // string.
                    LocalDate.parse(cohort.week)
                        .format(DateTimeFormatter.ofPattern(DateFormat.getBestDateTimePattern(locale, "MMMd"), locale))
                }.getOrDefault(cohort.week)
                // The week label is followed by the cohort's size.
                Text(
                    text = "$weekLabel · ${cohort.size}",
                    style = MaterialTheme.typography.labelSmall,
                    color = NibiColors.TextSecondary,
                    maxLines = 1,
                    modifier = Modifier.width(96.dp),
                )
                // Each cell is 38dp plus 2dp of end padding, which matches the 40dp header cells
                // above. Alpha is 0.12 + 0.88 × rate / 100, treating rate as a percentage: 0 gives
                // 0.12, 50 gives 0.56 and 100 gives 1.0.
                cohort.values.forEach { rate ->
                    Box(
                        modifier = Modifier
                            .width(38.dp)
                            .padding(end = 2.dp)
                            .height(24.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(
                                if (rate == null) {
                                    // A null rate leaves a transparent gap with no text, so a week
                                    // with no data looks different from 0 percent.
                                    Color.Transparent
                                } else {
                                    NibiColors.Moss.copy(alpha = (rate * 0.88 / 100 + 0.12).toFloat())
                                },
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The number is truncated by toInt, so 45.9 shows as 45. Rates above 50
                        // switch to OnMoss text for contrast on the darker fill.
                        if (rate != null) {
                            Text(
                                text = rate.toInt().toString(),
                                style = MaterialTheme.typography.labelSmall,
                                color = if (rate > 50) NibiColors.OnMoss else NibiColors.TextPrimary,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Funnel steps from the top: a label and count, a bar, and, after the first step, its share of the
 * first step.
 */
@Composable
internal fun Funnel(chart: DashboardChart.Funnel, format: DashboardFormat) {
    val steps = chart.steps
    // Shares are taken against the first step; bar widths against the largest step.
    val first = steps.firstOrNull()?.value?.takeIf { it > 0 }
    val peak = steps.maxOfOrNull { it.value }?.takeIf { it > 0 } ?: 1.0
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        steps.forEachIndexed { index, step ->
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Row {
                    Text(
                        text = format.label(step.id),
                        style = MaterialTheme.typography.labelMedium,
                        color = NibiColors.TextPrimary,
                        modifier = Modifier.weight(1f),
                    )
                    // Step values are always formatted as plain counts.
                    Text(
                        text = format.value(step.value, DashboardUnit.COUNT, null),
                        style = MaterialTheme.typography.labelMedium,
                        color = NibiColors.TextPrimary,
                    )
                }
                // The width is clamped to at least 2 percent, so a zero step still shows a sliver.
                // Alpha drops by 0.15 per step from 1.0: index 4 gets 0.4, and later steps stay at
                // the 0.35 floor.
                Box(
                    modifier = Modifier
                        .fillMaxWidth((step.value / peak).toFloat().coerceIn(0.02f, 1f))
                        .height(10.dp)
                        .clip(RoundedCornerShape(5.dp))
                        .background(SeriesColours[0].copy(alpha = max(0.35f, 1f - index * 0.15f))),
                )
                // Example: a first step of 200 and a later step of 50 give a 25 percent share.
                if (index > 0 && first != null) {
                    Text(
                        text = stringResource(
                            R.string.admin_funnel_share,
                            format.value(step.value / first * 100, DashboardUnit.PERCENT, null),
                        ),
                        style = MaterialTheme.typography.labelSmall,
                        color = NibiColors.TextMuted,
                    )
                }
            }
        }
    }
}

/**
 * Share per colour bucket, with the largest bucket called out below the bars.
 */
@Composable
internal fun ColourBars(chart: DashboardChart.Colours, format: DashboardFormat) {
    // The total sets each bucket's share, and the peak sets bar heights, so the largest bucket is
    // always full height.
    val values = chart.values
    val total = values.sum().takeIf { it > 0 } ?: 1.0
    val peak = values.maxOrNull()?.takeIf { it > 0 } ?: 1.0
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth().height(96.dp),
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            // Bars share the width by weight and grow up from the bottom of the 96dp row. The
            // height is value / peak, clamped to at least 3 percent, so empty buckets still show a
            // stub.
            values.forEachIndexed { index, value ->
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight((value / peak).toFloat().coerceIn(0.03f, 1f))
                        .clip(RoundedCornerShape(topStart = 3.dp, topEnd = 3.dp))
                        .background(bucketColour(index))
                        // The grey and black buckets get an edge so their bars
                        // stay visible against the card.
                        .then(
                            if (index in 13..14) {
                                Modifier.border(
                                    1.dp,
                                    NibiColors.Border,
                                    RoundedCornerShape(topStart = 3.dp, topEnd = 3.dp),
                                )
                            } else {
                                Modifier
                            },
                        ),
                )
            }
        }
        // maxByOrNull keeps the first of equal maxima. The callout is skipped when no bucket is
        // above zero. Example: 30 out of a total of 120 shows as 25 percent.
        values.withIndex().maxByOrNull { it.value }?.takeIf { it.value > 0 }?.let { (index, value) ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // The swatch always has a border, so white and black swatches stay visible.
                Box(
                    modifier = Modifier
                        .size(10.dp)
                        .clip(CircleShape)
                        .background(bucketColour(index))
                        .border(1.dp, NibiColors.Border, CircleShape),
                )
                // Index 15 is the bucket bucketColour draws as a rainbow, and its text gets a
                // prefix naming it.
                Text(
                    text = if (index == 15) {
                        "${stringResource(R.string.admin_colour_other)}: ${format.value(value / total * 100, DashboardUnit.PERCENT, null)}"
                    } else {
                        format.value(value / total * 100, DashboardUnit.PERCENT, null)
                    },
                    style = MaterialTheme.typography.labelSmall,
                    color = NibiColors.TextMuted,
                )
            }
        }
    }
}

/**
 * Brush for a colour bucket: twelve hues, then white, grey and black, and a
 * rainbow for everything else.
 */
internal fun bucketColour(bucket: Int): Brush = when {
    // Hue steps of 30 degrees cover 0 to 330 in twelve buckets. A brush with two identical stops
    // paints a solid colour, which lets every bucket, including the rainbow one, return the same
    // Brush type.
    bucket < 12 -> Brush.linearGradient(
        listOf(Color.hsl(bucket * 30f, 0.7f, 0.55f), Color.hsl(bucket * 30f, 0.7f, 0.55f)),
    )
    bucket == 12 -> Brush.linearGradient(listOf(Color.White, Color.White))
    bucket == 13 -> Brush.linearGradient(listOf(Color.Gray, Color.Gray))
    bucket == 14 -> Brush.linearGradient(listOf(Color.Black, Color.Black))
    else -> Brush.linearGradient(listOf(Color.Red, Color.Yellow, Color.Cyan, Color.Magenta))
}

/**
 * Colour keys for charts with several series. Each swatch uses the same modulo palette index as
 * the chart it describes.
 */
@Composable
@OptIn(ExperimentalLayoutApi::class)
internal fun Legend(series: List<DashboardSeries>, format: DashboardFormat) {
    // A single series needs no key, so a legend is drawn only for two or more series.
    if (series.size < 2) return
    FlowRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        series.forEachIndexed { index, item ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .clip(CircleShape)
                        .background(SeriesColours[index % SeriesColours.size]),
                )
                Text(
                    text = format.label(item.id),
                    style = MaterialTheme.typography.labelSmall,
                    color = NibiColors.TextMuted,
                )
            }
        }
    }
}

@Composable
internal fun LineChart(line: DashboardChart.Line, format: DashboardFormat, heartbeats: String?) {
    val series = line.series
    val labels = line.labels
    // One ceiling for every line: two series on different scales compare nothing.
    val peak = series.flatMap { it.values.filterNotNull() }.maxOrNull()?.takeIf { it > 0 } ?: 1.0
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Legend(series, format)
        // The peak is printed above the plot as the ceiling for the top edge. It uses the first
        // series' unit, or COUNT when there are no series.
        Text(
            text = format.value(peak, series.firstOrNull()?.unit ?: DashboardUnit.COUNT, heartbeats),
            style = MaterialTheme.typography.labelSmall,
            color = NibiColors.TextMuted,
        )
        Canvas(modifier = Modifier.fillMaxWidth().height(120.dp)) {
            // Points are spaced across labels.size − 1 gaps. For example, 5 labels on a 300px
            // width give 75px steps. With one label or none, the step is the full width, and index
            // 0 still sits at x = 0.
            val step = if (labels.size > 1) size.width / (labels.size - 1) else size.width
            series.forEachIndexed { seriesIndex, current ->
                val colour = SeriesColours[seriesIndex % SeriesColours.size]
                val path = Path()
                for (index in current.values.indices) {
                    // Null values get no point, and the path joins the neighbouring points with a
                    // straight line across the gap.
                    val value = current.values[index] ?: continue
                    val x = step * index
                    // Canvas y grows downward, so the value is flipped: the peak lands at y = 0
                    // and zero lands on the bottom edge.
                    val y = size.height * (1f - (value / peak).toFloat())
                    // The first drawn point starts the path with moveTo. Every later point extends
                    // it.
                    if (path.isEmpty) path.moveTo(x, y) else path.lineTo(x, y)
                    drawCircle(colour, radius = 2.5f, center = Offset(x, y))
                }
                // The stroke width and the point radius above are in pixels, not dp. Stroke draws
                // only the line, with no fill beneath it.
                drawPath(path, colour, style = Stroke(width = 2f))
            }
        }
        // Only the first and last labels are shown, formatted as days. A list with no labels gives
        // two empty strings.
        Row(modifier = Modifier.fillMaxWidth()) {
            Text(
                text = labels.firstOrNull()?.let(format::day).orEmpty(),
                style = MaterialTheme.typography.labelSmall,
                color = NibiColors.TextMuted,
                modifier = Modifier.weight(1f),
            )
            Text(
                text = labels.lastOrNull()?.let(format::day).orEmpty(),
                style = MaterialTheme.typography.labelSmall,
                color = NibiColors.TextMuted,
            )
        }
    }
}
