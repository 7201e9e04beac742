// Part of the stand-in for the app's backend (see LocalBackend.kt): the admin console (summary, people,
// Artist grants, admin roles, early-adopter switch, analytics dashboards, audit log). Roles: OWNER and
// ADMIN see the console; only the OWNER makes or unmakes admins. Nobody is an admin until code among
// the tests (or `main`'s operator) names an owner with LocalBackend.makeOwner. Refusals carry the lowercase
// codes the console's banner picks its message by (settings/AdminViewModel.confirm).
package app.pritanix.stubs.backend

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

object AdminRoutes {

    private fun Call.admin(): User {
        val user = user
        ensure(user.role == "OWNER" || user.role == "ADMIN", 403, "FORBIDDEN")
        return user
    }

    private fun BackendState.userView(user: User): Map<String, Any?> {
        val (active, until) = artistUntil(user)
        return mapOf(
            "userId" to user.userId, "displayName" to user.displayName, "email" to accounts[user.userId]?.email,
            "role" to user.role, "createdAt" to user.createdAt,
            "artist" to mapOf("active" to active, "expiresAt" to until),
            "purchase" to user.purchaseUntil?.let { mapOf("expiresAt" to it) },
            "grant" to when {
                user.grantForever -> mapOf("expiresAt" to null)
                user.grantUntil != null -> mapOf("expiresAt" to user.grantUntil)
                else -> null
            },
            "earlyAdopter" to user.earlyAdopterAt?.takeIf { earlyAdopter }?.let { mapOf("expiresAt" to null) },
        )
    }

    private fun day(millis: Long) = Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate()

