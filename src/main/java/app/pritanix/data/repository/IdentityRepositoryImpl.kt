package app.pritanix.data.repository

import android.util.Base64
import androidx.datastore.preferences.core.edit
import app.pritanix.core.platform.androidDeviceName
import app.pritanix.data.identity.AuthTokenException
import app.pritanix.data.identity.DeviceKeyStore
import app.pritanix.data.identity.Enrollment
import app.pritanix.data.identity.FirebaseAccounts
import app.pritanix.data.identity.LocalDataWiper
import app.pritanix.data.identity.SessionStore
import app.pritanix.data.identity.StoredLegacyCredentials
import app.pritanix.data.identity.awaitResult
import app.pritanix.data.identity.sessionStore
import app.pritanix.data.local.dao.PeerProfileCacheDao
import app.pritanix.data.local.dao.ProfileCacheDao
import app.pritanix.data.local.entity.CachedPeerProfileEntity
import app.pritanix.data.local.entity.CachedProfileEntity
import app.pritanix.data.outbox.WorkManagerOutboxScheduler
import app.pritanix.data.preferences.AppPreferences
import app.pritanix.data.preferences.RECENT_STEPUP_SKEW_WARNING
import app.pritanix.data.preferences.preferencesStore
import app.pritanix.data.push.FirebasePushTokenReset
import app.pritanix.data.remote.ControlPlaneApi
import app.pritanix.data.remote.dto.DeviceListDto
import app.pritanix.data.remote.dto.EnrollmentRequestDto
import app.pritanix.data.remote.dto.EnrollmentResponseDto
import app.pritanix.data.remote.dto.UpdateDeviceNameRequestDto
import app.pritanix.data.remote.dto.UpdateProfileRequestDto
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import app.pritanix.domain.identity.DeviceSummary
import app.pritanix.domain.identity.IdentityRepository
import app.pritanix.domain.identity.PeerProfile
import app.pritanix.domain.identity.Profile
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.UserProfileChangeRequest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

