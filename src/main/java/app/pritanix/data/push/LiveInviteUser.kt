package app.pritanix.data.push

import app.pritanix.domain.error.AppResult
import app.pritanix.domain.identity.IdentityRepository

/** The user live invites are addressed to on this device: the cached profile's user, or null. */
suspend fun liveInviteUserId(identity: IdentityRepository): String? =
    (identity.cachedProfile() as? AppResult.Success)?.value?.userId
