package app.pritanix.data.repository

import app.pritanix.data.identity.AuthTokenException
import app.pritanix.data.identity.awaitResult
import app.pritanix.data.remote.dto.UpdateProfileRequestDto
import app.pritanix.domain.error.AppResult
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.UserProfileChangeRequest
import java.util.concurrent.CancellationException

/** One avatar write: `mediaId = null` clears; otherwise sets the committed media. */
internal suspend fun IdentityRepositoryImpl.updateAvatarProfile(
    avatarMediaId: String?,
): AppResult<MinimalUser> {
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

internal suspend fun IdentityRepositoryImpl.updateFirebaseDisplayName(
    name: String,
): AppResult<MinimalUser> {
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

internal suspend fun IdentityRepositoryImpl.signInWithGoogleCredential(
    idToken: String,
): AppResult<MinimalUser> {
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

internal suspend fun IdentityRepositoryImpl.updateDisplayNameOnly(
    name: String,
): AppResult<MinimalUser> {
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
