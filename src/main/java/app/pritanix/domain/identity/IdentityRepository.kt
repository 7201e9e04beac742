package app.pritanix.domain.identity

import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import kotlinx.coroutines.flow.Flow

/** Who the user is on this phone: sign-in, enrolment of the installation and profiles. */
interface IdentityRepository {
    /** Whether this installation is enrolled. */
    val isRegistered: Flow<Boolean>

    /** Whether the backend revoked this installation, so the user must sign in again. */
    val needsReauthentication: Flow<Boolean>

    /** Enrols this installation for the signed-in account; [force] enrols again when enrolled. */
    suspend fun enroll(force: Boolean): AppResult<Profile>

    /** Tells the backend once per device which revision format this phone reads. */
    suspend fun announceRevisionReaderCapability(deviceId: String)

    /** Forgets the account on this phone and wipes its local data. */
    suspend fun leaveThisPhone()

    /** Signs in with email and password; null on success, else the failure. */
    suspend fun signInWithEmail(email: String, password: String): DomainError?

    /** Signs in with a Google ID token; null on success, else the failure. */
    suspend fun signInWithGoogle(idToken: String): DomainError?

    /** Sends the verification email again. */
    suspend fun resend(): AppResult<Unit>

    /** Signs out on this phone. */
    suspend fun signOut(): AppResult<Unit>

    /** Clears a sign-out left unfinished; returns the email it was for, if any. */
    suspend fun clearPendingSignOut(): String?

    /** This installation's device id, or null before enrolment. */
    suspend fun getDeviceId(): String?

    /** The signed-in user as known locally, or null. */
    suspend fun getLocalIdentity(): Profile?

    /** The user's profile, fetched. */
    suspend fun profile(): AppResult<Profile>

    /** The user's cached profile. */
    suspend fun cachedProfile(): AppResult<Profile>

    /** The signed-in profiles, emitted again on each change. */
    fun profiles(): Flow<List<Profile>>

    /** Another user's profile, fetched. */
    suspend fun peerProfile(userId: String): AppResult<PeerProfile>

    /** Another user's cached profile. */
    suspend fun cachedPeerProfile(userId: String): AppResult<PeerProfile>
}
