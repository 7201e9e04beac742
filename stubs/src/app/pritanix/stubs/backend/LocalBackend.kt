// Stand-in for the app's backend (the control plane at the staging hosts, not reachable here): a small
// in-memory server on loopback that answers every route of data/remote/ControlPlaneApi, the account mails
// of VerificationEmailSender, the signed media/revision URLs MediaTransfer moves bytes over, the live room
// socket of LiveRoomSockets, and the account routes the Firebase Auth stand-in calls (under /auth/v1/).
// Start: LocalBackend.start() (tests, the start command) or `main` (standalone); it sets the
// `app.backend.url` property that core/environment/ServiceOrigins reads.
package app.pritanix.stubs.backend

import java.net.InetAddress
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/** A refusal in the backend's error envelope `{"error":{"code":…}}`. */
class ApiError(val status: Int, val code: String, message: String? = null) : RuntimeException(message ?: code)

/** One request being answered: its route parameters, query, body and caller. */
class Call(
    val request: RecordedRequest,
    val params: Map<String, String>,
    val backend: LocalBackend,
) {
    val method: String get() = request.method ?: "GET"
    val bytes: ByteArray by lazy { request.body.clone().readByteArray() }
    val body: JsonObject by lazy {
        if (bytes.isEmpty()) JsonObject(emptyMap()) else runCatching {
            Json.parseToJsonElement(bytes.decodeToString()).jsonObject
        }.getOrElse { throw ApiError(400, "VALIDATION_ERROR", "body is not a JSON object") }
    }
    fun query(name: String): String? = request.requestUrl?.queryParameter(name)
    fun param(name: String): String = params.getValue(name)

    /** The signed-in account, from the bearer token. */
    val account: Account by lazy {
        val header = request.getHeader("Authorization") ?: throw ApiError(401, "UNAUTHENTICATED")
        if (!header.startsWith("Bearer ")) throw ApiError(401, "UNAUTHENTICATED")
        backend.state.accountForToken(header.removePrefix("Bearer ").trim()) ?: throw ApiError(401, "INVALID_TOKEN")
    }

    /** The enrolled device named by `X-Device-Id`, which must belong to [account]. */
    val device: Device by lazy {
        val account = account
        val user = backend.state.users[account.uid] ?: throw ApiError(403, "ACCOUNT_NOT_REGISTERED")
        val id = request.getHeader("X-Device-Id") ?: throw ApiError(403, "DEVICE_NOT_REGISTERED")
        val device = backend.state.devices[id]
        if (device == null || device.userId != user.userId || device.revokedAt != null) {
            throw ApiError(403, "DEVICE_NOT_REGISTERED")
        }
        device
    }

    /** The registered user behind the caller's device. */
    val user: User get() = backend.state.users.getValue(device.userId)

    fun string(name: String): String =
        body[name]?.takeIf { it !is JsonNull }?.jsonPrimitive?.contentOrNull
            ?: throw ApiError(400, "VALIDATION_ERROR", "$name is required")
    fun stringOrNull(name: String): String? = body[name]?.takeIf { it !is JsonNull }?.jsonPrimitive?.contentOrNull
    fun intOrNull(name: String): Int? = body[name]?.takeIf { it !is JsonNull }?.jsonPrimitive?.intOrNull
    fun longOrNull(name: String): Long? = body[name]?.takeIf { it !is JsonNull }?.jsonPrimitive?.longOrNull
    fun boolOrNull(name: String): Boolean? = body[name]?.takeIf { it !is JsonNull }?.jsonPrimitive?.booleanOrNull
    fun objectOrNull(name: String): JsonObject? = body[name]?.takeIf { it !is JsonNull }?.jsonObject
    fun strings(name: String): List<String> =
        body[name]?.takeIf { it !is JsonNull }?.jsonArray?.map { it.jsonPrimitive.content } ?: emptyList()
}

/** An answer: a status and an optional JSON body (or raw bytes). */
class Reply(val status: Int, val json: JsonElement? = null, val bytes: ByteArray? = null, val contentType: String? = null)

typealias Handler = (Call) -> Any?

/**
 * The server. Routes are registered by the *Routes files; all state sits in [state] and every request is
 * answered under its lock, so the rules read as plain sequential code.
 */
class LocalBackend {
    val state = BackendState(this)
    val server = MockWebServer()
    private val routes = mutableListOf<Route>()
    private val ids = AtomicLong(1000)

    /** Each push the backend would have sent through FCM: the recipient device and the data map. */
    val pushes = java.util.concurrent.CopyOnWriteArrayList<Pair<String, Map<String, String>>>()

    /** The mails the backend "sent": recipient, kind (`verify`, `reset`) and the link to follow. */
    val mails = java.util.concurrent.CopyOnWriteArrayList<Mail>()
    data class Mail(val to: String, val kind: String, val link: String)

    private class Route(val method: String, val pattern: Regex, val names: List<String>, val handler: Handler)

    fun route(method: String, path: String, handler: Handler) {
        val names = mutableListOf<String>()
        val regex = path.split("/").joinToString("/") { segment ->
            if (segment.startsWith("{") && segment.endsWith("}")) {
                names += segment.substring(1, segment.length - 1); "([^/]+)"
            } else Regex.escape(segment)
        }
        routes += Route(method, Regex(regex), names, handler)
    }

