// Part of the stand-in for the app's backend (see LocalBackend.kt): sign-in accounts (the routes under
// /auth/v1/ that the Firebase Auth stand-in calls), account mails, device enrollment, profile, devices,
// entitlements, terms, health, release, drawing ideas, analytics.
package app.pritanix.stubs.backend

import java.util.Base64
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.contentOrNull

object AccountRoutes {

    private fun BackendState.session(account: Account): Map<String, Any?> {
        account.refreshToken = account.refreshToken.ifEmpty { randomToken() }
        return mapOf(
            "uid" to account.uid, "email" to account.email, "displayName" to account.displayName,
            "emailVerified" to account.emailVerified, "idToken" to mintToken(account),
            "refreshToken" to account.refreshToken, "expiresIn" to BackendState.TOKEN_LIFETIME / 1000,
        )
    }

    private fun accountInfo(account: Account) = mapOf(
        "uid" to account.uid, "email" to account.email, "displayName" to account.displayName,
        "emailVerified" to account.emailVerified,
    )

    private fun BackendState.mail(backend: LocalBackend, account: Account, kind: String) {
        val code = randomToken()
        // Unlike Firebase, which mails the link and whose action codes lapse after a time, this
        // records the mail in backend.mails, and the code stays valid until followLink first uses
        // it.
        this.oobCodes[code] = account.uid to kind
        backend.mails += LocalBackend.Mail(account.email, kind, "${backend.url}auth/v1/action?code=$code")
    }

