package app.pritanix.data.remote

import app.pritanix.core.environment.AppEnvironment
import app.pritanix.data.identity.AuthTokenException
import app.pritanix.data.identity.Enrollment
import app.pritanix.data.identity.FirebaseAccounts
import app.pritanix.data.identity.SessionStore

import java.io.IOException
import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.runBlocking

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Attaches the Firebase ID token and the enrolled device id to API requests
 * bound for this build's origin. A 401 is replayed once with a refreshed
 * token, unless the request body is one-shot.
 */
class FirebaseAuthInterceptor @javax.inject.Inject constructor(
    val tokens: FirebaseAccounts,
    /** Its counter changes on session transitions; a response obtained under
     *  an older value is refused. */
    val session: SessionStore,
    environment: AppEnvironment,
) : Interceptor {

    val origin = app.pritanix.core.environment.ServiceOrigins.app.toHttpUrl()

    /** Time (System.nanoTime) of the last forced refresh and the token it produced. */
    @Volatile var refreshed: Pair<Long, String>? = null
    val refreshLock = Any()

    /** Runs a suspending call from OkHttp's blocking interceptor thread. */
    fun <T> blocking(block: suspend () -> T): T =
        try {
            runBlocking { block() }
        } catch (e: TimeoutCancellationException) {
            throw IOException("Authentication is unavailable right now", e)
        } catch (e: CancellationException) {
            // TimeoutCancellationException is a subclass of CancellationException, so it must be
            // caught first. Both become IOException so OkHttp reports a failed call instead of
            // propagating cancellation.
            throw IOException("Canceled", e)
        }

    /** Refuses a response obtained while the session counter moved away from [stamp]. */
    fun fenced(response: Response, stamp: Long) {
        if (session.counter.get() != stamp) {
            // The response is closed before throwing so its connection is released.
            response.close()
            throw IOException("The session changed during this request")
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url
        // Requests to any other origin pass through without credentials.
        if (url.scheme != origin.scheme || url.host != origin.host || url.port != origin.port) {
            return chain.proceed(request)
        }

        val path = request.url.encodedPath
        // Everything under /api/v1/app/ also goes out without credentials.
        if (!path.startsWith("/api/v1/") || path in intercept_noauth_paths || path.startsWith("/api/v1/app/")) {
            return chain.proceed(request)
        }

        val stamp = session.counter.get()
        val isDeviceCreate = request.method == "POST" &&
            path == "/api/v1/accounts/firebase/devices"

        // Enrollment: a caller-supplied Authorization header is left as it is,
        // otherwise the token is attached without a device id.
        if (isDeviceCreate) {
            if (request.header("Authorization") != null) {
                return chain.proceed(request)
            }
            // A null device id strips any X-Device-Id the caller set.
            val response = chain.proceed(withToken(request, token(stamp, false), null))
            fenced(response, stamp)
            return response
        }

        val enrollment: Enrollment? = blocking { session.enrollment() }
        // Without an enrolled device id no request is sent at all.
        val deviceId = enrollment?.deviceId ?: throw ReauthenticationRequiredException()

        // Taken before the token fetch, so any refresh recorded after this instant finished no
        // earlier than firstToken was obtained.
        val acquisitionStartedAt = System.nanoTime()
        val firstToken = token(stamp, false)
        val response = chain.proceed(withToken(request, firstToken, deviceId))
        fenced(response, stamp)
        if (response.code != 401) {
            reportUnregistered(response, stamp)
            return response
        }

        // A one-shot body cannot be sent a second time.
        if (request.body?.isOneShot() == true) {
            // The 401 is returned still open for the caller to read and close.
            return response
        }
        // The first response must be closed before the request is sent again, or its connection
        // stays held.
        response.close()

        // Only one forced refresh runs at a time. Requests waiting on the lock reuse its token
        // instead of each forcing another.
        val replay = synchronized(refreshLock) {
            // Reuse a refresh that finished after this request fetched its token,
            // unless it produced the very token that was just rejected.
            val cached = refreshed?.takeIf { it.first > acquisitionStartedAt && it.second != firstToken }
            // The time is recorded after the refresh returns, so later waiters compare against
            // completion, not start.
            cached?.second ?: token(stamp, true).also { refreshed = System.nanoTime() to it }
        }

        val replayed = chain.proceed(withToken(request, replay, deviceId))
        fenced(replayed, stamp)
        reportUnregistered(replayed, stamp)
        return replayed
    }

    /**
     * Marks the session as needing reauthentication when a 403 body names the
     * device or account as not registered. The body is peeked, so the response
     * stays readable for the caller.
     */
    fun reportUnregistered(response: Response, stamp: Long) {
        if (response.code == 403) {
            // The whole body is buffered. A failed read yields null and the session is left
            // unmarked.
            val body = runCatching { response.peekBody(Long.MAX_VALUE).string() }.getOrNull()
            if (body != null && (body.contains("DEVICE_NOT_REGISTERED") || body.contains("ACCOUNT_NOT_REGISTERED"))) {
                // The stamp from before the request is passed, not the current counter.
                blocking { session.markNeedsReauthentication(stamp) }
            }
        }
    }

    /** Fetches the ID token, mapping the SDK's failures onto the session state. */
    fun token(stamp: Long, forceRefresh: Boolean): String = try {
        blocking { tokens.idToken(forceRefresh) }
    } catch (e: AuthTokenException.SessionInvalid) {
        blocking { session.markNeedsReauthentication(stamp) }
        throw ReauthenticationRequiredException()
    } catch (e: AuthTokenException.NotSignedIn) {
        blocking { session.markNeedsReauthentication(stamp) }
        throw ReauthenticationRequiredException()
    } catch (e: AuthTokenException.Unavailable) {
        throw IOException("Authentication is unavailable right now", e)
    }

    /**
     * Removes this deployment's credentials from requests bound for any other
     * origin.
     */
    class ForeignOriginGuard : Interceptor {
        val origin = app.pritanix.core.environment.ServiceOrigins.app.toHttpUrl()

        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val url = request.url
            // Comparing ports means an explicit :443 still matches, since https URLs carry 443 by
            // default.
            if (url.scheme == origin.scheme && url.host == origin.host && url.port == origin.port) {
                return chain.proceed(request)
            }
            val scrubbed = request.newBuilder()
                .apply {
                    removeHeader("Authorization")
                    removeHeader(DEVICE_ID_HEADER)
                }.build()
            return chain.proceed(scrubbed)
        }
    }

    companion object {
        private const val DEVICE_ID_HEADER = "X-Device-Id"

        /** Paths under /api/v1/ that are sent without credentials. */
        private val intercept_noauth_paths = setOf(
            "/api/v1/health",
            "/api/v1/drawing/catalog",
            "/api/v1/drawing/ideas",
            "/api/v1/drawing/versions",
        )

        @JvmStatic
        fun withToken(request: Request, token: String, deviceId: String?): Request {
            val builder = request.newBuilder()
            builder.header("Authorization", "Bearer $token")
            if (deviceId != null) {
                builder.header(DEVICE_ID_HEADER, deviceId)
            } else {
                // Clearing the header here keeps a stale device id off an enrollment request.
                builder.removeHeader(DEVICE_ID_HEADER)
            }
            return builder.build()
        }
    }
}
