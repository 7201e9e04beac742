package app.pritanix.data.admin

import app.pritanix.data.remote.ControlPlaneApi
import app.pritanix.data.remote.dto.AdminDashboardChartDto
import app.pritanix.data.remote.dto.AdminDashboardDto
import app.pritanix.data.remote.dto.AdminUserDto
import app.pritanix.data.remote.dto.EarlyAdopterRequestDto
import app.pritanix.data.remote.dto.GrantArtistRequestDto
import app.pritanix.data.remote.dto.SetAdminRequestDto
import app.pritanix.data.repository.appResultOf
import app.pritanix.domain.admin.AccessEnd
import app.pritanix.domain.admin.AdminDashboards
import app.pritanix.domain.admin.AdminPerson
import app.pritanix.domain.admin.AdminRole
import app.pritanix.domain.admin.AdminSummary
import app.pritanix.domain.admin.AnalyticsPlatform
import app.pritanix.domain.admin.AuditAction
import app.pritanix.domain.admin.AuditEntry
import app.pritanix.domain.admin.AuditPage
import app.pritanix.domain.admin.AuditPerson
import app.pritanix.domain.admin.Cohort
import app.pritanix.domain.admin.Dashboard
import app.pritanix.domain.admin.DashboardChart
import app.pritanix.domain.admin.DashboardLabel
import app.pritanix.domain.admin.DashboardSection
import app.pritanix.domain.admin.DashboardSeries
import app.pritanix.domain.admin.DashboardSource
import app.pritanix.domain.admin.DashboardStat
import app.pritanix.domain.admin.DashboardUnit
import app.pritanix.domain.admin.FunnelStep
import app.pritanix.domain.admin.MonthlyRevenue
import app.pritanix.domain.admin.UsageTotals
import app.pritanix.domain.billing.ArtistStatus
import app.pritanix.domain.error.AppResult
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull

