package app.pritanix.data.repository

import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Identity lifecycle: sign-out, read-model announcement, the email-verification
 * reload-then-enroll path, and account deletion.
 */

private const val SIGN_OUT_TIMEOUT_MS = 3_000L

/**
 * Always returns Success: a failed or timed-out network detach is never reported, and the local
 * teardown still runs.
 */
internal suspend fun IdentityRepositoryImpl.signOutOnThisPhone(): AppResult<Unit> {
    // Best-effort network detach ONLY when this phone still has enrollment; even when attempted
    // it is bounded by a timeout. The local teardown below runs unconditionally.
    if (sessionStore.enrollment() != null) {
        // withTimeoutOrNull yields null after 3 s instead of throwing, so a slow server cannot
        // hold up leaving the phone.
        withTimeoutOrNull(SIGN_OUT_TIMEOUT_MS) { signOutTimeout(this@signOutOnThisPhone) }
    }
    leaveThisPhone()
    return AppResult.Success(Unit)
}

/**
 * Re-announces THIS phone's message-read model using the synced enrollment's device identity.
 * No-op when nothing is enrolled on this phone or the enrollment has no device id.
 */
internal suspend fun IdentityRepositoryImpl.announceReaderCapabilityForThisPhone() {
    val enrollment = sessionStore.enrollment() ?: return
    val deviceId = enrollment.deviceId ?: return
    announceRevisionReaderCapability(deviceId)
}

internal suspend fun IdentityRepositoryImpl.reloadThenEnroll(): AppResult<MinimalUser> {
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

internal suspend fun IdentityRepositoryImpl.deleteAccountAndLeave(): AppResult<Unit> {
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