    private fun validEmail(email: String) = email.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))

    fun register(b: LocalBackend) {
        val s = b.state

        // ---- sign-in accounts (Firebase Auth stand-in) ----
        b.route("POST", "/auth/v1/signUp") { c ->
            val email = c.string("email").trim().lowercase()
            val password = c.string("password")
            ensure(validEmail(email), 400, "INVALID_EMAIL")
            ensure(password.length >= 6, 400, "WEAK_PASSWORD")
            ensure(s.accounts.values.none { it.email == email }, 409, "EMAIL_EXISTS")
            val account = Account(s.id("uid"), email, password, c.stringOrNull("displayName"))
            s.accounts[account.uid] = account
            s.session(account)
        }
        b.route("POST", "/auth/v1/signIn") { c ->
            val email = c.string("email").trim().lowercase()
            val account = s.accounts.values.firstOrNull { it.email == email }
            ensure(account != null && account.password != null && account.password == c.string("password"), 400, "INVALID_LOGIN_CREDENTIALS")
            s.session(account!!)
        }
        // A Google ID token from the Google sign-in stand-in (stubs/.../google/LocalGoogleSignIn.kt): an unsigned
        // JWT whose issuer is "local-google".
        b.route("POST", "/auth/v1/google") { c ->
            val parts = c.string("idToken").split('.')
            val claims = runCatching {
                Json.parseToJsonElement(String(Base64.getUrlDecoder().decode(parts[1]))).jsonObject
            }.getOrElse { throw ApiError(400, "INVALID_IDP_RESPONSE") }
            // Only the three-part form and the issuer claim are checked, and the signature part is
            // never read, whereas Firebase accepts a Google ID token only after checking Google's
            // signature on it.
            ensure(parts.size == 3 && claims["iss"]?.jsonPrimitive?.contentOrNull == "local-google", 400, "INVALID_IDP_RESPONSE")
            val email = claims["email"]?.jsonPrimitive?.contentOrNull?.lowercase() ?: throw ApiError(400, "INVALID_IDP_RESPONSE")
            val account = s.accounts.values.firstOrNull { it.email == email }
                ?: Account(s.id("uid"), email, null, claims["name"]?.jsonPrimitive?.contentOrNull).also { s.accounts[it.uid] = it }
            account.google = true
            account.emailVerified = true
            s.session(account)
        }
        b.route("POST", "/auth/v1/token") { c ->
            val refresh = c.string("refreshToken")
            val account = s.accounts.values.firstOrNull { it.refreshToken == refresh } ?: throw ApiError(400, "USER_NOT_FOUND")
            s.session(account)
        }
        b.route("GET", "/auth/v1/lookup") { c -> accountInfo(c.account) }
        b.route("POST", "/auth/v1/update") { c ->
            val account = c.account
            if ("displayName" in c.body) account.displayName = c.stringOrNull("displayName")
            c.stringOrNull("password")?.let { ensure(it.length >= 6, 400, "WEAK_PASSWORD"); account.password = it }
            accountInfo(account)
        }
        b.route("POST", "/auth/v1/delete") { c -> s.accounts.remove(c.account.uid); Unit }
        // Firebase's own mails (the app's fallback when the backend answers EMAIL_NOT_CONFIGURED).
        b.route("POST", "/auth/v1/sendOobCode") { c ->
            when (c.string("requestType")) {
                "VERIFY_EMAIL" -> s.mail(b, c.account, "verify")
                "PASSWORD_RESET" -> {
                    val email = c.string("email").trim().lowercase()
                    val account = s.accounts.values.firstOrNull { it.email == email } ?: throw ApiError(400, "EMAIL_NOT_FOUND")
                    s.mail(b, account, "reset")
                }
                else -> throw ApiError(400, "VALIDATION_ERROR")
            }
            Unit
        }
        // The link in a mail: verifies the address, or (with newPassword) sets a new password.
        b.route("GET", "/auth/v1/action") { c -> followLink(s, c.query("code"), null) }
        b.route("POST", "/auth/v1/action") { c -> followLink(s, c.query("code") ?: c.stringOrNull("code"), c.stringOrNull("newPassword")) }

        // ---- the app's account mails (VerificationEmailSender) ----
        b.route("POST", "/api/v1/accounts/firebase/verification-email") { c ->
            val account = c.account
            if (!account.emailVerified) s.mail(b, account, "verify")
            Unit
        }
        b.route("POST", "/api/v1/accounts/password-reset") { c ->
            val email = c.string("email").trim().lowercase()
            // Unknown addresses are answered the same, so the route tells nobody who has an account.
            s.accounts.values.firstOrNull { it.email == email && it.password != null }?.let { s.mail(b, it, "reset") }
            Unit
        }

        // ---- enrollment ----
        b.route("POST", "/api/v1/accounts/firebase/devices") { c ->
            val account = c.account
            ensure(account.emailVerified, 403, "EMAIL_NOT_VERIFIED")
            val installationId = c.string("installationId")
            val publicKey = c.string("identityPublicKey")
            val now = s.now()
            val user = s.users[account.uid] ?: run {
                val name = (c.stringOrNull("displayName") ?: account.displayName)?.trim()
                ensure(!name.isNullOrEmpty(), 400, "DISPLAY_NAME_REQUIRED")
                User(account.uid, name!!.take(MAX_NAME), now).also {
                    if (s.earlyAdopter) it.earlyAdopterAt = now
                    s.users[it.userId] = it
                }
            }
            val existing = s.devices.values.firstOrNull { it.installationId == installationId && it.revokedAt == null }
            ensure(existing == null || existing.userId == user.userId, 409, "INSTALLATION_CONFLICT")
            val device = existing ?: Device(s.id("dev"), user.userId, installationId, publicKey, c.stringOrNull("deviceName"), now)
                .also { s.devices[it.deviceId] = it }
            device.identityPublicKey = publicKey
            c.stringOrNull("deviceName")?.let { device.name = it.take(MAX_NAME) }
            c.stringOrNull("fcmToken")?.let { device.fcmToken = it }
            c.intOrNull("maxRevisionFormatVersion")?.let { device.maxRevisionFormatVersion = it }
            mapOf("userId" to user.userId, "displayName" to user.displayName, "deviceId" to device.deviceId, "createdAt" to device.createdAt)
        }

        // ---- entitlements & devices ----
        val entitlements: Handler = { c ->
            val (active, until) = s.artistUntil(c.user)
            mapOf("artist" to mapOf("active" to active, "expiresAt" to until), "streakRepairsLeft" to s.repairsLeft(c.user))
        }
        b.route("GET", "/api/v1/me/entitlements", entitlements)
        b.route("POST", "/api/v1/me/entitlements/refresh", entitlements)
        b.route("GET", "/api/v1/devices") { c ->
            val me = c.device
            mapOf("devices" to s.devices.values.filter { it.userId == me.userId }.map {
                mapOf(
                    "deviceId" to it.deviceId, "name" to it.name, "createdAt" to it.createdAt,
                    "revokedAt" to it.revokedAt, "current" to (it.deviceId == me.deviceId),
                )
            })
        }
        b.route("PATCH", "/api/v1/devices/me") { c ->
            val device = c.device
            c.stringOrNull("deviceName")?.let {
                ensure(it.isNotBlank() && it.length <= MAX_NAME, 400, "VALIDATION_ERROR")
                device.name = it.trim()
            }
            c.intOrNull("maxRevisionFormatVersion")?.let { device.maxRevisionFormatVersion = it }
            mapOf("deviceId" to device.deviceId, "name" to (device.name ?: ""))
        }
        b.route("PUT", "/api/v1/devices/me/fcm-token") { c ->
            ensure("fcmToken" in c.body, 400, "VALIDATION_ERROR")
            c.device.fcmToken = c.stringOrNull("fcmToken")
            Unit
        }

        // ---- profile ----
        b.route("GET", "/api/v1/me") { c ->
            val user = c.user
            mapOf(
                "userId" to user.userId, "displayName" to user.displayName, "avatarMediaId" to user.avatarMediaId,
                "avatarVersion" to user.avatarVersion, "role" to user.role, "termsAcceptedAt" to user.termsAcceptedAt,
                "device" to mapOf("deviceId" to c.device.deviceId, "hasFcmToken" to (c.device.fcmToken != null)),
            )
        }
        b.route("PATCH", "/api/v1/me") { c ->
            val user = c.user
            c.stringOrNull("displayName")?.let {
                ensure(it.isNotBlank() && it.trim().length <= MAX_NAME, 400, "VALIDATION_ERROR")
                user.displayName = it.trim()
            }
            c.stringOrNull("avatarMediaId")?.let {
                val media = s.media[it] ?: throw ApiError(404, "MEDIA_NOT_FOUND")
                ensure(media.owner == user.userId, 403, "FORBIDDEN")
                user.avatarMediaId = it
                user.avatarVersion += 1
            }
            if (c.boolOrNull("removeAvatar") == true && user.avatarMediaId != null) {
                user.avatarMediaId = null
                user.avatarVersion += 1
            }
            s.push(related(s, user.userId), mapOf("eventType" to "PROFILE_CHANGED", "userId" to user.userId))
            mapOf(
                "userId" to user.userId, "displayName" to user.displayName,
                "avatarMediaId" to user.avatarMediaId, "avatarVersion" to user.avatarVersion,
            )
        }
        b.route("POST", "/api/v1/me/terms") { c ->
            c.user.termsVersion = c.string("version")
            c.user.termsAcceptedAt = s.now()
            Unit
        }
        b.route("DELETE", "/api/v1/me") { c ->
            val userId = c.user.userId
            s.devices.values.filter { it.userId == userId }.forEach { it.revokedAt = s.now() }
            s.relationships.values.removeAll { it.has(userId) }
            s.requests.values.removeAll { it.from == userId || it.to == userId }
            s.invitations.values.filter { it.inviter == userId }.forEach { it.revokedAt = s.now() }
            for (conversation in s.conversations.values) {
                if (conversation.members.remove(userId) == null) continue
                conversation.membershipVersion += 1
                if (conversation.ownerUserId == userId) {
                    conversation.members.values.firstOrNull()?.let { it.role = "OWNER"; conversation.ownerUserId = it.userId }
                }
            }
            s.users.remove(userId)
            s.accounts.remove(c.account.uid)
            Unit
        }
        b.route("GET", "/api/v1/users/{userId}/profile") { c ->
            val me = c.user.userId
            val userId = c.param("userId")
            ensure(userId == me || userId in related(s, me), 404, "NOT_FOUND")
            val user = s.user(userId)
            mapOf("userId" to user.userId, "displayName" to user.displayName, "avatarMediaId" to user.avatarMediaId, "avatarVersion" to user.avatarVersion)
        }

        // ---- open routes ----
        b.route("GET", "/api/v1/health") { mapOf("status" to "ok") }
        b.route("GET", "/api/v1/app/latest") {
            mapOf("versionCode" to (System.getenv("VERSION_CODE")?.toIntOrNull() ?: 1), "versionName" to "local", "environment" to "LOCAL")
        }
        b.route("GET", "/api/v1/drawing/versions") { c ->
            val language = c.query("language") ?: "en"
            mapOf("schemaVersion" to 1, "catalog" to "1", "ideas" to mapOf("language" to language, "version" to IDEAS_VERSION))
        }
        b.route("GET", "/api/v1/drawing/ideas") { c ->
            val language = c.query("language")?.takeIf { it.matches(Regex("[a-z]{2,3}")) } ?: throw ApiError(400, "VALIDATION_ERROR")
            mapOf(
                "schemaVersion" to 1, "language" to language, "version" to IDEAS_VERSION,
                "ideas" to mapOf(
                    "friend" to listOf("Your last weekend", "A snack you love", "Something green"),
                    "partner" to listOf("Our first date", "A place we want to go", "Your smile"),
                    "group" to listOf("Our mascot on the day we all met", "A team flag everyone would salute", "The best pizza we have ever shared"),
                ),
            )
        }

        // ---- analytics ----
        b.route("POST", "/api/v1/analytics/days") { c ->
            val user = c.user
            val days = c.body["days"]?.let { (it as? kotlinx.serialization.json.JsonArray) } ?: throw ApiError(400, "VALIDATION_ERROR")
            val stored = s.analytics.getOrPut("${user.userId}/${c.device.deviceId}") { mutableMapOf() }
            val platform = c.string("platform")
            mapOf("days" to days.map { element ->
                val day = element.jsonObject["day"]?.jsonPrimitive?.contentOrNull ?: throw ApiError(400, "VALIDATION_ERROR")
                val valid = day.matches(Regex("\\d{4}-\\d{2}-\\d{2}"))
                if (valid) stored[day] = "$platform ${element}"
                mapOf("day" to day, "ignored" to if (valid) 0 else 1, "stored" to valid)
            })
        }
        b.route("DELETE", "/api/v1/analytics") { c ->
            s.analytics.remove("${c.user.userId}/${c.device.deviceId}")
            Unit
        }
    }

    private fun followLink(s: BackendState, code: String?, newPassword: String?): Any {
        val (uid, kind) = s.oobCodes.remove(code ?: "") ?: throw ApiError(400, "INVALID_OOB_CODE")
        val account = s.accounts[uid] ?: throw ApiError(400, "USER_NOT_FOUND")
        when (kind) {
            "verify" -> account.emailVerified = true
            "reset" -> {
                ensure(newPassword != null && newPassword.length >= 6, 400, "WEAK_PASSWORD")
                account.password = newPassword
                account.refreshToken = ""
            }
        }
        return mapOf("email" to account.email, "kind" to kind)
    }

    /** Users [userId] shares a relationship or a conversation with. */
    fun related(s: BackendState, userId: String): Set<String> =
        (s.relationships.values.filter { it.has(userId) }.map { it.other(userId) } +
            s.conversations.values.filter { userId in it.members }.flatMap { it.members.keys }).toSet() - userId

    const val MAX_NAME = 64
    const val IDEAS_VERSION = "1"
}
