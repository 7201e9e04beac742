package app.pritanix.data.repository

import app.pritanix.data.remote.ControlPlaneApi
import app.pritanix.data.remote.dto.CancelLiveInviteRequestDto
import app.pritanix.domain.error.AppResult

import kotlinx.coroutines.CoroutineDispatcher
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

/**
 * Maps control-plane live-invite calls on [ControlPlaneApi] between DTOs and
 * domain models.
 */
@Singleton
class LiveInviteRepositoryImpl @Inject constructor(
    val api: ControlPlaneApi,
    /** The dispatcher network I/O runs on. */
    @Named("io") val io: CoroutineDispatcher,
) {
    /** Turns an invite down: the backend cancels it and tells its sender. */
    suspend fun declineLiveInvite(inviteId: String): AppResult<Unit> = appResultOf(io) {
        api.cancelLiveInvite(inviteId, CancelLiveInviteRequestDto())
        Unit
    }
}