@Singleton
class IdentityRepositoryImpl @Inject internal constructor(
    private val api: ControlPlaneApi,
    private val identityKey: DeviceKeyStore,
    internal val sessionStore: SessionStore,
    private val legacy: StoredLegacyCredentials,
    private val profileCache: ProfileCacheDao,
    private val peerProfileCache: PeerProfileCacheDao,
    private val localData: LocalDataWiper,
    private val preferences: AppPreferences,
    internal val firebase: FirebaseAccounts,
    private val pushTokens: FirebasePushTokenReset,
    private val outbox: WorkManagerOutboxScheduler,
    @Named("io") internal val io: CoroutineDispatcher,
) : IdentityRepository {

    /** Device id for which the revision reader capability was last accepted by the server. */
    @Volatile
    private var capabilityAdvertisedForDevice: String? = null

    /**
     * Serialises announcements so concurrent callers send at most one request at a time.
     */
    private val capabilityAnnouncementMutex = Mutex()

    override val isRegistered: Flow<Boolean> = sessionStore.snapshots.map { it.isEnrolled }

    override val needsReauthentication: Flow<Boolean> = sessionStore.snapshots.map { it.revoked }

    override suspend fun enroll(force: Boolean): AppResult<Profile> {
        suspend fun attempt(idToken: String, publicKey: String, installationId: String): EnrollmentResponseDto =
            api.enrollInstallation(
                "Bearer $idToken",
                EnrollmentRequestDto(
                    installationId,
                    publicKey,
                    androidDeviceName(),
                    firebase.auth.currentUser?.displayName?.takeIf { it.isNotBlank() },
                    maxRevisionFormatVersion = REVISION_FORMAT,
                ),
            )

        // Enrollment needs an active Firebase account; without one the user
        // has to authenticate again.
        val account = firebase.auth.currentUser
            ?: return AppResult.Failure(DomainError.Service(401, "REAUTHENTICATION_REQUIRED"))
        // Captured before the network call so the uid can be compared again once the response
        // arrives.
        val onAccount = account.uid
        val idToken = firebase.idToken(force)
        val legacyDeviceId = legacy.legacyDeviceId()
        // The user this install was last enrolled as; a legacy install falls
        // back to its cached profile. A cache read failure counts as unknown.
        val previousUser = sessionStore.lastEnrollment()?.userId
            ?: legacyDeviceId?.let { runCatching { profileCache.find()?.userId }.getOrNull() }
        // The durable app identity. Its private key never leaves the device.
        identityKey.ensureIdentityKey()
        // checkNotNull throws IllegalStateException here instead of returning an
        // AppResult.Failure.
        val certificate =
            checkNotNull(identityKey.keyStore.getCertificate("nibi_device_identity")) {
                "Identity key is missing after generation."
            }
        // NO_WRAP keeps the encoded key on a single line, with no line breaks.
        val publicKey = Base64.encodeToString(certificate.publicKey.encoded, Base64.NO_WRAP)
        val installationId = sessionStore.installationId(legacyDeviceId)
        val response =
            try {
                attempt(idToken, publicKey, installationId)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                val mapped = error.toDomainError()
                // Retry once with a fresh installation id when the server
                // reports a conflict for the current one.
                if (mapped is DomainError.Service && mapped.code == "INSTALLATION_CONFLICT") {
                    // Only the installation id changes on the retry. The same ID token and public
                    // key are sent again.
                    attempt(idToken, publicKey, sessionStore.newInstallationId())
                } else {
                    return AppResult.Failure(mapped)
                }
            }
        // If the signed-in account changed while this request was in flight,
        // the response belongs to the old account and must not be stored.
        if (firebase.auth.currentUser?.uid != onAccount) {
            return AppResult.Failure(DomainError.Service(401, "REAUTHENTICATION_REQUIRED"))
        }
        // A different user must never see the previous user's local data.
        if (previousUser != response.userId) localData.wipe()
        // A null previous user never equals the server's userId, so a first enrollment or a failed
        // cache read also wipes local data before this save.
        sessionStore.saveEnrollment(
            Enrollment(
                onAccount,
                response.userId,
                response.deviceId,
            ),
        )
        // Legacy credentials are dropped only after the session has been saved,
        // so a storage failure leaves them recoverable.
        legacy.clear()
        // Best effort: a failure here must not fail the enrollment.
        runCatching {
            preferences.context.preferencesStore.edit { it.remove(RECENT_STEPUP_SKEW_WARNING) }
        }
        // Background sync and outbox sending are scheduled only after the new enrollment has been
        // saved.
        pushTokens.scheduler.scheduleSync()
        outbox.scheduleSend()
        val profile = Profile(response.userId, response.displayName, response.deviceId, false, null, 0)
        // Best effort. The enrolled profile is returned even if the cache write fails.
        runCatching {
            profileCache.upsert(
                CachedProfileEntity(
                    "self",
                    response.userId,
                    response.displayName,
                    response.deviceId,
                    false,
                    System.currentTimeMillis(),
                    null,
                    0,
                ),
            )
        }
        return AppResult.Success(profile)
    }

    /**
     * Tells the server once per device that this build can read the current
     * revision format. Failures are ignored and retried on the next call.
     */
    override suspend fun announceRevisionReaderCapability(deviceId: String) {
        // Fast path without the lock. The field is volatile, so a value written by another
        // coroutine is seen here without taking the mutex.
        if (capabilityAdvertisedForDevice == deviceId) return
        capabilityAnnouncementMutex.withLock {
            // Checked again under the lock because a caller that was waiting may find that another
            // caller already got the announcement through.
            if (capabilityAdvertisedForDevice == deviceId) return
            val response =
                try {
                    api.advertiseRevisionFormat(UpdateDeviceNameRequestDto(maxRevisionFormatVersion = REVISION_FORMAT))
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Throwable) {
                    return
                }
            // A non-success response leaves the field unset, so the next call sends the
            // announcement again.
            if (response.isSuccessful) {
                capabilityAdvertisedForDevice = deviceId
            }
        }
    }

    /**
     * Removes every local trace of the account and signs out of Firebase.
     */
    override suspend fun leaveThisPhone() {
        // Bumped before the wipe so work that started before it is already treated as stale while
        // the data is being removed.
        sessionStore.counter.incrementAndGet()
        localData.wipe()
        // A sign-out failure is ignored so the rest of the cleanup still runs.
        runCatching { firebase.signOut() }
        // Bounded so sign-out still completes when the backend can't be reached.
        withTimeoutOrNull(SIGN_OUT_BACKEND_GRACE_MS) { runCatching { pushTokens.rotate() } }
        legacy.clear()
        // Bump again so work started before sign-out is treated as stale.
        sessionStore.counter.incrementAndGet()
        sessionStore.context.sessionStore.edit { it.clear() }
    }

    override suspend fun cachedPeerProfile(userId: String): AppResult<PeerProfile> = withContext(io) {
        // A failed lookup and a missing peer row both give a failure.
        runCatching { peerProfileCache.forUser(userId) }
            .getOrNull()
            ?.let { cached ->
                AppResult.Success(
                    PeerProfile(
                        userId = cached.userId,
                        displayName = cached.displayName,
                        avatarMediaId = cached.avatarMediaId,
                        avatarVersion = cached.avatarVersion,
                    ),
                )
            } ?: AppResult.Failure(DomainError.Offline)
    }

    /**
     * Errors come back as AppResult.Failure, and cancellation is still rethrown.
     */
    override suspend fun profile(): AppResult<Profile> = withContext(io) {
        try {
            val dto = api.profile()
            AppResult.Success(
                Profile(dto.userId, dto.displayName, dto.device.deviceId, dto.device.hasFcmToken, dto.avatarMediaId, dto.avatarVersion),
            )
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            AppResult.Failure(error.toDomainError())
        }
    }

    /**
     * Always returns Success: a failed or timed-out network detach is never reported, and the local
     * teardown still runs.
     */
    /** The sign-out the main screen runs on [io]. */
    internal suspend fun signOutTask(): AppResult<Unit> = signOutOnThisPhone()

    internal suspend fun signOutOnThisPhone(): AppResult<Unit> {
        // Best-effort network detach ONLY when this phone still has enrollment; even when attempted
        // it is bounded by a timeout. The local teardown below runs unconditionally.
        if (sessionStore.enrollment() != null) {
            // withTimeoutOrNull yields null after 3 s instead of throwing, so a slow server cannot
            // hold up leaving the phone.
            withTimeoutOrNull(SIGN_OUT_BACKEND_GRACE_MS) { clearFcmTokenResult() }
        }
        leaveThisPhone()
        return AppResult.Success(Unit)
    }

    /**
     * Re-announces THIS phone's message-read model using the synced enrollment's device identity.
     * No-op when nothing is enrolled on this phone or the enrollment has no device id.
     */
    internal suspend fun announceReaderCapabilityForThisPhone() {
        val enrollment = sessionStore.enrollment() ?: return
        val deviceId = enrollment.deviceId ?: return
        announceRevisionReaderCapability(deviceId)
    }

    internal suspend fun reloadThenEnroll(): AppResult<Profile> {
        return try {
            // Never bootstrap an enrollment for an account whose email is not verified.
            if (!firebase.reload()) {
                // Returns before enroll is ever called, so no session is written for an unverified
                // account.
                return AppResult.Failure(DomainError.Service(403, "EMAIL_NOT_VERIFIED"))
            }
            // `force` rewrites the phone's session.
            enroll(force = true)
        } catch (cause: Throwable) {
            // Cancellation is rethrown so coroutine cancellation is never turned into an
            // AppResult.Failure.
            if (cause is CancellationException) throw cause
            AppResult.Failure(cause.toDomainError())
        }
    }

    internal suspend fun deleteAccountAndLeave(): AppResult<Unit> {
        try {
            // Server first; a failure here leaves the local session untouched.
            api.deleteAccount()
        } catch (cause: Throwable) {
            if (cause is CancellationException) throw cause
            return AppResult.Failure(cause.toDomainError())
        }
        // Local teardown only now — this device loses access immediately.
        leaveThisPhone()
        return AppResult.Success(Unit)
    }

    /**
     * Sends an explicit JSON null for fcmToken; a failed call comes back inside the Result instead of
     * being thrown.
     */
    suspend fun clearFcmTokenResult(): Result<Unit> =
        runCatching { api.clearFcmToken(JsonObject(mapOf("fcmToken" to JsonNull))) }

    override suspend fun cachedProfile(): AppResult<Profile> =
        runCatching {
            profileCache.find()?.let {
                Profile(
                    avatarVersion = it.avatarVersion,
                    userId = it.userId,
                    displayName = it.displayName,
                    deviceId = it.deviceId,
                    avatarMediaId = it.avatarMediaId,
                    hasFcmToken = it.hasFcmToken,
                )
            }
        }.fold(
            onSuccess = { cached -> if (cached != null) AppResult.Success(cached) else AppResult.Failure(DomainError.Offline) },
            onFailure = { AppResult.Failure(it.toDomainError()) },
        )

    suspend fun cachedPeerUserIds(): List<String> =
        runCatching { peerProfileCache.peerProfileRows().map { it.userId } }.getOrDefault(emptyList())

    suspend fun rotatePushTokens(): Result<Unit> = runCatching { pushTokens.rotate() }

    suspend fun devices(): AppResult<List<DeviceSummary>> =
        try {
            val response = api.listDevices()
            // Cache the raw DTO; a cache write failure shouldn't fail a live read.
            runCatching {
                val encoded = devicesJson.encodeToString(DeviceListDto.serializer(), response)
                preferences.context.preferencesStore.edit { it[AppPreferences.KEY_DEVICES_JSON] = encoded }
            }
            // Reached only after the API call succeeded, whatever the cache write did.
            AppResult.Success(response.toDomain())
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of becoming a Failure in the
            // catch-all below.
            throw e
        } catch (e: Throwable) {
            AppResult.Failure(e.toDomainError())
        }

    /** Reads the cached device-list DTO JSON and maps it to domain [Device]s, or `null` when nothing
     *  is cached / the payload can't be parsed. */
    suspend fun cachedDevices(): List<DeviceSummary>? =
        runCatching {
            // Any read or decode failure yields null, just as when nothing is cached.
            preferences.devicesJson.first()?.let { devicesJson.decodeFromString(DeviceListDto.serializer(), it).toDomain() }
        }.getOrNull()

    internal suspend fun updateDeviceName(name: String): AppResult<Unit> =
        try {
            // The name is trimmed, so surrounding whitespace never reaches the server.
            api.updateDeviceName(UpdateDeviceNameRequestDto(name.trim(), 9))
            AppResult.Success(Unit)
        } catch (cause: Throwable) {
            // Cancellation is rethrown so the calling coroutine still stops; every other throwable
            // comes back as a Failure instead of escaping.
            if (cause is CancellationException) throw cause else AppResult.Failure(cause.toDomainError())
        }

    internal suspend fun sendPasswordReset(email: String): AppResult<Unit> =
        try {
            firebase.sendPasswordReset(email.trim())
            AppResult.Success(Unit)
        } catch (cause: Throwable) {
            if (cause is CancellationException) throw cause else AppResult.Failure(cause.toDomainError())
        }

    /** One avatar write: `mediaId = null` clears; otherwise sets the committed media. */
    internal suspend fun updateAvatarProfile(
        avatarMediaId: String?,
    ): AppResult<Profile> {
        return try {
            // Exactly one field is set: null sends removeAvatar, otherwise only avatarMediaId is sent.
            val body = if (avatarMediaId == null) {
                UpdateProfileRequestDto(removeAvatar = true)
            } else {
                UpdateProfileRequestDto(avatarMediaId = avatarMediaId)
            }
            api.updateProfile(body)
            // The returned user comes from a fresh profile read after the write, not from the request
            // body.
            profile()
        } catch (cause: Throwable) {
            if (cause is CancellationException) throw cause
            AppResult.Failure(cause.toDomainError())
        }
    }

    internal suspend fun updateFirebaseDisplayName(
        name: String,
    ): AppResult<Profile> {
        return try {
            // Leading and trailing whitespace is removed before the name is written to Firebase.
            val trimmed = name.trim()
            // Throws NotSignedIn when no Firebase user is signed in.
            val user = firebase.auth.currentUser ?: throw AuthTokenException.NotSignedIn()
            user.updateProfile(UserProfileChangeRequest.Builder().setDisplayName(trimmed).build()).awaitResult()
            // Unlike reloadThenEnroll, enroll runs with force = false, so the phone's session is not
            // rewritten.
            enroll(force = false)
        } catch (cause: Throwable) {
            if (cause is CancellationException) throw cause
            AppResult.Failure(cause.toDomainError())
        }
    }

    internal suspend fun signInWithGoogleCredential(
        idToken: String,
    ): AppResult<Profile> {
        return try {
            // Only the ID token is passed; no access token.
            val credential = GoogleAuthProvider.getCredential(idToken, null)
            firebase.auth.signInWithCredential(credential).awaitResult()
            // Any failure in the sign-in or enroll steps becomes a Failure; the phone is not signed
            // out here.
            enroll(force = false)
        } catch (cause: Throwable) {
            if (cause is CancellationException) throw cause
            AppResult.Failure(cause.toDomainError())
        }
    }

    internal suspend fun updateDisplayNameOnly(
        name: String,
    ): AppResult<Profile> {
        return try {
            // The trimmed value is sent as the new display name.
            val wire = name.trim()
            api.updateProfile(UpdateProfileRequestDto(displayName = wire))
            profile()
        } catch (cause: Throwable) {
            if (cause is CancellationException) throw cause
            AppResult.Failure(cause.toDomainError())
        }
    }

    override suspend fun signInWithEmail(email: String, password: String): DomainError? =
        try {
            // An account whose email is not verified yet is signed in but not enrolled.
            if (firebase.signIn(email.trim(), password)) (enroll(force = false) as? AppResult.Failure)?.error
            else DomainError.Service(403, "EMAIL_NOT_VERIFIED")
        } catch (cause: Throwable) {
            if (cause is CancellationException) throw cause
            cause.toDomainError()
        }

    override suspend fun signInWithGoogle(idToken: String): DomainError? =
        (signInWithGoogleCredential(idToken) as? AppResult.Failure)?.error

    override suspend fun resend(): AppResult<Unit> =
        try {
            val user = firebase.auth.currentUser
                ?: return AppResult.Failure(DomainError.Service(401, "REAUTHENTICATION_REQUIRED"))
            firebase.sendVerification(user)
            AppResult.Success(Unit)
        } catch (cause: Throwable) {
            if (cause is CancellationException) throw cause
            AppResult.Failure(cause.toDomainError())
        }

    override suspend fun signOut(): AppResult<Unit> = signOutOnThisPhone()

    /**
     * A Firebase account signed in on this phone without an enrollment is a sign-in that stopped
     * short (an email still to verify); its email is returned so the caller can pick up from there.
     */
    override suspend fun clearPendingSignOut(): String? {
        // Only read from the signed-in Firebase user while nothing is enrolled.
        if (sessionStore.enrollment() != null) return null
        // Null also when no user is signed in, the user's email is already verified, or reading throws.
        return runCatching {
            val user = firebase.auth.currentUser?.takeUnless { it.isEmailVerified }
            user?.email
        }.getOrNull()
    }

    override suspend fun getDeviceId(): String? = sessionStore.enrollment()?.deviceId

    override suspend fun getLocalIdentity(): Profile? = (cachedProfile() as? AppResult.Success)?.value

    override fun profiles(): Flow<List<Profile>> = sessionStore.snapshots.map { listOfNotNull(getLocalIdentity()) }

    override suspend fun peerProfile(userId: String): AppResult<PeerProfile> = withContext(io) {
        try {
            val dto = api.userProfile(userId)
            val profile = PeerProfile(dto.userId, dto.displayName, dto.avatarMediaId, dto.avatarVersion)
            // Best effort: a cache write failure does not fail the fetch.
            runCatching {
                peerProfileCache.upsert(
                    CachedPeerProfileEntity(dto.userId, dto.displayName, dto.avatarMediaId, dto.avatarVersion, System.currentTimeMillis()),
                )
            }
            AppResult.Success(profile)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            AppResult.Failure(error.toDomainError())
        }
    }

    /**
     * Keeps the server's device order, one summary for each entry.
     */
    private fun DeviceListDto.toDomain(): List<DeviceSummary> =
        devices.map { device ->
            DeviceSummary(
                device.deviceId,
                device.name,
                device.createdAt,
                device.revokedAt,
                device.current,
            )
        }

    private companion object {
        /** Revision format this build can read. */
        const val REVISION_FORMAT = 9

        /**
         * Three seconds.
         */
        const val SIGN_OUT_BACKEND_GRACE_MS = 3000L
    }
}