    fun register(b: LocalBackend) {
        val s = b.state

        b.route("PUT", "/api/v1/admin/users/{userId}/role") { c ->
            val me = c.admin()
            ensure(me.role == "OWNER", 403, "FORBIDDEN")
            val target = s.users[c.param("userId")] ?: throw ApiError(404, "nobody_to_promote")
            ensure(target.userId != me.userId, 409, "cant_remove_yourself")
            val admin = c.boolOrNull("admin") ?: throw ApiError(400, "VALIDATION_ERROR")
            target.role = if (admin) "ADMIN" else null
            s.audit(if (admin) "MAKE_ADMIN" else "UNMAKE_ADMIN", me.userId, target.userId)
            Unit
        }
        b.route("PUT", "/api/v1/admin/users/{userId}/grant") { c ->
            val me = c.admin()
            val target = s.user(c.param("userId"))
            val forever = c.boolOrNull("forever") == true
            val until = c.longOrNull("until")
            ensure(forever || (until != null && until > s.now()), 400, "VALIDATION_ERROR")
            target.grantForever = forever
            target.grantUntil = if (forever) null else until
            s.audit("GRANT_ARTIST", me.userId, target.userId, target.grantUntil)
            s.push(listOf(target.userId), mapOf("eventType" to "ENTITLEMENTS_CHANGED"))
            Unit
        }
        b.route("DELETE", "/api/v1/admin/users/{userId}/grant") { c ->
            val me = c.admin()
            val target = s.user(c.param("userId"))
            ensure(target.grantForever || target.grantUntil != null, 409, "no_paid_plan")
            target.grantForever = false
            target.grantUntil = null
            s.audit("REVOKE_ARTIST", me.userId, target.userId)
            s.push(listOf(target.userId), mapOf("eventType" to "ENTITLEMENTS_CHANGED"))
            Unit
        }
        b.route("PUT", "/api/v1/admin/early-adopter") { c ->
            val me = c.admin()
            val enabled = c.boolOrNull("enabled") ?: throw ApiError(400, "VALIDATION_ERROR")
            s.earlyAdopter = enabled
            if (enabled) s.users.values.filter { it.earlyAdopterAt == null }.forEach { it.earlyAdopterAt = s.now() }
            s.audit(if (enabled) "EARLY_ADOPTER_ON" else "EARLY_ADOPTER_OFF", me.userId, null)
            s.push(s.users.keys, mapOf("eventType" to "ENTITLEMENTS_CHANGED"))
            mapOf("enabled" to s.earlyAdopter, "people" to s.users.values.count { it.earlyAdopterAt != null })
        }
        b.route("GET", "/api/v1/admin/summary") { c ->
            val me = c.admin()
            val artists = s.users.values.filter { s.artistUntil(it).first }
            val sharing = s.analytics.filterValues { it.isNotEmpty() }.keys
            mapOf(
                "role" to me.role,
                "users" to s.users.size,
                "artistUsers" to artists.size,
                "freeArtistUsers" to artists.count { (it.purchaseUntil ?: 0) <= s.now() },
                "earlyAdopter" to mapOf("enabled" to s.earlyAdopter, "people" to s.users.values.count { it.earlyAdopterAt != null }),
                "usage" to mapOf(
                    "days" to 30, "sharingUsers" to sharing.map { it.substringBefore('/') }.toSet().size,
                    "sharingDevices" to sharing.size, "android" to sharing.size, "ios" to 0,
                    "counters" to counters(s, null, 30),
                ),
            )
        }
        b.route("GET", "/api/v1/admin/analytics") { c ->
            c.admin()
            val days = (c.query("days")?.toIntOrNull() ?: 30).coerceIn(1, 399)
            val platform = c.query("platform")
            val to = day(s.now())
            val from = to.minusDays(days - 1L)
            val labels = (0 until days).map { from.plusDays(it.toLong()).toString() }
            val perDay = perDay(s, platform, from)
            val names = perDay.values.flatMap { it.keys }.toSortedSet()
            mapOf(
                "days" to days, "platform" to (platform ?: "all"), "from" to from.toString(), "to" to to.toString(),
                "generatedAt" to s.now(),
                "sharingPeople" to s.analytics.filter { (_, v) -> v.isNotEmpty() }.keys.map { it.substringBefore('/') }.toSet().size,
                "dashboards" to names.map { name ->
                    val values = labels.map { label -> perDay[label]?.get(name)?.toDouble() ?: 0.0 }
                    mapOf(
                        "id" to name, "section" to "usage", "source" to "analytics", "filtered" to (platform != null),
                        "stats" to listOf(mapOf("id" to "total", "unit" to "count", "value" to values.sum())),
                        "chart" to mapOf(
                            "kind" to "line", "labelKind" to "day", "labels" to labels,
                            "series" to listOf(mapOf("id" to name, "unit" to "count", "values" to values)),
                        ),
                    )
                },
            )
        }
        b.route("GET", "/api/v1/admin/users") { c ->
            c.admin()
            val query = c.query("query")?.trim()?.lowercase()
            val matching = s.users.values.filter { user ->
                query.isNullOrEmpty() || user.displayName.lowercase().contains(query) ||
                    s.accounts[user.userId]?.email?.contains(query) == true || user.userId == query
            }
            val from = c.query("cursor")?.toIntOrNull() ?: 0
            val page = matching.drop(from).take(PAGE)
            mapOf("users" to page.map { s.userView(it) }, "nextCursor" to if (from + page.size < matching.size) (from + page.size).toString() else null)
        }
        b.route("GET", "/api/v1/admin/audit") { c ->
            c.admin()
            val entries = s.audit.asReversed()
            val from = c.query("cursor")?.toIntOrNull() ?: 0
            val page = entries.drop(from).take(PAGE)
            mapOf(
                "entries" to page.map { e ->
                    mapOf(
                        "id" to e.id, "action" to e.action, "at" to e.at,
                        "actor" to mapOf("userId" to e.actor, "displayName" to s.name(e.actor)),
                        "target" to e.target?.let { mapOf("userId" to it, "displayName" to s.name(it)) },
                        "expiresAt" to e.expiresAt,
                    )
                },
                "nextCursor" to if (from + page.size < entries.size) (from + page.size).toString() else null,
            )
        }
    }

    /** Counter totals per day label from the uploaded analytics days ("<platform> <AnalyticsDayDto JSON>"). */
    private fun perDay(s: BackendState, platform: String?, from: LocalDate): Map<String, Map<String, Long>> {
        val out = mutableMapOf<String, MutableMap<String, Long>>()
        for (days in s.analytics.values) for ((day, stored) in days) {
            if (day < from.toString()) continue
            val sentFrom = stored.substringBefore(' ')
            if (platform != null && !sentFrom.equals(platform, ignoreCase = true)) continue
            val counters = runCatching {
                Json.parseToJsonElement(stored.substringAfter(' ')).jsonObject["counters"] as JsonObject
            }.getOrNull() ?: continue
            val totals = out.getOrPut(day) { mutableMapOf() }
            counters.forEach { (name, value) -> totals[name] = (totals[name] ?: 0) + (value.jsonPrimitive.longOrNull ?: 0) }
        }
        return out
    }

    private fun counters(s: BackendState, platform: String?, days: Int): Map<String, Long> =
        perDay(s, platform, day(s.now()).minusDays(days - 1L)).values
            .flatMap { it.entries }.groupBy({ it.key }, { it.value }).mapValues { it.value.sum() }

    const val PAGE = 50
}
