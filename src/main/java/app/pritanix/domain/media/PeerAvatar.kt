package app.pritanix.domain.media

import app.pritanix.domain.error.AppResult
import app.pritanix.domain.identity.IdentityRepository
import app.pritanix.domain.identity.PeerProfile

/**
 * The local file path of a contact's avatar, or null when they have no avatar. The cached profile is
 * tried before fetching it, and the cached copy of the avatar before the local copy.
 */
suspend fun peerAvatarPath(
    identityRepository: IdentityRepository,
    mediaRepository: MediaRepository,
    peerUserId: String,
): String? {
    // A failed cache lookup falls through to the fetch. If both fail, this returns null, the same
    // result as having no avatar.
    val profile: PeerProfile =
        (identityRepository.cachedPeerProfile(peerUserId) as? AppResult.Success)?.value
            ?: (identityRepository.peerProfile(peerUserId) as? AppResult.Success)?.value
            ?: return null
    val avatarMediaId = profile.avatarMediaId ?: return null
    // Any failure from cachedCopy falls through to localCopy, so null only means neither copy
    // succeeded.
    return (mediaRepository.cachedCopy(avatarMediaId) as? AppResult.Success)?.value
        ?: (mediaRepository.localCopy(avatarMediaId) as? AppResult.Success)?.value
}
