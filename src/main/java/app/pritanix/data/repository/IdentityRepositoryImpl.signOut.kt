package app.pritanix.data.repository

import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import app.pritanix.domain.identity.Profile
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject

/**
 * Sends an explicit JSON null for fcmToken; a failed call comes back inside the Result instead of
 * being thrown.
 */
suspend fun IdentityRepositoryImpl.clearFcmTokenResult(): Result<Unit> =
    runCatching { api.clearFcmToken(JsonObject(mapOf("fcmToken" to JsonNull))) }

suspend fun IdentityRepositoryImpl.cachedProfile(): AppResult<Profile> =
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

suspend fun IdentityRepositoryImpl.cachedPeerUserIds(): List<String> =
    runCatching { peerProfileCache.peerProfileRows().map { it.userId } }.getOrDefault(emptyList())

suspend fun IdentityRepositoryImpl.rotatePushTokens(): Result<Unit> = runCatching { pushTokens.rotate() }

suspend fun IdentityRepositoryImpl.currentFcmToken(): String? {
    // Only read from the signed-in Firebase user while nothing is enrolled.
    if (sessionStore.enrollment() != null) return null
    // Null also when no user is signed in, the user fails the check below, or reading throws.
    return runCatching {
        val user = firebase.auth.currentUser?.takeUnless { it.zzb.zzh }
        user?.zzb?.zzf
    }.getOrNull()
}