/** The admin console's calls: counts, people, grants, roles, the early-adopter window, analytics and the audit log. */
@Singleton
class AdminRepositoryImpl @Inject constructor(
    private val api: ControlPlaneApi,
    @Named("io") internal val io: CoroutineDispatcher,
) {
    /** The counts and one page of people matching [query] (blank: everyone); a null [cursor] is the first page. */
    suspend fun searchAdmins(query: String, cursor: String?): Result<AdminSearchPage> = withContext(io) {
        // runCatching turns any exception from the two requests or the mapping into a failed
        // Result. That includes AdminRole.valueOf throwing on a role name it does not know.
        runCatching {
            // coroutineScope lets the summary and the user page load at the same time; if either
            // request fails, the other is cancelled and the exception leaves the scope.
            coroutineScope {
                val summary = async { api.adminSummary() }
                // The query is trimmed first, so a query of only spaces is sent as null, the same
                // as an empty one.
                val page = api.adminUsers(query.trim().ifEmpty { null }, cursor)
                // Awaited only after the page has returned, so the two requests overlap.
                val dto = summary.await()
                AdminSearchPage(
                    summary = AdminSummary(
                        role = AdminRole.valueOf(dto.role),
                        users = dto.users,
                        artistUsers = dto.artistUsers,
                        freeArtistUsers = dto.freeArtistUsers,
                        monthlyRevenue = dto.monthlyRevenue?.let { MonthlyRevenue(it.value, it.unit) },
                        earlyAdopterOn = dto.earlyAdopter.enabled,
                        earlyAdopters = dto.earlyAdopter.people,
                        usage = dto.usage?.let {
                            // A counter missing from the map counts as 0. For example, a response
                            // without "strokes" gives 0 strokes instead of failing.
                            UsageTotals(
                                it.days, it.sharingUsers, it.android, it.ios,
                                it.counters["sessions"] ?: 0L,
                                it.counters["app_seconds"] ?: 0L,
                                it.counters["notes_posted"] ?: 0L,
                                it.counters["strokes"] ?: 0L,
                                it.counters["paywall_views"] ?: 0L,
                                it.counters["golden_tool_taps"] ?: 0L,
                            )
                        },
                    ),
                    people = page.users.map { it.toDomain() },
                    nextCursor = page.nextCursor,
                )
            }
        }
    }

    /** Gives Artist until [until]; null gives it for good. */
    suspend fun grant(userId: String, until: Long?): AppResult<Unit> = appResultOf(io) {
        // A null until sends forever = true; otherwise the timestamp is sent as until.
        api.grantArtist(userId, if (until == null) GrantArtistRequestDto(forever = true) else GrantArtistRequestDto(until = until))
    }

    suspend fun revoke(userId: String): AppResult<Unit> = appResultOf(io) { api.revokeArtist(userId) }

    suspend fun setAdmin(userId: String, admin: Boolean): AppResult<Unit> =
        appResultOf(io) { api.setAdmin(userId, SetAdminRequestDto(admin)) }

    /**
     * The trailing Unit discards whatever setEarlyAdopter returns, so the block fits
     * AppResult<Unit>.
     */
    suspend fun setEarlyAdopter(on: Boolean): AppResult<Unit> =
        appResultOf(io) { api.setEarlyAdopter(EarlyAdopterRequestDto(on)); Unit }

    /** The dashboards for the last [days] days; ALL sends no platform. Throws on failure. */
    suspend fun getAnalytics(days: Int, platform: AnalyticsPlatform): AdminDashboards = withContext(io) {
        // ALL is sent as a null platform; any other entry is sent as its name in lowercase.
        val dto = api.adminAnalytics(days, platform.takeIf { it != AnalyticsPlatform.ALL }?.name?.lowercase())
        // The platform the server echoes back is matched ignoring case; one that matches no entry
        // falls back to ALL.
        AdminDashboards(
            days = dto.days,
            platform = AnalyticsPlatform.entries.firstOrNull { it.name.equals(dto.platform, ignoreCase = true) } ?: AnalyticsPlatform.ALL,
            from = dto.from,
            to = dto.to,
            generatedAt = dto.generatedAt,
            sharingPeople = dto.sharingPeople,
            // A dashboard of a section or source this app does not know is left out.
            dashboards = ArrayList(dto.dashboards.mapNotNull { it.toDomain() }),
        )
    }

    /** One page of the audit log; entries of actions this app does not know are left out. Throws on failure. */
    suspend fun getLog(cursor: String?): AuditPage = withContext(io) {
        val dto = api.adminAudit(cursor)
        AuditPage(
            entries = ArrayList(
                dto.entries.mapNotNull { entry ->
                    val action = AuditAction.entries.firstOrNull { it.name == entry.action } ?: return@mapNotNull null
                    // Reached only when the action name equals an AuditAction name exactly, case
                    // included; otherwise return@mapNotNull drops the entry.
                    AuditEntry(
                        id = entry.id,
                        action = action,
                        at = entry.at,
                        actor = AuditPerson(entry.actor.userId, entry.actor.displayName),
                        target = entry.target?.let { AuditPerson(it.userId, it.displayName) },
                        expiresAt = entry.expiresAt,
                    )
                },
            ),
            nextCursor = dto.nextCursor,
        )
    }

    /**
     * An unknown role name becomes null here instead of throwing. A purchase, grant or
     * early-adopter end that is absent stays null.
     */
    private fun AdminUserDto.toDomain() = AdminPerson(
        userId = userId,
        displayName = displayName,
        email = email,
        role = role?.let { name -> AdminRole.entries.firstOrNull { it.name == name } },
        createdAt = createdAt,
        artist = ArtistStatus(artist.active, artist.expiresAt),
        purchase = purchase?.let { AccessEnd(it.expiresAt) },
        grant = grant?.let { AccessEnd(it.expiresAt) },
        earlyAdopter = earlyAdopter?.let { AccessEnd(it.expiresAt) },
    )

    /**
     * Returns null when the section or source matches no entry ignoring case, so mapNotNull in
     * getAnalytics drops the dashboard.
     */
    private fun AdminDashboardDto.toDomain(): Dashboard? {
        val section = DashboardSection.entries.firstOrNull { it.name.equals(section, ignoreCase = true) } ?: return null
        val source = DashboardSource.entries.firstOrNull { it.name.equals(source, ignoreCase = true) } ?: return null
        // Stats with an unknown unit are dropped one by one, and a chart of unknown kind becomes a
        // null chart; neither drops the dashboard.
        return Dashboard(
            id = id,
            section = section,
            source = source,
            filtered = filtered,
            stats = ArrayList(stats.mapNotNull { stat -> unit(stat.unit)?.let { DashboardStat(stat.id, it, stat.value, stat.previous) } }),
            chart = chart?.toDomain(),
            currency = currency,
        )
    }

    /**
     * Series with an unknown unit are dropped before the kind is chosen, so Bars and Line may hold
     * fewer series than the server sent.
     */
    private fun AdminDashboardChartDto.toDomain(): DashboardChart? {
        val series = ArrayList(series.mapNotNull { s -> unit(s.unit)?.let { DashboardSeries(s.id, it, s.values) } })
        // The kind is compared in lowercase, so "Bars" picks Bars. An unknown labelKind gives a
        // null label. Heatmap and colour values come from raw JSON: a non-numeric colour becomes
        // 0.0, and values that are not an array give an empty chart.
        return when (kind.lowercase()) {
            "bars" -> DashboardChart.Bars(
                DashboardLabel.entries.firstOrNull { it.name.equals(labelKind, ignoreCase = true) },
                labelUnit?.let(::unit),
                labels,
                series,
            )
            "line" -> DashboardChart.Line(labels, series)
            "funnel" -> DashboardChart.Funnel(ArrayList(steps.map { FunnelStep(it.id, it.value) }))
            "cohorts" -> DashboardChart.Cohorts(ArrayList(rows.map { Cohort(it.week, it.size, it.values) }))
            "heatmap" -> DashboardChart.Heatmap((values as? JsonArray)?.map { row -> numbers(row) }.orEmpty())
            "colours" -> DashboardChart.Colours(numbers(values).map { it ?: 0.0 })
            else -> null
        }
    }

    /**
     * Case-insensitive lookup shared by stats, series and bar labels; null means the unit is
     * unknown.
     */
    private fun unit(name: String): DashboardUnit? = DashboardUnit.entries.firstOrNull { it.name.equals(name, ignoreCase = true) }

    /**
     * Each element that is not a number becomes null, and a missing or non-array element gives an
     * empty list; for example [1, "x", 2] gives [1.0, null, 2.0].
     */
    private fun numbers(element: JsonElement?): List<Double?> =
        (element as? JsonArray)?.map { (it as? JsonPrimitive)?.doubleOrNull }.orEmpty()
}

/** The counts and one page of people, with the cursor of the next page (or none). */
data class AdminSearchPage(val summary: AdminSummary?, val people: List<AdminPerson>, val nextCursor: String?)