    fun newId(prefix: String): String = "$prefix-${ids.incrementAndGet()}"
    fun now(): Long = clock()

    /** The server's clock; tests may move it. */
    @Volatile var clock: () -> Long = System::currentTimeMillis

    /** Base URL of the running server, with a trailing slash. */
    val url: String get() = server.url("/").toString()

    init {
        AccountRoutes.register(this)
        SocialRoutes.register(this)
        GroupRoutes.register(this)
        NoteRoutes.register(this)
        LiveRoutes.register(this)
        AdminRoutes.register(this)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = answer(request)
        }
    }

    fun start(port: Int = 0): LocalBackend {
        server.start(InetAddress.getByName("127.0.0.1"), port)
        System.setProperty(PROPERTY, url)
        // The local run has no platform key store either; the app's device keys live in the stand-in.
        app.pritanix.stubs.keystore.LocalAndroidKeyStore.install()
        return this
    }

    /** Makes the registered user with [email] the owner of the admin console (code among the tests only). */
    fun makeOwner(email: String) = synchronized(state) {
        val account = state.accounts.values.first { it.email == email.lowercase() }
        state.users.getValue(account.uid).role = "OWNER"
    }

    /** Records a paid subscription for [email] until [until] (code among the tests only: the app's purchases never succeed). */
    fun recordPurchase(email: String, until: Long) = synchronized(state) {
        val account = state.accounts.values.first { it.email == email.lowercase() }
        state.users.getValue(account.uid).purchaseUntil = until
    }

    /** Marks [email] verified, as following the mailed link does (code among the tests only). */
    fun verifyEmail(email: String) = synchronized(state) {
        val account = state.accounts.values.first { it.email == email.lowercase() }
        account.emailVerified = true
    }

    fun shutdown() {
        if (System.getProperty(PROPERTY) == url) System.clearProperty(PROPERTY)
        server.shutdown()
    }

    private fun answer(request: RecordedRequest): MockResponse {
        val path = request.requestUrl?.encodedPath ?: "/"
        val method = request.method ?: "GET"
        if (path.startsWith("/api/v1/live-sessions/") && path.endsWith("/socket")) {
            return synchronized(state) { LiveRoutes.upgrade(this, request, path) }
        }
        var pathMatched = false
        for (route in routes) {
            val match = route.pattern.matchEntire(path) ?: continue
            pathMatched = true
            if (route.method != method) continue
            val params = route.names.zip(match.groupValues.drop(1)).toMap()
            return try {
                val result = synchronized(state) { route.handler(Call(request, params, this)) }
                toResponse(result)
            } catch (e: ApiError) {
                error(e.status, e.code)
            } catch (e: IllegalArgumentException) {
                error(400, "VALIDATION_ERROR")
            }
        }
        return if (pathMatched) error(405, "METHOD_NOT_ALLOWED") else error(404, "NOT_FOUND")
    }

    private fun toResponse(result: Any?): MockResponse = when (result) {
        null, Unit -> MockResponse().setResponseCode(204)
        is Reply -> MockResponse().setResponseCode(result.status).apply {
            when {
                result.bytes != null -> {
                    setHeader("Content-Type", result.contentType ?: "application/octet-stream")
                    setBody(Buffer().write(result.bytes))
                }
                result.json != null -> {
                    setHeader("Content-Type", "application/json")
                    setBody(result.json.toString())
                }
            }
        }
        is MockResponse -> result
        else -> MockResponse().setResponseCode(200)
            .setHeader("Content-Type", "application/json")
            .setBody(json(result).toString())
    }

    companion object {
        const val PROPERTY = "app.backend.url"

        fun error(status: Int, code: String): MockResponse = MockResponse().setResponseCode(status)
            .setHeader("Content-Type", "application/json")
            .setBody(obj("error" to obj("code" to code)).toString())

        /** Starts a server and keeps it running: `-Dport=` picks the port (default 8080). */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.firstOrNull()?.toIntOrNull() ?: Integer.getInteger("port", 8080)
            val backend = LocalBackend().start(port)
            println("Local backend on ${backend.url}")
            Thread.currentThread().join()
        }
    }
}

/** Builds a JSON object; values may be Kotlin primitives, lists, maps, JsonElements or null. */
fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject(pairs.associate { it.first to json(it.second) })

fun json(value: Any?): JsonElement = when (value) {
    null -> JsonNull
    is JsonElement -> value
    is String -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is Map<*, *> -> JsonObject(value.entries.associate { it.key.toString() to json(it.value) })
    is Iterable<*> -> JsonArray(value.map { json(it) })
    is Array<*> -> JsonArray(value.map { json(it) })
    else -> throw IllegalStateException("cannot encode ${value::class}")
}

fun ensure(condition: Boolean, status: Int, code: String) {
    if (!condition) throw ApiError(status, code)
}

fun notFound(): Nothing = throw ApiError(404, "NOT_FOUND")
fun forbidden(code: String = "FORBIDDEN"): Nothing = throw ApiError(403, code)
