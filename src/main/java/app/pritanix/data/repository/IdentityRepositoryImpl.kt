package app.pritanix.data.repository

import android.util.Base64
import androidx.datastore.preferences.core.edit
import app.pritanix.core.platform.androidDeviceName
import app.pritanix.data.identity.DeviceKeyStore
import app.pritanix.data.identity.Enrollment
import app.pritanix.data.identity.FirebaseAccounts
import app.pritanix.data.identity.LocalDataWiper
import app.pritanix.data.identity.SessionStore
import app.pritanix.data.identity.StoredLegacyCredentials
import app.pritanix.data.identity.sessionStore
import app.pritanix.data.local.dao.PeerProfileCacheDao_Impl
import app.pritanix.data.local.dao.ProfileCacheDao_Impl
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
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import app.pritanix.domain.identity.DeviceSummary
import app.pritanix.domain.identity.IdentityRepository
import app.pritanix.domain.identity.Profile
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.CancellationException

class IdentityRepositoryImpl(
    private val api: ControlPlaneApi,
    private val identityKey: DeviceKeyStore,
    private val sessionStore: SessionStore,
    private val legacy: StoredLegacyCredentials,
    private val profileCache: ProfileCacheDao_Impl,
    private val peerProfileCache: PeerProfileCacheDao_Impl,
    private val localData: LocalDataWiper,
    private val preferences: AppPreferences,
    private val firebase: FirebaseAccounts,
    private val pushTokens: FirebasePushTokenReset,
    private val outbox: WorkManagerOutboxScheduler,
    private val io: CoroutineDispatcher,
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
                    revisionFormat = REVISION_FORMAT,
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
        val profile = Profile(response.userId, response.displayName, response.deviceId)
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
                    api.advertiseRevisionFormat(UpdateDeviceNameRequestDto(revisionFormat = REVISION_FORMAT))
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
        withTimeoutOrNull(SIGN_OUT_BACKEND_GRACE_MS) { pushTokens.reset() }
        legacy.clear()
        // Bump again so work started before sign-out is treated as stale.
        sessionStore.counter.incrementAndGet()
        sessionStore.context.sessionStore.edit { it.clear() }
    }

    /**
     * A read failure gives null, the same result as having no cached row.
     */
    override suspend fun cachedProfile(): Profile? = withContext(io) {
        runCatching {
            // A missing row is a normal unenrolled state.
            profileCache.find()?.let { cached ->
                Profile(cached.userId, cached.displayName)
            }
        }
            .getOrNull()
    }

    override suspend fun cachedPeerProfile(userId: String): Profile? = withContext(io) {
        // A failed lookup and a missing peer row both give null.
        runCatching { peerProfileCache.forUser(userId) }
            .getOrNull()
            ?.let { cached ->
                Profile(
                    userId = cached.userId,
                    displayName = cached.displayName,
                    multiConfirm = cached.multiConfirm,
                )
            }
    }

    /**
     * Errors come back as AppResult.Failure, and cancellation is still rethrown.
     */
    override suspend fun profile(): AppResult<Profile> = withContext(io) {
        try {
            val dto = api.getProfile()
            AppResult.Success(Profile(dto.userId, dto.displayName, dto.deviceId))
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
